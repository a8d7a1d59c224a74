/*
 * Binds one questionnaire question row: title, range labels, a seek bar from 0 to 1000 whose thumb
 * shows the chosen value, and an optional info text toggled by a button. Row positions are shifted
 * by the owner's hasDescription rows to index into the question list. Values come from the owner's
 * questionnaire.feedback map; QuestionSeekBarListener writes new values into it and
 * QuestionInfoClickListener toggles the info container. The seek bar listener is attached only
 * while feedback is unposted, and the button listener only when the question has info text.
 */
package com.sap.sports.teamone.v2.application;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sap.sports.teamone.v2.feed.Questionnaire;

import app.feed.ImageLoader;
import app.util2.BaseViewHolder;

/** bind an item view */
public final class QuestionHolder extends BaseViewHolder {

  /*
   *   class members
   */

  public final TextView titleView;
  public final TextView fromView;
  public final TextView toView;
  public final SeekBar seekBar;
  public final View infoButton;
  public final View infoContainer;
  public final TextView infoView;

  /**
   * Its mOwner must be a QuestionnaireActivity; bind and both listeners cast it.
   */
  public final MultiTypeAdapter2 adapter;


  /*
   *   internal helpers
   */

  /**
   * view holder for a question
   */
  public QuestionHolder(MultiTypeAdapter2 passedAdapter, View parent) {
    super(parent);

    adapter = passedAdapter;

    titleView = parent.findViewById(R.id.titleView);
    fromView = parent.findViewById(R.id.fromView);
    toView = parent.findViewById(R.id.toView);
    seekBar = parent.findViewById(R.id.seekBar);
    infoButton = parent.findViewById(R.id.infoButton);
    infoContainer = parent.findViewById(R.id.infoContainer);
    infoView = parent.findViewById(R.id.infoView);
  }


  /*
   *   overrides
   */

  /**
   * bind the view to the question at the given position
   */
  @Override
  public final void bind(int position) {

    QuestionnaireActivity owner = (QuestionnaireActivity) adapter.mOwner;
    // Subtracts the description header rows; with one description row, position 1 binds the first
    // question.
    Questionnaire.Question question = owner.questionnaire.questions.get(position - owner.hasDescription);
    if (question == null) { return; }

    // title
    titleView.setText(question.shortText);

    // range labels
    String shortText = question.fromText;
    // An empty or missing label falls back to the numeric end of the range.
    if (shortText == null || shortText.isEmpty()) {
      shortText = String.valueOf(question.fromValue);
    }
    fromView.setText(shortText);

    shortText = question.toText;
    if (shortText == null || shortText.isEmpty()) {
      shortText = String.valueOf(question.toValue);
    }
    toView.setText(shortText);

    // set thumb
    seekBar.setMax(1000);
    // A missing feedback map and a missing entry for this question both show the "?" thumb centred
    // at 500.
    Integer value = owner.questionnaire.feedback == null ? null : owner.questionnaire.feedback.get(question.questionId);
    if (value == null) {
      // default
      Drawable thumb = ImageLoader.createInitialsDrawable(owner, "?");
      seekBar.setThumb(thumb);
      seekBar.setProgress(500);

    } else {
      Drawable thumb = ImageLoader.createInitialsDrawable(owner, Integer.toString(value));
      seekBar.setThumb(thumb);

      int progress = 500;
      // Equal range ends would divide by zero, so the thumb stays centred. Example: range 1 to 5
      // with value 4 gives (3 * 1000) / 4 = 750.
      if (question.fromValue != question.toValue) {
        // map the value range to 0...1000
        progress = ( (int) (value - question.fromValue) * 1000) / (question.toValue - question.fromValue);
      }
      seekBar.setProgress(progress);
    }

    // set info text
    String info = question.infoText;
    boolean hasInfo = info != null && !info.isEmpty();

    info = hasInfo ? question.infoText : null;
    infoView.setText(info);

    // info button and container
    int visibility = hasInfo ? View.VISIBLE : View.GONE;
    infoButton.setVisibility(visibility);
    // The listener is cleared when there is no info, so a recycled holder does not keep a listener
    // bound to an earlier question.
    infoButton.setOnClickListener(hasInfo ? new QuestionInfoClickListener(this, question) : null);

    // infoIsVisible is stored on the question, so the toggled state survives rebinding and
    // recycling.
    visibility = question.infoIsVisible ? View.VISIBLE : View.GONE;
    infoContainer.setVisibility(visibility);


    // Each bind replaces the previous seek bar listener with one for the current question.
    if (owner.questionnaire.feedbackPostedAt == null) {
      seekBar.setOnSeekBarChangeListener(new QuestionSeekBarListener(this, question));
    } else {
      seekBar.setEnabled(false);
    }
  }

}
