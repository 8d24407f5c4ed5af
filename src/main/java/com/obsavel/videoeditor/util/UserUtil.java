package com.obsavel.videoeditor.util;

/**
 * The user's sign-in. This build has no sign-in: the user is never signed in (state 0).
 */
public class UserUtil {

    public static int getLoginState() {
        return 0;
    }

    public static void logout() {
    }
}
