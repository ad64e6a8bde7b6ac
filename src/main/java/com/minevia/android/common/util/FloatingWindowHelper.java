/*
 * Holds one app-wide floating view with its window layout parameters and adds it to or removes it
 * from the WindowManager. init must run before getInstance, which throws otherwise, and each init
 * call replaces the previous instance. The attached flag makes repeated show or hide calls do
 * nothing.
 */
package com.minevia.android.common.util;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class FloatingWindowHelper {

	private Context context;
	private WindowManager windowManager;
	private View floatingView;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * Tracks whether addView has run, since adding the same view to the WindowManager a second
	 * time would throw.
	 */
	private boolean attached = false;

	public View getFloatingView() {
		return floatingView;
	}

	private static FloatingWindowHelper instance;

	public static FloatingWindowHelper getInstance() {
		if (instance == null) {
			throw new RuntimeException("FloatingWindowHelper not initialized!!!");
		} else {
			return instance;
		}
	}

	public static void init(Context context, View floatingView, WindowManager.LayoutParams layoutParams) {
		instance = new FloatingWindowHelper(context, floatingView, layoutParams);
	}

	private FloatingWindowHelper(Context context, View floatingView, WindowManager.LayoutParams layoutParams) {
		this.context = context;
		this.floatingView = floatingView;
		this.layoutParams = layoutParams;
	}

	/**
	 * 显示悬浮窗
	 */
	public void showFloatingWindow() {
		if (!attached) {
			getWindowManager().addView(floatingView, layoutParams);
			attached = true;
		}
	}

	/**
	 * 隐藏悬浮窗
	 */
	public void hideFloatingWindow() {
		if (attached) {
			WindowManager wm = getWindowManager();
			if (floatingView != null) {
				wm.removeView(floatingView);
			}
			attached = false;
		}
	}

	private WindowManager getWindowManager() {
		if (windowManager == null) {
			// The WindowManager is looked up on the first show or hide and reused afterwards.
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}
}
