/*
 * A Gson bean read from server answers about group membership. grpMemberStat is held as a plain
 * String, so matching ACTIVE depends on exact spelling and case. groupAdminUserI and
 * grpInviterUserI are ints and stay 0 when the JSON leaves them out.
 */
package com.milara.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A group the user belongs to; only ACTIVE memberships count for the feed.
 */
public class UserGroupDetails {

    /**
     * If the JSON leaves it out, groupId stays 0, which cannot be told apart from a real id of 0.
     */
    @SerializedName("groupId")
    @Expose
    private int groupId;

    @SerializedName("groupName")
    @Expose
    private String groupName;

    @SerializedName("groupAdminUserI")
    @Expose
    private int groupAdminUserI;

    @SerializedName("grpInviterUserI")
    @Expose
    private int grpInviterUserI;

    @SerializedName("grpMemberStat")
    @Expose
    private String grpMemberStat;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupAdminUserI() {
        return groupAdminUserI;
    }

    public void setGroupAdminUserI(int groupAdminUserI) {
        this.groupAdminUserI = groupAdminUserI;
    }

    public int getGrpInviterUserI() {
        return grpInviterUserI;
    }

    public void setGrpInviterUserI(int grpInviterUserI) {
        this.grpInviterUserI = grpInviterUserI;
    }

    public String getGrpMemberStat() {
        return grpMemberStat;
    }

    public void setGrpMemberStat(String grpMemberStat) {
        this.grpMemberStat = grpMemberStat;
    }
}
