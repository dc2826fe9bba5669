package com.pelvalia.player.fragment;

/**
 * Callbacks keyed by tracked target id. For QR codes the second string is the content.
 */
public interface PoiListener
{

    public abstract void onPoiAppeared(String id);

    public abstract void onPoiChanged(String id, String content);

    public abstract void onPoiDisappeared(String id);

    public abstract void onPoiUpdated(String id, String content);
}
