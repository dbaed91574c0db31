/*
 * Holds the single RequestManager, created when this class first initializes.
 */
package com.landelia.fundqualification.util;

final class RequestManagerHolder {
    public static final RequestManager instance = new RequestManager((byte) 0);
}
