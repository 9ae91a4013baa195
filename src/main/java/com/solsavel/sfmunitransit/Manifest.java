/*
 * Exposes the package's custom maps-receive permission name as a string constant.
 */
package com.solsavel.sfmunitransit;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.solsavel.sfmunitransit.permission.MAPS_RECEIVE";
    }
}
