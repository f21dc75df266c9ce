// Stand-in backend (see BackendServer): feechas and their comments, likes, bookmarks, shares and flags.
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.LongNode;
import org.codehaus.jackson.node.ObjectNode;

import backend.Accounts.User;

/**
 * A feecha keeps the JSON its author sent, with the server's own fields (id, owner, counts and the
 * viewer's state) set each time it is handed out.
 */
public class Posts {

    static class Post {
        final long id;
        final User owner;
        final ObjectNode json;
        final long creationTime;
        double[] location;
        final Set<String> locationIds = new LinkedHashSet<String>();
        final Set<String> tags = new LinkedHashSet<String>();
        long lastCommentTime;
        /** oldest first */
        final List<Reply> comments = new ArrayList<Reply>();
        final Set<Long> bookmarkedBy = new HashSet<Long>();
        /** user ("u1") or device ("d:udid") keys */
        final Set<String> sharedBy = new HashSet<String>();
        final Set<String> flaggedBy = new HashSet<String>();

        Post(long id, User owner, ObjectNode json, long creationTime) {
            this.id = id;
            this.owner = owner;
            this.json = json;
            this.creationTime = creationTime;
        }

        int score() {
            return comments.size() + bookmarkedBy.size() + sharedBy.size();
        }

        long lastActivity() {
            return Math.max(creationTime, lastCommentTime);
        }
    }

    static class Reply {
        final long id;
        final Post post;
        final User owner;
        final String text;
        final long creationTime;
        final JsonNode textEntityReferences;
        /** user ("u1") or device ("d:udid") key to LIKE or DISLIKE */
        final Map<String, String> likes = new HashMap<String, String>();

        Reply(long id, Post post, User owner, String text, long creationTime, JsonNode textEntityReferences) {
            this.id = id;
            this.post = post;
            this.owner = owner;
            this.text = text;
            this.creationTime = creationTime;
            this.textEntityReferences = textEntityReferences;
        }
    }

    static final Comparator<Post> NEWEST_FIRST = new Comparator<Post>() {
        @Override
        public int compare(Post a, Post b) {
            return a.creationTime == b.creationTime ? (int) Math.signum(b.id - a.id) : b.creationTime > a.creationTime ? 1 : -1;
        }
    };

    static final Comparator<Post> HOTTEST_FIRST = new Comparator<Post>() {
        @Override
        public int compare(Post a, Post b) {
            return a.score() == b.score() ? NEWEST_FIRST.compare(a, b) : b.score() - a.score();
        }
    };

    final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
    private final Map<Long, Reply> replies = new HashMap<Long, Reply>();
    private long nextPostId = 1;
    private long nextReplyId = 1;

    private BackendServer server;

    Posts(BackendServer server) {
        this.server = server;
    }

