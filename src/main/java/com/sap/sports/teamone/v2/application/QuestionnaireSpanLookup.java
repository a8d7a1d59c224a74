package com.sap.sports.teamone.v2.application;

import androidx.recyclerview.widget.GridLayoutManager;

/** Span size lookup for the questionnaire grid */
public final class QuestionnaireSpanLookup extends GridLayoutManager.SpanSizeLookup {

  public final QuestionnaireActivity activity;


  public QuestionnaireSpanLookup(QuestionnaireActivity passedActivity) {
    super();
    activity = passedActivity;
  }


  /**
   * Header rows and every row after the questions span the full width. Only the questionCount rows
   * directly after the headers get span 1. For example, with hasDescription 1 and questionCount 3,
   * positions 1 to 3 get span 1 and position 4 gets full span.
   */
  @Override
  public final int getSpanSize(int position) {
    if (activity.hasDescription > 0) {
      // header items have full span
      if (position < activity.hasDescription) {
        return activity.columns;
      }
    }

    // skip the header items
    position -= activity.hasDescription;

    // question items have span 1, everything else has full span
    return position < activity.questionCount ? 1 : activity.columns;
  }
}
