/*
 * Holds the single ServerClock, created when this class first initializes.
 */
package com.landelia.fundqualification.util;

final class ServerClockHolder {
    public static final ServerClock instance = new ServerClock((byte) 0);
}
