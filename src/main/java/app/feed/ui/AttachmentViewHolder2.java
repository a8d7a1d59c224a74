/*
 * Binds a feed message whose first attachment is an info package or a questionnaire. The `type`
 * given at construction decides which: 0 means info package, and any other value means
 * questionnaire. `loadItem` stores the item's first attachment, and then `bind` calls one of two
 * bind methods. Both start with `bindCommon`, which sizes the image containers and decides whether
 * the message text gives way to reactions. The same type switch decides read confirmation,
 * read-time text and what a tap does. A tap opens an info package screen, opens a questionnaire
 * screen, or saves a feedback reminder. The holder is the click listener for the bubble, text,
 * avatar and read receipt.
 */
package app.feed.ui;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sap.sports.teamone.R;
import com.sap.sports.teamone.base.util.IconManager;
import com.sap.sports.teamone.v2.application.InfoPackageActivity;
import com.sap.sports.teamone.v2.application.QuestionnaireActivity;
import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;
import com.sap.sports.teamone.v2.feed.FeedItemAttachment;
import com.sap.sports.teamone.v2.feed.FeedbackReminder;
import com.sap.sports.teamone.v2.feed.Questionnaire;

import app.feed.ImageHolder;
import app.feed.media.AttachmentHelper;
import app.sync.SyncManagerBase;
import app.sync3.SyncHelper;
import app.util.BitmapUtils;
import app.util2.IconFactory;
import widget.AvatarView;

/**
 * Holder for Attachments that have a title, an image and a number of related items
 */
public final class AttachmentViewHolder2 extends MessageTextHolder implements View.OnClickListener
{
    public final ImageView iconView;
    public final TextView titleView;
    public final ViewGroup leftContainer;
    public final ViewGroup rightContainer;
    public final ImageHolder imagePair;
    public final TextView countView;
    public final TextView countLabelView;
    public final ProgressBar progressBar;
    public final ImageView statusIcon;
    /**
     * Set by `loadItem` to the item's first attachment. The bind methods,
     * `isReadConfirmationRequested`, `updateReadTime` and `onClick` all read it, so they depend on
     * `loadItem` having run for the current item.
     */
    public FeedItemAttachment attachment;
    /**
     * `adapter` and `feedAdapter` both hold the adapter passed to the constructor.
     */
    public final FeedItemArrayAdapter adapter;
    public final FeedItemArrayAdapter feedAdapter;
    /**
     * 0 selects the info package path. Value 1 and any other value take the questionnaire path in
     * `bind`, `isReadConfirmationRequested`, `updateReadTime` and `onClick`.
     */
    public final int type;

    public AttachmentViewHolder2(FeedItemArrayAdapter feedAdapter, View itemView, int type)
    {
        super(feedAdapter, itemView);
        this.type = type;
        this.feedAdapter = feedAdapter;
        adapter = feedAdapter;
        iconView = itemView.findViewById(R.id.usr_attachment_title_icon);
        titleView = itemView.findViewById(R.id.usr_attachment_title);
        ViewGroup hc = itemView.findViewById(R.id.usr_feeditem_container);
        leftContainer = (ViewGroup) hc.getChildAt(0);
        rightContainer = (ViewGroup) hc.getChildAt(1);
        ImageView av1 = itemView.findViewById(R.id.usr_attachment_left);
        ImageView av2 = itemView.findViewById(R.id.usr_attachment_right);
        // Both preview image views go into one `AvatarView` inside the `ImageHolder`. A single
        // `cancel` in `unbind` therefore covers both, and `clearClickListener` reaches the view
        // again through `imagePair.avatar`.
        imagePair = new ImageHolder(new AvatarView(7, av1, av2));
        countView = itemView.findViewById(R.id.usr_attachment_count);
        countLabelView = itemView.findViewById(R.id.usr_attachment_count_label);

        statusIcon = itemView.findViewById(R.id.usr_feeditem_icon_status);
        // The status icon starts with the pending balloon drawable, but `bindCommon` hides it on
        // every bind.
        statusIcon.setImageDrawable(BitmapUtils.getCachedDrawable(SyncManagerBase.appContext, R.drawable.speech_balloon_pending));
        progressBar = itemView.findViewById(R.id.progress_bar);
    }

    @Override
    public final void unbind()
    {
        // Cancels the image work started by `AttachmentHelper.bindAttachment` before the base
        // class unbinds the item.
        imagePair.cancel();
        super.unbind();
    }

