/*
 * A plain Gson bean sent as the body when posting a question. Each field maps to the JSON key in
 * its @SerializedName, so renaming a Java field leaves the wire format unchanged. Every numeric
 * field is a primitive, so a field left unset is sent as 0 rather than omitted.
 */
package com.milara.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A new question: text, description, place, category, poster, status (200) and emergency flag
 * (200 emergency, 202 not).
 */
public class PostQuestionRequest {

    @SerializedName("question")
    @Expose
    private String question;

    @SerializedName("qstnDesc")
    @Expose
    private String qstnDesc;

    @SerializedName("qstnLocName")
    @Expose
    private String qstnLocName;

    /**
     * Coordinates are floats, whose 24-bit mantissa limits resolution. Near latitude 12 the step
     * is 2^-20 degree, about 0.1 m; near longitude 77 it is 2^-17 degree, about 0.8 m.
     */
    @SerializedName("qstnLocLat")
    @Expose
    private float qstnLocLat;

    @SerializedName("qstnLocLong")
    @Expose
    private float qstnLocLong;

    @SerializedName("posterI")
    @Expose
    private int posterI;

    /**
     * These are ints rather than enums, so any value compiles; only the codes named in the class
     * comment are defined there.
     */
    @SerializedName("qstnStat")
    @Expose
    private int qstnStat;

    @SerializedName("qstnEmergency")
    @Expose
    private int qstnEmergency;

    @SerializedName("categoryId")
    @Expose
    private int categoryId;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQstnDesc() {
        return qstnDesc;
    }

    public void setQstnDesc(String qstnDesc) {
        this.qstnDesc = qstnDesc;
    }

    public String getQstnLocName() {
        return qstnLocName;
    }

    public void setQstnLocName(String qstnLocName) {
        this.qstnLocName = qstnLocName;
    }

    public float getQstnLocLat() {
        return qstnLocLat;
    }

    public void setQstnLocLat(float qstnLocLat) {
        this.qstnLocLat = qstnLocLat;
    }

    public float getQstnLocLong() {
        return qstnLocLong;
    }

    public void setQstnLocLong(float qstnLocLong) {
        this.qstnLocLong = qstnLocLong;
    }

    public int getPosterI() {
        return posterI;
    }

    public void setPosterI(int posterI) {
        this.posterI = posterI;
    }

    public int getQstnStat() {
        return qstnStat;
    }

    public void setQstnStat(int qstnStat) {
        this.qstnStat = qstnStat;
    }

    public int getQstnEmergency() {
        return qstnEmergency;
    }

    public void setQstnEmergency(int qstnEmergency) {
        this.qstnEmergency = qstnEmergency;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
