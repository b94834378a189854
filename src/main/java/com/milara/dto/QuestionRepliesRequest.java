/*
 * Request bean that asks for the replies to one question. It carries the question and user ids, a
 * reply status filter, a page size and the reply ids already loaded. All of its fields are boxed,
 * so the ids and the list stay null until set.
 */
package com.milara.dto;

import java.util.List;

public class QuestionRepliesRequest {

    private Integer qstnI;

    private Integer userI;

    /**
     * Defaults to 200, the same value QstnFeedRequest uses for its question status.
     */
    private Integer replyStatus = 200;

    /**
     * Page size, 10 by default; setting null is allowed and makes it null.
     */
    private Integer limit = 10;

    /**
     * Reply ids the caller already has, used with limit to page forward.
     */
    private List<Integer> loadedReplyIdList;

    public Integer getQstnI() {
        return qstnI;
    }

    public void setQstnI(Integer qstnI) {
        this.qstnI = qstnI;
    }

    public Integer getUserI() {
        return userI;
    }

    public void setUserI(Integer userI) {
        this.userI = userI;
    }

    public Integer getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(Integer replyStatus) {
        this.replyStatus = replyStatus;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public List<Integer> getLoadedReplyIdList() {
        return loadedReplyIdList;
    }

    public void setLoadedReplyIdList(List<Integer> loadedReplyIdList) {
        this.loadedReplyIdList = loadedReplyIdList;
    }

    @Override
    public String toString() {
        // Leaves out replyStatus, so requests that differ only in status print the same.
        return "QuestionRepliesRequest [qstnI=" + qstnI + ", userI=" + userI + ", limit=" + limit
                + ", loadedReplyIdList=" + loadedReplyIdList + "]";
    }
    
}
