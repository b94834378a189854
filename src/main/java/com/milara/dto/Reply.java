/*
 * Display form of a reply, built once from a QstnRepliesResponse. The constructor copies the
 * response fields, turns a null upvote count into 0 and works out a short relative age label from
 * the creation time at that moment. The label is not updated later. isUpvoted and isDownvoted are
 * local flags that start false and are changed only through their setters, not taken from the
 * response.
 */
package com.milara.dto;

import java.util.Date;

public class Reply {

    private Integer replyId;
    private Integer qstnI;
    private String replyContent;
    private Integer replyUserI;
    private Integer replyUpvotes = 0;
    private Integer isUserReplyUpvoted;
    private String replyUserName;
    private Boolean replyIsaccepted;
    private String postTime;
    /**
     * Local vote state for this reply; it starts false and is not read from the response.
     */
    private boolean isUpvoted;
    private boolean isDownvoted;
    
    public Reply(QstnRepliesResponse qstnRepResponse) {
        super();
        this.replyId = qstnRepResponse.getReplyId();
        this.qstnI = qstnRepResponse.getQstnI();
        this.replyContent = qstnRepResponse.getReplyContent();
        this.replyUserI = qstnRepResponse.getReplyUserI();
        this.replyUserName = qstnRepResponse.getReplyUserName();
        // Turns a null upvote count into 0 so later arithmetic on the Integer does not fail on
        // unboxing.
        this.replyUpvotes = qstnRepResponse.getReplyUpvotes()==null?0:qstnRepResponse.getReplyUpvotes();
        this.isUserReplyUpvoted = qstnRepResponse.getIsUserReplyUpvoted();
        this.replyIsaccepted = qstnRepResponse.getReplyIsaccepted();
        
        // Holds the milliseconds between creation and now; the largest whole unit of it becomes
        // the label.
        long difference = 0L;
        long replyTime = 0L;
        if(qstnRepResponse.getCreated()!= null ) {
            replyTime = qstnRepResponse.getCreated().getTime();
        }

        // A null date, or a date at or before the epoch, gives "0 s".
        if(replyTime <= 0) {
            this.postTime = "0 s";
        } else {
            // A creation time in the future makes the difference negative, so every unit is zero
            // or less and the label falls through to "0 s".
            long current = new Date().getTime();
            difference =  current - replyTime;
    
            // For example, 3,725,000 ms gives sec 5, min 2 and hour 1, so the label is "1 h";
            // 90,061,000 ms gives day 1, so the label is "1 d".
            long sec = (difference / 1000) % 60;
            long min = (difference / (60 * 1000)) % 60;
            long hour = (difference / (60 * 60 * 1000)) % 24;
            // 86,400,000 fits in an int, so the constant product does not overflow before being
            // widened to long.
            long day = difference / (24 * 60 * 60 * 1000);
            
            // Only the largest non-zero unit is shown, truncated rather than rounded, so 1 day 23
            // hours reads "1 d".
            if(day > 0) {
                this.postTime = day + " d";
            } else if(hour > 0) {
                this.postTime = hour + " h";
            } else if(min > 0) {
                this.postTime = min + " m";
            } else if(sec > 0) {
                this.postTime = sec + " s";
            } else {
                this.postTime = "0 s";
            }
        }
        
    }

    public boolean isUpvoted() {
        return isUpvoted;
    }

    public void setIsUpvoted(boolean isUpvoted) {
        this.isUpvoted = isUpvoted;
    }

    /**
     * The getter is spelled isDownVoted, while the field and setter use isDownvoted.
     */
    public boolean isDownVoted() {
        return isDownvoted;
    }

    public void setIsDownvoted(boolean isDownvoted) {
        this.isDownvoted = isDownvoted;
    }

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
        // Trims like QstnRepliesResponse does; the constructor copies the text as it is.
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

    public String getPostTime() {
        return postTime;
    }

    /**
     * Replaces the computed label; nothing recomputes it afterwards.
     */
    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }
   
}
