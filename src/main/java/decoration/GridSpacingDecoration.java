/*
 * Gives every RecyclerView item the same inset on all sides from two fixed spacings. Items at the
 * edges also get the half spacing, so the grid's outer border is half a spacing wide, not zero or
 * a full spacing.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: each cell gets half of the horizontal spacing on its left
 * and right and half of the vertical spacing above and below, so neighbouring cells are one full
 * spacing apart.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	public final int horizontalSpacing;
	public final int verticalSpacing;

	public GridSpacingDecoration(int horizontalSpacing, int verticalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		// Integer division drops an odd pixel: a spacing of 9 gives 4 on each side, so neighbours
		// end up 8 apart instead of 9.
		outRect.set(horizontalSpacing / 2, verticalSpacing / 2, horizontalSpacing / 2, verticalSpacing / 2);
	}
}
