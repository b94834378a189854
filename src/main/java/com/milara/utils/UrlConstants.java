/*
 * Holds the server endpoint addresses, each built by joining the host, one of five path prefixes
 * and an action path. For example, URL_GETQUESTIONFEED is SERVER_HOST followed by
 * /question/getFeed.
 */
package com.milara.utils;

public class UrlConstants {

    /**
     * Every URL below begins with this value. Because all these fields are static final Strings
     * built from constants, they are compile-time constants inlined into calling classes, so
     * changing this value needs those callers recompiled as well.
     */
    public static final String SERVER_HOST = "http://203.0.113.10:3000";

    public static final String URLCONTEXT_OTP = "/otp";
    public static final String URLCONTEXT_USER = "/user";
    public static final String URLCONTEXT_CATEGORY = "/category";
    public static final String URLCONTEXT_QUESTION = "/question";
    public static final String URLCONTEXT_REPLY = "/reply";

    // OTP URLs
    public static final String URL_POSTMOBILENO = SERVER_HOST + URLCONTEXT_OTP + "/postMobileNo";
    public static final String URL_GETOTP = SERVER_HOST + URLCONTEXT_OTP + "/getOtp";

    // USER and REPLY URLs
    public static final String URL_POSTFEEDBACK = SERVER_HOST + URLCONTEXT_USER + "/postFeedback";
    /**
     * This path is hyphenated, unlike the camel-case actions around it, so it must stay exactly as
     * written to reach the same endpoint.
     */
    public static final String URL_POST_CONTACTS = SERVER_HOST + URLCONTEXT_USER + "/user-emergency-contact";
    /**
     * This group mixes prefixes: the upvote and reply paths sit under /reply, and the rest sit
     * under /user.
     */
    public static final String URL_POSTUPVOTE = SERVER_HOST + URLCONTEXT_REPLY + "/postUpvote";
    public static final String URL_POSTREPLY = SERVER_HOST + URLCONTEXT_REPLY + "/postReply";
    public static final String URL_GETUSERREPLY = SERVER_HOST + URLCONTEXT_USER + "/getUserReply";
    public static final String URL_GETUSERACTIVITY = SERVER_HOST + URLCONTEXT_USER + "/getUserActivity";
    public static final String URL_GETUSER = SERVER_HOST + URLCONTEXT_USER + "/getUser";
    public static final String URL_POSTUSERDESC = SERVER_HOST + URLCONTEXT_USER + "/postUserDesc";
    public static final String URL_UPDATEUSERLOCN = SERVER_HOST + URLCONTEXT_USER + "/updateUserLocn";
    public static final String URL_GETUSERSTAT = SERVER_HOST + URLCONTEXT_USER + "/getUserStat";
    /**
     * The path for this constant is /postCategories under the user prefix.
     */
    public static final String URL_UPDATEUSERCATG = SERVER_HOST + URLCONTEXT_USER + "/postCategories";
    public static final String URL_POSTUSERGCMTOKEN = SERVER_HOST + URLCONTEXT_USER + "/postGcmToken";

    // CATEGORY URLs
    public static final String URL_GETALLCATEGORIES = SERVER_HOST + URLCONTEXT_CATEGORY + "/getAllCategories";

    // QUESTION URLs
    public static final String URL_POSTQUESTION = SERVER_HOST + URLCONTEXT_QUESTION + "/addQuestion";
    public static final String URL_GETQUESTIONFEED = SERVER_HOST + URLCONTEXT_QUESTION + "/getFeed";
    public static final String URL_GETQUESTIONDESC = SERVER_HOST + URLCONTEXT_QUESTION + "/getQstnDesc";

    // REPLY URLS
    public static final String URL_GETREPLIES = SERVER_HOST + URLCONTEXT_REPLY + "/getQstnReplies";

}
