/*
 * Declares what the presenters may ask of the whiteboard screen: the PaintView to draw on, loading
 * a page's image and fitting the drawing to it, showing or closing menus and popups, refreshing
 * the toolbar, page buttons and style selections, undo, locking and saving.
 */
package com.hospital.whiteboard.view;

import com.hospital.whiteboard.drawview.views.PaintView;

/**
 * The whiteboard screen as DrawPresenter and DrawToolPresenter drive it.
 */
public interface DrawView {

    PaintView getPaintView();

    void downloadAndShowImage(int pageId);

    void fitPaintToFile(int pageId);

    void updatePageButtons();

    void closeActivity();

    void openVideo();

    void showMoreMenu();

    void showDrawTools();

    void showTextStyle();

    void showDrawStyle();

    /** Closes the tools and style popups that are open. */
    void hidePanels();

    void updateDrawToolsState();

    void refreshDrawPreview();

    void updateStyleSelection();

    void updateDrawWidthSelection();

    void updateFontSizeSelection();

    void updateToolbarState();

    void undo();

    void toggleLocked();

    void saveWithPermission();
}
