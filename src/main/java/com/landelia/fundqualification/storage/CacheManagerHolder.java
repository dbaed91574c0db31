/*
 * Holds the CacheManager singleton, built when getInstance first loads this class.
 */
package com.landelia.fundqualification.storage;

final class CacheManagerHolder {
    public static final CacheManager instance = new CacheManager((byte) 0);
}
