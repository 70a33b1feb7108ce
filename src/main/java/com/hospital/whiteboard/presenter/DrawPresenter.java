/*
 * Presenter for the drawing screen. It reads the conference and, for an existing document, its
 * page list from the launching intent, and it forwards toolbar clicks to the DrawView. A page
 * change first stores the page in the application, then binds it to the paint view, and then asks
 * the view to fit, download and redraw that page. While syncing, a handler sends a conference
 * heartbeat every five seconds until stopSync is called.
 */
package com.hospital.whiteboard.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.whiteboard.drawview.types.DrawingTool;
import com.hospital.whiteboard.model.BoardInfo;
import com.hospital.whiteboard.view.DrawView;

public class DrawPresenter implements DrawContract {

	private Context context;
	private DrawView view;

	private String TAG = "DrawActivity";
	private Conference conference = new Conference();
	/**
	 * The default is true, so with no extras the screen is treated as a new whiteboard with no
	 * document pages.
	 */
	private boolean isNewDoc = true;

	private BoardInfo document = new BoardInfo();
	/**
	 * -1 means no document is loaded, and only readIntent changes these values; pages count from
	 * 1, since prevPage stops at 1.
	 */
	private int currentPage = -1;
	private int pageCount = -1;

	/**
	 * This Handler is bound to the creating thread's looper, so heartbeats run on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable syncRunnable = new Runnable() {
		@Override
		public void run() {
			MyApplication.getInstance().sendHeartbeat(context, conference);

			// Reposting itself keeps the 5000 ms cycle going until stopSync removes the pending
			// post.
			handler.postDelayed(syncRunnable, 5000);
		}
	};

	public DrawPresenter(DrawView view, Context context) {
		this.view = view;
		this.context = context;
	}

	@Override
	public Conference getConference() {
		return conference;
	}

	@Override
	public void readIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// A bundle without this key yields null, which replaces the default Conference.
			conference = (Conference) bundle
					.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
			isNewDoc = bundle.getBoolean(
					BroadcastConstants.EXTRA_IS_WHITEBOARD, true);
			if (!isNewDoc) {
				document = (BoardInfo) bundle
						.get(BroadcastConstants.EXTRA_PRESENTATION);

				// The page comes from app-wide state, the same value nextPage, prevPage and
				// PresentationSelectPresenter.resetSession write.
				currentPage = MyApplication.getInstance().getWhiteboardPage();
				pageCount = document.getPages().size();
			}
		}
	}

	@Override
	public void startSync() {
		// Each call starts another self-repeating chain; stopSync's removeCallbacks clears every
		// pending post of the runnable.
		handler.postDelayed(syncRunnable, 5000);
	}

	@Override
	public void stopSync() {
		handler.removeCallbacks(syncRunnable);
	}

	@Override
	public BoardInfo getDocument() {
		return document;
	}

	// ============ 绘图操作相关 ======================
	@Override
	public void onClearClick() {
		view.getPaintView().clear();
		view.updateToolbarState();
	}

	@Override
	public void onUndoClick() {
		view.showMoreMenu();
	}

	// The text tool's style popup holds the text sizes, the other tools' the stroke widths
	@Override
	public void onRedoClick() {
		if (DrawingTool.TEXT.equals(view.getPaintView()
				.getDrawingTool())) {
			view.showTextStyle();
			return;
		}
		view.showDrawStyle();
	}

	@Override
	public void onSaveClick() {
		view.showDrawTools();
	}

	@Override
	public void onExitClick() {
		view.openVideo();
	}

	/**
	 * 撤销
	 */
	@Override
	public void undo() {
		// The guard makes undo a no-op on an empty history, and in that case the toolbar is not
		// refreshed.
		if (view.getPaintView().canUndo()) {
			view.getPaintView().undo();
			view.updateToolbarState();
		}
	}

	/**
	 * 恢复
	 */
	@Override
	public void redo() {
		if (view.getPaintView().canRedo()) {
			view.getPaintView().redo();
			view.updateToolbarState();
		}
	}

	// 是否是新文档，如果不是，则表示读取原来的文档
	@Override
	public boolean isNewDocument() {
		return isNewDoc;
	}

	// 下一页
	@Override
	public void nextPage() {
		// For example, with pageCount 5 and currentPage 5 the page stays 5 and is still redrawn;
		// for a new document both stay -1.
		if (currentPage < pageCount)
			currentPage++;
		// Editing ends before setPage moves the paint view to the new page.
		view.getPaintView().endEditing();

		MyApplication.getInstance().setWhiteboardPage(currentPage);
		// 绑定页数上去
		view.getPaintView().setPage(currentPage);
		view.fitPaintToFile(currentPage);
		view.downloadAndShowImage(currentPage);

		view.updatePageButtons();
		Logger.t(TAG).d("onNextPageClick Page" + currentPage);
	}

	// 上一页
	@Override
	public void prevPage() {
		// For example, when currentPage is 1 it stays 1, so pages stay in the range 1 to
		// pageCount.
		if (currentPage > 1)
			currentPage--;
		view.getPaintView().endEditing();

		MyApplication.getInstance().setWhiteboardPage(currentPage);

		// 绑定页数上去
		view.getPaintView().setPage(currentPage);
		view.fitPaintToFile(currentPage);
		view.downloadAndShowImage(currentPage);

		view.updatePageButtons();
		Logger.t(TAG).d("onPrePageClick Page" + currentPage);
	}

	@Override
	public int getCurrentPage() {
		return currentPage;
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

}
