package com.avos.avoscloud;

/**
 * Stand-in for LeanCloud's user (not served here). The app never signs a cloud user in, so there
 * is no current user until one is set, and logging out clears it.
 */
public class AVUser extends AVObject {
    private static AVUser currentUser;

    public AVUser() {
        super("_User");
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    public static void logOut() {
        currentUser = null;
    }
}
