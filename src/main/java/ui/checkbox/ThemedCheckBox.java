package ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import color.ThemeColors;
import widget.BaseCheckBox;

/**
 * A checkbox that can tint its button with colors resolved from the app theme.
 */
public final class ThemedCheckBox extends BaseCheckBox {
    /**
     * When true, the material theme colors will be used to color the checkbox.
     */
    public boolean useMaterialThemeColors;

    /* store the current materialTintList */
    public ColorStateList materialTintList;

    public ThemedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static final int[][] stateSets = new int[][]{
        new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
        new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
        new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
    };

    /**
     * Builds the tint list once and keeps it in materialTintList, so theme changes after the first
     * call are not picked up until that field is cleared.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (materialTintList != null) {
            return materialTintList;
        }

        // theme color attributes resolved against this view
        int[] colors = new int[4];
        int colorPrimary = ThemeColors.getColor(this, 2130968844);
        int colorSurface = ThemeColors.getColor(this, 2130968863);
        int colorOnSurface = ThemeColors.getColor(this, 2130968891);

        // Each color matches the row of stateSets at the same index: enabled and checked gets the
        // primary color at full strength, the rest use onSurface over surface at 0.54 or 0.38
        // alpha.
        colors[0] = ThemeColors.layer(1.0f, colorOnSurface, colorPrimary);
        colors[1] = ThemeColors.layer(0.54f, colorOnSurface, colorSurface);
        colors[2] = ThemeColors.layer(0.38f, colorOnSurface, colorSurface);
        colors[3] = ThemeColors.layer(0.38f, colorOnSurface, colorSurface);

        materialTintList = new ColorStateList(stateSets, colors);

        return materialTintList;
    }

    @Override public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // if no buttonTintList is set, set the useMaterialThemeColors
        if (useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Use this method to switch between the material theme colors for the checkboxes.
     *
     * When the useMaterialThemeColors is set to false, a null ColorStateList is set.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            // Turning the flag off clears any button tint, including one the caller set, not only
            // the theme tint.
            setButtonTintList(null);
        }
    }
}
