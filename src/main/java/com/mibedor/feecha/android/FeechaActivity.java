package com.mibedor.feecha.android;

/**
 * Screens whose id stays fixed from creation until destruction.
 */
public interface FeechaActivity {
   /**
    * Get the activity name and time stamp generated from this activity's creation.<br>
    * This Id should be unique because of the time stamp added to the activity Id.<br>
    * It stays the same from the activity's creation until it is destroyed.
    * @return Activity Id
    */
   public String getActivityId();
}
