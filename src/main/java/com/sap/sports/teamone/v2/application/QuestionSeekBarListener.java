/*
 * Turns seek bar moves on a question row into feedback values and enables sending once every
 * question is answered. Each user move maps the 0 to 1000 progress onto the question's range,
 * stores the value in the owner's feedback map and relabels the thumb. While saveState is zero or
 * below and feedback is unposted, it then checks every question and, if none lacks a value, sets
 * saveState to 1 and posts a refresh.
 */
package com.sap.sports.teamone.v2.application;

import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import com.sap.sports.teamone.v2.feed.Questionnaire;

import app.feed.ImageLoader;
import tasks.RefreshRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class QuestionSeekBarListener implements SeekBar.OnSeekBarChangeListener {

  /*
   *   class members
   */

  public final Questionnaire.Question question;

  public final QuestionHolder holder;


  /*
   *   internal helpers
   */

  /**
   * Helper class for seekBar events
   */
  public QuestionSeekBarListener(QuestionHolder passedHolder, Questionnaire.Question passedQuestion) {
    holder = passedHolder;
    question = passedQuestion;
  }


  /*
   *   overrides
   */

  /** update the view */
  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean input) {
    // Programmatic changes, such as setProgress in QuestionHolder.bind, are ignored.
    if (input) {
      // map the progress (0...1000) to the value range of the question
      int value = ( ((question.toValue - question.fromValue) * progress) + 500) / 1000;
      value += question.fromValue;

      QuestionnaireActivity owner = (QuestionnaireActivity) holder.adapter.mOwner;

      // add feedback
      if (owner.questionnaire.feedback == null) {
        // The map is created lazily on the first answer.
        owner.questionnaire.feedback = new HashMap<>();
      }
      owner.questionnaire.feedback.put(question.questionId, value);

      String label = Integer.toString(value);
      Drawable thumb = ImageLoader.createInitialsDrawable(owner, label);

      seekBar.setThumb(thumb);

      // enable sending once every question has a value
      if (owner.saveState <= 0 &&
          owner.questionnaire.feedbackPostedAt == null) {

        ArrayList<Questionnaire.Question> questions = owner.questionnaire.questions;
        if (questions != null) {
          Iterator<Questionnaire.Question> questionIterator = questions.iterator();
          // This local hides the question field inside the loop, which looks only at the list
          // entries.
          Questionnaire.Question question;
          while (questionIterator.hasNext()) {
            question = questionIterator.next();

            if (owner.questionnaire.feedback.get(question.questionId) == null) {
              // wait for input for every question
              return;
            }
          }
        }
        // Reached only when questions is null or every question has feedback; RefreshRunnable kind
        // 18 runs later through the owner's handler.
        owner.saveState = 1;
        owner.handler.post(new RefreshRunnable(this, 18));
      }
    }
  }

  /** Empty implementation */
  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) { }

  /** Empty implementation */
  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) { }
}
