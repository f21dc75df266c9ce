/*
 * A channel named by a display name and a location name. Its id is set from the hash of those two
 * names when it is built. Equality and hashing use both names; sorting uses the display name only.
 * Static helpers give a fixed sorted test list and check names against the reserved channel names.
 */
package com.mibedor.feecha.android.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Channel implements Comparable<Channel>
{
    /**
     * Reserved names, matched case-insensitively by `isDefaultChannel`.
     */
    public static final String YOUR_FEECHAS = "your feechas";
    public static final String YOUR_CHATS = "your chats";
    public static final String TRENDING = "trending";
    public static final String NEARBY = "nearby";
    public static final String BOOKMARKS = "bookmarks";
    
    private String displayName;
    private String locationName;
    /**
     * Set once from `hashCode` in the constructor and not refreshed by the name setters, so after
     * a rename `id` and `hashCode` can differ. Different name pairs can share an id.
     */
    private long id;    
    
    public Channel(String displayName, String locationName)
    {
        this.displayName = displayName;
        this.locationName = locationName;
        
        // The int hash is widened to long, so the id can be negative.
        setId(this.hashCode());
    }
    
    public String getDisplayName()
    {
        return displayName;
    }    

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getLocationName()
    {
        return locationName;
    }

    public void setLocationName(String locationName)
    {
        this.locationName = locationName;
    }
    
    public static List<Channel> getTestChannels()
    {
        List<Channel> channels = new ArrayList<Channel>();
        channels.add(new Channel("lol", "the world"));
        channels.add(new Channel("news", "the world"));
        channels.add(new Channel("graffiti", "the world"));
        channels.add(new Channel("cars", "the world"));
        channels.add(new Channel("skydiving", "the world"));
        channels.add(new Channel("party", "the world"));
        channels.add(new Channel("cats", "the world"));
        channels.add(new Channel("food", "the world"));
        channels.add(new Channel("sale", "the world"));
        channels.add(new Channel("art", "the world"));
        channels.add(new Channel("basketball", "the world"));
        channels.add(new Channel("corgi", "the world"));
        channels.add(new Channel("dog", "the world"));
        channels.add(new Channel("photography", "the world"));
        channels.add(new Channel("camping", "the world"));
        channels.add(new Channel("cool", "the world"));
        channels.add(new Channel("fashion", "the world"));
        channels.add(new Channel("theatre", "the world"));
        channels.add(new Channel("soccer", "the world"));
        channels.add(new Channel("cooking", "the world"));
        channels.add(new Channel("sports", "the world"));
        channels.add(new Channel("rabbit", "the world"));
        channels.add(new Channel("weed", "the world"));
        channels.add(new Channel("illustration", "the world"));
        channels.add(new Channel("ukulele", "the world"));
        channels.add(new Channel("music", "the world"));
        channels.add(new Channel("gambling", "the world"));
        channels.add(new Channel("@tester1", "the world"));
        channels.add(new Channel("@tester2", "the world"));        
        channels.add(new Channel("@tester3", "the world"));
        channels.add(new Channel("@tester4", "the world"));
        channels.add(new Channel("@tester5", "the world"));
        channels.add(new Channel("@tester6", "the world"));
        channels.add(new Channel("@tester7", "the world"));
        channels.add(new Channel("@tester8", "the world"));
        channels.add(new Channel("@tester9", "the world"));
        
        Collections.sort(channels);
        
        return channels;
    }
    
    public long getId()
    {
        return id;
    }
    
    public void setId(long id)
    {
        this.id = id;
    }

    @Override
    public int hashCode()
    {
        // Standard 31-multiplier mix of both names; a null name adds 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
        result = prime * result + ((locationName == null) ? 0 : locationName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Channel other = (Channel) obj;
        if (displayName == null)
        {
            if (other.displayName != null)
                return false;
        }
        else if (!displayName.equals(other.displayName))
            return false;
        if (locationName == null)
        {
            if (other.locationName != null)
                return false;
        }
        else if (!locationName.equals(other.locationName))
            return false;
        return true;
    }

    /**
     * Compares display names only, so channels with the same display name in different locations
     * compare as 0 though `equals` is false. A null display name throws a `NullPointerException`.
     */
    @Override
    public int compareTo(Channel arg0)
    {
        return displayName.compareTo(arg0.displayName);
    }
    
    /**
     * Case-insensitive against the five reserved names; a null `name` throws a
     * `NullPointerException`.
     */
    public static boolean isDefaultChannel(String name)
    {
        return (name.equalsIgnoreCase(YOUR_FEECHAS) || name.equalsIgnoreCase(YOUR_CHATS) ||
                name.equalsIgnoreCase(TRENDING) || name.equalsIgnoreCase(NEARBY) ||
                name.equalsIgnoreCase(BOOKMARKS));
    }
}
