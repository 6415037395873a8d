package com.avos.avoscloud;

/**
 * Stand-in for LeanCloud (not served here): told when the call ends; null means it succeeded.
 */
public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
