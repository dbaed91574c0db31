/*
 * Holds the single upgrade listener that DbStore.getInstance passes on for database creation.
 */
package com.landelia.fundqualification.util;

final class UpgradeListenerHolder {
    public static final NoOpUpgradeListener listener = new NoOpUpgradeListener();
}
