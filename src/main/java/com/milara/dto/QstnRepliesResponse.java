/*
 * Bean for one reply as a replies query returns it. It is the input that the Reply constructor
 * copies from and turns into display form. The counters default to 0, and the reply text is
 * trimmed whenever it is set.
 */
package com.milara.dto;

import java.util.Date;

public class QstnRepliesResponse {

    private Integer replyId;

    private Integer qstnI;

    private String replyContent;

    private Integer replyUserI;

    /**
     * Starts at 0, but the setter accepts null; Reply's constructor turns a null back into 0.
     */
    private Integer replyUpvotes = 0;

    /**
     * An Integer flag with a default of 0; Reply copies it unchanged, null included.
     */
    private Integer isUserReplyUpvoted = 0;

    /**
     * Boxed Boolean, so it is null until set and throws NullPointerException if unboxed while
     * null.
     */
    private Boolean replyIsaccepted;

    private String replyUserName;

    /**
     * Reply reads this timestamp to build its relative "post time" label; if it is null, that
     * label becomes "0 s".
     */
    private Date created;
    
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
        // Removes leading and trailing whitespace, so " hi " is stored as "hi"; null stays null.
        this.replyContent = replyContent == null ? null : replyContent.trim();
    }

    public Integer getReplyUserI() {
        return replyUserI;
    }

    public void setReplyUserI(Integer replyUserI) {
        this.replyUserI = replyUserI;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public Integer getReplyUpvotes() {
        return replyUpvotes;
    }

    public void setReplyUpvotes(Integer replyUpvotes) {
        this.replyUpvotes = replyUpvotes;
    }

    public Integer getIsUserReplyUpvoted() {
        return isUserReplyUpvoted;
    }

    public void setIsUserReplyUpvoted(Integer isUserReplyUpvoted) {
        this.isUserReplyUpvoted = isUserReplyUpvoted;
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
    
}
