package com.hospital.webrtcclient.conference;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

public class LoadingAnimationHelper {

	private static View loadingView;
	private static AnimationDrawable loadingAnimation;
	
	/**
	 * Requires bindLoadingView to have been called first, or both static fields are null. The
	 * player screens bind their view when they are created or restarted, and unbind it when they
	 * are destroyed.
	 */
	public static void startLoading() {
		if (loadingView.getVisibility() == View.GONE) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (!loadingAnimation.isRunning()) {
			loadingAnimation.start();
		}
	}
	
	public static void stopLoading() {
		if (loadingAnimation.isRunning()) {
			loadingAnimation.stop();
		}
		if (loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	public static void bindLoadingView(View view) {
		loadingView = view;
		// The view's background must be an AnimationDrawable or this cast throws.
		loadingAnimation = (AnimationDrawable) loadingView.getBackground();
	}

	/**
	 * A destroyed screen lets go of its view, unless another screen has bound its own since.
	 */
	public static void unbindLoadingView(View view) {
		if (loadingView == view) {
			loadingView = null;
			loadingAnimation = null;
		}
	}
}
