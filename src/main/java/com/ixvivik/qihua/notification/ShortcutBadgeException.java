package com.ixvivik.qihua.notification;

/**
 * Thrown by a Badger when the launcher could not be told the badge count.
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }
}
