/*
 * Declares the choices the whiteboard's popups can make: opening the tool, colour and size panels,
 * picking pen, eraser or text, one of six colours, one of three stroke widths or one of three text
 * sizes, plus the screenshot, hide and clear actions.
 */
package com.hospital.whiteboard.presenter;

/**
 * The whiteboard's popups (tools, colours, widths, text sizes, more): what their buttons choose.
 */
public interface DrawToolContract {

    void openToolPanel();

    void openColorPanel();

    void openSizePanel();

    void selectPen();

    void selectEraser();

    void selectText();

    void selectRed();

    void selectBlue();

    void selectGreen();

    void selectYellow();

    void selectBlack();

    void selectWhite();

    void selectThinStroke();

    void selectMediumStroke();

    void selectThickStroke();

    void selectSmallText();

    void selectMediumText();

    void selectLargeText();

    void onScreenShotClick();

    void onHideClick();

    void onClearClick();
}
