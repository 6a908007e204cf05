/*
 * Exposes the app's MAPS_RECEIVE permission name as a compile-time string constant.
 */
package com.lorretia.activity;

public final class Manifest {
public static final class permission {
    public static final java.lang.String MAPS_RECEIVE="com.lorretia.activity.permission.MAPS_RECEIVE";
}
}
