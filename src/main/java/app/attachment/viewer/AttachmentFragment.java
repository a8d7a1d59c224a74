/*
 * Base fragment for the attachment viewer pages. Subclasses inflate rootView in onCreateView.
 * setupViews then looks up the shared holder, progress and caption views, gives each one
 * clickListener, and attaches a bottom sheet behavior to the caption container. It also reads the
 * attachment and room id from the fragment arguments. Subclasses rely on these fields afterwards,
 * and setupViews throws ValidationException when the arguments carry no attachment. onRetry and
 * onLoadFailed only show or hide the progress view, and onDestroyView drops the view references.
 */
package app.attachment.viewer;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sap.sports.teamone.R;
import com.sap.sports.teamone.v2.application.ex.ValidationException;
import com.sap.sports.teamone.v2.application.fragment.DelegatingFragment;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;

/**
 * The fragment's base class for the attachment viewer.
 */
public abstract class AttachmentFragment extends DelegatingFragment {

    public View captionContainer;

    public Context context;

    public View contentView;

    public FeedItemAttachment attachment;

    public BottomSheetBehavior sheetBehavior;
    public TextView captionView;

    public String roomId;

    /**
     * Null unless set before setupViews runs. Its value is copied into the holder and caption
     * views at that point, so a later assignment does not reach views that are already wired.
     */
    public View.OnClickListener clickListener = null;

    public View progressView;

    @Override
    public void setupViews() throws ValidationException {

        contentView = rootView.findViewById(R.id.holder);
        if (contentView != null)
            contentView.setOnClickListener(clickListener);
        progressView = rootView.findViewById(R.id.progress);
        captionContainer = rootView.findViewById(R.id.caption_container);
        if (captionContainer != null)
            captionContainer.setOnClickListener(clickListener);
        captionView = (TextView) rootView.findViewById(R.id.caption_field);
        if (captionView != null)
            captionView.setOnClickListener(clickListener);
        // A sheet behavior exists only when the layout has a caption container. It is put into
        // state 4, the same state onConfigurationChanged returns it to.
        sheetBehavior = captionContainer == null ? null : BottomSheetBehavior.from(captionContainer);
        if (sheetBehavior != null)
            sheetBehavior.setState(4);

        // Arguments are optional, but the serialized "attachment" entry is not. A missing bundle
        // or entry ends in the ValidationException below.
        attachment = (FeedItemAttachment) (getArguments() == null ? null : getArguments()
                .getSerializable("attachment"));
        if (attachment == null)
            throw new ValidationException("Emergency: attachment not found", getClass()); //$NON-NLS-1$

        roomId = getArguments() != null ? getArguments().getString("roomId", null) : null;
    }

    /**
     * Builds a one-based label only when "count" is above 1. For example, index 2 with count 5
     * gives "3 / 5", while a count of 0 or 1 gives an empty string.
     */
    public String getPositionLabel() {
        int count = getArguments() == null ? 0 : getArguments().getInt("count", 0);
        String label = ""; //$NON-NLS-1$
        if (count > 1)
            label = ((getArguments() == null ? 0 : getArguments().getInt("index", 0)) + 1) //$NON-NLS-1$
                    + " / "//$NON-NLS-1$
                    + (getArguments() == null ? 0 : getArguments().getInt("count", 0)); //$NON-NLS-1$
        return label;
    }

    public final void setCaption(String text) {
        // A null or empty text hides the whole caption area and clears the field. Any other text
        // is shown with two newlines appended, so "Goal" becomes "Goal\n\n".
        if (captionContainer != null)
            captionContainer.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        if (captionView != null)
            captionView.setText(text == null || text.isEmpty() ? null : text.concat("\n\n"));
    }

    @Override
    public final void onRetry() {
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoadFailed() {
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }

    @Override
    final public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for subclasses, which can read it from attachment onward.
        this.context = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A sheet left in state 5 is put back into state 4 whenever the configuration changes.
        if (sheetBehavior != null && sheetBehavior.getState() == 5)
            sheetBehavior.setState(4);
    }

    @Override
    public void onDestroyView() {
        // These views belong to the destroyed layout, so they are dropped. setupViews must run
        // again on a new rootView to restore them.
        contentView = null;
        progressView = null;
        captionContainer = null;
        captionView = null;
        super.onDestroyView();
    }

}
