/*
 * Fixed set of location choices for onboarding, each pairing a lower-case name with one of three
 * versions of its drawable, picked by screen width. The OptionImage methods hand out the resource
 * id, the raw name used as the option value, and an upper-cased label split over two lines, and
 * every location reports itself as an image option that is not admin-only. The drawable is chosen
 * in each constant's initializer, which runs once when the enum class is first loaded. The width
 * Screen reports at that moment decides the images for the rest of the process.
 */
package com.mibedor.feecha.android.onboarding;

import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.util.Screen;

import java.util.Locale;

public enum LocationImage implements OptionImage{
    /**
     * A width above 800 takes the full image, above 500 the low_res one, and anything else
     * low_500: a 1080 wide screen gets marinabay, 720 gets marinabay_low_res and 480 gets
     * marinabay_low_500. Every constant below repeats the same two thresholds.
     */
    MARINA_BAY (Screen.getInstance().width() > 800 ? R.drawable.marinabay 
                    : (Screen.getInstance().width() > 500 ? R.drawable.marinabay_low_res : R.drawable.marinabay_low_500), "marina bay"),
    ORCHARD (Screen.getInstance().width() > 800 ? R.drawable.orchard 
                    : (Screen.getInstance().width() > 500 ? R.drawable.orchard_low_res : R.drawable.orchard_low_500), "orchard"),
    CITY_HALL (Screen.getInstance().width() > 800 ? R.drawable.cityhall 
                    : (Screen.getInstance().width() > 500 ? R.drawable.cityhall_low_res : R.drawable.cityhall_low_500), "city hall"),
    BUKIT_TIMAH (Screen.getInstance().width() > 800 ? R.drawable.bukittimah 
                    : (Screen.getInstance().width() > 500 ? R.drawable.bukittimah_low_res : R.drawable.bukittimah_low_500), "bukit timah"),
    TIONG_BAHRU (Screen.getInstance().width() > 800 ? R.drawable.tiongbahru 
                    : (Screen.getInstance().width() > 500 ? R.drawable.tiongbahru_low_res : R.drawable.tiongbahru_low_500), "tiong bahru"),
    JURONG (Screen.getInstance().width() > 800 ? R.drawable.jurong 
                    : (Screen.getInstance().width() > 500 ? R.drawable.jurong_low_res : R.drawable.jurong_low_500), "jurong"),
    ANG_MO_KIO (Screen.getInstance().width() > 800 ? R.drawable.angmokio 
                    : (Screen.getInstance().width() > 500 ? R.drawable.angmokio_low_res : R.drawable.angmokio_low_500), "ang mo kio"),
    CLARKE_QUAY (Screen.getInstance().width() > 800 ? R.drawable.clarkequay 
                    : (Screen.getInstance().width() > 500 ? R.drawable.clarkequay_low_res : R.drawable.clarkequay_low_500), "clarke quay"),
    TAMPINES (Screen.getInstance().width() > 800 ? R.drawable.tampines 
                    : (Screen.getInstance().width() > 500 ? R.drawable.tampines_low_res : R.drawable.tampines_low_500), "tampines"),
    BUGIS (Screen.getInstance().width() > 800 ? R.drawable.bugis 
                    : (Screen.getInstance().width() > 500 ? R.drawable.bugis_low_res : R.drawable.bugis_low_500), "bugis"),
    HAJI_LANE (Screen.getInstance().width() > 800 ? R.drawable.hajilane 
                    : (Screen.getInstance().width() > 500 ? R.drawable.hajilane_low_res : R.drawable.hajilane_low_500), "haji lane"),
    BISHAN (Screen.getInstance().width() > 800 ? R.drawable.bishan 
                    : (Screen.getInstance().width() > 500 ? R.drawable.bishan_low_res : R.drawable.bishan_low_500), "bishan"),
    CHINA_TOWN (Screen.getInstance().width() > 800 ? R.drawable.chinatown 
                    : (Screen.getInstance().width() > 500 ? R.drawable.chinatown_low_res : R.drawable.chinatown_low_500), "chinatown"),
    DUXTON_HILL (Screen.getInstance().width() > 800 ? R.drawable.duxtonhill 
                    : (Screen.getInstance().width() > 500 ? R.drawable.duxtonhill_low_res : R.drawable.duxtonhill_low_500), "duxton hill"),
    SENTOSA (Screen.getInstance().width() > 800 ? R.drawable.sentosa 
                    : (Screen.getInstance().width() > 500 ? R.drawable.sentosa_low_res : R.drawable.sentosa_low_500), "sentosa"),
    DEMPSEY (Screen.getInstance().width() > 800 ? R.drawable.dempsey 
                    : (Screen.getInstance().width() > 500 ? R.drawable.dempsey_low_res : R.drawable.dempsey_low_500), "dempsey");
        
    
    /**
     * Both fields are assigned only in the constructor and are not changed afterwards.
     */
    private int drawableId;
    private String locationName;
    
    private LocationImage(int drawableId, String locationName){
        this.drawableId = drawableId;
        this.locationName = locationName;
    }
    
    @Override
    public int getResourceId() {
        return drawableId;
    }
    
    /**
     * Returns the name as written in the constant, as the option's value, while the display form
     * below is reformatted.
     */
    @Override
    public String getOption(){
        return locationName;
    }
    
    /**
     * Builds the label by trimming, upper-casing with Locale.US so the result does not depend on
     * the device language, then turning only the first space into a line break. So "marina bay"
     * shows "MARINA" over "BAY", "ang mo kio" shows "ANG" over "MO KIO", and "jurong" stays on one
     * line as "JURONG".
     */
    @Override
    public String getOptionDisplayString() {
        if(locationName == null){
            return null;
        }
        String formattedString = locationName.trim().toUpperCase(Locale.US);
        // indexOf gives -1 when there is no space, which skips the replacement.
        int ind = formattedString.indexOf(" ");
        if(ind >= 0){
            StringBuilder sb = new StringBuilder(formattedString);
            sb.replace(ind, ind+1, "\n");
            formattedString = sb.toString();
        }
        return formattedString;
    }

    /**
     * Locations are never admin-only and always show their image, so both flags are false.
     */
    @Override
    public boolean isAdminOption() {
        return false;
    }

    @Override
    public boolean isTextOnlyOption() {
        return false;
    }
}
