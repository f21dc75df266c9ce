// Stand-in backend (see BackendServer): users, login sessions, profiles and activity logs.
package backend;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * A request is signed in when x-feecha-uid names a user and x-feecha-auth is one of that user's
 * live session tokens, either raw or as sha1hex(lower-cased username or email + token).
 */
public class Accounts {

    /** how long a login session lasts: 30 days, or the feecha.sessionLength setting (ms) */
    static final long SESSION_LENGTH_MS = Long.getLong("feecha.sessionLength", 30L * 24 * 60 * 60 * 1000);

    public static class User {
        final long id;
        String username;
        String password;
        String tempPassword;
        String email;
        String externalId;
        String website;
        boolean notificationsOn = true;
        boolean instagramConnectOn;
        boolean hasSetProfilePic;
        String location;
        Set<String> nearbyInterests;
        /** location id to the interests followed there, in the order they were added */
        final Map<String, Set<String>> feeds = new LinkedHashMap<String, Set<String>>();
        /** bookmarked feecha ids, newest first */
        final LinkedList<Long> bookmarks = new LinkedList<Long>();
        /** feechas this user commented on, most recent last */
        final LinkedHashSet<Long> commentedOn = new LinkedHashSet<Long>();
        int feechasCreated;
        int feechasLive;
        int commentsCreated;
        int commentLikesGiven;
        int commentDislikesGiven;
        /** session token to its expiry time */
        final Map<String, Long> sessions = new HashMap<String, Long>();
        /** what others did to this user's feechas and comments, newest first */
        final LinkedList<ObjectNode> log = new LinkedList<ObjectNode>();

        User(long id) {
            this.id = id;
        }
    }

    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private long nextUserId = 1;
    private final Map<String, Boolean> anonNotifications = new HashMap<String, Boolean>();
    private final Map<String, String> anonDeviceTokens = new HashMap<String, String>();

    private BackendServer server;

    Accounts(BackendServer server) {
        this.server = server;
    }

    boolean handle(Call call) throws IOException, Failure {
        if (call.is("POST", "/rest/v2/login/request")) {
            login(call);
        } else if (call.is("POST", "/rest/v2/logout/userid/*")) {
            User user = self(call, call.longArg(0));
            user.sessions.remove(liveToken(user, call.header("x-feecha-auth")));
            call.sendOk("Signed out");
        } else if (call.is("POST", "/rest/v2/register/user")) {
            signUp(call);
        } else if (call.is("GET", "/rest/v2/user/username/*")) {
            User user = byName(call.arg(0));
            if (user == null) {
                throw new Failure(StatusCode.USER_NOT_FOUND, "No user called " + call.arg(0));
            }
            call.sendData(profile(user, false));
        } else if (call.is("GET", "/rest/v2/user/userid/*/log")) {
            User user = existing(call.longArg(0));
            page(call, user.log);
        } else if (call.is("GET", "/rest/v2/user/anon/log")) {
            // nothing is ever addressed to an anonymous device
            page(call, new ArrayList<ObjectNode>());
        } else if (call.is("GET", "/rest/v2/user/userid/*/bookmarks")) {
            User user = self(call, call.longArg(0));
            ArrayNode ids = Call.MAPPER.createArrayNode();
            for (Long id : user.bookmarks) {
                ids.add(id);
            }
            call.sendData(ids);
        } else if (call.is("POST", "/rest/v2/user/userid/*/changepassword")) {
            changePassword(call, self(call, call.longArg(0)));
        } else if (call.is("POST", "/rest/v2/user/email/*/forgotpassword")) {
            forgotPassword(call);
        } else if (call.is("POST", "/rest/v2/user/userid/*/email/*")) {
            User user = self(call, call.longArg(0));
            checkEmail(call.arg(1), user);
            user.email = call.arg(1);
            call.sendOk("Your email address is now " + user.email);
        } else if (call.is("POST", "/rest/v2/user/userid/*/pushnotifications/*")) {
            self(call, call.longArg(0)).notificationsOn = Boolean.parseBoolean(call.arg(1));
            call.sendOk("Notifications " + (Boolean.parseBoolean(call.arg(1)) ? "on" : "off"));
        } else if (call.is("POST", "/rest/v2/user/anon/notificationson/*")) {
            anonNotifications.put(device(call), Boolean.parseBoolean(call.arg(0)));
            call.sendOk("Notifications " + (Boolean.parseBoolean(call.arg(0)) ? "on" : "off"));
        } else if (call.is("POST", "/rest/v2/user/userid/*/instagram/off")) {
            self(call, call.longArg(0)).instagramConnectOn = false;
            call.sendOk("Instagram disconnected");
        } else if (call.is("POST", "/rest/v2/user/userid/*/location/*")) {
            self(call, call.longArg(0)).location = Places.point(call.arg(1)) == null ? null : call.arg(1);
            call.sendOk("Location updated");
        } else if (call.is("POST", "/rest/v2/user/userid/*/picture/hasset/*")) {
            User user = self(call, call.longArg(0));
            boolean set = Boolean.parseBoolean(call.arg(1));
            if (set && !server.media.has("user/" + user.id + "/profilepic.jpg")) {
                throw new Failure(StatusCode.INVALID_PROFILE, "No profile picture has been uploaded");
            }
            user.hasSetProfilePic = set;
            call.sendOk("Profile picture updated");
        } else if (call.is("POST", "/rest/v2/user/userid/*/init")) {
            User user = self(call, call.longArg(0));
            JsonNode request = call.json();
            JsonNode feedsRequest = request == null ? null : request.get("feedsRequest");
            adoptFeeds(user, feedsRequest);
            ObjectNode init = Call.MAPPER.createObjectNode();
            init.put("locationFeeds", server.feeds.userFeeds(user, feedsRequest));
            init.put("shouldShowWhatsHot", server.posts.hasHotFeechas());
            call.sendData(init);
        } else if (call.is("PUT", "/rest/v2/user/anon/devicetoken")) {
            anonDeviceTokens.put(device(call), call.header("x-feecha-device-token"));
            ObjectNode init = Call.MAPPER.createObjectNode();
            init.put("shouldShowWhatsHot", server.posts.hasHotFeechas());
            call.sendData(init);
        } else if (call.is("GET", "/rest/instagram/authcallback")) {
            User user = users.get(Long.valueOf(call.intParam("userId", 0)));
            boolean connected = user != null && call.param("code") != null && call.param("code").length() > 0;
            if (connected) {
                user.instagramConnectOn = true;
            }
            call.send(200, "text/html; charset=UTF-8", ("<html><body>Instagram "
                    + (connected ? "connected" : "not connected") + "</body></html>").getBytes("UTF-8"));
        } else {
            return false;
        }
        return true;
    }

