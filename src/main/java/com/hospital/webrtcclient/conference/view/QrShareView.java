/*
 * Contract for a view that builds a QR code from a configured size and content, shows it, returns
 * it as a Bitmap, and saves it locally.
 */
package com.hospital.webrtcclient.conference.view;

import android.graphics.Bitmap;

public interface QrShareView {

    /**
     * 清理二维码
     */
    void clearQr();

    /**
     * 配置二维码尺寸
     */
    void setQrSize(int qrSize);

    /**
     * 配置二维码分享内容
     */
    void setQrContent(String content);

    /**
     * 显示二维码
     */
    void showQr();

    /**
     * 获取生成的二维码
     */
    Bitmap getQrBitmap();

    /**
     * 将生成的二维码图片保存到本地
     */
    void saveQr();

}
