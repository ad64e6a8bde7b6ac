/*
 * Keeps one shared Toast in a static field and cancels it before each new one, so only the latest
 * message shows. Every show builds its Toast from the context stored by init, so init is expected
 * to run first.
 */
package im.dayi.app.library.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类，处理多次连续Toast或者Toast消息在多次连续BackKey下消息堆积的问题
 */
public class Toaster {
	private static Context context;
	
	private static Toast toast;
	
	public static void init(Context appContext){
		context = appContext;
	}
	
	/**
	 * Duration 可以传入 Toast.LENGTH_LONG or Toast.LENGTH_SHORT
	 */
	public static void show(String text, int duration){
		if(toast != null){
			toast.cancel();
		}
		toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	
	public static void show(String text) {
		show(text,Toast.LENGTH_SHORT);
	}
	
	public static void show(int text, int duration){
		if(toast != null){
			toast.cancel();
		}
		toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	
	public static void show(int text) {
		show(text,Toast.LENGTH_SHORT);
	}
}
