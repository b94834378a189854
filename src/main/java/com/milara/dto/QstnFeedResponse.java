/*
 * Bean for one entry of the question feed: the question id and text, the poster's id and name, a
 * location name, an emergency value, category and group strings, a distance, a creation date and a
 * reply count. Only replyCnt has a set default; the other fields keep Java defaults (0, 0.0 or
 * null) until a setter or a mapper fills them. toString leaves out distance and replyCnt.
 */
package com.milara.dto;

import java.util.Date;

public class QstnFeedResponse {

    
    private int questionId;
    private String question;
    private int posterI;
    private String userName;
    private String qstnLocName;
    /**
     * Kept as an int, so an absent value reads as 0.
     */
    private int qstnEmergency;
    private String qstnCatgI;
    private String qstnGroupI;
    private float distance;
    /**
     * May stay null; getCreated hands back the same Date object that was stored.
     */
    private Date created;

    /**
     * Starts at 0, so an entry that never gets a count shows zero replies.
     */
    private int replyCnt = 0;
    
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
    /**
     * Returns the count as stored; nothing here keeps it in step with any list of replies.
     */
    public int getReplyCnt() {
        return replyCnt;
    }
    public void setReplyCnt(int replyCnt) {
        this.replyCnt = replyCnt;
    }
    public int getPosterI() {
        return posterI;
    }
    public void setPosterI(int posterI) {
        this.posterI = posterI;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getQstnLocName() {
        return qstnLocName;
    }
    public void setQstnLocName(String qstnLocName) {
        this.qstnLocName = qstnLocName;
    }
    public int getQstnEmergency() {
        return qstnEmergency;
    }
    public void setQstnEmergency(int qstnEmergency) {
        this.qstnEmergency = qstnEmergency;
    }
    public String getQstnCatgI() {
        return qstnCatgI;
    }
    public void setQstnCatgI(String qstnCatgI) {
        this.qstnCatgI = qstnCatgI;
    }
    public String getQstnGroupI() {
        return qstnGroupI;
    }
    public void setQstnGroupI(String qstnGroupI) {
        this.qstnGroupI = qstnGroupI;
    }
    public float getDistance() {
        return distance;
    }
    public void setDistance(float distance) {
        this.distance = distance;
    }
    public Date getCreated() {
        return created;
    }
    public void setCreated(Date created) {
        this.created = created;
    }
    @Override
    public String toString() {
        // Leaves out distance and replyCnt, so two entries that differ only in those fields print
        // the same.
        return "QstnFeedResponse [questionId=" + questionId + ", question=" + question + ", posterI=" + posterI
                + ", userName=" + userName + ", qstnLocName=" + qstnLocName + ", qstnEmergency=" + qstnEmergency
                + ", qstnCatgI=" + qstnCatgI + ", qstnGroupI=" + qstnGroupI + ", created=" + created + "]";
    }

    
    
   
}
