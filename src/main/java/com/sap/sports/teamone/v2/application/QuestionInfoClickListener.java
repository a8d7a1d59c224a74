/*
 * Toggles a question's info text: flips infoIsVisible on the question and shows or hides the
 * holder's info container to match, doing nothing when the question has no info text. Keeping the
 * flag on the question lets QuestionHolder.bind restore it after recycling.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;

import com.sap.sports.teamone.v2.feed.Questionnaire;

public final class QuestionInfoClickListener implements View.OnClickListener {

  public final QuestionHolder holder;
  public final Questionnaire.Question question;


  public QuestionInfoClickListener(QuestionHolder passedHolder, Questionnaire.Question passedQuestion) {
    holder = passedHolder;
    question = passedQuestion;
  }

  @Override
  public final void onClick(View view) {
    if (question.infoText == null || question.infoText.isEmpty()) {
      // no info defined
      return;
    }

    question.infoIsVisible = !question.infoIsVisible;
    holder.infoContainer.setVisibility(question.infoIsVisible ? View.VISIBLE : View.GONE);
  }
}
