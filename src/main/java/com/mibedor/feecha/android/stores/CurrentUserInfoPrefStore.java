/*
 * Keeps the logged-in user's profile and app flags in the preference store named by
 * R.string.currentUserPref, with every key taken from a string resource. updateCurrentUserInfo
 * writes the whole Profile in one editor, and getCurrentUserInfo rebuilds a Profile from the same
 * keys, using a default for any key that is absent. Other values go through the inherited
 * saveData, saveDataAsync, getObject, getList, getSet and remove helpers: the password,
 * notification, Instagram and "what's hot" flags, the channel feed list, the nearby interests set,
 * and one key per bookmarked feecha.
 */
package com.mibedor.feecha.android.stores;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibedor.android.util.BasePrefStore;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.prefs.KeyChain;

import java.util.List;
import java.util.Set;

/**
 * Stores and retrieves the current Logged in user's info
 *
 */

public class CurrentUserInfoPrefStore extends BasePrefStore{
    /**
     * Each bookmark gets its own key in this store, built by generateBookmarkKey: feecha 42
     * becomes "bookmark_f_42".
     */
    public static final String BOOKMARK_KEY_PREFIX = "bookmark_f_";

    public CurrentUserInfoPrefStore(Context context){
        super(context, R.string.currentUserPref);
    }

    /**
     * The profile is dereferenced at once, so it must not be null. All sixteen values are staged
     * in one editor and written together by the single commit at the end.
     */
    public void updateCurrentUserInfo(Profile profile){
        SharedPreferences.Editor currentUserEditor = getEditor();
        currentUserEditor.putLong(context.getString(R.string.UserPref_userId), profile.getUserId());
        currentUserEditor.putString(context.getString(R.string.UserPref_username), profile.getUsername());
        currentUserEditor.putString(context.getString(R.string.UserPref_picture), profile.getPictureUrl());
        currentUserEditor.putString(context.getString(R.string.UserPref_pictureThumbnail), profile.getPictureThumbUrl());
        currentUserEditor.putInt(context.getString(R.string.UserPref_numFeechaCommentsCreated), profile.getNumCommentsCreated());
        currentUserEditor.putInt(context.getString(R.string.UserPref_numFeechaLikesGiven), profile.getNumFeechaLikesGiven());
        currentUserEditor.putInt(context.getString(R.string.UserPref_numFeechaDislikesGiven), profile.getNumFeechaDislikesGiven());
        currentUserEditor.putInt(context.getString(R.string.UserPref_numCommentLikesGiven), profile.getNumCommentLikesGiven());
        currentUserEditor.putInt(context.getString(R.string.UserPref_numCommentDislikesGiven), profile.getNumCommentDislikesGiven());
        currentUserEditor.putString(context.getString(R.string.UserPref_email), profile.getEmailAddress());
        currentUserEditor.putString(context.getString(R.string.UserPref_locale), profile.getLocale());
        currentUserEditor.putBoolean(context.getString(R.string.UserPref_hasSetProfilePic), profile.hasSetProfilePic());

        currentUserEditor.putBoolean(context.getString(R.string.UserPref_hasBookmarked), profile.hasBookmarks());
        currentUserEditor.putBoolean(context.getString(R.string.UserPref_hasFeechas), profile.hasFeechas());
        currentUserEditor.putBoolean(context.getString(R.string.UserPref_hasChats), profile.hasChats());
        // commit writes synchronously, so a getCurrentUserInfo call made right after this method
        // sees the new values.
        currentUserEditor.commit();
    }

    /**
     * Writes only the user id and the KeyChain username. Every other profile key keeps whatever
     * value was stored before.
     */
    public void tempProfile(long userId){
        SharedPreferences.Editor currentUserEditor = getEditor();
        currentUserEditor.putLong(context.getString(R.string.UserPref_userId), userId);
        currentUserEditor.putString(context.getString(R.string.UserPref_username), KeyChain.getInstance().getUsername());
        currentUserEditor.commit();
    }

