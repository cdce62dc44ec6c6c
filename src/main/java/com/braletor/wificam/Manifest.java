/*
 * Defines the package's JPUSH_MESSAGE permission name as a string constant.
 */
package com.braletor.wificam;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.braletor.wificam.permission.JPUSH_MESSAGE";
    }
}
