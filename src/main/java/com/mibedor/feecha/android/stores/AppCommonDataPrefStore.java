/*
 * Each getter and setter pair maps one string-resource key and goes through BasePrefStore's
 * getObject, getList, getSet or saveData with the value's class. A getter reads what its matching
 * setter last saved under the same key. Getters that return primitives unbox the stored object.
 * Most pairs are flags or counters for whether a one-time hint, card or dialog has been shown.
 */
package com.mibedor.feecha.android.stores;

import android.content.Context;

import com.mibedor.android.util.BasePrefStore;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.data.clientserver.ChannelFeed;

import java.util.List;
import java.util.Set;

/**
 * Stores what belongs to the app on this device rather than to a user: install and version
 * details, the defaults of a logged-out user, and which hints and cards have been shown. Missing
 * values read as 0, false or "" (empty for lists and sets).
 */
public class AppCommonDataPrefStore extends BasePrefStore {

    public AppCommonDataPrefStore(Context context) {
        // Binds every key below to the preferences named by the appCommonData string resource.
        super(context, R.string.appCommonData);
    }

    public List<ChannelFeed> getDefaultUserChannels() {
        // The anonymousData keys hold what a logged-out user gets by default. This one decodes
        // each element as ChannelFeed.
        return getList(R.string.anonymousData_defaultChannelFeeds, ChannelFeed.class);
    }

    public void updateDefaultUserChannels(List<ChannelFeed> channelFeeds) {
        // Callers pass the full list, since no method here adds or removes a single feed.
        saveData(R.string.anonymousData_defaultChannelFeeds, channelFeeds);
    }

    public Set<String> getDefaultNearbyInterests() {
        return getSet(R.string.anonymousData_defaultNearbyInterests, String.class);
    }

    public void updateDefaultNearbyInterests(Set<String> nearbyInterests) {
        saveData(R.string.anonymousData_defaultNearbyInterests, nearbyInterests);
    }

    public void updateDeviceToken(String deviceToken) {
        saveData(R.string.appPrefData_deviceToken, deviceToken);
    }

    public long getInstallTimestamp() {
        // Unboxed from Long. No unit is enforced here; it is whatever setInstallTimestamp was
        // given.
        return getObject(R.string.appPrefData_installTimestamp, Long.class);
    }

    public void setInstallTimestamp(long installTimestamp) {
        saveData(R.string.appPrefData_installTimestamp, installTimestamp);
    }

    public String getAppVersion() {
        return getObject(R.string.appPrefData_appVersion, String.class);
    }

    public void updateAppVersion(String appVersion) {
        saveData(R.string.appPrefData_appVersion, appVersion);
    }

    /**
     * True on the first call after the app's version name changes (or on the first run), then
     * false until the next change.
     */
    public boolean hasCurrentAppVersionStringNeverBeenAccessedBefore() {
        // Compares against the versionName resource of the running build. With 1.2 stored and 1.3
        // running, this saves 1.3 and returns true, and the next call finds them equal and returns
        // false.
        String currentVersion = context.getString(R.string.versionName);
        if (currentVersion.equals(getAppVersion())) {
            return false;
        }
        // Saved before returning, so the check consumes itself. Two calls in one launch give true
        // then false, so a caller that needs the answer later must keep the first result.
        updateAppVersion(currentVersion);
        return true;
    }

    public String getLoggedInMethod() {
        return getObject(R.string.appPrefData_loginMethod, String.class);
    }

    public void updateLoggedInMethod(String loginMethod) {
        saveData(R.string.appPrefData_loginMethod, loginMethod);
    }

    public String getLastKnownUserChannelId() {
        return getObject(R.string.appPrefData_lastKnownUserChannelId, String.class);
    }

    public void updateLastKnownUserChannelId(String userChannelId) {
        saveData(R.string.appPrefData_lastKnownUserChannelId, userChannelId);
    }

    public String getDefaultChannelVersion() {
        return getObject(R.string.appPrefData_defaultChannelVersion, String.class);
    }

