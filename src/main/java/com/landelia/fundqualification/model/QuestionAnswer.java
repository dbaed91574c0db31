/*
 * Wraps one question's JSON and caches its id in questionId when bound. The user's answer is
 * written under "user_answer" in that same object, so getJson returns the question together with
 * the answer.
 */
package com.landelia.fundqualification.model;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QuestionAnswer {
    private JSONObject json;
    private long questionId;

    public QuestionAnswer() {
    }

    public QuestionAnswer(JSONObject jsonObject) {
        this.bindJson(jsonObject);
    }

    /**
     * With a null question, the optLong call throws, so json becomes a new empty object and
     * questionId keeps its previous value.
     */
    private void bindJson(JSONObject question) {
        this.json = question;
        try {
            this.questionId = this.json.optLong("id");
        } catch (Exception f) {
            f.printStackTrace();
            this.json = new JSONObject();
        }
    }

    public final String getType() {
        // Falls back to 单选题 when "type" is absent.
        return this.json.optString("type", "单选题");
    }

    public final void setUserAnswer(String answer) {
        try {
            // A null answer removes the key instead of storing a value.
            if (answer == null) {
                this.json.remove("user_answer");
            } else {
                this.json.put("user_answer", answer);
            }
        } catch (Exception f) {
            f.printStackTrace();
        }
    }

    /**
     * Expects an object holding "question" and "answer"; a missing question still yields an empty
     * object that carries the answer.
     */
    public final void loadAnswer(JSONObject answerJson) {
        try {
            this.bindJson(answerJson.optJSONObject("question"));
            this.json.put("user_answer", answerJson.optString("answer"));
        } catch (Exception f) {
            f.printStackTrace();
            this.json = new JSONObject();
        }
    }

    public final String getScore() {
        return this.json.optString("score");
    }

    /**
     * Reads "answer" nested inside the "answer" object; if the outer object is missing, the null
     * dereference is caught.
     */
    public final String getAnswerText() {
        try {
            return this.json.optJSONObject("answer").optString("answer");
        } catch (Exception ex) {
            return "";
        }
    }

    public final long getQuestionId() {
        return this.questionId;
    }

    public final int getKnowledgeId() {
        return this.json.optInt("knowledge_id");
    }

    public final JSONArray getSelections() {
        return this.json.optJSONArray("selections");
    }

    public final boolean isSubjective() {
        return this.json.optInt("subjective") == 1;
    }

    public final String getUserAnswer() {
        return this.json.optString("user_answer");
    }

    public final JSONObject getJson() {
        return this.json;
    }
}
