/*
 * Holds four integer totals for a user: replies, questions, karma and categories. All fields are
 * primitive ints, so an instance never holds null, and any total that was not set reads 0.
 */
package com.milara.dto;

public class UserStatResponse {
    private int replyCount;
    private int qstnCount;
    private int karma;
    private int catgCount;

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getQstnCount() {
        return qstnCount;
    }

    public void setQstnCount(int qstnCount) {
        this.qstnCount = qstnCount;
    }

    public int getKarma() {
        return karma;
    }

    public void setKarma(int karma) {
        this.karma = karma;
    }

    public int getCatgCount() {
        return catgCount;
    }

    public void setCatgCount(int catgCount) {
        this.catgCount = catgCount;
    }
}