    private void login(Call call) throws IOException, Failure {
        ObjectNode request = call.jsonObject();
        User user;
        String loginName = text(request, "username");
        JsonNode external = request.get("externalAccountInfo");
        if (external != null && external.isObject()) {
            String externalId = text(external, "externalId");
            user = null;
            for (User candidate : users.values()) {
                if (externalId != null && externalId.equals(candidate.externalId)) {
                    user = candidate;
                }
            }
            if (user == null) {
                throw new Failure(StatusCode.USER_NOT_FOUND, "No account is linked to this login yet");
            }
        } else {
            user = byName(loginName);
            if (user == null) {
                throw new Failure(StatusCode.USER_NOT_FOUND, "No user called <username>");
            }
            String password = text(request, "password");
            if (password == null || !(password.equals(user.password) || password.equals(user.tempPassword))) {
                throw new Failure(StatusCode.INCORRECT_PASSWORD, "That password is not right");
            }
        }
        JsonNode feedsRequest = request.get("locationFeedsRequest");
        adoptFeeds(user, feedsRequest);
        call.sendData(loginResponse(user, feedsRequest, user.tempPassword != null
                && user.tempPassword.equals(text(request, "password"))));
    }

    private void signUp(Call call) throws IOException, Failure {
        ObjectNode request = call.jsonObject();
        JsonNode profile = request.get("profile");
        String username = profile == null ? null : text(profile, "username");
        String email = profile == null ? null : text(profile, "emailAddress");
        String externalId = text(request, "externalId");
        if (username == null || username.trim().length() == 0) {
            throw new Failure(StatusCode.INVALID_PROFILE, "A username is needed");
        }
        if (byName(username) != null) {
            throw new Failure(StatusCode.USERNAME_TAKEN, "The username " + username + " is taken");
        }
        if (email != null && email.length() > 0) {
            checkEmail(email, null);
        }
        String password = text(profile, "password");
        if (externalId == null && (password == null || password.length() == 0)) {
            throw new Failure(StatusCode.INVALID_PROFILE, "A password is needed");
        }
        User user = new User(nextUserId++);
        user.username = username.trim();
        user.password = password;
        user.email = email;
        user.externalId = externalId;
        user.website = text(request, "websiteStr");
        users.put(user.id, user);
        JsonNode feedsRequest = request.get("locationFeedsRequest");
        adoptFeeds(user, feedsRequest);
        call.sendData(loginResponse(user, feedsRequest, false));
    }

