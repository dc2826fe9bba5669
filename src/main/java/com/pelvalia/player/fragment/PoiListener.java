/*
 * Callbacks for tracked POIs and QR codes coming into and leaving view.
 */
package com.pelvalia.player.fragment;

public interface PoiListener
{

    void onPoiAppeared(String id);

    void onQrCodeLost(String id, String content);

    void onPoiDisappeared(String id);

    void onQrCodeFound(String id, String content);
}
