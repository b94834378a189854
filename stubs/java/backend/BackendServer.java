/*
 * Replacement for the Milara app's backend (the original server is not available): a small
 * in-memory HTTP server on 127.0.0.1 with the endpoints the app calls. Every answer is
 * {"status":"OK","response":...} (status "ERROR", response {"message":...} and an HTTP error
 * code when a request is refused; HTTP 200 only for a malformed number at getOtp), lists are {"list":[...],"lastPage":bool}, dates are epoch milliseconds.
 * Users are made on their first sign-in; the category seed data is in SEED_CATEGORIES below.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** Feed radius in km when the request gives none (its distance is 0). */
    static final double DEFAULT_RADIUS_KM = 10;
    static final int STATUS_ACTIVE = 200;
    static final int EMERGENCY = 200;
    static final int NOT_EMERGENCY = 202;

    /** id, name, examples joined with '|'. Category 0 is the DEFAULT one every user has. */
    static final String[][] SEED_CATEGORIES = {
            {"0", "DEFAULT", "General questions|Anything else"},
            {"1", "Safety", "Help in an emergency|Is this area safe at night|Nearest police station"},
            {"2", "Health", "Best hospital around here for surgery|Doctor available at night|Pharmacy open now"},
            {"3", "Food", "Good homemade tiffin service|Restaurant for a family dinner"},
            {"4", "Services", "Know any good mechanic|Plumber or electrician nearby|Tailor"},
            {"5", "Shopping", "Where to buy school books|Shop open on Sunday"},
            {"6", "Education", "Tuition classes nearby|Good schools in this area"},
            {"7", "Travel", "Bus to the railway station|Taxi to the airport"},
    };

    static class User {
        int userId, userattribId;
        String googleId, facebookId, email, userMobile, userName, userDesc, userLocName, userGcmId;
        float userLocLat, userLocLong;
        List<Integer> catgIds = new ArrayList<>();
        String[] contacts = new String[3];
    }

    static class Category {
        int categoryId;
        String catgName, catgExample;
    }

    static class Question {
        int questionId, posterI, categoryId, qstnStat, qstnEmergency;
        String question, qstnDesc, qstnLocName;
        double lat, lng;
        long created;
    }

    static class Reply {
        int replyId, qstnI, replyUserI, upvotes, replyStatus = STATUS_ACTIVE;
        String replyContent;
        long created;
    }

    /** A refused request: HTTP code and message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Category> categories = new LinkedHashMap<>();
    private final Map<Integer, Question> questions = new LinkedHashMap<>();
    private final Map<Integer, Reply> replies = new LinkedHashMap<>();
    /** "userId:replyId" -> the user's vote on the reply: 1 up, -1 down, 0 none. */
    private final Map<String, Integer> votes = new HashMap<>();
    /** mobile -> last code sent to it. */
    private final Map<String, String> otps = new HashMap<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private int nextUserId = 1, nextQuestionId = 1, nextReplyId = 1;
    private long lastTime;

    private BackendServer(int port) throws IOException {
        for (String[] row : SEED_CATEGORIES) {
            Category c = new Category();
            c.categoryId = Integer.parseInt(row[0]);
            c.catgName = row[1];
            c.catgExample = row[2];
            categories.put(c.categoryId, c);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] a) throws InterruptedException {
        BackendServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 3000);
        System.out.println("Milara backend replacement on http://127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String status = "OK";
        Object body;
        try {
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonElement in = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
            synchronized (this) {
                body = route(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), in);
            }
        } catch (Fail f) {
            code = f.code;
            status = "ERROR";
            body = message(f.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | IllegalArgumentException e) {
            code = 400;
            status = "ERROR";
            body = message("Malformed request: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            status = "ERROR";
            body = message("Server error: " + e);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        out.add("response", gson.toJsonTree(body));
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("message", text);
        return m;
    }

    private Object route(String path, Map<String, String> q, JsonElement in) {
        switch (path) {
            case "/user/getUser": return getUser(obj(in));
            case "/otp/getOtp": return getOtp(obj(in));
            case "/otp/postMobileNo": return postMobileNo(obj(in));
            case "/user/postUserDesc": return postUserDesc(obj(in));
            case "/user/postCategories": return postCategories(in);
            case "/user/updateUserLocn": return updateUserLocn(obj(in));
            case "/user/user-emergency-contact": return postContacts(obj(in));
            case "/user/postGcmToken": return postGcmToken(obj(in));
            case "/user/postFeedback": return postFeedback(obj(in));
            case "/user/getUserStat": return getUserStat(q);
            case "/user/getUserActivity": return getUserActivity(obj(in));
            case "/user/getUserReply": return getUserReply(obj(in));
            case "/category/getAllCategories": return new ArrayList<>(categories.values());
            case "/question/addQuestion": return addQuestion(obj(in));
            case "/question/getFeed": return getFeed(obj(in));
            case "/question/getQstnDesc": return getQstnDesc(in);
            case "/reply/getQstnReplies": return getQstnReplies(obj(in));
            case "/reply/postReply": return postReply(obj(in));
            case "/reply/postUpvote": return postUpvote(obj(in));
            default: throw new Fail(404, "No such endpoint: " + path);
        }
    }

    // ---- users -------------------------------------------------------------------------------

    /** Sign-in with {googleId|facebookId, email}: finds the user (by that id, else by email) or makes one. */
    private Map<String, Object> getUser(JsonObject o) {
        String googleId = str(o, "googleId"), facebookId = str(o, "facebookId"), email = str(o, "email");
        if (googleId == null && facebookId == null) throw new Fail(400, "googleId or facebookId required");
        User u = null;
        for (User x : users.values()) {
            if (googleId != null ? googleId.equals(x.googleId) : facebookId.equals(x.facebookId)) u = x;
        }
        if (u == null && email != null) {
            for (User x : users.values()) {
                if (email.equalsIgnoreCase(x.email) && (googleId != null ? x.googleId == null : x.facebookId == null)) u = x;
            }
        }
        boolean created = u == null;
        if (created) {
            u = new User();
            u.userId = u.userattribId = nextUserId++;
            users.put(u.userId, u);
        }
        if (googleId != null) u.googleId = googleId;
        else u.facebookId = facebookId;
        if (u.email == null) u.email = email;

        Map<String, Object> d = new LinkedHashMap<>();
        d.put("userId", u.userId);
        d.put("userattribId", u.userattribId);
        d.put("email", u.email);
        d.put("userMobile", u.userMobile);
        d.put("userName", u.userName);
        d.put("userDesc", u.userDesc);
        d.put("firstLogin", created);
        d.put("userLocName", u.userLocName);
        d.put("userLocLat", u.userLocLat);
        d.put("userLocLong", u.userLocLong);
        d.put("userKarma", karma(u));
        d.put("userStars", 0); // nothing awards stars: no endpoint accepts a reply
        d.put("userGcmId", u.userGcmId);
        List<Category> catg = new ArrayList<>();
        for (int id : u.catgIds) catg.add(categories.get(id));
        d.put("userCatg", catg);
        d.put("userGrpDetails", new ArrayList<>());
        return d;
    }

    /** OTP for {userMobile}: NUMBER_EXISTS when another user has it, else a new code (sent by SMS on the real service). */
    private Map<String, Object> getOtp(JsonObject o) {
        String mobile = mobile(o);
        if (mobile == null) throw new Fail(200, "Invalid mobile number");
        Integer caller = intOf(o, "userId");
        Map<String, Object> r = new LinkedHashMap<>();
        if (owner(mobile, caller == null ? -1 : caller) != null) {
            r.put("status", "NUMBER_EXISTS");
            return r;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(mobile, code);
        r.put("status", "OTP_SENT");
        r.put("otp", code);
        return r;
    }

    /** Stores {userId, userMobile} once an OTP went to that number; answers the user id. */
    private Integer postMobileNo(JsonObject o) {
        User u = user(o);
        String mobile = mobile(o);
        if (mobile == null || !otps.containsKey(mobile)) throw new Fail(400, "No OTP was sent to this number");
        if (owner(mobile, u.userId) != null) throw new Fail(409, "Number already registered");
        otps.remove(mobile);
        u.userMobile = mobile;
        return u.userId;
    }

    /** {userId|userI|userattribId, userName, userDesc}: answers the user id. */
    private Integer postUserDesc(JsonObject o) {
        User u = user(o);
        String name = str(o, "userName"), desc = str(o, "userDesc");
        if (name == null && desc == null) throw new Fail(400, "userName or userDesc required");
        if (name != null) {
            if (name.trim().isEmpty()) throw new Fail(400, "Name is empty");
            u.userName = name.trim();
        }
        if (desc != null) u.userDesc = desc.trim();
        return u.userId;
    }

    /** [{userI, catgI}, ...] replaces the user's categories; answers the number stored. */
    private Integer postCategories(JsonElement in) {
        if (!in.isJsonArray() || in.getAsJsonArray().size() == 0) throw new Fail(400, "Category rows expected");
        User u = null;
        Set<Integer> ids = new LinkedHashSet<>();
        for (JsonElement e : in.getAsJsonArray()) {
            JsonObject row = obj(e);
            User rowUser = user(row);
            if (u != null && u != rowUser) throw new Fail(400, "Rows for more than one user");
            u = rowUser;
            Integer catg = intOf(row, "catgI");
            if (catg == null || !categories.containsKey(catg)) throw new Fail(400, "No such category: " + catg);
            ids.add(catg);
        }
        u.catgIds = new ArrayList<>(ids);
        return ids.size();
    }

    /** {userattribId, userLocName, userLocLat, userLocLong}: the home location; answers userattribId. */
    private Integer updateUserLocn(JsonObject o) {
        User u = user(o);
        Double lat = num(o, "userLocLat"), lng = num(o, "userLocLong");
        checkPlace(lat, lng);
        u.userLocLat = lat.floatValue();
        u.userLocLong = lng.floatValue();
        u.userLocName = str(o, "userLocName");
        return u.userattribId;
    }

    /** {userId, contact1..3}: trusted contacts; answers how many are set. */
    private Integer postContacts(JsonObject o) {
        User u = user(o);
        int count = 0;
        for (int i = 0; i < 3; i++) {
            String c = str(o, "contact" + (i + 1));
            u.contacts[i] = c == null || c.trim().isEmpty() ? null : c.trim();
            if (u.contacts[i] != null) count++;
        }
        return count;
    }

    /** {userId|userI|userattribId, userGcmId}: answers the user id. */
    private Integer postGcmToken(JsonObject o) {
        User u = user(o);
        String token = str(o, "userGcmId");
        if (token == null || token.trim().isEmpty()) throw new Fail(400, "userGcmId required");
        u.userGcmId = token.trim();
        return u.userId;
    }

    /** {userI, feedback}: answers {status, response: the stored feedback record} (the caller's FeedbackResponse). */
    private Map<String, Object> postFeedback(JsonObject o) {
        User u = user(o);
        String text = str(o, "feedback");
        if (text == null || text.trim().isEmpty()) throw new Fail(400, "Feedback is empty");
        long now = now();
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("userInternId", feedbacks.size() + 1);
        f.put("userI", u.userId);
        f.put("feedback", text.trim());
        f.put("created", now);
        f.put("updated", now);
        feedbacks.add(f);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", "OK");
        r.put("response", f);
        return r;
    }

    /** GET ?userId=: counts of the user's questions, replies, chosen categories, and karma. */
    private Map<String, Object> getUserStat(Map<String, String> q) {
        String id = q.get("userId");
        if (id == null) throw new Fail(400, "userId required");
        User u = users.get(Integer.parseInt(id.trim()));
        if (u == null) throw new Fail(404, "No such user: " + id);
        int qstnCount = 0, replyCount = 0, catgCount = 0;
        for (Question x : questions.values()) if (x.posterI == u.userId) qstnCount++;
        for (Reply r : replies.values()) if (r.replyUserI == u.userId) replyCount++;
        for (int c : u.catgIds) if (c != 0) catgCount++;
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("qstnCount", qstnCount);
        s.put("replyCount", replyCount);
        s.put("karma", karma(u));
        s.put("catgCount", catgCount);
        return s;
    }

    /**
     * {userI, limit, loadedQstnQstnIdList, loadedReplyQstnIdList}: newest first, one QUESTION row per
     * question asked and one REPLY row (the latest reply) per question answered, minus loaded ids.
     */
    private Map<String, Object> getUserActivity(JsonObject o) {
        User u = user(o);
        Set<Integer> loadedQ = ids(o, "loadedQstnQstnIdList"), loadedR = ids(o, "loadedReplyQstnIdList");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Question x : questions.values()) {
            if (x.posterI == u.userId && !loadedQ.contains(x.questionId)) rows.add(activity("QUESTION", x, x.qstnDesc, x.created));
        }
        Map<Integer, Reply> latest = new LinkedHashMap<>();
        for (Reply r : replies.values()) if (r.replyUserI == u.userId) latest.put(r.qstnI, r);
        for (Reply r : latest.values()) {
            if (!loadedR.contains(r.qstnI)) rows.add(activity("REPLY", questions.get(r.qstnI), r.replyContent, r.created));
        }
        rows.sort(Comparator.comparingLong((Map<String, Object> m) -> (Long) m.get("created")).reversed());
        return page(rows, limit(o));
    }

    private static Map<String, Object> activity(String table, Question x, String content, long created) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("tableName", table);
        m.put("questionId", x.questionId);
        m.put("question", x.question);
        m.put("content", content);
        m.put("created", created);
        return m;
    }

    /** {qstnI, replyUserI}: how many replies the user gave to the question. */
    private Integer getUserReply(JsonObject o) {
        User u = users.get(intOf(o, "replyUserI"));
        Question x = question(intOf(o, "qstnI"));
        int n = 0;
        for (Reply r : replies.values()) if (u != null && r.qstnI == x.questionId && r.replyUserI == u.userId) n++;
        return n;
    }

    /** Karma: the net votes the user's replies received. */
    private int karma(User u) {
        int k = 0;
        for (Reply r : replies.values()) if (r.replyUserI == u.userId) k += r.upvotes;
        return k;
    }

    // ---- questions and replies ---------------------------------------------------------------

    /** PostQuestionRequest: answers the new question's id. */
    private Integer addQuestion(JsonObject o) {
        User u = users.get(intOf(o, "posterI"));
        if (u == null) throw new Fail(404, "No such user: " + str(o, "posterI"));
        String text = str(o, "question");
        if (text == null || text.trim().isEmpty()) throw new Fail(400, "Question is empty");
        Double lat = num(o, "qstnLocLat"), lng = num(o, "qstnLocLong");
        checkPlace(lat, lng);
        Integer catg = intOf(o, "categoryId"), stat = intOf(o, "qstnStat"), emergency = intOf(o, "qstnEmergency");
        if (catg == null) catg = 0;
        if (!categories.containsKey(catg)) throw new Fail(400, "No such category: " + catg);
        Question x = new Question();
        x.questionId = nextQuestionId++;
        x.posterI = u.userId;
        x.question = text.trim();
        x.qstnDesc = str(o, "qstnDesc");
        x.qstnLocName = str(o, "qstnLocName");
        x.lat = lat;
        x.lng = lng;
        x.categoryId = catg;
        x.qstnStat = stat == null ? STATUS_ACTIVE : stat;
        x.qstnEmergency = emergency != null && emergency == EMERGENCY ? EMERGENCY : NOT_EMERGENCY;
        x.created = now();
        questions.put(x.questionId, x);
        return x.questionId;
    }

    /**
     * QstnFeedRequest: questions of the given status within the radius (distance, km) of the place,
     * in the listed categories (emergencies in any) and groups, nearest first then newest,
     * leaving out loadedQstnIdList.
     */
    private Map<String, Object> getFeed(JsonObject o) {
        Double lat = num(o, "qstnLocLat"), lng = num(o, "qstnLocLong");
        checkPlace(lat, lng);
        Double distance = num(o, "distance");
        double radius = distance == null || distance <= 0 ? DEFAULT_RADIUS_KM : distance;
        Integer stat = intOf(o, "qstnStat");
        int wanted = stat == null ? STATUS_ACTIVE : stat;
        Set<Integer> catg = ids(o, "catgIdList"), grp = ids(o, "grpIdList"), loaded = ids(o, "loadedQstnIdList");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Question x : questions.values()) {
            double d = km(lat, lng, x.lat, x.lng);
            if (x.qstnStat != wanted || loaded.contains(x.questionId) || d > radius) continue;
            if (!catg.isEmpty() && !catg.contains(x.categoryId) && x.qstnEmergency != EMERGENCY) continue;
            if (!grp.isEmpty() && !grp.contains(0)) continue; // questions are posted to the default group 0
            int replyCnt = 0;
            for (Reply r : replies.values()) if (r.qstnI == x.questionId && r.replyStatus == STATUS_ACTIVE) replyCnt++;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("questionId", x.questionId);
            m.put("question", x.question);
            m.put("posterI", x.posterI);
            m.put("userName", users.get(x.posterI).userName);
            m.put("qstnLocName", x.qstnLocName);
            m.put("qstnEmergency", x.qstnEmergency);
            m.put("qstnCatgI", String.valueOf(x.categoryId));
            m.put("qstnGroupI", "0");
            m.put("distance", (float) d);
            m.put("created", x.created);
            m.put("replyCnt", replyCnt);
            rows.add(m);
        }
        rows.sort(Comparator.comparingDouble((Map<String, Object> m) -> (Float) m.get("distance"))
                .thenComparing(Comparator.comparingLong((Map<String, Object> m) -> (Long) m.get("created")).reversed()));
        return page(rows, limit(o));
    }

    /** Body: the question id; answers its description. */
    private String getQstnDesc(JsonElement in) {
        if (!in.isJsonPrimitive()) throw new Fail(400, "Question id expected");
        String desc = question(in.getAsInt()).qstnDesc;
        return desc == null ? "" : desc;
    }

    /**
     * QuestionRepliesRequest: replies of the given status, most votes first then oldest, leaving
     * out loadedReplyIdList, each with the asking user's own vote.
     */
    private Map<String, Object> getQstnReplies(JsonObject o) {
        Question x = question(intOf(o, "qstnI"));
        Integer userI = intOf(o, "userI"), stat = intOf(o, "replyStatus");
        int wanted = stat == null ? STATUS_ACTIVE : stat;
        Set<Integer> loaded = ids(o, "loadedReplyIdList");
        List<Reply> found = new ArrayList<>();
        for (Reply r : replies.values()) {
            if (r.qstnI == x.questionId && r.replyStatus == wanted && !loaded.contains(r.replyId)) found.add(r);
        }
        found.sort(Comparator.comparingInt((Reply r) -> -r.upvotes).thenComparingLong(r -> r.created));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Reply r : found) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("replyId", r.replyId);
            m.put("qstnI", r.qstnI);
            m.put("replyContent", r.replyContent);
            m.put("replyUserI", r.replyUserI);
            m.put("replyUpvotes", r.upvotes);
            m.put("isUserReplyUpvoted", votes.getOrDefault(userI + ":" + r.replyId, 0));
            m.put("replyIsaccepted", false);
            m.put("replyUserName", users.get(r.replyUserI).userName);
            m.put("created", r.created);
            rows.add(m);
        }
        return page(rows, limit(o));
    }

    /** ReplyMain {replyUserI, qstnI, replyContent}: answers the new reply's id. */
    private Integer postReply(JsonObject o) {
        User u = users.get(intOf(o, "replyUserI"));
        if (u == null) throw new Fail(404, "No such user: " + str(o, "replyUserI"));
        Question x = question(intOf(o, "qstnI"));
        String text = str(o, "replyContent");
        if (text == null || text.trim().isEmpty()) throw new Fail(400, "Reply is empty");
        Reply r = new Reply();
        r.replyId = nextReplyId++;
        r.qstnI = x.questionId;
        r.replyUserI = u.userId;
        r.replyContent = text.trim();
        r.created = now();
        replies.put(r.replyId, r);
        return r.replyId;
    }

    /** UserReply {userI, replyI, isUserReplyUpvoted: 1|0|-1}: moves the count by the change of vote; answers the count. */
    private Integer postUpvote(JsonObject o) {
        User u = user(o);
        Reply r = replies.get(intOf(o, "replyI"));
        if (r == null) throw new Fail(404, "No such reply: " + str(o, "replyI"));
        Integer vote = intOf(o, "isUserReplyUpvoted");
        if (vote == null || vote < -1 || vote > 1) throw new Fail(400, "Vote must be 1, 0 or -1");
        String key = u.userId + ":" + r.replyId;
        r.upvotes += vote - votes.getOrDefault(key, 0);
        votes.put(key, vote);
        return r.upvotes;
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** The user named by userId, userI or userattribId. */
    private User user(JsonObject o) {
        Integer id = intOf(o, "userId");
        if (id == null) id = intOf(o, "userI");
        if (id != null) {
            User u = users.get(id);
            if (u == null) throw new Fail(404, "No such user: " + id);
            return u;
        }
        Integer attrib = intOf(o, "userattribId");
        for (User u : users.values()) if (attrib != null && u.userattribId == attrib) return u;
        throw new Fail(404, "No such user: " + attrib);
    }

    private Question question(Integer id) {
        Question x = id == null ? null : questions.get(id);
        if (x == null) throw new Fail(404, "No such question: " + id);
        return x;
    }

    /** The other user (not exceptId) who registered this mobile, or null. */
    private User owner(String mobile, int exceptId) {
        for (User x : users.values()) if (mobile.equals(x.userMobile) && x.userId != exceptId) return x;
        return null;
    }

    private static String mobile(JsonObject o) {
        String m = str(o, "userMobile");
        return m != null && m.trim().matches("\\+?[0-9]{6,15}") ? m.trim() : null;
    }

    private static void checkPlace(Double lat, Double lng) {
        if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new Fail(400, "Place latitude/longitude required");
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static Map<String, Object> page(List<?> rows, int limit) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("list", new ArrayList<>(rows.subList(0, Math.min(limit, rows.size()))));
        p.put("lastPage", rows.size() <= limit);
        return p;
    }

    private static int limit(JsonObject o) {
        Integer l = intOf(o, "limit");
        return l == null || l < 1 ? 10 : Math.min(l, 100);
    }

    /** Creation times strictly increase, so "newest first" is well defined. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static JsonObject obj(JsonElement in) {
        if (in == null || !in.isJsonObject()) throw new Fail(400, "JSON object expected");
        return in.getAsJsonObject();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Double num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }

    private static Integer intOf(JsonObject o, String k) {
        Double d = num(o, k);
        return d == null ? null : d.intValue();
    }

    private static Set<Integer> ids(JsonObject o, String k) {
        Set<Integer> s = new HashSet<>();
        JsonElement e = o.get(k);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) s.add(x.getAsInt());
        return s;
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