    public void updateDefaultChannelVersion(String channelVersion) {
        saveData(R.string.appPrefData_defaultChannelVersion, channelVersion);
    }

    public long getLastKnownAppOpenNumber() {
        // Unboxed from Long. Nothing here increments it, so callers read the count, add to it and
        // write it back.
        return getObject(R.string.appPrefData_appOpenNumber, Long.class);
    }

    public void setLastKnownAppOpenNumber(long appOpenNumber) {
        saveData(R.string.appPrefData_appOpenNumber, appOpenNumber);
    }

    public List<String> getInterestHints() {
        return getList(R.string.appPrefData_interestHints, String.class);
    }

    public void updateInterestHints(List<String> interestHints) {
        saveData(R.string.appPrefData_interestHints, interestHints);
    }

    public List<Long> getFeechaDeleteList() {
        // Feecha ids as Long elements, in saved order. Duplicates stay if the caller saved them.
        return getList(R.string.appPrefData_deleteList, Long.class);
    }

    public void updateFeechaDeletedList(List<Long> deleteList) {
        saveData(R.string.appPrefData_deleteList, deleteList);
    }

    public int getCurrentChooseImageMode() {
        // An int code whose meaning the callers define, unboxed from Integer.
        return getObject(R.string.appPrefData_currentChooseImageMode, Integer.class);
    }

    public void setCurrentChooseImageMode(int imageMode) {
        saveData(R.string.appPrefData_currentChooseImageMode, imageMode);
    }

    public Set<String> getLastSelectedInterests() {
        // Stored as a set, so neither order nor duplicates are kept.
        return getSet(R.string.appPrefData_lastSelectedInterests, String.class);
    }

    public void setLastSelectedInterests(Set<String> interests) {
        saveData(R.string.appPrefData_lastSelectedInterests, interests);
    }

    public boolean hasOnBoardingCompleted() {
        // Unboxed from Boolean. Onboarding counts as done only after setOnBoardingCompleted(true).
        return getObject(R.string.appPrefData_onBoardingCompleted, Boolean.class);
    }

    public void setOnBoardingCompleted(boolean completed) {
        saveData(R.string.appPrefData_onBoardingCompleted, completed);
    }

    public int getNumberOfCardFlips() {
        // The three flip counters are separate ints under separate keys, so setting one leaves the
        // others unchanged.
        return getObject(R.string.appPrefData_numOfFlips, Integer.class);
    }

    public void setNumberOfCardFlips(int numberOfFlips) {
        saveData(R.string.appPrefData_numOfFlips, numberOfFlips);
    }

    public int getNumberOfCardFlipsOnWhatsHotUpdate() {
        return getObject(R.string.appPrefData_numOfFlipsOnWhatsHotUpdate, Integer.class);
    }

    public void setNumberOfCardFlipsOnWhatsHotUpdate(int numberOfFlips) {
        saveData(R.string.appPrefData_numOfFlipsOnWhatsHotUpdate, numberOfFlips);
    }

    public int getNumberOfCardFlipsToShowNeedsFriends() {
        return getObject(R.string.appPrefData_numOfFlipsToShowNeedFriends, Integer.class);
    }

    public void setNumberOfCardFlipsToShowNeedsFriends(int numberOfFlips) {
        saveData(R.string.appPrefData_numOfFlipsToShowNeedFriends, numberOfFlips);
    }

    public boolean hasNeedFriendsCardBeenTapped() {
        // From here on, each flag records that one hint, card, dialog, prompt or blink was shown
        // or tapped. A flag set true stays true until a caller sets it false, which no method here
        // does on its own.
        return getObject(R.string.appPrefData_needFriendsTapped, Boolean.class);
    }

    public void setNeedFriendsCardBeenTapped(boolean tapped) {
        saveData(R.string.appPrefData_needFriendsTapped, tapped);
    }

    public boolean getHasNewsCardBeenShown() {
        return getObject(R.string.appPrefData_newsCardBeenShown, Boolean.class);
    }