    /**
     * Returns null only when getPreferences gives null. Otherwise absent keys fall back to
     * defaults: id 0, username "unregistered", null picture, thumbnail, email and locale, zero
     * counts and false flags. After tempProfile(7), for example, the result has id 7 with the
     * KeyChain username and defaults or older values elsewhere.
     */
    public Profile getCurrentUserInfo(){
        Profile profile = null;
        SharedPreferences currentUserInfo  = getPreferences();
        if (currentUserInfo != null){
            long userId = currentUserInfo.getLong(context.getString(R.string.UserPref_userId), 0L);
            profile = new Profile();
            profile.setUserId(currentUserInfo.getLong(context.getString(R.string.UserPref_userId), 0L));
            profile.setUsername(currentUserInfo.getString(context.getString(R.string.UserPref_username), "unregistered"));
            profile.setPictureUrl(currentUserInfo.getString(context.getString(R.string.UserPref_picture), null));
            profile.setPictureThumbUrl(currentUserInfo.getString(context.getString(R.string.UserPref_pictureThumbnail), null));
            profile.setEmailAddress(currentUserInfo.getString(context.getString(R.string.UserPref_email), null));
            profile.setNumCommentsCreated(currentUserInfo.getInt(context.getString(R.string.UserPref_numFeechaCommentsCreated), 0));
            profile.setNumFeechaLikesGiven(currentUserInfo.getInt(context.getString(R.string.UserPref_numFeechaLikesGiven), 0));
            profile.setNumFeechaDislikesGiven(currentUserInfo.getInt(context.getString(R.string.UserPref_numFeechaDislikesGiven), 0));
            profile.setNumCommentLikesGiven(currentUserInfo.getInt(context.getString(R.string.UserPref_numCommentLikesGiven), 0));
            profile.setNumCommentDislikesGiven(currentUserInfo.getInt(context.getString(R.string.UserPref_numCommentDislikesGiven), 0));
            profile.setLocale(currentUserInfo.getString(context.getString(R.string.UserPref_locale), null));

            profile.setHasBookmarks(currentUserInfo.getBoolean(context.getString(R.string.UserPref_hasBookmarked), false));
            profile.setHasFeechas(currentUserInfo.getBoolean(context.getString(R.string.UserPref_hasFeechas), false));
            profile.setHasChats(currentUserInfo.getBoolean(context.getString(R.string.UserPref_hasChats), false));
            profile.setHasSetProfilePic(currentUserInfo.getBoolean(context.getString(R.string.UserPref_hasSetProfilePic),false));
        }
        return profile;
    }

    /**
     * The flag accessors that follow share one pattern: saveData stores a value under a resource
     * key, and getObject reads it back as the requested class.
     */
    public boolean isPasswordTemp(){
        return getObject(R.string.UserPref_passwordTemp, Boolean.class);
    }

    public void setPasswordTemp(boolean isTemp){
        saveData(R.string.UserPref_passwordTemp, isTemp);
    }

    public boolean isNotificationOn(){
        return getObject(R.string.UserAppPref_notifictionsOn, Boolean.class);
    }
    public void setNotificationOn(boolean notifications){
        saveData(R.string.UserAppPref_notifictionsOn, notifications);
    }

    public boolean isInstagramConnectOn(){
        return getObject(R.string.UserPref_instagramConnect, Boolean.class);
    }
    public void setInstagramConnectOn(boolean notifications){
        saveData(R.string.UserPref_instagramConnect, notifications);
    }


    /**
     * Must use the same resource key as getUserChannelFeeds, which reads the value back as a list
     * of ChannelFeed.
     */
    public void updateUserChannelFeeds(List<ChannelFeed> channelFeeds){
        saveDataAsync(R.string.UserPref_channelFeeds, channelFeeds);
    }

    public List<ChannelFeed> getUserChannelFeeds(){
        return getList(R.string.UserPref_channelFeeds, ChannelFeed.class);
    }

    /**
     * Paired with getNearbyInterests, which reads the same key back as a set of String.
     */
    public void updateNearbyInterests(Set<String> interets){
        saveDataAsync(R.string.UserPref_nearbyInterests, interets);
    }

    public Set<String> getNearbyInterests(){
        return getSet(R.string.UserPref_nearbyInterests, String.class);
    }

    /**
     * Adding stores true under the feecha's own key.
     */
    public void addBookmarkedFeecha(long feechaId){
        saveData(generateBookmarkKey(feechaId), true);
    }

    /**
     * Removal deletes the key instead of storing false.
     */
    public void removeBookmarkedFeecha(long feechaId){
        remove(generateBookmarkKey(feechaId));
    }

    public boolean hasBookmarkedFeecha(long feechaId){
        return getObject(generateBookmarkKey(feechaId), Boolean.class);
    }

    /**
     * Records whether a choice about "what's hot" has been made. shouldShowWhatsHot and
     * hasWhatsHotBeenAdded below keep their own separate keys.
     */
    public boolean hasWhatsHotDesicionBeenMade(){
        return getObject(R.string.UserPref_hasWhatsHotBeenClickedOn, Boolean.class);
    }

    public void setHasWhatsHotDesicionBeenMade(boolean clickedOn){
        saveData(R.string.UserPref_hasWhatsHotBeenClickedOn, clickedOn);
    }

    public boolean shouldShowWhatsHot(){
        return getObject(R.string.UserPref_shouldShowWhatsHot, Boolean.class);
    }

    public void setShouldShowWhatsHot(boolean shouldShowWhatsHot){
        saveData(R.string.UserPref_shouldShowWhatsHot, shouldShowWhatsHot);
    }

    public boolean hasWhatsHotBeenAdded(){
        return getObject(R.string.UserPref_hasWhatsHotBeenAdded, Boolean.class);
    }

    public void setHasWhatsHotBeenAdded(boolean shouldShow){
        saveData( R.string.UserPref_hasWhatsHotBeenAdded, shouldShow);
    }


    /**
     * The parameter is a boxed Long, so long arguments are autoboxed. A null id would give
     * "bookmark_f_null" through string concatenation.
     */
    public static String generateBookmarkKey(Long feechaId){
        return BOOKMARK_KEY_PREFIX+feechaId;
    }
}
