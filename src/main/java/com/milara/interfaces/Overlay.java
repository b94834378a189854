package com.milara.interfaces;

/**
 * Implemented by an activity that hosts the first-run overlay pages (OverlayFragment keeps the
 * attached activity as its listener when it implements this).
 */
public interface Overlay {
}