    public void setHasNewsCardBeenShown(boolean shown) {
        saveData(R.string.appPrefData_newsCardBeenShown, shown);
    }

    public boolean getHasSwipeUpCardBeenShown() {
        return getObject(R.string.appPrefData_hasSwipeUpCardBeenShown, Boolean.class);
    }

    public void setHasSwipeUpCardBeenShown(boolean shown) {
        saveData(R.string.appPrefData_hasSwipeUpCardBeenShown, shown);
    }

    public boolean getHasSwipeLeftCardBeenShown() {
        return getObject(R.string.appPrefData_hasSwipeLeftCardBeenShown, Boolean.class);
    }

    public void setHasSwipeLeftCardBeenShown(boolean shown) {
        saveData(R.string.appPrefData_hasSwipeLeftCardBeenShown, shown);
    }

    public boolean getHasSwipeRightCardBeenShown() {
        return getObject(R.string.appPrefData_hasSwipeRightCardBeenShown, Boolean.class);
    }

    public void setHasSwipeRightCardBeenShown(boolean shown) {
        saveData(R.string.appPrefData_hasSwipeRightCardBeenShown, shown);
    }

    public boolean getHasRate5StarsCardBeenShown() {
        return getObject(R.string.appPrefData_rate5StarCardBeenShown, Boolean.class);
    }

    public void setHasRate5StarsCardBeenShown(boolean shown) {
        saveData(R.string.appPrefData_rate5StarCardBeenShown, shown);
    }

    public boolean getHasBookmarksDialogBeenShown() {
        return getObject(R.string.appPrefData_hasBookmarksDialogBeenShown, Boolean.class);
    }

    public void setHasBookmarksDialogBeenShown(boolean shown) {
        saveData(R.string.appPrefData_hasBookmarksDialogBeenShown, shown);
    }

    public boolean getHasMyChatsDialogBeenShown() {
        return getObject(R.string.appPrefData_hasMyChatsDialogBeenShown, Boolean.class);
    }

    public void setHasMyChatsDialogBeenShown(boolean shown) {
        saveData(R.string.appPrefData_hasMyChatsDialogBeenShown, shown);
    }

    public boolean getHasMyFeechasDialogBeenShown() {
        return getObject(R.string.appPrefData_hasMyFeechasDialogBeenShown, Boolean.class);
    }

    public void setHasMyFeechasDialogBeenShown(boolean shown) {
        saveData(R.string.appPrefData_hasMyFeechasDialogBeenShown, shown);
    }

    public boolean getHasTapFeechaCardBeenShown() {
        return getObject(R.string.appPrefData_hasTapFeechaCardBeenShown, Boolean.class);
    }

    public void setHasTapFeechaCardBeenShown(boolean shown) {
        saveData(R.string.appPrefData_hasTapFeechaCardBeenShown, shown);
    }

    public boolean getHasNearbyNotificationButtonBlinkBeenShown() {
        return getObject(R.string.appPrefData_hasNearbyNotificationButtonBlinkShown, Boolean.class);
    }

    public void setHasNearbyNotificationButtonBlinkBeenShown(boolean shown) {
        saveData(R.string.appPrefData_hasNearbyNotificationButtonBlinkShown, shown);
    }

    public boolean getHasSubChannelPromptBeenShown() {
        return getObject(R.string.appPrefData_hasSubChannelPromptBeenShown, Boolean.class);
    }

    public void setHasSubChannelPromptBeenShown(boolean shown) {
        saveData(R.string.appPrefData_hasSubChannelPromptBeenShown, shown);
    }

    /**
     * The getter spells Onboarding and the setter OnBoarding, but both use the same key.
     */
    public boolean getHasStepThreeOfOnboardingBeenShown() {
        return getObject(R.string.appPrefData_hasStepThreeOfOnBoardingBeenShown, Boolean.class);
    }

    public void setHasStepThreeOfOnBoardingBeenShown(boolean shown) {
        saveData(R.string.appPrefData_hasStepThreeOfOnBoardingBeenShown, shown);
    }
}
