package com.pelvalia.controller;

/**
 * Listener for view-level AR events of an ArViewController.
 */
public interface ArViewListener {
}
