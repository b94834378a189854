/*
 * Bean for a user's profile. It holds the name, description, home and last-known locations, karma
 * and star counts, a picture string, a GCM id, three notification flags and the created and
 * updated dates. Every field is boxed or an object, so each one is null until set. The setters for
 * the name, description, location names, picture and GCM id trim leading and trailing whitespace,
 * keep null as null, and change nothing else. toString prints only a subset of the fields.
 */
package com.milara.dto;

import java.util.Date;

public class UserAttrib {

    private Integer userattribId;

    private Integer userI;

    private String userName;

    private String userDesc;

    private String userLocName;

    /**
     * Stored as Float, which keeps about seven significant digits, so coordinates lose precision
     * compared with the double values in QstnFeedRequest.
     */
    private Float userLocLat;

    private Float userLocLong;

    /**
     * Null until set, so any arithmetic on it must check for null before unboxing.
     */
    private Integer userKarma;

    private Integer userStars;

    private String profilePic;

    /**
     * Kept apart from userLocName, so the home location and the last-seen location can differ.
     */
    private String userLastLocName;

    private Float userLastLocLat;

    private Float userLastLocLong;

    private String userGcmId;

    /**
     * Each notification flag is a boxed Boolean that is null until set; unboxing a null one throws
     * NullPointerException.
     */
    private Boolean userNotifQstnRep;

    private Boolean userNotifKarma;

    private Boolean userNotifStars;

    private Date created;

    private Date updated;

    public Integer getUserattribId() {
        return userattribId;
    }

    public void setUserattribId(Integer userattribId) {
        this.userattribId = userattribId;
    }

    public Integer getUserI() {
        return userI;
    }

    public void setUserI(Integer userI) {
        this.userI = userI;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        // Removes leading and trailing whitespace, so "  Ana " is stored as "Ana"; null stays
        // null.
        this.userName = userName == null ? null : userName.trim();
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        this.userDesc = userDesc == null ? null : userDesc.trim();
    }

    public String getUserLocName() {
        return userLocName;
    }

    public void setUserLocName(String userLocName) {
        this.userLocName = userLocName == null ? null : userLocName.trim();
    }

    public Float getUserLocLat() {
        return userLocLat;
    }

    public void setUserLocLat(Float userLocLat) {
        this.userLocLat = userLocLat;
    }

    public Float getUserLocLong() {
        return userLocLong;
    }

    public void setUserLocLong(Float userLocLong) {
        this.userLocLong = userLocLong;
    }

    public Integer getUserKarma() {
        return userKarma;
    }

    public void setUserKarma(Integer userKarma) {
        this.userKarma = userKarma;
    }

    public Integer getUserStars() {
        return userStars;
    }

    public void setUserStars(Integer userStars) {
        this.userStars = userStars;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        // Trims the picture string the same way as the name, so trailing whitespace never reaches
        // storage.
        this.profilePic = profilePic == null ? null : profilePic.trim();
    }

    public String getUserLastLocName() {
        return userLastLocName;
    }

    public void setUserLastLocName(String userLastLocName) {
        this.userLastLocName = userLastLocName == null ? null : userLastLocName.trim();
    }

    public Float getUserLastLocLat() {
        return userLastLocLat;
    }

    public void setUserLastLocLat(Float userLastLocLat) {
        this.userLastLocLat = userLastLocLat;
    }

    public Float getUserLastLocLong() {
        return userLastLocLong;
    }

    public void setUserLastLocLong(Float userLastLocLong) {
        this.userLastLocLong = userLastLocLong;
    }

    public String getUserGcmId() {
        return userGcmId;
    }

    public void setUserGcmId(String userGcmId) {
        // Trims the GCM id, so stray whitespace around it is removed before it is stored.
        this.userGcmId = userGcmId == null ? null : userGcmId.trim();
    }

    public Boolean getUserNotifQstnRep() {
        return userNotifQstnRep;
    }

    public void setUserNotifQstnRep(Boolean userNotifQstnRep) {
        this.userNotifQstnRep = userNotifQstnRep;
    }

    public Boolean getUserNotifKarma() {
        return userNotifKarma;
    }

    public void setUserNotifKarma(Boolean userNotifKarma) {
        this.userNotifKarma = userNotifKarma;
    }

    public Boolean getUserNotifStars() {
        return userNotifStars;
    }

    public void setUserNotifStars(Boolean userNotifStars) {
        this.userNotifStars = userNotifStars;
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

    @Override
    public String toString() {
        // Prints only id, user, name, description, home location, karma and GCM id; stars,
        // picture, last location, the notification flags and both dates are left out.
        return "UserAttrib [userattribId=" + userattribId + ", userI=" + userI + ", userName=" + userName
                + ", userDesc=" + userDesc + ", userLocName=" + userLocName + ", userLocLat=" + userLocLat
                + ", userLocLong=" + userLocLong + ", userKarma=" + userKarma + ", userGcmId=" + userGcmId
                + "]";
    }
}
