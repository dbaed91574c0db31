/*
 * Holds the single AppUtils instance, built once when getInstance first loads this class.
 */
package com.landelia.fundqualification.util;

final class InstanceHolder {
    public static final AppUtils instance = new AppUtils((byte) 0);

}
