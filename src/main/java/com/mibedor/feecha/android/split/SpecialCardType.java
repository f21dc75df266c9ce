package com.mibedor.feecha.android.split;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.Screen;

/**
 * This enum holds the information of all Special Card Types.
 *
 */
public enum SpecialCardType {

  /**
   * This represents the swipe up tutorial card.
   */
  SWIPE_UP_TUTORIAL ((Screen.getInstance().width() > 1000) ? R.drawable.special_card_swipe_up : (Screen.getInstance().width() > 500 ? R.drawable.special_card_swipe_up_low : R.drawable.special_card_swipe_up_low_500)),

  /**
   * This represents the news tutorial card.
   */
  NEWS_TUTORIAL ((Screen.getInstance().width() > 1000) ? R.drawable.special_card_news : (Screen.getInstance().width() > 500 ? R.drawable.special_card_news_low : R.drawable.special_card_news_low_500)),

  /**
   * This represents the swipe menus tutorial card.
   */
  SWIPE_MENUS_TUTORIAL ((Screen.getInstance().width() > 1000) ? R.drawable.special_card_menus : (Screen.getInstance().width() > 500 ? R.drawable.special_card_menus_low : R.drawable.special_card_menus_low_500)),

  /**
   * This represents The end card.
   */
  THE_END ((Screen.getInstance().width() > 1000) ? R.drawable.special_card_the_end : (Screen.getInstance().width() > 500 ? R.drawable.special_card_the_end_low : R.drawable.special_card_the_end_low_500)),

  /**
   * This represents NO feechas card.
   */
  NO_FEECHAS ((Screen.getInstance().width() > 1000) ? R.drawable.special_card_no_feechas : (Screen.getInstance().width() > 500 ? R.drawable.special_card_no_feechas_low : R.drawable.special_card_no_feechas_low_500)),

  /**
   * This represents rate the app card.
   */
  RATE_5_STARS ((Screen.getInstance().width() > 1000) ? R.drawable.special_card_5_stars : (Screen.getInstance().width() > 500 ? R.drawable.special_card_5_stars_low : R.drawable.special_card_5_stars_low_500)),

  /**
   * This represents location required card
   */
  LOCATION_DISABLED ((Screen.getInstance().width() > 1000) ? R.drawable.special_card_location_disabled : (Screen.getInstance().width() > 500 ? R.drawable.special_card_location_disabled_low : R.drawable.special_card_location_disabled_low_500)),

  /**
   * This represents Needs Friends card
   */
  NEEDS_FRIENDS ((Screen.getInstance().width() > 1000) ? R.drawable.special_card_needs_friend : (Screen.getInstance().width() > 500 ? R.drawable.special_card_needs_friend_low : R.drawable.special_card_needs_friend_low_500)),

  /**
   * What's hot unlock card.
   */
  WHATS_HOT_UNLOCK((Screen.getInstance().width() > 1000) ? R.drawable.special_card_whats_hot_unlock : (Screen.getInstance().width() > 500 ? R.drawable.special_card_whats_hot_unlock_low : R.drawable.special_card_whats_hot_unlock_low_500)),
  /**
   * Every constant picks its image by screen width: above 1000 the full image, 501 to 1000 the
   * _low image, and 500 or less the _low_500 image.
   */
  WHATS_HOT_THANKS((Screen.getInstance().width() > 1000) ? R.drawable.special_card_whats_hot_thanks : (Screen.getInstance().width() > 500 ? R.drawable.special_card_whats_hot_thanks_low : R.drawable.special_card_whats_hot_thanks_low_500));

  /**
   * Chosen once, when the enum class is first loaded, so Screen must know the width by then. Later
   * width changes are not reflected.
   */
  public int drawableId;

  /**
   * We assign ids to each enum.
   *
   * @param drawableId The drawable id that this Special Card Type has.
   */
  private SpecialCardType(int drawableId) {
    this.drawableId = drawableId;
  }

}
