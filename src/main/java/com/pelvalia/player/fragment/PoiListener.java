package com.pelvalia.player.fragment;

/**
 * Callbacks keyed by tracked target id. For QR codes the second string is the content.
 */
public interface PoiListener
{

    public abstract void onPoiAppeared(String id);

    public abstract void onQrCodeLost(String id, String content);

    public abstract void onPoiDisappeared(String id);

    public abstract void onQrCodeFound(String id, String content);
}
