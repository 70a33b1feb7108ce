package com.hospital.whiteboard.presenter;

import android.content.Context;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.whiteboard.drawview.model.DrawingTool;
import com.hospital.whiteboard.view.DrawView;

/**
 * Applies tool, colour and size choices to the board, then closes the panels and refreshes the
 * matching icon.
 */
public class DrawToolPresenter implements DrawToolContract {

	private Context context;
	private DrawView view;

	public DrawToolPresenter(Context context, DrawView view) {
		this.context = context;
		this.view = view;
	}

	@Override
	public void openToolPanel() {
		view.showToolPanel();
	}

	@Override
	public void openColorPanel() {
		view.showColorPanel();
	}

	@Override
	public void openSizePanel() {
		view.showSizePanel();
	}

	@Override
	public void selectPen() {
		view.getDrawBoard().setDrawingTool(DrawingTool.PEN);

		view.hidePanels();
		view.updateToolIcon();
	}

	@Override
	public void selectEraser() {
		view.getDrawBoard().setDrawingTool(DrawingTool.ERASER);

		view.hidePanels();
		view.updateToolIcon();
	}

	@Override
	public void selectText() {
		view.getDrawBoard().setDrawingTool(DrawingTool.TEXT);

		view.hidePanels();
		view.updateToolIcon();
	}

	@Override
	public void selectRed() {
		view.getDrawBoard().setPaintColor(context.getResources().getColor(R.color.cci_ff4824));

		view.hidePanels();
		view.updateColorIcon();
	}

	@Override
	public void selectBlue() {
		view.getDrawBoard().setPaintColor(context.getResources().getColor(R.color.cciblue));

		view.hidePanels();
		view.updateColorIcon();
	}

	@Override
	public void selectGreen() {
		view.getDrawBoard().setPaintColor(context.getResources().getColor(R.color.cci_7ED321));

		view.hidePanels();
		view.updateColorIcon();
	}

	@Override
	public void selectYellow() {
		view.getDrawBoard().setPaintColor(context.getResources().getColor(R.color.cci_F8E71C));

		view.hidePanels();
		view.updateColorIcon();
	}

	@Override
	public void selectBlack() {
		view.getDrawBoard().setPaintColor(context.getResources().getColor(R.color.ccitextblack));

		view.hidePanels();
		view.updateColorIcon();
	}

	@Override
	public void selectWhite() {
		view.getDrawBoard().setPaintColor(context.getResources().getColor(R.color.cciwhite));

		view.hidePanels();
		view.updateColorIcon();
	}

	@Override
	public void selectThinStroke() {
		// Stroke widths 6, 12 and 18 dp are converted to pixels for the current screen density.
		view.getDrawBoard().setStrokeWidth((float) CommonUtils.dpToPx(context, 6.0f));

		view.hidePanels();
		view.updateStrokeIcon();
	}

	@Override
	public void selectMediumStroke() {
		view.getDrawBoard().setStrokeWidth((float) CommonUtils.dpToPx(context, 12.0f));

		view.hidePanels();
		view.updateStrokeIcon();
	}

	@Override
	public void selectThickStroke() {
		view.getDrawBoard().setStrokeWidth((float) CommonUtils.dpToPx(context, 18.0f));

		view.hidePanels();
		view.updateStrokeIcon();
	}

	@Override
	public void selectSmallText() {
		// Text sizes of 12, 16 and 24 sp scale with the user's font setting.
		view.getDrawBoard().setTextSize((float) CommonUtils.spToPx(context, 12.0f));

		view.hidePanels();
		view.updateTextSizeIcon();
	}

	@Override
	public void selectMediumText() {
		view.getDrawBoard().setTextSize((float) CommonUtils.spToPx(context, 16.0f));

		view.hidePanels();
		view.updateTextSizeIcon();
	}

	@Override
	public void selectLargeText() {
		view.getDrawBoard().setTextSize((float) CommonUtils.spToPx(context, 24.0f));

		view.hidePanels();
		view.updateTextSizeIcon();
	}
}