    private ObjectNode loginResponse(User user, JsonNode feedsRequest, boolean tempPassword) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long expiry = System.currentTimeMillis() + SESSION_LENGTH_MS;
        user.sessions.put(token, expiry);
        ObjectNode response = Call.MAPPER.createObjectNode();
        response.put("profile", profile(user, true));
        ObjectNode session = response.putObject("session");
        session.put("token", token);
        session.put("expiryTime", expiry);
        response.put("tempPassword", tempPassword);
        response.put("notificationsOn", user.notificationsOn);
        response.put("instagramConnectOn", user.instagramConnectOn);
        response.put("userLocationFeeds", server.feeds.userFeeds(user, feedsRequest));
        if (user.nearbyInterests != null) {
            ArrayNode nearby = response.putArray("nearbyInterests");
            for (String interest : user.nearbyInterests) {
                nearby.add(interest);
            }
        }
        return response;
    }

    /**
     * A user with no feeds yet takes the ones the device followed while signed out.
     */
    private void adoptFeeds(User user, JsonNode feedsRequest) throws Failure {
        if (feedsRequest == null || !feedsRequest.isObject()) {
            return;
        }
        if (user.feeds.isEmpty()) {
            user.feeds.putAll(server.feeds.requestedFeeds(feedsRequest));
        }
        if (user.nearbyInterests == null) {
            user.nearbyInterests = strings(feedsRequest.get("nearbyInterests"));
        }
    }

    private void changePassword(Call call, User user) throws IOException, Failure {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : call.text().split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        String old = form.get("oldPassword");
        if (old == null || !(old.equals(user.password) || old.equals(user.tempPassword))) {
            throw new Failure(StatusCode.INCORRECT_PASSWORD, "The current password is not right");
        }
        String fresh = form.get("newPassword");
        if (fresh == null || fresh.length() == 0) {
            throw new Failure(StatusCode.INVALID_DATA, "A new password is needed");
        }
        user.password = fresh;
        user.tempPassword = null;
        call.sendOk("Your password has been changed");
    }

    /**
     * The stand-in sends no mail: the temporary password is printed where the server runs.
     */
    private void forgotPassword(Call call) throws IOException, Failure {
        User user = null;
        for (User candidate : users.values()) {
            if (candidate.email != null && candidate.email.equalsIgnoreCase(call.arg(0))) {
                user = candidate;
            }
        }
        if (user == null) {
            throw new Failure(StatusCode.USER_NOT_FOUND, "No user has the email address " + call.arg(0));
        }
        user.tempPassword = UUID.randomUUID().toString().substring(0, 8);
        System.out.println("backend: mail to " + user.email + ": your temporary password is " + user.tempPassword);
        call.sendOk("A temporary password has been sent to " + user.email);
    }

    private void checkEmail(String email, User owner) throws Failure {
        if (email.indexOf('@') <= 0) {
            throw new Failure(StatusCode.INVALID_EMAIL, email + " is not an email address");
        }
        for (User candidate : users.values()) {
            if (candidate != owner && email.equalsIgnoreCase(candidate.email)) {
                throw new Failure(StatusCode.EMAIL_TAKEN, "The email address " + email + " is taken");
            }
        }
    }

    ObjectNode profile(User user, boolean own) {
        ObjectNode profile = Call.MAPPER.createObjectNode();
        profile.put("userId", user.id);
        profile.put("username", user.username);
        profile.put("pictureUrl", server.media.url("user/" + user.id + "/profilepic.jpg"));
        profile.put("pictureThumbUrl", server.media.url("user/" + user.id + "/profilepic_thumb.jpg"));
        profile.put("hasSetProfilePic", user.hasSetProfilePic);
        profile.put("hasFeechas", user.feechasLive > 0);
        profile.put("hasChats", !user.commentedOn.isEmpty());
        profile.put("hasBookmarked", !user.bookmarks.isEmpty());
        profile.put("numFeechasCreated", user.feechasCreated);
        profile.put("numCommentsCreated", user.commentsCreated);
        profile.put("numCommentLikesGiven", user.commentLikesGiven);
        profile.put("numCommentDislikesGiven", user.commentDislikesGiven);
        if (own) {
            profile.put("emailAddress", user.email);
        }
        return profile;
    }

    /**
     * Adds an entry to the target's activity log, unless the target did it themselves.
     */
    void log(User target, User initiator, String type, String message, long referenceId, String referenceType,
            ObjectNode preview) {
        if (target == null || initiator == null || target == initiator) {
            return;
        }
        ObjectNode entry = Call.MAPPER.createObjectNode();
        entry.put("type", type);
        entry.put("message", initiator.username + " " + message);
        ArrayNode references = entry.putArray("textReferences");
        ObjectNode who = references.addObject();
        who.put("textKey", initiator.username);
        who.put("reference", "" + initiator.id);
        who.put("referenceType", "PROFILE");
        if (referenceType != null) {
            ObjectNode what = references.addObject();
            what.put("textKey", referenceType.toLowerCase(Locale.US));
            what.put("reference", "" + referenceId);
            what.put("referenceType", referenceType);
        }
        entry.put("initiatorProfile", profile(initiator, false));
        entry.put("previewItem", preview);
        entry.put("timestamp", System.currentTimeMillis());
        target.log.addFirst(entry);
    }

    private void page(Call call, List<ObjectNode> entries) throws IOException {
        int from = call.intParam("cursor", 0);
        int to = Math.min(entries.size(), from + call.intParam("numResults", 20));
        ArrayNode data = Call.MAPPER.createArrayNode();
        for (int i = from; i < to; i++) {
            data.add(entries.get(i));
        }
        call.sendPage(data, to < entries.size() ? "" + to : null);
    }

    /** The signed-in user, or null for an anonymous request or one whose session is not valid. */
    User viewer(Call call) {
        try {
            return authenticate(call);
        } catch (Failure e) {
            return null;
        }
    }

    /** The signed-in user; anything else is refused with 401. */
    User user(Call call) throws Failure {
        User user = authenticate(call);
        if (user == null) {
            throw new Failure(StatusCode.AUTHENTICATION_FAILED, "Please sign in");
        }
        return user;
    }

    /** The signed-in user, who must be the one the path names. */
    User self(Call call, long userId) throws Failure {
        User user = user(call);
        if (user.id != userId) {
            throw new Failure(StatusCode.AUTHORISATION_FAILED, "That belongs to another user");
        }
        return user;
    }

    User existing(long userId) throws Failure {
        User user = users.get(userId);
        if (user == null) {
            throw new Failure(StatusCode.USER_NOT_FOUND, "No user has the id " + userId);
        }
        return user;
    }

    /** The device an anonymous request comes from. */
    static String device(Call call) throws Failure {
        String udid = call.header("x-feecha-udid");
        if (udid == null || udid.length() == 0) {
            throw new Failure(StatusCode.INVALID_DATA, "The device is not identified");
        }
        return udid;
    }

    private User authenticate(Call call) throws Failure {
        long userId;
        try {
            userId = call.header("x-feecha-uid") == null ? 0 : Long.parseLong(call.header("x-feecha-uid").trim());
        } catch (NumberFormatException e) {
            userId = 0;
        }
        if (userId <= 0) {
            return null;
        }
        User user = users.get(userId);
        if (user == null || liveToken(user, call.header("x-feecha-auth")) == null) {
            throw new Failure(StatusCode.TOKEN_INVALID, "Your session has expired");
        }
        return user;
    }

    /**
     * The live session token that the auth header stands for, or null. Expired sessions are
     * dropped on the way.
     */
    private static String liveToken(User user, String auth) {
        Iterator<Map.Entry<String, Long>> sessions = user.sessions.entrySet().iterator();
        while (sessions.hasNext()) {
            Map.Entry<String, Long> session = sessions.next();
            if (session.getValue() < System.currentTimeMillis()) {
                sessions.remove();
                continue;
            }
            String token = session.getKey();
            if (auth != null && (auth.equals(token)
                    || auth.equals(sha1(user.username.toLowerCase(Locale.US) + token))
                    || (user.email != null && auth.equals(sha1(user.email.toLowerCase(Locale.US) + token))))) {
                return token;
            }
        }
        return null;
    }

    private User byName(String name) {
        if (name == null) {
            return null;
        }
        for (User user : users.values()) {
            if (name.equalsIgnoreCase(user.username) || name.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    static Set<String> strings(JsonNode array) {
        if (array == null || !array.isArray()) {
            return null;
        }
        Set<String> values = new LinkedHashSet<String>();
        for (JsonNode value : array) {
            values.add(value.asText().trim().toLowerCase(Locale.US));
        }
        return values;
    }
}
