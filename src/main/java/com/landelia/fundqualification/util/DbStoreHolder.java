/*
 * Holds the single DbStore, which is created when DbStore.getInstance first uses this holder
 * class.
 */
package com.landelia.fundqualification.util;

final class DbStoreHolder {
    public static final DbStore instance = new DbStore((byte) 0);
}
