/*
 * Holds the single MissionDatabase, built when this class is first loaded.
 */
package com.landelia.fundqualification.storage;

final class MissionDatabaseHolder {
    public static final MissionDatabase instance = new MissionDatabase((byte) 0);
}
