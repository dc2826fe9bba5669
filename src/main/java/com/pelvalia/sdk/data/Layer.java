package com.pelvalia.sdk.data;

/**
 * A layer as the SDK client sees it.
 */
public class Layer {
    public final String name;
    public final String title;
    public final String description;

    public Layer(String name, String title, String description) {
        this.name = name;
        this.title = title;
        this.description = description;
    }
}
