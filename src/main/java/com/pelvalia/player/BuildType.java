package com.pelvalia.player;

/**
 * The server environment the SDK talks to: API base URL and path.
 */
public enum BuildType {
    PRODUCTION("http://api.pelvalia.example", "/api/"),
    RELEASE("http://api.pelvalia.example", "/api/");

    final String apiBaseUrl;
    final String apiPath;

    private BuildType(String apiBaseUrl, String apiPath) {
        this.apiBaseUrl = apiBaseUrl;
        this.apiPath = apiPath;
    }
}
