/*
 * Static app-wide constants: names, store link, directions key, agency identifier and map
 * distance.
 */
package com.solsavel.sfmunitransit;

public class ProjectConstant {
    public static final String App_Name="SanFrancisco Muni";
    public static final String Package_Name="com.solsavel.sfmunitransit";
    public static final String App_Link="https://play.google.com/store/apps/details?id=com.solsavel.sfmunitransit&hl=en";
    public static final String Mapquest_Directions_API_Key="YOUR_MAPQUEST_API_KEY"; 
    /**
     * Passed as the agency argument to the reminder table lookups and inserts.
     */
    public static final String Agency_Name="sf-muni";
    public static final double radial_map_distance=2.0;
	

}
