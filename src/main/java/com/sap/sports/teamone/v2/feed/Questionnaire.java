/*
 * Builds a questionnaire from two JSON sources. The feed item's details supply the header and the
 * question definitions. An optional feedback object supplies the posting time, answer time,
 * per-question answers and a free comment. Questions are read into Question instances in array
 * order, and answers go into a map from question id to integer value. The two parts are read
 * independently, so a questionnaire can have questions without feedback, or feedback without
 * questions when details is absent.
 */
package com.sap.sports.teamone.v2.feed;

import app.util.JsonUtils;

import app.util2.DateParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.feed.ui.QuestionnaireFactory;

public class Questionnaire implements Serializable {
    private static final long serialVersionUID = -4854079651652632185L;

    public static QuestionnaireFactory jsonParser = new QuestionnaireFactory();


    //header
    public String referenceId;
    public String description;
    public String referenceType;
    public String title;
    public FeedItemAttachment cover;
    public boolean enableSenderAnswering;

    //questions
    public ArrayList<Question> questions;

    //feedback
    public DateTime feedbackPostedAt;
    public DateTime clientAnsweredAt;
    /**
     * Maps question id to the answered value; it stays null when the feedback has no answers.
     */
    public HashMap<String, Integer> feedback;
    public String comment;

    public static class Question implements Serializable {
        public String questionId;
        public String questionType;
        public String shortText;
        public boolean required;
        public String infoText;
        public String fromText;
        public int fromValue;
        public String toText;
        public int toValue;
        /**
         * Transient, so it is not serialized and comes back false after deserialization.
         */
        public transient boolean infoIsVisible;

        private static final long serialVersionUID = -4854079651652632186L;
    }


    /**
     * sendersUserId, entityId and postedAt are used only as context for parsing the cover image
     * attachment.
     */
    public Questionnaire(JSONObject json, JSONObject feedbackJson, String sendersUserId, String entityId, DateTime postedAt)throws JSONException {
        // details
        JSONObject ojsDetails = JsonUtils.optJSONObject(json, "details");
        if (ojsDetails != null) {
            // header
            JSONObject ojsHeader = JsonUtils.optJSONObject(ojsDetails, "header");
            referenceId = JsonUtils.optString(ojsHeader, "referenceId", null);
            referenceType = JsonUtils.optString(ojsHeader, "referenceType", null);
            description = JsonUtils.optString(ojsHeader, "description", null);
            title = JsonUtils.optString(ojsHeader, "title", null);
            cover = FeedItemAttachment.jsonParser.parseAttachment(JsonUtils.optJSONObject(ojsHeader, "coverImage"), new Object[]{sendersUserId, entityId, postedAt});
            enableSenderAnswering = JsonUtils.optBoolean(ojsHeader, "enableSenderAnswering");

            // questions
            JSONArray ojsQuestions = JsonUtils.optJSONArray(ojsDetails, "questions");
            // An absent or empty questions array leaves questions null rather than an empty list.
            if (ojsQuestions != null && ojsQuestions.length() > 0) {
                questions = new ArrayList<Question>();
                for (int i = 0; i < ojsQuestions.length(); i++) {
                    Question question = new Question();

                    JSONObject ojsQuestion = ojsQuestions.getJSONObject(i);
                    question.questionId = JsonUtils.optString(ojsQuestion, "questionId", null);
                    question.questionType = JsonUtils.optString(ojsQuestion, "type", null);
                    question.shortText = JsonUtils.optString(ojsQuestion, "shortText", null);
                    question.required = JsonUtils.optBoolean(ojsQuestion, "required");
                    question.infoText = JsonUtils.optString(ojsQuestion, "infoText", null);

                    JSONObject ojsRangeInfo = JsonUtils.optJSONObject(ojsQuestion, "rangeInfo");
                    question.fromText =  JsonUtils.optString(ojsRangeInfo, "fromText", null);
                    question.fromValue =  JsonUtils.optInt(ojsRangeInfo, "fromValue", 0);
                    question.toText =  JsonUtils.optString(ojsRangeInfo, "toText", null);
                    // Without a toValue, the range ends one above its start. A fromValue of 1
                    // gives a toValue of 2, and a rangeInfo holding neither value gives a range of
                    // 0 to 1.
                    question.toValue =  JsonUtils.optInt(ojsRangeInfo, "toValue", question.fromValue + 1);
                    questions.add(question);
                }
            }
        }

       // feedback
       if (feedbackJson != null){
            feedbackPostedAt = DateParser.parseDateTime(JsonUtils.optString(feedbackJson, "postedAt", null));
            JSONObject ojContent = JsonUtils.optJSONObject(feedbackJson, "content");
            clientAnsweredAt = DateParser.parseDateTime(JsonUtils.optString(ojContent, "clientAnsweredAt", null));

            // answers
            JSONArray ojsAnswers = JsonUtils.optJSONArray(ojContent, "answers");
            if (ojsAnswers != null && ojsAnswers.length() > 0) {
                feedback = new HashMap<String, Integer>();
                for (int i = 0; i < ojsAnswers.length(); i++) {
                    JSONObject ojsAnswer = ojsAnswers.getJSONObject(i);
                    String questionId = JsonUtils.optString(ojsAnswer, "questionId", null);
                    // A missing value is recorded as 0. Answers that share a question id overwrite
                    // each other in the map, so the last one in the array wins.
                    int value = JsonUtils.optInt(ojsAnswer, "value", 0);
                    feedback.put(questionId, value);
                }
            }
            comment = JsonUtils.optString(ojContent, "comment", null);
        }
    }
}
