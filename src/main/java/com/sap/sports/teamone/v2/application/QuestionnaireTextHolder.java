/*
 * Binds the questionnaire's text rows chosen by viewType: the description, a line saying when
 * feedback was posted, or the title. Description and done rows use the centred text view and the
 * title row uses the header view. An unknown type uses the centred view but binds the title.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;
import android.widget.TextView;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import app.util2.BaseViewHolder;

/** bind an item view */
public final class QuestionnaireTextHolder extends BaseViewHolder {

  /*
   *   constants
   */

  private static final int TYPE_DESCRIPTION = 0;
  private static final int TYPE_DONE = 1;
  private static final int TYPE_TITLE = 2;


  /*
   *   class members
   */

  public final TextView textView;

  public final MultiTypeAdapter2 adapter;
  public final int viewType;


  /*
   *   internal helpers
   */

  /**
   * view holder for the questionnaire texts
   */
  public QuestionnaireTextHolder(MultiTypeAdapter2 passedAdapter, View parent, int viewType) {
    super(parent);

    this.adapter = passedAdapter;
    this.viewType = viewType;

    switch (viewType) {
      case TYPE_DESCRIPTION:
      default:
        textView = parent.findViewById(R.id.textCenter);
        break;

      case TYPE_DONE:
        textView = parent.findViewById(R.id.textCenter);
        break;

      case TYPE_TITLE:
        textView = parent.findViewById(R.id.header);
        break;
    }
  }


  /*
   *   overrides
   */

  /**
   * bind the view to the item at the given position
   */
  @Override
  public final void bind(int itemIndex) {
    QuestionnaireActivity owner = (QuestionnaireActivity) adapter.mOwner;

    switch (viewType) {
      case TYPE_DESCRIPTION:
        String subtitle = owner.questionnaire.description;
        textView.setText(subtitle);
        break;

      case TYPE_DONE:
        // Needs a non-null feedbackPostedAt, so this row is for posted questionnaires only. The
        // time is converted to the device's default zone and formatted with Joda's long-date,
        // short-time style.
        String time = owner.questionnaire.feedbackPostedAt.withZone(DateTimeZone.getDefault())
            .toString(DateTimeFormat.forStyle("LS"));

        textView.setText(owner.getString(R.string.questionnaire_done_at, time));
        break;

      case TYPE_TITLE:
      default:
        String title = owner.questionnaire.title;
        textView.setText(title);
        break;
    }
  }
}
