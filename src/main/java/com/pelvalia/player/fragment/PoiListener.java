package com.pelvalia.player.fragment;

/**
 * Callbacks keyed by tracked target id. For QR codes the second string is the content.
 */
public interface PoiListener
{

    public abstract void onPoiAppeared(String s);

    public abstract void onPoiChanged(String s, String s1);

    public abstract void onPoiDisappeared(String s);

    public abstract void onPoiUpdated(String s, String s1);
}
