package com.sap.sports.teamone.v2.application;

import recycler.SpanLookup;

/** Span size lookup for the questionnaire grid */
public final class QuestionnaireSpanLookup extends SpanLookup {

  public final QuestionnaireActivity activity;


  public QuestionnaireSpanLookup(QuestionnaireActivity passedActivity) {
    super(0);
    activity = passedActivity;
  }


  /**
   * Header rows and every row after the questions span the full width. Only the spanCount rows
   * directly after the headers get span 1. For example, with headerCount 2 and spanCount 3,
   * positions 2 to 4 get span 1 and position 5 gets full span.
   */
  @Override
  public final int getSpanSize(int position) {
    if (activity.headerCount > 0) {
      // header items have full span
      if (position < activity.headerCount) {
        return activity.fullSpan;
      }
    }

    // skip the header items
    position -= activity.headerCount;

    // question items have span 1, everything else has full span
    return position < activity.spanCount ? 1 : activity.fullSpan;
  }
}