    boolean handle(Call call) throws IOException, Failure {
        Accounts accounts = server.accounts;
        if (call.is("PUT", "/rest/v2/feecha")) {
            create(call, accounts.user(call));
        } else if (call.is("GET", "/rest/v2/feecha/feechaid/*")) {
            call.sendData(render(existing(call.longArg(0)), accounts.viewer(call), viewerKey(call)));
        } else if (call.is("DELETE", "/rest/v2/feecha/feechaid/*")) {
            delete(existing(call.longArg(0)), accounts.user(call));
            call.sendOk("Feecha deleted");
        } else if (call.is("POST", "/rest/v2/feecha/feechaid/*/bookmark")) {
            User user = accounts.user(call);
            Post post = existing(call.longArg(0));
            if (post.bookmarkedBy.add(user.id)) {
                user.bookmarks.addFirst(post.id);
                accounts.log(post.owner, user, "BOOKMARK_FEECHA", "bookmarked your feecha", post.id, "FEECHA", preview(post, null));
            }
            call.sendOk("Bookmarked");
        } else if (call.is("DELETE", "/rest/v2/feecha/feechaid/*/bookmark")) {
            User user = accounts.user(call);
            Post post = existing(call.longArg(0));
            post.bookmarkedBy.remove(user.id);
            user.bookmarks.remove(post.id);
            call.sendOk("Bookmark removed");
        } else if (call.is("POST", "/rest/v2/feecha/feechaid/*/flag")) {
            existing(call.longArg(0)).flaggedBy.add("u" + accounts.user(call).id);
            call.sendOk("Flagged as offensive");
        } else if (call.is("POST", "/rest/v2/feecha/feechaid/*/unflag")) {
            existing(call.longArg(0)).flaggedBy.remove("u" + accounts.user(call).id);
            call.sendOk("Flag removed");
        } else if (call.is("POST", "/rest/v2/feecha/feechaid/*/shared")) {
            Post post = existing(call.longArg(0));
            User user = accounts.viewer(call);
            if (post.sharedBy.add(viewerKey(call)) && user != null) {
                accounts.log(post.owner, user, "SHARE", "shared your feecha", post.id, "FEECHA", preview(post, null));
            }
            call.sendOk("Shared");
        } else if (call.is("POST", "/rest/v2/feecha/feechaid/*/location/*")) {
            Post post = existing(call.longArg(0));
            owned(post, accounts.user(call));
            double[] point = Places.point(call.arg(1));
            if (point == null) {
                throw new Failure(StatusCode.INVALID_LOCATION, "Not a location: " + call.arg(1));
            }
            place(post, point);
            JsonNode address = call.json();
            if (address != null && address.isObject()) {
                post.json.put("address", address);
            }
            call.sendOk("Location changed");
        } else if (call.is("POST", "/rest/v2/feecha/addresses")) {
            Iterator<Map.Entry<String, JsonNode>> addresses = call.jsonObject().getFields();
            while (addresses.hasNext()) {
                Map.Entry<String, JsonNode> address = addresses.next();
                Post post = posts.get(Long.valueOf(address.getKey()));
                if (post != null && !post.json.has("address") && address.getValue().isObject()) {
                    post.json.put("address", address.getValue());
                }
            }
            call.sendOk("Addresses saved");
        } else if (call.is("DELETE", "/rest/v2/admin/locationfeed/feechaId/*")) {
            accounts.user(call);
            Post post = existing(call.longArg(0));
            String tag = call.param("tag");
            if (tag == null || !post.tags.remove(tag.trim().toLowerCase(Locale.US))) {
                throw new Failure(StatusCode.INVALID_DATA, "The feecha is not in " + tag);
            }
            ArrayNode tags = post.json.putArray("tags");
            for (String kept : post.tags) {
                tags.add(kept);
            }
            call.sendOk("Removed from " + tag);
        } else if (call.is("PUT", "/rest/v2/comment")) {
            comment(call, accounts.user(call));
        } else if (call.is("GET", "/rest/v2/comment/feechaid/*")) {
            Post post = existing(call.longArg(0));
            int from = call.intParam("cursor", 0);
            int to = Math.min(post.comments.size(), from + call.intParam("numResults", 18));
            call.sendPage(comments(post, from, to, viewerKey(call)), to < post.comments.size() ? "" + to : null);
        } else if (call.is("POST", "/rest/v2/comment/commentid/*/like")) {
            like(call, accounts.user(call), "LIKE");
        } else if (call.is("POST", "/rest/v2/comment/commentid/*/dislike")) {
            like(call, accounts.user(call), "DISLIKE");
        } else if (call.is("POST", "/rest/v2/comment/commentid/*/anonLike")) {
            like(call, null, "LIKE");
        } else if (call.is("POST", "/rest/v2/comment/commentid/*/anonDislike")) {
            like(call, null, "DISLIKE");
        } else {
            return false;
        }
        return true;
    }

    private void create(Call call, User user) throws IOException, Failure {
        JsonNode body = call.json();
        if (body == null || !body.isObject()) {
            throw new Failure(StatusCode.INVALID_FEECHA, "The feecha is empty");
        }
        ObjectNode json = (ObjectNode) body;
        String description = Accounts.text(json, "description");
        boolean image = "image".equals(Accounts.text(json, "mediaType"));
        if ((description == null || description.trim().length() == 0) && !image) {
            throw new Failure(StatusCode.INVALID_FEECHA, "A feecha needs some text or a picture");
        }
        double[] point = Places.point(json.get("location"));
        if (point == null) {
            throw new Failure(StatusCode.INVALID_LOCATION, "A feecha needs a location");
        }
        if (image) {
            String picture = server.media.relative(Accounts.text(json.get("media"), "largeMedia"));
            if (picture == null || !server.media.has(picture)) {
                throw new Failure(StatusCode.INVALID_FEECHA, "The picture has not been uploaded");
            }
            ObjectNode media = json.putObject("media");
            media.put("smallMedia", server.media.url(picture));
            media.put("mediumMedia", server.media.url(picture));
            media.put("largeMedia", server.media.url(picture));
        }
        Post post = new Post(nextPostId++, user, json, System.currentTimeMillis());
        JsonNode locationIds = json.get("locationIds");
        if (locationIds != null && locationIds.isArray()) {
            for (JsonNode locationId : locationIds) {
                post.locationIds.add(locationId.asText());
            }
        }
        place(post, point);
        Set<String> tags = Accounts.strings(json.get("tags"));
        if (tags != null) {
            post.tags.addAll(tags);
        }
        json.put("creationTime", post.creationTime);
        json.put("transient", false);
        if (Accounts.text(json, "neighbourhoodDisplayName") == null) {
            json.put("neighbourhoodDisplayName", server.feeds.locationName(post.locationIds.iterator().next()));
        }
        posts.put(post.id, post);
        user.feechasCreated++;
        user.feechasLive++;
        call.sendData(LongNode.valueOf(post.id));
    }

