package com.pelvalia.player.vision.qrcode;

import android.app.Activity;
import android.widget.Toast;

import com.pelvalia.data.ActionUtils;
import com.pelvalia.player.ArPlayer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Opens the content of scanned QR codes and names them.
 */
public class QRCodeController {

    /**
     * Plain text is shown; any other content runs through the player as an action of its
     * classified content type. Without a player nothing opens.
     *
     * @return whether the content was opened.
     */
    public static boolean openContent(Activity activity, ArPlayer player, String content) {
        QRContentType type = QRContentType.classify(content);
        if (type == QRContentType.TEXT) {
            Toast.makeText(activity, content, Toast.LENGTH_LONG).show();
            return true;
        }
        if (player == null) {
            return false;
        }
        player.executeAction(null, null, ActionUtils.fromContent(type.mimeType, content));
        return true;
    }

    /**
     * A stable id for a QR code's text: the hex MD5 of its UTF-8 bytes.
     */
    public static String generateQRCodeId(String qrCodeText) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(qrCodeText.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
