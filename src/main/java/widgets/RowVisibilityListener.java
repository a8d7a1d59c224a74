/*
 * Hides its row with GONE at position 0, so the row also gives up its layout space, and shows it
 * at any other position; when the selection is cleared, onNothingSelected leaves the row in its
 * last state.
 */
package widgets;

import android.view.View;
import android.widget.AdapterView;

/**
 * Shows a row only while a selection other than the first is made (kind 1: the count row of the
 * reminder dialog, hidden for mode 0).
 */
public final class RowVisibilityListener implements AdapterView.OnItemSelectedListener {
    public final View row;
    public final int kind;

    public RowVisibilityListener(View row, int kind) {
        this.row = row;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        row.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