    /** Sets the location; a point inside the city's box also puts the feecha in the city's feed. */
    private static void place(Post post, double[] point) {
        post.location = point;
        post.json.put("location", Places.latLon(point[0], point[1]));
        if (Places.inSingapore(point) || post.locationIds.isEmpty()) {
            boolean listed = false;
            for (String locationId : post.locationIds) {
                listed |= locationId.equalsIgnoreCase(Feeds.SINGAPORE);
            }
            if (!listed) {
                post.locationIds.add(Feeds.SINGAPORE);
            }
        }
        ArrayNode ids = post.json.putArray("locationIds");
        for (String locationId : post.locationIds) {
            ids.add(locationId);
        }
    }

    private void delete(Post post, User user) throws Failure {
        owned(post, user);
        posts.remove(post.id);
        for (Reply reply : post.comments) {
            replies.remove(reply.id);
            reply.owner.commentedOn.remove(post.id);
        }
        for (Long bookmarker : post.bookmarkedBy) {
            server.accounts.existing(bookmarker).bookmarks.remove(post.id);
        }
        user.feechasLive--;
    }

    private void comment(Call call, User user) throws IOException, Failure {
        ObjectNode body = call.jsonObject();
        Post post = existing(body.has("feechaId") ? body.get("feechaId").asLong() : 0);
        String text = Accounts.text(body, "comment");
        if (text == null || text.trim().length() == 0) {
            throw new Failure(StatusCode.INVALID_DATA, "A comment needs some text");
        }
        long creationTime = body.has("creationTime") && body.get("creationTime").asLong() > 0
                ? body.get("creationTime").asLong() : System.currentTimeMillis();
        Reply reply = new Reply(nextReplyId++, post, user, text, creationTime, body.get("textEntityReferences"));
        post.comments.add(reply);
        replies.put(reply.id, reply);
        post.lastCommentTime = Math.max(post.lastCommentTime, creationTime);
        user.commentsCreated++;
        user.commentedOn.remove(post.id);
        user.commentedOn.add(post.id);
        server.accounts.log(post.owner, user, "NEW_COMMENT", "commented on your feecha", reply.id, "COMMENT",
                preview(post, reply));
        call.sendData(render(reply, "u" + user.id));
    }

    private void like(Call call, User user, String kind) throws IOException, Failure {
        Reply reply = replies.get(call.longArg(0));
        if (reply == null) {
            throw new Failure(StatusCode.COMMENT_NOT_FOUND, "That comment has been deleted");
        }
        String before = reply.likes.put(user == null ? "d:" + Accounts.device(call) : "u" + user.id, kind);
        if (user != null && !kind.equals(before)) {
            user.commentLikesGiven += ("LIKE".equals(kind) ? 1 : 0) - ("LIKE".equals(before) ? 1 : 0);
            user.commentDislikesGiven += ("DISLIKE".equals(kind) ? 1 : 0) - ("DISLIKE".equals(before) ? 1 : 0);
            server.accounts.log(reply.owner, user, kind + "_COMMENT", ("LIKE".equals(kind) ? "liked" : "disliked")
                    + " your comment", reply.id, "COMMENT", preview(reply.post, reply));
        }
        call.sendOk("LIKE".equals(kind) ? "Liked" : "Disliked");
    }

    Post existing(long feechaId) throws Failure {
        Post post = posts.get(feechaId);
        if (post == null) {
            throw new Failure(StatusCode.FEECHA_NOT_FOUND, "This feecha has been deleted");
        }
        return post;
    }

