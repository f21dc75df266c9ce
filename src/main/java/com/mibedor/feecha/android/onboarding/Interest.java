/*
 * Each constant carries a number, an option tag and a display name. Image constants also carry
 * three image sizes and a recommended flag, while text-only ones have no images. The OptionImage
 * methods feed the option pickers. The static helpers scan values() to look up by number, filter
 * tag lists, count normal interests and collect recommended tags.
 */
package com.mibedor.feecha.android.onboarding;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.Screen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Interest choices for a channel. The normal interests come first, then the recommended ones
 * (preselected for a new user), then the text-only options that only employees see: CUSTOM
 * (free tags) and USER (a user's feechas by username). The option is the tag the server files
 * feechas under.
 */
public enum Interest implements OptionImage {
    ARTS(1, R.drawable.arts, R.drawable.arts_low_res, R.drawable.arts_low_500, "arts", "arts", false),
    CAKES_AND_CAFES(2, R.drawable.cakesandcafes, R.drawable.cakesandcafes_low_res, R.drawable.cakesandcafes_low_500, "cakesandcafes", "cakes & cafes", false),
    CAMPUS(3, R.drawable.campus, R.drawable.campus_low_res, R.drawable.campus_low_500, "campus", "campus", false),
    COMMUNITY(4, R.drawable.community, R.drawable.community_low_res, R.drawable.community_low_500, "community", "community", false),
    FASHION(5, R.drawable.fashion, R.drawable.fashion_low_res, R.drawable.fashion_low_500, "fashion", "fashion", false),
    FOOD(6, R.drawable.food, R.drawable.food_low_res, R.drawable.food_low_500, "food", "food", false),
    MENS_FASHION(7, R.drawable.mensfashion, R.drawable.mensfashion_low_res, R.drawable.mensfashion_low_500, "mensfashion", "men's fashion", false),
    MOVIES(8, R.drawable.movies, R.drawable.movies_low_res, R.drawable.movies_low_500, "movies", "movies", false),
    NIGHTLIFE(9, R.drawable.nightlife, R.drawable.nightlife_low_res, R.drawable.nightlife_low_500, "nightlife", "nightlife", false),
    PETS(10, R.drawable.pets, R.drawable.pets_low_res, R.drawable.pets_low_500, "pets", "pets", false),
    PROPERTY(11, R.drawable.property, R.drawable.property_low_res, R.drawable.property_low_500, "property", "property", false),
    PUBS_AND_BARS(12, R.drawable.pubsandbars, R.drawable.pubsandbars_low_res, R.drawable.pubsandbars_low_500, "pubsandbars", "pubs & bars", false),
    SHOPPING(13, R.drawable.shopping, R.drawable.shopping_low_res, R.drawable.shopping_low_500, "shopping", "shopping", false),
    SPORTS(14, R.drawable.sports, R.drawable.sports_low_res, R.drawable.sports_low_500, "sports", "sports", false),
    THINGS_TO_DO(15, R.drawable.thingstodo, R.drawable.thingstodo_low_res, R.drawable.thingstodo_low_500, "thingstodo", "things to do", false),
    VOICES(16, R.drawable.voices, R.drawable.voices_low_res, R.drawable.voices_low_500, "voices", "voices", false),
    DEALS(17, R.drawable.deals, R.drawable.deals_low_res, R.drawable.deals_low_500, "deals", "deals", true),
    HAPPENINGS(18, R.drawable.happenings, R.drawable.happenings_low_res, R.drawable.happenings_low_500, "happenings", "happenings", true),
    NEWS(19, R.drawable.news, R.drawable.news_low_res, R.drawable.news_low_500, "news", "news", true),
    CUSTOM(20, "custom", "custom"),
    USER(21, "user", "@user");

    /**
     * The number valueOf(int) looks up. The values run 1 to 21 with no repeats, so the first match
     * is the only one.
     */
    private int value;
    private int drawableId;
    private int lowResDrawableId;
    private int low500DrawableId;
    private String option;
    private String displayName;
    private boolean isRecommended;
    /**
     * Set only by the text-only constructor. Text-only constants therefore keep isRecommended
     * false and all image ids 0.
     */
    private boolean isTextOnly;

    private Interest(int value, int drawableId, int lowResDrawableId, int low500DrawableId, String option, String displayName, boolean isRecommended) {
        this.value = value;
        this.drawableId = drawableId;
        this.lowResDrawableId = lowResDrawableId;
        this.low500DrawableId = low500DrawableId;
        this.option = option;
        this.displayName = displayName;
        this.isRecommended = isRecommended;
    }

    /**
     * A text-only option, shown to employees only.
     */
    private Interest(int value, String option, String displayName) {
        this.value = value;
        this.option = option;
        this.displayName = displayName;
        this.isTextOnly = true;
    }

    /**
     * The image for the screen width, as LocationImage picks it; 0 for a text-only option.
     */
    @Override
    public int getResourceId() {
        if (isTextOnly) {
            return 0;
        }
        // The comparisons are strict: width 1080 picks drawableId, 800 and 720 pick the low-res
        // image, and 500 and 480 pick the 500 one.
        return Screen.getInstance().width() > 800 ? drawableId : (Screen.getInstance().width() > 500 ? lowResDrawableId : low500DrawableId);
    }

    @Override
    public String getOptionDisplayString() {
        // Locale.US keeps the result fixed whatever the device language, so "men's fashion" always
        // becomes "MEN'S FASHION" and an i never turns into a dotted capital on a Turkish device.
        return displayName.toUpperCase(Locale.US);
    }

    @Override
    public String getOption() {
        return option;
    }

    @Override
    public boolean isAdminOption() {
        // Same flag as isTextOnlyOption, so every text-only option is an admin option and the
        // reverse.
        return isTextOnly;
    }

    @Override
    public boolean isTextOnlyOption() {
        return isTextOnly;
    }

    /**
     * The interest with this value, or null.
     */
    public static Interest valueOf(int value) {
        // Overloads the built-in valueOf(String). Value 0 or 22 returns null, so callers must
        // check.
        for (Interest interest : values()) {
            if (interest.value == value) {
                return interest;
            }
        }
        return null;
    }

    /**
     * Keeps the tags that name an interest (in any case), in their order; null stays null.
     */
    public static List<String> filterTags(Collection<String> tags) {
        if (tags == null) {
            return null;
        }
        List<String> interestTags = new ArrayList<String>();
        for (String tag : tags) {
            for (Interest interest : values()) {
                // Case-insensitive, so "Food" matches FOOD. The text-only tags "custom" and "user"
                // are dropped even when present.
                if (!interest.isAdminOption() && interest.option.equalsIgnoreCase(tag)) {
                    // The tag keeps its own casing and duplicates stay: ["Food", "food", "x"]
                    // yields ["Food", "food"].
                    interestTags.add(tag);
                    break;
                }
            }
        }
        return interestTags;
    }

    public static int getNumberOfNormalInterests() {
        int count = 0;
        for (Interest interest : values()) {
            // Counts ARTS through VOICES, 16 constants, leaving out the recommended and text-only
            // ones.
            if (!interest.isRecommended && !interest.isAdminOption()) {
                count++;
            }
        }
        return count;
    }

    public static Set<String> getRecommendedInterestStrings() {
        Set<String> options = new HashSet<String>();
        for (Interest interest : values()) {
            // Gives {"deals", "happenings", "news"}. Text-only constants are never recommended, so
            // they never appear.
            if (interest.isRecommended) {
                options.add(interest.option);
            }
        }
        return options;
    }
}
