/*
 * Binds a text message row. The item text gets search highlighting, and the view is hidden when
 * there is no text. Text made only of characters from the adapter's large-text Unicode blocks, or
 * whitespace, is shown at 24sp instead of 14sp. The view is then set up for autolinking and
 * selection. Long clicks on the bubble and text follow the editable flag, and read receipts depend
 * on the text being non-empty.
 */
package app.feed.ui;

import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;

import java.util.HashSet;

public class MessageTextHolder extends FeedItemViewHolder {
    public final TextView textView;

    public MessageTextHolder(FeedItemArrayAdapter adapter, View itemView) {
        super(adapter, itemView);
        textView = itemView.findViewById(R.id.message);
    }

    @Override
    public void bind(int itemIndex) {
        super.bind(itemIndex);
        String text = item.text;
        highlightSearchText(text, textView, itemIndex);
        textView.setVisibility(hasTextContent() ? View.VISIBLE : View.GONE);
        // Text made only of characters from these blocks or whitespace is shown larger
        boolean bigText = false;
        // Null text stays at 14sp. Empty text skips the loop and keeps bigText true, but the view
        // is then GONE. All-whitespace text such as three spaces also gives 24sp.
        if (text != null) {
            bigText = true;
            for (int i = 0; i < text.length(); ++i) {
                char ch = text.charAt(i);
                Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
                // Blocks are looked up per char, so a character outside the Basic Multilingual
                // Plane is tested through its two surrogate halves. The loop stops at the first
                // char that fails.
                bigText = ((HashSet) FeedItemArrayAdapter.largeTextBlocks).contains(block)
                        || Character.isWhitespace(ch);
                if (!bigText) {
                    break;
                }
            }
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, bigText ? 24 : 14);
        configureTextView();
    }

    @Override
    public void unbind() {
        textView.setOnLongClickListener(null);
        super.unbind();
    }

    @Override
    public boolean isReadReceiptEnabled() {
        return hasTextContent();
    }

    @Override
    public void setEditable(boolean editable) {
        setLongClickEnabled(bubble, editable);
        setLongClickEnabled(textView, editable);
    }

    /**
     * A null item, null text and empty text all count as having no text content.
     */
    public final boolean hasTextContent() {
        return item != null && item.text != null && !item.text.isEmpty();
    }

    public void configureTextView() {
        // Web addresses, email addresses, phone numbers and map addresses are linkified.
        textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
                | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        // The view takes no click of its own and has no click listener, while its text stays
        // selectable.
        textView.setClickable(false);
        textView.setOnClickListener(null);
        textView.setTextIsSelectable(true);
    }
}
