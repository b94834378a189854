/*
 * Holds one internship question as a mutable record: an integer id, the question text and an
 * accompanying message, all set by the constructor and changeable through the setters.
 */
package com.milara.fragment.internship;

public class InternQuestion  {

    private int internQstnId;
    private String question;
    private String questionMsg;

    public InternQuestion(int internQstnId, String question, String questionMsg) {
        this.internQstnId = internQstnId;
        this.question = question;
        this.questionMsg = questionMsg;
    }

    public int getInternQstnId() {
        return internQstnId;
    }

    public void setInternQstnId(int internQstnId) {
        this.internQstnId = internQstnId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionMsg() {
        return questionMsg;
    }

    public void setQuestionMsg(String questionMsg) {
        this.questionMsg = questionMsg;
    }
}
