package com.avos.avoscloud;

import java.util.List;

/**
 * Stand-in for LeanCloud (not served here): gets the objects a query found, or the error.
 */
public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
