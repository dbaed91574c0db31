/*
 * Checks that user info saved by one UserSession reaches a new instance built with the same
 * argument. A fresh instance starts out not loaded. After saveUserInfo with a token and user
 * object, another new instance is loaded and returns that token and username.
 */
package com.landelia.fundqualification.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
    @Test
    public void savedSessionIsLoadedByAFreshInstance() throws Exception {
        assertFalse(new UserSession((byte) 0).isLoaded());

        JSONObject reply = new JSONObject()
                .put("token", "t-1")
                .put("user", new JSONObject().put("id", 7).put("username", "amy"));
        new UserSession((byte) 0).saveUserInfo(reply);

        UserSession fresh = new UserSession((byte) 0);
        assertTrue(fresh.isLoaded());
        assertEquals("t-1", fresh.getToken());
        assertEquals("amy", fresh.getUsername());
    }
}
