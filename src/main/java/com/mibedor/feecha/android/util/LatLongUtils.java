/*
 * Computes the great-circle distance between two latitude/longitude pairs given in degrees, using
 * the haversine formula on a 6371 km sphere. It takes either raw doubles or LatLonPoint objects
 * and rounds the kilometres to two decimals.
 */
package com.mibedor.feecha.android.util;

import com.mibedor.feecha.android.data.LatLonPoint;

public class LatLongUtils {
    
    public static double getDistanceBetweenPointsKM(double lat1, double lon1, double lat2, double lon2) {
        
            //Radius of the earth in km
            int earth_radius = 6371;
          
            // The differences are taken in degrees and then converted to radians; the order of
            // subtraction does not matter, because each is squared through sin.
            double dLat = (lat1-lat2) * Math.PI/180;
            double dLon = (lon1-lon2) * Math.PI/180;

            lat1 = lat1 * Math.PI/180;
            lat2 = lat2 * Math.PI/180;
                        
            double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.sin(dLon/2) *
                    Math.sin(dLon/2) * Math.cos(lat1) * Math.cos(lat2); 
            // atan2 of sqrt(a) and sqrt(1-a) gives the central angle; points one degree of
            // latitude apart come out as 111.19 km.
            double c = 2 * Math.atan2(Math.sqrt(a),Math.sqrt(1-a)); 
            double d = earth_radius * c;
    
            //return value is rounded to 2 decimal places
            return Math.round (d * 100.0) / 100.0;
    }
    
    public static double getDistanceBetweenPointsKM(LatLonPoint latLng1, LatLonPoint latLng2) {
        
            // A null point gives 0, the same result as two equal points.
            if(latLng1 == null || latLng2 == null) {
                return 0;
            }
            
            double lat1 = latLng1.getLatitude();
            double lon1 = latLng1.getLongitude();
            
            double lat2 = latLng2.getLatitude();
            double lon2 = latLng2.getLongitude();
                
            //Radius of the earth in km
            int earth_radius = 6371;
          
            double dLat = (lat1-lat2) * Math.PI/180;
            double dLon = (lon1-lon2) * Math.PI/180;

            lat1 = lat1 * Math.PI/180;
            lat2 = lat2 * Math.PI/180;
                        
            double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.sin(dLon/2) *
                    Math.sin(dLon/2) * Math.cos(lat1) * Math.cos(lat2); 
            double c = 2 * Math.atan2(Math.sqrt(a),Math.sqrt(1-a)); 
            double d = earth_radius * c;
    
            //return value is rounded to 2 decimal places
            return Math.round (d * 100.0) / 100.0;
    }
    
    public static double getDistanceBetweenPointsMeters(LatLonPoint latLng1, LatLonPoint latLng2) {
        // Meters come from the already rounded kilometres, so results move in steps of 10 m:
        // 1.23456 km becomes 1230 m.
        return getDistanceBetweenPointsKM(latLng1,latLng2) * 1000;
    }

}
