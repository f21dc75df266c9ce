// Stand-in backend (see BackendServer): neighbourhoods, location feeds with unread counts, feed search and chat.
package backend;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import backend.Accounts.User;
import backend.Posts.Post;

/**
 * A location feed is a location id with the interests followed there. The locations are the city
 * ("Singapore", the city's box), the neighbourhoods of sghoods.txt (no borders are known for them:
 * a feecha is in one when its locationIds name it, and the city's box frames them) and
 * "nearby:lat,lng" (a circle around the point). The interest "__all__" takes every feecha; others take the feechas tagged with them.
 */
public class Feeds {

    static final String SINGAPORE = "Singapore";
    static final String ALL = "__all__";
    static final String NEARBY = "nearby:";
    static final double NEARBY_RADIUS_METRES = 2000;
    /** how far back the feechas counted as new around a point reach */
    static final long NEARBY_NEW_MS = 24L * 60 * 60 * 1000;

    /** neighbourhood id to its name, as in sghoods.txt */
    private final Map<String, String> neighbourhoods = new LinkedHashMap<String, String>();

    private BackendServer server;

    Feeds(BackendServer server, File neighbourhoodFile) throws IOException {
        this.server = server;
        if (!neighbourhoodFile.isFile()) {
            System.out.println("backend: " + neighbourhoodFile + " is missing; only the city is known");
            return;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(neighbourhoodFile), "UTF-8"));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String[] nameId = line.split("=");
            if (nameId.length >= 2 && nameId[0].trim().length() > 0 && nameId[1].trim().length() > 0) {
                neighbourhoods.put(nameId[1].trim(), nameId[0].trim());
            }
        }
        reader.close();
    }

    boolean handle(Call call) throws IOException, Failure {
        Accounts accounts = server.accounts;
        if (call.is("GET", "/rest/v2/location/sgneighbourhoods")) {
            ArrayNode list = Call.MAPPER.createArrayNode();
            for (Map.Entry<String, String> neighbourhood : neighbourhoods.entrySet()) {
                ObjectNode location = list.addObject();
                location.put("locationId", neighbourhood.getKey());
                location.put("displayName", neighbourhood.getValue());
                location.put("addressType", "neighbourhood");
            }
            call.sendData(list);
        } else if (call.is("POST", "/rest/v2/channel/locationfeed")) {
            JsonNode request = call.json();
            call.sendData(render(requestedFeeds(request), request));
        } else if (call.is("POST", "/rest/v2/channel/locationfeed/userid/*")) {
            call.sendData(userFeeds(accounts.self(call, call.longArg(0)), call.json()));
        } else if (call.is("PUT", "/rest/v2/channel/locationfeed/userid/*")) {
            User user = accounts.self(call, call.longArg(0));
            JsonNode request = call.json();
            Map<String, Set<String>> added = requestedFeeds(request);
            for (Map.Entry<String, Set<String>> feed : added.entrySet()) {
                if (!user.feeds.containsKey(feed.getKey()) || explicit(request, feed.getKey())) {
                    user.feeds.put(feed.getKey(), feed.getValue());
                }
                feed.setValue(user.feeds.get(feed.getKey()));
            }
            call.sendData(render(added, request));
        } else if (call.is("POST", "/rest/v2/channel/locationfeed/userid/*/new")) {
            User user = accounts.self(call, call.longArg(0));
            JsonNode request = call.json();
            Map<String, Set<String>> feeds = requestedFeeds(request);
            user.feeds.clear();
            user.feeds.putAll(feeds);
            call.sendData(render(feeds, request));
        } else if (call.is("POST", "/rest/v2/channel/locationfeed/userid/*/location")) {
            User user = accounts.self(call, call.longArg(0));
            JsonNode request = call.json();
            Map<String, Set<String>> edited = requestedFeeds(request);
            if (edited.size() != 1) {
                throw new Failure(StatusCode.INVALID_DATA, "One location feed is edited at a time");
            }
            Map.Entry<String, Set<String>> feed = edited.entrySet().iterator().next();
            user.feeds.put(feed.getKey(), feed.getValue());
            call.sendData(render(feed.getKey(), feed.getValue(), request));
        } else if (call.is("DELETE", "/rest/v2/channel/locationfeed/userid/*/locationid/*")) {
            User user = accounts.self(call, call.longArg(0));
            if (user.feeds.remove(call.arg(1)) == null) {
                throw new Failure(StatusCode.INVALID_LOCATION, "The feed of " + call.arg(1) + " is not followed");
            }
            call.sendOk("Location feed removed");
        } else if (call.is("POST", "/rest/v2/channel/locationfeed/nearby/location/*")) {
            JsonNode request = call.json();
            call.sendData(render(nearbyId(call.arg(0)), interests(request == null ? null : request.get("nearbyInterests")), request));
        } else if (call.is("POST", "/rest/v2/channel/locationfeed/userid/*/nearbyinterests/location/*")) {
            User user = accounts.self(call, call.longArg(0));
            JsonNode request = call.json();
            user.nearbyInterests = interests(request == null ? null : request.get("nearbyInterests"));
            call.sendData(render(nearbyId(call.arg(1)), user.nearbyInterests, request));
        } else if (call.is("GET", "/rest/v2/channel/feeds/location/*/unreadCount")) {
            unreadAround(call, nearbyId(call.arg(0)));
        } else if (call.is("GET", "/rest/v2/search/feecha/channelfeed/hot")) {
            sendFeechas(call, server.posts.hottest(), false, null);
        } else if (call.is("GET", "/rest/v2/search/feecha/channelfeed/locationid/*")) {
            String locationId = call.arg(0);
            List<String> interests = call.params("interests");
            if (interests.isEmpty() && locationId.contains("____")) {
                interests = Arrays.asList(locationId.substring(locationId.indexOf("____") + 4).split(","));
                locationId = locationId.substring(0, locationId.indexOf("____"));
            }
            List<Post> found = new ArrayList<Post>();
            for (Post post : server.posts.posts.values()) {
                if (inLocation(post, locationId) && hasInterest(post, interests)) {
                    found.add(post);
                }
            }
            Collections.sort(found, Posts.NEWEST_FIRST);
            sendFeechas(call, found, Boolean.parseBoolean(call.param("top")), channel(SINGAPORE, ALL));
        } else if (call.is("GET", "/rest/v2/search/feecha/userid/*")) {
            long userId = call.longArg(0);
            List<Post> found = new ArrayList<Post>();
            for (Post post : server.posts.posts.values()) {
                if (post.owner.id == userId) {
                    found.add(post);
                }
            }
            Collections.sort(found, Posts.NEWEST_FIRST);
            sendFeechas(call, found, false, null);
        } else if (call.is("GET", "/rest/v2/search/feecha/userid/*/bookmarks")) {
            User user = accounts.self(call, call.longArg(0));
            sendFeechas(call, existing(user.bookmarks), false, null);
        } else if (call.is("GET", "/rest/v2/search/feecha/userid/*/chats")) {
            User user = accounts.self(call, call.longArg(0));
            List<Long> ids = new ArrayList<Long>(user.commentedOn);
            Collections.reverse(ids);
            sendFeechas(call, existing(ids), false, null);
        } else if (call.is("GET", "/rest/v2/chat/locationid/*")) {
            chats(call, call.arg(0));
        } else {
            return false;
        }
        return true;
    }

    /**
     * The location feeds a LocationFeedsRequest names; a location given no interests follows them
     * all.
     */
    Map<String, Set<String>> requestedFeeds(JsonNode request) throws Failure {
        Map<String, Set<String>> feeds = new LinkedHashMap<String, Set<String>>();
        JsonNode locationFeeds = request == null ? null : request.get("locationFeeds");
        if (locationFeeds == null || !locationFeeds.isObject()) {
            return feeds;
        }
        Iterator<Map.Entry<String, JsonNode>> entries = locationFeeds.getFields();
        while (entries.hasNext()) {
            Map.Entry<String, JsonNode> entry = entries.next();
            if (locationName(entry.getKey()) == null) {
                throw new Failure(StatusCode.INVALID_LOCATION, "No location has the id " + entry.getKey());
            }
            feeds.put(entry.getKey(), interests(entry.getValue()));
        }
        return feeds;
    }

    private static boolean explicit(JsonNode request, String locationId) {
        JsonNode interests = request.get("locationFeeds").get(locationId);
        return interests != null && interests.isArray() && interests.size() > 0;
    }

    private static Set<String> interests(JsonNode array) {
        Set<String> interests = Accounts.strings(array);
        return interests == null || interests.isEmpty() ? new LinkedHashSet<String>(Arrays.asList(ALL)) : interests;
    }

    String locationName(String locationId) {
        if (SINGAPORE.equalsIgnoreCase(locationId)) {
            return SINGAPORE;
        }
        if (locationId != null && locationId.startsWith(NEARBY) && Places.point(locationId.substring(NEARBY.length())) != null) {
            return "nearby";
        }
        return neighbourhoods.get(locationId);
    }

    private static String nearbyId(String latLng) throws Failure {
        double[] point = Places.point(latLng);
        if (point == null) {
            throw new Failure(StatusCode.INVALID_LOCATION, "Not a location: " + latLng);
        }
        return NEARBY + point[0] + "," + point[1];
    }

    static boolean inLocation(Post post, String locationId) {
        if (locationId.startsWith(NEARBY)) {
            double[] centre = Places.point(locationId.substring(NEARBY.length()));
            return centre != null && post.location != null && Places.metres(centre, post.location) <= NEARBY_RADIUS_METRES;
        }
        for (String id : post.locationIds) {
            if (id.equalsIgnoreCase(locationId)) {
                return true;
            }
        }
        return false;
    }

    static boolean hasInterest(Post post, Collection<String> interests) {
        if (interests.isEmpty()) {
            return true;
        }
        for (String interest : interests) {
            String wanted = interest.trim().toLowerCase(Locale.US);
            if (wanted.equals(ALL) || post.tags.contains(wanted)) {
                return true;
            }
        }
        return false;
    }

    /** The user's feeds, with unread counts after the request's lastUnreadTimestamps. */
    ArrayNode userFeeds(User user, JsonNode feedsRequest) {
        return render(user.feeds, feedsRequest);
    }

    private ArrayNode render(Map<String, Set<String>> feeds, JsonNode request) {
        ArrayNode list = Call.MAPPER.createArrayNode();
        for (Map.Entry<String, Set<String>> feed : feeds.entrySet()) {
            list.add(render(feed.getKey(), feed.getValue(), request));
        }
        return list;
    }

    /**
     * A UserLocationFeed. An interest's unread count is the number of its feechas created after the
     * time lastUnreadTimestamps gives for that location and interest (all of them without one).
     */
    private ObjectNode render(String locationId, Set<String> interests, JsonNode request) {
        JsonNode timestamps = request == null || request.get("lastUnreadTimestamps") == null ? null
                : request.get("lastUnreadTimestamps").get(locationId);
        ObjectNode feed = Call.MAPPER.createObjectNode();
        feed.put("locationId", locationId);
        feed.put("locationName", locationName(locationId));
        feed.put("type", "CUSTOM_FEED");
        ArrayNode feedInterests = feed.putArray("feedInterests");
        ObjectNode unread = feed.putObject("interestUnreadCounts");
        for (String interest : interests) {
            feedInterests.add(interest);
            long since = timestamps != null && timestamps.get(interest) != null ? timestamps.get(interest).asLong() : 0;
            int count = 0;
            for (Post post : server.posts.posts.values()) {
                if (post.creationTime > since && inLocation(post, locationId)
                        && hasInterest(post, Collections.singleton(interest))) {
                    count++;
                }
            }
            unread.put(interest, count);
        }
        feed.put("channelBounds", bounds(locationId));
        return feed;
    }

    /** A neighbourhood's own borders are not known here: the city's box holds it. */
    private static ObjectNode bounds(String locationId) {
        return locationId.startsWith(NEARBY) ? Places.boxAround(Places.point(locationId.substring(NEARBY.length())), NEARBY_RADIUS_METRES)
                : Places.singaporeBox();
    }

    /** A UserChannel: the location's feed of one interest. */
    private ObjectNode channel(String locationId, String interest) {
        ObjectNode channel = Call.MAPPER.createObjectNode();
        channel.put("channelId", locationId + "____" + interest);
        channel.put("channelName", interest);
        channel.put("channelType", "INTEREST");
        channel.put("locationId", locationId);
        channel.put("locationName", locationName(locationId));
        channel.putArray("interests").add(interest);
        channel.put("channelBounds", bounds(locationId));
        return channel;
    }

    /** One UserChannel per tag asked for, counting the tag's feechas of the last day around the point. */
    private void unreadAround(Call call, String locationId) throws IOException {
        ArrayNode channels = Call.MAPPER.createArrayNode();
        for (String tag : call.params("tags")) {
            String interest = tag.trim().toLowerCase(Locale.US);
            int count = 0;
            for (Post post : server.posts.posts.values()) {
                if (post.creationTime > System.currentTimeMillis() - NEARBY_NEW_MS && inLocation(post, locationId)
                        && hasInterest(post, Collections.singleton(interest))) {
                    count++;
                }
            }
            ObjectNode channel = channel(locationId, interest);
            channel.put("unreadFeechaCount", count);
            channels.add(channel);
        }
        call.sendData(channels);
    }

    private List<Post> existing(Collection<Long> ids) {
        List<Post> found = new ArrayList<Post>();
        for (Long id : ids) {
            if (server.posts.posts.containsKey(id)) {
                found.add(server.posts.posts.get(id));
            }
        }
        return found;
    }

    /**
     * A FeechaSearchResult page; with top, the channel's 20 busiest feechas go with it for the map.
     * A location's feed suggests the city's feed of every interest.
     */
    private void sendFeechas(Call call, List<Post> found, boolean top, JsonNode suggested) throws IOException {
        int from = call.intParam("cursor", 0);
        int to = Math.min(found.size(), from + call.intParam("numResults", 25));
        User viewer = server.accounts.viewer(call);
        String viewerKey = server.posts.viewerKey(call);
        ObjectNode result = Call.MAPPER.createObjectNode();
        result.put("mainFeechaList", server.posts.render(found.subList(Math.min(from, to), to), viewer, viewerKey));
        List<Post> busiest = new ArrayList<Post>();
        if (top) {
            busiest.addAll(found);
            Collections.sort(busiest, Posts.HOTTEST_FIRST);
            busiest = busiest.subList(0, Math.min(20, busiest.size()));
        }
        result.put("topFeechas", server.posts.render(busiest, viewer, viewerKey));
        result.put("suggestedChannel", suggested);
        call.sendPage(result, to < found.size() ? "" + to : null);
    }

    /**
     * The location's feechas, latest activity first, each with its newest comments. On the first
     * page the feechas prependfids names come first.
     */
    private void chats(Call call, String locationId) throws IOException {
        List<Post> found = new ArrayList<Post>();
        for (Post post : server.posts.posts.values()) {
            if (inLocation(post, locationId)) {
                found.add(post);
            }
        }
        Collections.sort(found, new java.util.Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return a.lastActivity() == b.lastActivity() ? Posts.NEWEST_FIRST.compare(a, b)
                        : b.lastActivity() > a.lastActivity() ? 1 : -1;
            }
        });
        if (call.param("cursor") == null) {
            List<String> first = call.params("prependfids");
            for (int i = first.size() - 1; i >= 0; i--) {
                for (Post post : new ArrayList<Post>(found)) {
                    if (first.get(i).equals("" + post.id)) {
                        found.remove(post);
                        found.add(0, post);
                    }
                }
            }
        }
        int from = call.intParam("cursor", 0);
        int to = Math.min(found.size(), from + call.intParam("numResults", 10));
        int numComments = call.intParam("numComments", 25);
        User viewer = server.accounts.viewer(call);
        String viewerKey = server.posts.viewerKey(call);
        ArrayNode list = Call.MAPPER.createArrayNode();
        for (Post post : found.subList(Math.min(from, to), to)) {
            ObjectNode chat = list.addObject();
            chat.put("feecha", server.posts.render(post, viewer, viewerKey));
            int shown = Math.min(numComments, post.comments.size());
            chat.put("comments", server.posts.comments(post, 0, shown, viewerKey));
            chat.put("commentsCursor", shown < post.comments.size() ? "" + shown : null);
        }
        call.sendPage(list, to < found.size() ? "" + to : null);
    }
}
