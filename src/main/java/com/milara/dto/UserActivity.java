package com.milara.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the user's activity: a question asked (tableName QUESTION) or a reply given
 * (tableName REPLY), with the question it belongs to.
 */
public class UserActivity {

    /**
     * Compare with the exact strings QUESTION and REPLY. questionId and question refer to the
     * question in both cases.
     */
    @SerializedName("tableName")
    @Expose
    private String tableName;

    @SerializedName("questionId")
    @Expose
    private int questionId;

    @SerializedName("question")
    @Expose
    private String question;

    @SerializedName("content")
    @Expose
    private String content;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
