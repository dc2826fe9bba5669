package com.pelvalia.data;

/**
 * The kind of an Action, by content type and URI scheme.
 */
public enum ActionType {
    AUDIO, VIDEO, LAYAR, SHARE, ASYNC, LINK, VCARD, CUSTOM
}
