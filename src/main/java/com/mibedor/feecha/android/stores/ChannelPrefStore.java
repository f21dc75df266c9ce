/*
 * Stores, in one preferences file, a map of interest to read-up-to timestamp for each location,
 * under a key made of a fixed prefix and the location id. setUnreadTimestamp reads a location's
 * map, overwrites the channel's interests and writes the map back. The two getUnreadCountMap
 * methods rebuild the nested location map from those keys. The store is a lazily created
 * singleton, and handleThreeNineUpgrade removes every key that lacks the prefix.
 */
package com.mibedor.feecha.android.stores;

import android.content.Context;

import com.mibedor.android.util.BasePrefStore;
import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.UserChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers, per location and interest, up to when the user has read a channel (epoch ms). The
 * server gets these maps with feed requests and counts the feechas that are newer as unread.
 */
public class ChannelPrefStore extends BasePrefStore {

    /**
     * Each location's map of interest to timestamp is stored under this prefix and the location id.
     */
    private static final String UNREAD_TIMESTAMPS_KEY_PREFIX = "unreadTimestamps_";

    /**
     * Created on the first call to instance(), which is synchronized so that two threads cannot
     * build two stores over the same preferences.
     */
    private static ChannelPrefStore channelPrefStore;

    private ChannelPrefStore(Context context) {
        super(context, R.string.channelPrefStore);
    }

    public static synchronized ChannelPrefStore instance() {
        if (channelPrefStore == null) {
            channelPrefStore = new ChannelPrefStore(FeechaApp.getAppContext());
        }
        return channelPrefStore;
    }

    /**
     * Location id to (interest to timestamp), for every location read so far.
     */
    public Map<String, Map<String, Long>> getUnreadCountMap() {
        Map<String, Map<String, Long>> unreadCountMap = new HashMap<String, Map<String, Long>>();
        // Scans every stored key and skips those without the prefix, so the result holds one entry
        // per location ever marked; for example, the key "unreadTimestamps_17" yields location
        // "17".
        for (String key : getPreferences().getAll().keySet()) {
            if (key.startsWith(UNREAD_TIMESTAMPS_KEY_PREFIX)) {
                unreadCountMap.put(key.substring(UNREAD_TIMESTAMPS_KEY_PREFIX.length()), getMap(key, String.class, Long.class));
            }
        }
        return unreadCountMap;
    }

    /**
     * The same map holding only this location, or empty when it has not been read.
     */
    public Map<String, Map<String, Long>> getUnreadCountMap(String locationId) {
        Map<String, Map<String, Long>> unreadCountMap = new HashMap<String, Map<String, Long>>();
        Map<String, Long> timestamps = getMap(UNREAD_TIMESTAMPS_KEY_PREFIX + locationId, String.class, Long.class);
        // An empty map is left out, so a location with no marked interests gives an empty result
        // rather than a location mapped to nothing.
        if (timestamps.size() > 0) {
            unreadCountMap.put(locationId, timestamps);
        }
        return unreadCountMap;
    }

    /**
     * Marks every interest of the channel as read up to the timestamp at its location. A channel
     * with no location or interests (such as my posts or bookmarks) has nothing to mark.
     */
    public void setUnreadTimestamp(UserChannel channel, long timestamp) {
        if (channel.getLocationId() == null || channel.getInterests() == null) {
            return;
        }
        String key = UNREAD_TIMESTAMPS_KEY_PREFIX + channel.getLocationId();
        // Each of the channel's interests is overwritten, even with an earlier timestamp than it
        // had, while other interests at the same location keep theirs.
        Map<String, Long> timestamps = getMap(key, String.class, Long.class);
        for (String interest : channel.getInterests()) {
            timestamps.put(interest, timestamp);
        }
        // The whole location map is written back under the same key, replacing what was stored
        // there.
        saveData(key, timestamps);
    }

    /**
     * Version 3.9 kept this store in another layout: its entries are dropped, so only maps of the
     * current layout reach the server.
     */
    public void handleThreeNineUpgrade() {
        // Every key without the prefix counts as old, whatever it holds; the keys are collected
        // first and removed together once the scan is done.
        List<String> oldKeys = new ArrayList<String>();
        for (String key : getPreferences().getAll().keySet()) {
            if (!key.startsWith(UNREAD_TIMESTAMPS_KEY_PREFIX)) {
                oldKeys.add(key);
            }
        }
        removeAll(oldKeys);
    }
}
