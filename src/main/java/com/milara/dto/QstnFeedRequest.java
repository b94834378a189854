/*
 * Mutable request bean for a question-feed query. It carries the user, category and group id
 * filters, a location given by name, latitude and longitude, a distance, a status code, the ids of
 * questions already loaded, and a page size. Values go in through setters and come back through
 * getters or toString, with no validation or copying. The lists are stored by reference, so a
 * caller that changes a list after setting it also changes what this request carries.
 */
package com.milara.dto;

import java.util.List;

public class QstnFeedRequest {
    private int userId;
    /**
     * Null until set; toString then prints "null" for it.
     */
    private List<Integer> catgIdList;
    private List<Integer> grpIdList;
    private String qstnLocName;
    private double qstnLocLat;
    private double qstnLocLong;
    private float distance;
    /**
     * Defaults to 200 unless setQstnStat overrides it.
     */
    private int qstnStat = 200;
    /**
     * Ids of questions the caller already holds, sent together with limit to page through the
     * feed.
     */
    private List<Integer> loadedQstnIdList;
    /**
     * Page size, 10 by default.
     */
    private int limit = 10;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public List<Integer> getCatgIdList() {
        return catgIdList;
    }

    public void setCatgIdList(List<Integer> catgIdList) {
        this.catgIdList = catgIdList;
    }

    public List<Integer> getGrpIdList() {
        return grpIdList;
    }

    public void setGrpIdList(List<Integer> grpIdList) {
        this.grpIdList = grpIdList;
    }

    public String getQstnLocName() {
        return qstnLocName;
    }

    public void setQstnLocName(String qstnLocName) {
        this.qstnLocName = qstnLocName;
    }

    public double getQstnLocLat() {
        return qstnLocLat;
    }

    public void setQstnLocLat(double qstnLocLat) {
        this.qstnLocLat = qstnLocLat;
    }

    public double getQstnLocLong() {
        return qstnLocLong;
    }

    public void setQstnLocLong(double qstnLocLong) {
        this.qstnLocLong = qstnLocLong;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getQstnStat() {
        return qstnStat;
    }

    public void setQstnStat(int qstnStat) {
        this.qstnStat = qstnStat;
    }

    public List<Integer> getLoadedQstnIdList() {
        return loadedQstnIdList;
    }

    public void setLoadedQstnIdList(List<Integer> loadedQstnIdList) {
        this.loadedQstnIdList = loadedQstnIdList;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public String toString() {
        // Prints all ten fields; each list is shown through its own toString, for example "[3,
        // 7]".
        return "QstnFeedRequest [userId=" + userId + ", catgIdList=" + catgIdList + ", grpIdList=" + grpIdList
                + ", qstnLocName=" + qstnLocName + ", qstnLocLat=" + qstnLocLat + ", qstnLocLong=" + qstnLocLong
                + ", distance=" + distance + ", qstnStat=" + qstnStat + ", loadedQstnIdList=" + loadedQstnIdList
                + ", limit=" + limit + "]";
    }

    

    
}
