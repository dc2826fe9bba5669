package com.pelvalia.data.config;

/**
 * Rendering configuration handed to the renderable manager.
 */
public class RenderConfig {
}
