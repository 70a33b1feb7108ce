/*
 * Applies toolbar choices to a DrawView's paint view: the drawing tool, the color, the stroke
 * width and the text size, plus panel, screenshot, lock and clear actions. A tool choice hides the
 * panels and refreshes the tool buttons. A color, width or size choice hides the panels and
 * refreshes the draw preview instead. Colors come from app color resources, and sizes are
 * converted from dp or sp to pixels through the given context.
 */
package com.hospital.whiteboard.presenter;

import android.content.Context;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.whiteboard.drawview.types.DrawingTool;
import com.hospital.whiteboard.view.DrawView;

public class DrawToolPresenter implements DrawToolContract {

	private Context context;
	private DrawView view;

	public DrawToolPresenter(Context context, DrawView view) {
		this.context = context;
		this.view = view;
	}

	@Override
	public void openToolPanel() {
		view.showDrawTools();
	}

	@Override
	public void openColorPanel() {
		view.showDrawStyle();
	}

	/**
	 * The size panel is the text style popup.
	 */
	@Override
	public void openSizePanel() {
		view.showTextStyle();
	}

	@Override
	public void selectPen() {
		view.getPaintView().setDrawingTool(DrawingTool.PEN);

		view.hidePanels();
		view.updateDrawToolsState();
	}

	@Override
	public void selectEraser() {
		view.getPaintView().setDrawingTool(DrawingTool.ERASER);

		view.hidePanels();
		view.updateDrawToolsState();
	}

	@Override
	public void selectText() {
		view.getPaintView().setDrawingTool(DrawingTool.TEXT);

		view.hidePanels();
		view.updateDrawToolsState();
	}

	@Override
	public void selectRed() {
		view.getPaintView().setDrawColor(context.getResources().getColor(R.color.cci_ff4824));

		view.hidePanels();
		view.refreshDrawPreview();
	}

	@Override
	public void selectBlue() {
		view.getPaintView().setDrawColor(context.getResources().getColor(R.color.cciblue));

		view.hidePanels();
		view.refreshDrawPreview();
	}

	@Override
	public void selectGreen() {
		view.getPaintView().setDrawColor(context.getResources().getColor(R.color.cci_7ED321));

		view.hidePanels();
		view.refreshDrawPreview();
	}

	@Override
	public void selectYellow() {
		view.getPaintView().setDrawColor(context.getResources().getColor(R.color.cci_F8E71C));

		view.hidePanels();
		view.refreshDrawPreview();
	}

	@Override
	public void selectBlack() {
		view.getPaintView().setDrawColor(context.getResources().getColor(R.color.ccitextblack));

		view.hidePanels();
		view.refreshDrawPreview();
	}

	@Override
	public void selectWhite() {
		view.getPaintView().setDrawColor(context.getResources().getColor(R.color.cciwhite));

		view.hidePanels();
		view.refreshDrawPreview();
	}

	@Override
	public void selectThinStroke() {
		// Stroke widths are 6, 12 and 18 dp, steps of 6 dp, converted to pixels before they reach
		// the paint view.
		view.getPaintView().setDrawWidth((float) CommonUtils.dpToPx(context, 6.0f));

		view.hidePanels();
		view.refreshDrawPreview();
	}

	@Override
	public void selectMediumStroke() {
		view.getPaintView().setDrawWidth((float) CommonUtils.dpToPx(context, 12.0f));

		view.hidePanels();
		view.refreshDrawPreview();
	}

	@Override
	public void selectThickStroke() {
		view.getPaintView().setDrawWidth((float) CommonUtils.dpToPx(context, 18.0f));

		view.hidePanels();
		view.refreshDrawPreview();
	}

	@Override
	public void selectSmallText() {
		// Font sizes are 12, 16 and 24 sp, converted to pixels through CommonUtils.spToPx.
		view.getPaintView().setFontSize((float) CommonUtils.spToPx(context, 12.0f));

		view.hidePanels();
		view.refreshDrawPreview();
	}

	@Override
	public void selectMediumText() {
		view.getPaintView().setFontSize((float) CommonUtils.spToPx(context, 16.0f));

		view.hidePanels();
		view.refreshDrawPreview();
	}

	@Override
	public void selectLargeText() {
		view.getPaintView().setFontSize((float) CommonUtils.spToPx(context, 24.0f));

		view.hidePanels();
		view.refreshDrawPreview();
	}

	@Override
	public void onScreenShotClick() {
		view.saveWithPermission();
	}

	@Override
	public void onHideClick() {
		view.toggleLocked();
	}

	/**
	 * Clears the canvas without refreshing the toolbar state.
	 */
	@Override
	public void onClearClick() {
		view.getPaintView().clear();
	}
}
