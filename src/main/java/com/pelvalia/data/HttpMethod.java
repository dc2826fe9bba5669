package com.pelvalia.data;

/**
 * The HTTP method of an Action.
 */
public enum HttpMethod {
    GET
}
