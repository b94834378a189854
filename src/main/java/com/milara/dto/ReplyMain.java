/*
 * Bean for a stored reply, holding its status and both created and updated timestamps. None of its
 * fields has a default, so every Integer, Boolean and Date starts as null, upvotes included. The
 * only change any setter makes is that the reply text is trimmed. toString leaves out the accepted
 * flag and both dates.
 */
package com.milara.dto;

import java.util.Date;

public class ReplyMain {


    private Integer replyId;

    private Integer qstnI;

    private String replyContent;

    private Integer replyUserI;

    /**
     * No default here, unlike QstnRepliesResponse and Reply, so this stays null until set.
     */
    private Integer replyUpvotes;

    /**
     * Null until set; this class assigns no default status.
     */
    private Integer replyStatus;

    /**
     * Boxed Boolean, so it is null until set and throws NullPointerException if unboxed while
     * null.
     */
    private Boolean replyIsaccepted;

    private Date created;

    private Date updated;

    public Integer getReplyId() {
        return replyId;
    }

    public void setReplyId(Integer replyId) {
        this.replyId = replyId;
    }

    public Integer getQstnI() {
        return qstnI;
    }

    public void setQstnI(Integer qstnI) {
        this.qstnI = qstnI;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        // Removes leading and trailing whitespace, so "  ok " is stored as "ok"; null stays null.
        this.replyContent = replyContent == null ? null : replyContent.trim();
    }

    public Integer getReplyUserI() {
        return replyUserI;
    }

    public void setReplyUserI(Integer replyUserI) {
        this.replyUserI = replyUserI;
    }

    public Integer getReplyUpvotes() {
        return replyUpvotes;
    }

    public void setReplyUpvotes(Integer replyUpvotes) {
        this.replyUpvotes = replyUpvotes;
    }

    public Integer getReplyStatus() {
        return replyStatus;
    }

    public void setReplyStatus(Integer replyStatus) {
        this.replyStatus = replyStatus;
    }

    public Boolean getReplyIsaccepted() {
        return replyIsaccepted;
    }

    public void setReplyIsaccepted(Boolean replyIsaccepted) {
        this.replyIsaccepted = replyIsaccepted;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    /**
     * Prints id, question, content, user, upvotes and status only; the accepted flag and both
     * timestamps are left out.
     */
    @Override
    public String toString() {
        return "ReplyMain [replyId=" + replyId + ", qstnI=" + qstnI + ", replyContent=" + replyContent
                + ", replyUserI=" + replyUserI + ", replyUpvotes=" + replyUpvotes + ", replyStatus=" + replyStatus
                + "]";
    }
    
}
