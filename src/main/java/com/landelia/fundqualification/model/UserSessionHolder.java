/*
 * Holds the single UserSession, created when this class first initializes.
 */
package com.landelia.fundqualification.model;

final class UserSessionHolder {
    static final UserSession instance = new UserSession((byte) 0);
}
