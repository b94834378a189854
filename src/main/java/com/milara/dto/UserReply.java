/*
 * Mutable holder for a reply record: an id, two Integer values named userI and replyI, created and
 * updated Date stamps, and an upvote marker. The wrapper-typed fields read null until set, while
 * isUserReplyUpvoted is a primitive int and reads 0.
 */
package com.milara.dto;

import java.util.Date;

public class UserReply {
    private Integer questionReplyId;

    private Integer userI;

    private Integer replyI;

    public int getIsUserReplyUpvoted() {
        return isUserReplyUpvoted;
    }

    public void setIsUserReplyUpvoted(int isUserReplyUpvoted) {
        this.isUserReplyUpvoted = isUserReplyUpvoted;
    }

    /**
     * Held as an int rather than a boolean; the setter puts no range on it, so any int value is
     * stored as given.
     */
    private int isUserReplyUpvoted;

    private Date created;

    private Date updated;

    public Integer getQuestionReplyId() {
        return questionReplyId;
    }

    public void setQuestionReplyId(Integer questionReplyId) {
        this.questionReplyId = questionReplyId;
    }

    public Integer getUserI() {
        return userI;
    }

    public void setUserI(Integer userI) {
        this.userI = userI;
    }

    public Integer getReplyI() {
        return replyI;
    }

    public void setReplyI(Integer replyI) {
        this.replyI = replyI;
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
}