    private static void owned(Post post, User user) throws Failure {
        if (post.owner != user) {
            throw new Failure(StatusCode.AUTHORISATION_FAILED, "Only its author can change this feecha");
        }
    }

    boolean hasHotFeechas() {
        for (Post post : posts.values()) {
            if (post.score() > 0) {
                return true;
            }
        }
        return false;
    }

    List<Post> hottest() {
        List<Post> hot = new ArrayList<Post>();
        for (Post post : posts.values()) {
            if (post.score() > 0) {
                hot.add(post);
            }
        }
        Collections.sort(hot, HOTTEST_FIRST);
        return hot;
    }

    /** The signed-in user's key, else the device's. */
    String viewerKey(Call call) {
        User user = server.accounts.viewer(call);
        return user != null ? "u" + user.id : "d:" + call.header("x-feecha-udid");
    }

    ObjectNode render(Post post, User viewer, String viewerKey) {
        ObjectNode feecha = Call.MAPPER.createObjectNode();
        feecha.putAll(post.json);
        feecha.put("feechaId", post.id);
        feecha.put("ownerProfile", server.accounts.profile(post.owner, false));
        feecha.put("numComments", post.comments.size());
        feecha.put("lastCommentTime", post.lastCommentTime);
        boolean bookmarked = viewer != null && post.bookmarkedBy.contains(viewer.id);
        boolean commented = viewer != null && viewer.commentedOn.contains(post.id);
        ObjectNode info = feecha.putObject("userFeechaInfo");
        info.put("feechaId", post.id);
        info.put("userId", viewer == null ? 0 : viewer.id);
        info.put("hasMarkedOffensive", post.flaggedBy.contains(viewerKey));
        info.put("hasShared", post.sharedBy.contains(viewerKey));
        info.put("hasBookedmarked", bookmarked);
        feecha.put("status", bookmarked || commented || post.sharedBy.contains(viewerKey) ? "GOOD" : "NEUTRAL");
        return feecha;
    }

    ArrayNode render(List<Post> list, User viewer, String viewerKey) {
        ArrayNode feechas = Call.MAPPER.createArrayNode();
        for (Post post : list) {
            feechas.add(render(post, viewer, viewerKey));
        }
        return feechas;
    }

    /** Comments from..to counted from the newest, handed out oldest first. */
    ArrayNode comments(Post post, int from, int to, String viewerKey) {
        ArrayNode comments = Call.MAPPER.createArrayNode();
        for (int i = post.comments.size() - to; i < post.comments.size() - from; i++) {
            comments.add(render(post.comments.get(i), viewerKey));
        }
        return comments;
    }

    private ObjectNode render(Reply reply, String viewerKey) {
        int likes = 0;
        for (String kind : reply.likes.values()) {
            likes += "LIKE".equals(kind) ? 1 : 0;
        }
        ObjectNode comment = Call.MAPPER.createObjectNode();
        comment.put("commentId", reply.id);
        comment.put("feechaId", reply.post.id);
        comment.put("comment", reply.text);
        comment.put("numLikes", likes);
        comment.put("numDislikes", reply.likes.size() - likes);
        comment.put("creationTime", reply.creationTime);
        comment.put("timestamp", reply.creationTime);
        comment.put("ownerProfile", server.accounts.profile(reply.owner, false));
        ObjectNode info = comment.putObject("userInfoView");
        info.put("markedOffensive", false);
        info.put("likeActionType", reply.likes.get(viewerKey));
        if (reply.textEntityReferences != null && reply.textEntityReferences.isArray()) {
            comment.put("textEntityReferences", reply.textEntityReferences);
        }
        comment.put("transient", false);
        return comment;
    }

    /** The PreviewItem of an activity-log entry about a feecha (and one of its comments). */
    private static ObjectNode preview(Post post, Reply reply) {
        ObjectNode preview = Call.MAPPER.createObjectNode();
        String description = Accounts.text(post.json, "description");
        preview.put("previewText", reply != null ? reply.text : description == null ? "" : description);
        ObjectNode metadata = preview.putObject("metadata");
        metadata.put("feechaId", "" + post.id);
        metadata.put("feechaOwnerId", "" + post.owner.id);
        metadata.put("feechaOwnerUsername", post.owner.username);
        if (reply != null) {
            metadata.put("commentId", "" + reply.id);
        }
        return preview;
    }
}
