/*
 * Holds one question for display in a feed and turns its creation time into a short age label such
 * as "5 m" or "2 d". It can be built from separate values or from a QstnFeedResponse, and both
 * constructors apply the same rules: an empty location becomes "location", any other is
 * lowercased. The age label is computed once, at construction, and does not advance afterwards
 * unless setPostTime replaces it. Getters substitute defaults for a null user, question or
 * location.
 */
package com.milara.fragment.feeds;

import com.milara.dto.QstnFeedResponse;

import java.util.Date;

public class Feed {

    private int questionId;
    private String user;
    private String question;
    private int emergency;
    private int replyCnt;
    private String location;

    /**
     * A display string, not a timestamp: a count followed by one unit letter.
     */
    private String postTime;

    public Feed(int questionId, String user, String question, int emergency, long created, int replyCnt, String location) {
        this.questionId = questionId;
        this.user = user;
        this.question = question;
        this.emergency = emergency;
        this.replyCnt = replyCnt;

        // Null or empty becomes the placeholder "location"; other values are stored lowercased.
        if(location == null || "".equals(location)){
            this.location = "location";
        } else {
            this.location = location.toLowerCase();
        }

        // A creation time of zero or less is treated as unknown and shown as "0 s".
        if(created <= 0){
            this.postTime = "0 s";
        }else {
            // Both values are milliseconds since the epoch; only the largest nonzero unit is kept,
            // truncated. Example: 5,400,000 ms gives 5400 s, so d = 0 and h = 1, and the label is
            // "1 h" (the 30 minutes are dropped). A creation time in the future gives negative
            // parts, so none is above zero and the label falls to "0 s".
            long time = new Date().getTime() - created;
            long timeInSec = time / 1000;
            long s = timeInSec % 60;

            long m = (timeInSec/60) % 60;

            long h = (timeInSec /3600) % 24;

            long d = timeInSec / 86400;

            if (d > 0){
                this.postTime = d + " d";
            } else if (h > 0) {
                this.postTime = h + " h";
            } else if (m > 0) {
                this.postTime = m + " m";
            } else if (s > 0) {
                this.postTime = s + " s";
            } else {
                this.postTime = "0 s";
            }
        }
    }

    /**
     * Same rules as the other constructor, reading the values from a server response.
     */
    public Feed(QstnFeedResponse qstnFeedResponse) {
        this.questionId = qstnFeedResponse.getQuestionId();
        this.user = qstnFeedResponse.getUserName();
        this.question = qstnFeedResponse.getQuestion();
        this.emergency = qstnFeedResponse.getQstnEmergency();
        this.replyCnt = qstnFeedResponse.getReplyCnt();

        String qstnLocName = qstnFeedResponse.getQstnLocName();
        if(qstnLocName == null || "".equals(qstnLocName)){
            this.location = "location";
        } else {
            this.location = qstnLocName.toLowerCase();
        }

        // getCreated() is a Date here, so its millisecond value feeds the same age calculation.
        long created = qstnFeedResponse.getCreated().getTime();
        if(created <= 0){
            this.postTime = "0 s";
        } else {
            long time = new Date().getTime() - created;
            long timeInSec = time / 1000;
            long s = timeInSec % 60;

            long m = (timeInSec/60) % 60;

            long h = (timeInSec /3600) % 24;

            long d = timeInSec / 86400;

            if (d > 0){
                this.postTime = d + " d";
            } else if (h > 0) {
                this.postTime = h + " h";
            } else if (m > 0) {
                this.postTime = m + " m";
            } else if (s > 0) {
                this.postTime = s + " s";
            } else {
                this.postTime = "0 s";
            }
        }
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getUser() {
        // A null user is shown as "helper".
        return user == null ? "helper" : user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getQuestion() {
        return question == null ? "" : question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getEmergency() {
        return emergency;
    }

    public void setEmergency(int emergency) {
        this.emergency = emergency;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public int getReplyCnt() {
        return replyCnt;
    }

    public void setReplyCnt(int replyCnt) {
        this.replyCnt = replyCnt;
    }

    public String getLocation() {
        return location == null ? "location" : location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "Feed{" +
                "user='" + user + '\'' +
                ", question='" + question + '\'' +
                ", replyCnt=" + replyCnt +
                ", location='" + location + '\'' +
                ", postTime='" + postTime + '\'' +
                '}';
    }
}
