package com.pelvalia.sdk.data;

/**
 * An action as the SDK client sees it.
 */
public class Action {
    public final String uri;
    public final String label;
    public final String contentType;

    public Action(String uri, String label, String contentType) {
        this.uri = uri;
        this.label = label;
        this.contentType = contentType;
    }
}