    @Override
    public final void bind(int listIndex)
    {
        switch (type) {
            case 0:
                bindInfopackage(listIndex);
                break;
            case 1:
            default:
                bindQuestionnaire(listIndex);
                break;
        }
    }

    public final void bindCommon(int listIndex)
    {
        super.bind(listIndex);
        progressBar.setVisibility(View.INVISIBLE);
        statusIcon.setVisibility(View.INVISIBLE);
        // Integer arithmetic: a content width of 500 px gives a column of 400 and container
        // heights of 200 px each.
        int colw = adapter.getContentWidth() * 4 / 5;
        int childHeight = colw / 2;
        BitmapUtils.setViewHeight(leftContainer, childHeight);
        BitmapUtils.setViewHeight(rightContainer, childHeight);

        // hide text if reactions are shown
        if (item.reactions != null && textView.getText().toString().isEmpty() && !item.reactions.isEmpty()) {
            textView.setVisibility(View.GONE);
            LinearLayout.LayoutParams attrs = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            attrs.topMargin = BitmapUtils.dpToPx(14);
            attrs.height = BitmapUtils.dpToPx(30);
            if (item.isOwn) {
                attrs.gravity = Gravity.END;
            }
            reactionSummaryText.setLayoutParams(attrs);
        }
        else {
            // Restores visibility explicitly, because a reused holder may still have the text
            // hidden from an earlier item.
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void bindInfopackage(int listIndex)
    {
        bindCommon(listIndex);

        Bitmap bmp = IconFactory.getIconBitmap(IconManager.ICON.INFOPACKAGE_TITLE);
        iconView.setImageBitmap(bmp);

        // Assumes `infoPackage` is non-null on the attachment. A null title shows the empty-title
        // string instead.
        String infoTitle = attachment.infoPackage.title;
        TextView titleTv = titleView;
        if (infoTitle != null) {
            titleTv.setText(infoTitle);
        }
        else {
            titleTv.setText(R.string.infopackage_empty_title);
        }

        // A null attachment list counts as 0. For example, 3 entries show "3" and pick the plural
        // form for quantity 3.
        int infos = attachment.infoPackage.attachments == null ? 0 : attachment.infoPackage.attachments.size();
        countView.setText(Integer.toString(infos));
        String infoplural = feedAdapter.activity.getResources().getQuantityString(R.plurals.zfaintf_info, infos);
        countLabelView.setText(infoplural);

        AttachmentHelper.bindAttachment(feedAdapter.session, attachment, imagePair, 1);

        // highlight search string
        String searchFor = (String) titleTv.getText();
        highlightSearchText(searchFor, titleTv, listIndex);

        // adjust the reaction summary layout when a text is shown
        if (item.reactions != null && !textView.getText().toString().isEmpty() && !item.reactions.isEmpty()) {
            LinearLayout.LayoutParams attrs = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            attrs.height = BitmapUtils.dpToPx(26);
            if (item.isOwn) {
                attrs.gravity = Gravity.END;
            }
            reactionSummaryText.setLayoutParams(attrs);
        }
    }

    private void bindQuestionnaire(int listIndex)
    {
        bindCommon(listIndex);

        Bitmap bmp = IconFactory.getIconBitmap(IconManager.ICON.QUESTIONNAIRE_TITLE);
        iconView.setImageBitmap(bmp);

        // Assumes `questionnaire` is non-null on the attachment and falls back to the empty-title
        // string when the title is null.
        String questTitle = attachment.questionnaire.title;
        TextView titleTv = titleView;
        if (questTitle != null) {
            titleTv.setText(questTitle);
        }
        else {
            titleTv.setText(R.string.quest_empty_title);
        }

        // Counts questions rather than attachments. A null list shows "0" with the plural form for
        // zero.
        int infos = attachment.questionnaire.questions == null ? 0 : attachment.questionnaire.questions.size();
        countView.setText(Integer.toString(infos));
        String infoplural = feedAdapter.activity.getResources().getQuantityString(R.plurals.zfaintf_question, infos);
        countLabelView.setText(infoplural);

        AttachmentHelper.bindAttachment(feedAdapter.session, attachment, imagePair, 1);

        // highlight search string
        String searchFor = (String) titleTv.getText();
        highlightSearchText(searchFor, titleTv, listIndex);
    }

    @Override
    public final boolean isReadConfirmationRequested()
    {
        switch (type) {
            case 0:
                return false;
            case 1:
            default:
                Questionnaire questionnaire = attachment.questionnaire;
                // True when a questionnaire exists and either someone else posted it or senders
                // may answer their own questionnaire. An own questionnaire with sender answering
                // disabled returns false.
                return questionnaire != null && (!item.isOwn || questionnaire.enableSenderAnswering);
        }
    }

    @Override
    public int getReadAtFormatRes()
    {
        switch (type) {
            // Only type 1 gets the questionnaire strings. Every other value uses the base class
            // resource.
            case 1:
                return R.string.quest_posted_at_arg;
            default:
                return super.getReadAtFormatRes();
        }
    }

    @Override
    public int getReadPendingRes()
    {
        switch (type) {
            case 1:
                return R.string.quest_posting_pending;
            default:
                return super.getReadPendingRes();
        }
    }

    @Override
    public final void loadItem(int listIndex)
    {
        super.loadItem(listIndex);
        // Assumes the item has at least one attachment; only the first one is shown by this
        // holder.
        attachment = item.attachments.get(0);
    }

    @Override
    public final void updateStatusIcon()
    {
        super.updateStatusIcon();
        // Adds a 2 dp padding on all sides when the thread is highlighted. Otherwise it resets the
        // padding to 0, so a reused bubble loses any earlier highlight.
        int p = isHighlightedThread() ? BitmapUtils.dpToPx(2) : 0;
        bubble.setPadding(p, p, p, p);
    }

    @Override
    public final void updateReadTime()
    {
        switch (type) {
            case 0:
                updateReadConfirmationText(null);
                break;
            case 1:
            default:
                Questionnaire questionnaire = attachment.questionnaire;
                // The questionnaire's `feedbackPostedAt` is shown as the read time, or null when
                // there is no questionnaire.
                updateReadConfirmationText(questionnaire == null ? null : questionnaire.feedbackPostedAt);
                break;
        }
    }

    @Override
    public final void updateReadButton()
    {
        // The read receipt view may be absent in this layout, so the listener is set only when it
        // exists.
        if (readReceiptView != null) {
            readReceiptView.setOnClickListener(this);
        }
    }

    @Override
    public final void clearClickListener()
    {
        // Routes taps on the bubble and on the preview avatar to `onClick`, so the whole card acts
        // as one button.
        bubble.setOnClickListener(this);
        AvatarView view = (AvatarView) imagePair.avatar;
        view.setClickListener(this);
    }

    @Override
    public final void updateActionsVisibility()
    {
        // Editing is turned off whenever the adapter is in thread mode.
        setEditable(!adapter.isThreadMode());
    }

    @Override
    public final void configureTextView()
    {
        textView.setOnClickListener(this);
        // The text is made non-selectable so that a tap goes to `onClick` instead of starting a
        // text selection.
        textView.setTextIsSelectable(false);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View view0)
    {
        switch (type) {
            case 0:
                android.content.Intent viewInfoIntent = new android.content.Intent(feedAdapter.activity, InfoPackageActivity.class);
                viewInfoIntent.putExtra("accountId", feedAdapter.session.accountId);
                viewInfoIntent.putExtra("roomId", item.roomId);
                viewInfoIntent.putExtra("feedId", item.feedId);
                // Index 0 matches the attachment `loadItem` took from position 0.
                viewInfoIntent.putExtra("index", 0);
                feedAdapter.activity.startActivity(viewInfoIntent);
                break;
            case 1:
            default:
                Questionnaire questionnaire = attachment.questionnaire;
                // Same condition as `isReadConfirmationRequested`: only users allowed to answer
                // open the questionnaire screen.
                if (questionnaire != null && (!item.isOwn || questionnaire.enableSenderAnswering)) {
                    android.content.Intent intent = new android.content.Intent(feedAdapter.activity, QuestionnaireActivity.class);
                    intent.putExtra("accountId", feedAdapter.session.accountId);
                    intent.putExtra("roomId", item.roomId);
                    intent.putExtra("feedId", item.feedId);
                    intent.putExtra("index", 0);
                    feedAdapter.activity.startActivity(intent);
                } else if (questionnaire != null) {
                    // The sender, who can't answer, reminds the room's members to answer it
                    SyncHelper.instance.saveObject(feedAdapter.session, new FeedbackReminder(item.feedId));
                }
                break;
        }
    }
}
