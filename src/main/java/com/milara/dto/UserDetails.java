/*
 * Carries a user's profile as mutable bean properties: identity and contact strings, a
 * description, home and last-known locations, counters, a messaging id, three notification
 * switches, and lists of CategoryMain and UserGroupDetails. The setters for the description, the
 * two location names, the profile picture and the messaging id trim surrounding whitespace and
 * pass null through unchanged. The id, mobile, name and email setters store their values exactly
 * as given. toString prints only a subset of the fields.
 */
package com.milara.dto;

import java.util.List;

public class UserDetails {

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    private Integer userId;
    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    private String userMobile;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private String userName;
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private String email;
    private Integer userattribId;
    /**
     * Primitive, so it reads false until set, unlike the Boolean notification flags below, which
     * read null until set.
     */
    private boolean firstLogin;
    private String userDesc;
    private String userLocName;
    /**
     * Coordinates are Float objects, so a coordinate that was never set is null rather than 0.
     */
    private Float userLocLat;
    private Float userLocLong;
    private Integer userKarma;
    private Integer userStars;
    private String profilePic;
    private String userLastLocName;
    private Float userLastLocLat;
    private Float userLastLocLong ;
    private String userGcmId;
    private Boolean userNotifQstnRep;
    private Boolean userNotifKarma;
    private Boolean userNotifStars;
    /**
     * Both lists are held by reference: the setter stores the caller's list and the getter returns
     * that same list, so a change made through either side shows up in this object.
     */
    private List<CategoryMain> userCatg;
    private List<UserGroupDetails> userGrpDetails;


    public Integer getUserattribId() {
        return userattribId;
    }

    public void setUserattribId(Integer userattribId) {
        this.userattribId = userattribId;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public String getUserDesc() {
        return userDesc;
    }

    public void setUserDesc(String userDesc) {
        // Trimming runs only on non-null input; for example "  hello " is stored as "hello", and a
        // string of only spaces becomes empty rather than null.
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
        this.profilePic = profilePic == null ? null : profilePic.trim();
    }

    public String getUserLastLocName() {
        return userLastLocName;
    }

    public void setUserLastLocName(String userLastLocName) {
        // Follows the same trim-or-null rule as setUserLocName, so the home and last-known names
        // are stored in the same form.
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

    public List<CategoryMain> getUserCatg() {
        return userCatg;
    }

    public void setUserCatg(List<CategoryMain> userCatg) {
        this.userCatg = userCatg;
    }

    public List<UserGroupDetails> getUserGrpDetails() {
        return userGrpDetails;
    }

    public void setUserGrpDetails(List<UserGroupDetails> userGrpDetails) {
        this.userGrpDetails = userGrpDetails;
    }

    @Override
    public String toString() {
        // Leaves out userMobile, userStars, profilePic, the three last-location fields, the
        // notification flags and userGrpDetails; userCatg is printed through the list's own
        // toString.
        return "UserDetails [userId=" + userId + ", userName=" + userName + ", email=" + email +
                ", userattribId=" + userattribId + ", firstLogin=" + firstLogin +
                ", userDesc=" + userDesc + ", userLocName=" + userLocName +
                ", userLocLat=" + userLocLat + ", userLocLong=" + userLocLong +
                 ", userKarma=" + userKarma + ", userGcmId=" + userGcmId + ", userCatg=" + userCatg +
                "]";
    }
}
