/*
 * Binds one of three single-view rows: the questionnaire send button, the questionnaire comment
 * field, or a feed item's pending-status text. The questionnaire constructor picks the comment
 * field for type 1 and the send button otherwise, while the feed constructor always uses the
 * pending type. bind reads state from the owning QuestionnaireActivity (saveState, questionnaire
 * comment) or from the FeedItemArrayAdapter (thread root, unread count, own reactions and
 * comments) on every call, so rebinding after that state changes refreshes the row.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sap.sports.teamone.v2.feed.FeedItemArrayAdapter;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.util.BitmapUtils;
import app.util2.BaseViewHolder;

/** bind an item view */
public final class ActionItemHolder extends BaseViewHolder {

  /*
   *   constants
   */

  private static final int TYPE_SEND = 0;
  private static final int TYPE_COMMENT = 1;
  /**
   * bind treats every type other than send and comment as a feed pending row and casts source to
   * FeedItemArrayAdapter, so the questionnaire constructor is expected to get only 0 or 1.
   */
  private static final int TYPE_PENDING = 2;


  /*
   *   class members
   */

  public final int viewType;
  public final RecyclerView.Adapter source;
  /**
   * Holds an EditText, a Button or a plain TextView depending on viewType, and bind casts it back
   * per type.
   */
  public final TextView view;


  /*
   *   internal helpers
   */

  /**
   * view holder for the questionnaire send button and comment field
   */
  public ActionItemHolder(MultiTypeAdapter2 passedAdapter, View parent, int viewType) {
    super(parent);

    this.viewType = viewType;
    this.source = passedAdapter;

    switch (viewType) {
      case TYPE_COMMENT:
        EditText commentView = parent.findViewById(R.id.commentText);
        view = commentView;

        // the comment can only be edited before the feedback is posted
        QuestionnaireActivity owner = (QuestionnaireActivity) passedAdapter.mOwner;
        // The watcher is added only while feedback is unposted, so the comment of a posted
        // questionnaire is shown disabled and never written back through TextChangeWatcher kind 0.
        commentView.setEnabled(owner.questionnaire.feedbackPostedAt == null);
        if (owner.questionnaire.feedbackPostedAt == null) {
          commentView.addTextChangedListener(new TextChangeWatcher(this, 0));
        }
        break;

      default:
        // Any type other than comment, including TYPE_SEND, binds the send button.
        view = (Button) parent.findViewById(R.id.sendButton);
        break;
    }
  }

  /**
   * view holder for the pending status of a feed item
   */
  public ActionItemHolder(FeedItemArrayAdapter passedAdapter, View parent) {
    super(parent);

    viewType = TYPE_PENDING;
    source = passedAdapter;
    view = parent.findViewById(R.id.pending_status_item_text);
  }

  /*
   *   overrides
   */

  /**
   * bind the view to the item at the given position
   */
  @SuppressWarnings("deprecation")
  @Override
  public final void bind(int itemIndex) {
    switch (viewType) {
      case TYPE_SEND:
        MultiTypeAdapter2 adapter = (MultiTypeAdapter2) source;
        QuestionnaireActivity owner = (QuestionnaireActivity) adapter.mOwner;
        Button button = (Button) view;

        // send form
        button.setEnabled(owner.saveState > 0);
        // A saveState above zero (QuestionSeekBarListener sets it to 1 once every question has a
        // value) enables the button and gives it the active colour and background; zero or below
        // shows the disabled style.
        button.setTextColor(
            BitmapUtils.getCachedColor(owner,
                owner.saveState > 0 ? R.color.colorPrimaryLight : R.color.colorDivider));
        button.setBackground(
            ContextCompat.getDrawable(
                owner,
                owner.saveState > 0 ? R.drawable.green_button_with_states_normal
                    : R.drawable.green_button_with_states_disabled));
        button.setText(R.string.questionnaire_send);
        break;

      case TYPE_COMMENT:
        // Reads the comment that TextChangeWatcher stores, so a recycled row shows the current
        // text; a null comment clears the field.
        String text = ((QuestionnaireActivity) ((MultiTypeAdapter2) source).mOwner).questionnaire.comment;
        view.setText(text);
        break;

      default:
        FeedItemArrayAdapter adapter2 = (FeedItemArrayAdapter) source;

        // Rows of threads that are not the user's own always show the reply prompt.
        if (!adapter2.threadRoot.isOwn) {
          view.setText(R.string.create_reply);

        } else {
          // Offset of the first own-content row: one row when there are unread items, plus two
          // fixed rows. Example: with unreadCount 3, start is 3; if countWithHeader gives 2 for
          // ownReactions, item indices 0 to 4 go negative here and show the reaction prompt.
          int start = adapter2.unreadCount > 0 ? 1 : 0;

          start += 2;

          // your reactions
          itemIndex -= start + FeedItemArrayAdapter.countWithHeader(adapter2.ownReactions);
          if (itemIndex < 0) {
            view.setText(R.string.create_reaction);
            break;
          }

          // your comments
          itemIndex -= FeedItemArrayAdapter.countWithHeader(adapter2.ownComments);
          // Indices past the reactions block but inside the own comments block get the update
          // prompt; anything after both blocks gets the comment prompt.
          if (itemIndex < 0) {
            view.setText(R.string.create_update);

          } else {
            view.setText(R.string.create_comment);
          }
        }
        break;
    }
  }
}
