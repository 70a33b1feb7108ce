/*
 * Encodes a ticket into a QR bitmap synchronously and reports through ApiClient.ApiCallback, so
 * callers written for network requests can use it unchanged.
 */
package com.hospital.webrtcclient.wxapi;

import android.graphics.Bitmap;

import com.baozi.Zxing.encoding.QrCodeEncoder;
import com.hospital.webrtcclient.common.network.ApiClient;

/**
 * WeChat binding: turns the portal's binding ticket into the QR code that the user scans with
 * WeChat. The picture is drawn here on the device from the ticket.
 */
public class WxRequests {

    /** Hands the QR code of the ticket to onSuccess as a Bitmap. */
    public static void requestQrCode(String ticket, ApiClient.ApiCallback callback) {
        Bitmap bitmap = QrCodeEncoder.createQrCode(ticket);
        if (bitmap != null) {
            callback.onSuccess(bitmap);
        } else {
            // On failure, the ticket itself, not an error message, is passed as the error text.
            callback.onFailure(ticket);
        }
    }
}
