/*
 * Serves two roles: an installable uncaught-exception handler obtained from
 * getAppExceptionHandler, and a typed exception built through the static factories. As a handler
 * it reports a crash while a foreground activity is running; otherwise it hands the crash to
 * whichever default handler existed when it was created. Each typed instance records its category
 * and code both on itself and in the static fields. With Debug on, it also appends the cause to a
 * log file on external storage.
 */
package im.dayi.app.student.manager.exception;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.AndroidUtils;

import im.dayi.app.student.AppConfig;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.manager.prefs.AppManager;
import im.dayi.app.student.core.AppUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Date;

public class AppException extends Exception implements UncaughtExceptionHandler {
	private static final long serialVersionUID = 7589236224824974519L;

	public final static int TYPE_NETWORK = 0x01;
	public final static int TYPE_SOCKET = 0x02;
	public final static int TYPE_HTTP_CODE = 0x03;
	public final static int TYPE_HTTP_ERROR = 0x04;
	public final static int TYPE_JSON = 0x05;
	public final static int TYPE_IO = 0x06;
	public final static int TYPE_RUN = 0x07;

	/**
	 * Every typed construction overwrites these two fields, so they are shared across threads and
	 * reflect only the latest instance. Use getType and getCode to read a specific instance.
	 */
	public static int type;
	public static int code;
	private int mType;
	private int mCode;
	private UncaughtExceptionHandler mDefaultHandler;

	private static final boolean Debug = true;//调试开关

	private AppException() {
		// Captures the default handler in place at construction time. Create this object before
		// installing it as the default, or the fallback would point at itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	private AppException(int type, int code, Exception excp) {
		super(excp);
		AppException.type = type;
		AppException.code = code;
		this.mType = type;
		this.mCode = code;
		if (Debug) {
			this.saveErrorLog(excp);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The previous default handler runs only when reporting did not happen. For example, a
		// crash with no running activity falls through to it.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/** 获取APP异常崩溃处理对象 */
	public static AppException getAppExceptionHandler() {
		return new AppException();
	}

	/**
	 * 错误报告
	 */
	private boolean handleException(final Throwable ex) {
		if (ex == null)
			return false;
		try {
			Activity activity = AppManager.getAppManager().currentActivity();
			if (activity == null || !AndroidUtils.isActivityRunning(activity)) {
				return false;
			}

			CoreApplication.appServices.reportError(activity, ex);

			if (Debug) {
				new Thread() {
					@Override
					public void run() {
						try {
							// A plain Thread has no Looper. prepare gives it a message queue,
							// which Android requires before a Handler is created on that thread,
							// and loop then blocks here processing messages.
							Looper.prepare();
							String crashReport = AppUtil.getCrashReport(activity, ex);
							AppUtil.sendAppCrashReport(activity, crashReport);
							Looper.loop();
						} catch (Exception e) {
						}
					}
				}.start();
			}
			return true;
		} catch (Exception e) {
			Logger.e("DYJ", "AppException HandleException currentActivity Exception", e);
		}
		return false;
	}

	/**
	 * http请求异常
	 */
	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	/**
	 * http请求异常
	 */
	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP_ERROR, 0, e);
	}

	/**
	 * socket请求异常
	 */
	public static AppException socket(Exception e) {
		return new AppException(TYPE_SOCKET, 0, e);
	}

	/**
	 * io异常
	 */
	public static AppException io(Exception e) {
		// UnknownHostException and ConnectException are themselves IOExceptions, so they must be
		// tested first. An UnknownHostException maps to TYPE_NETWORK, a plain IOException to
		// TYPE_IO, and anything else falls through to run as TYPE_RUN.
		if (e instanceof UnknownHostException
				|| e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof IOException) {
			return new AppException(TYPE_IO, 0, e);
		}
		return run(e);
	}

	/**
	 * json异常
	 */
	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	/**
	 * 运行时异常
	 */
	public static AppException run(Exception e) {
		return new AppException(TYPE_RUN, 0, e);
	}

	public void saveErrorLog(Exception excp) {
		String logPath = "";
		FileWriter fwriter = null;
		PrintWriter pwriter = null;
		try {

			// The log is written only when external storage is mounted; otherwise logPath stays
			// empty and the method returns without writing.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				logPath = AppConfig.getFullPath("/app.example/student/log/");
				File dir = new File(logPath);
				if (!dir.exists())
					dir.mkdirs();
				logPath += "errorlog.txt";
			}
			if (TextUtils.isEmpty(logPath))
				return;

			File file = new File(logPath);
			if (!file.exists()) {
				file.createNewFile();
			}
			// The true flag makes the writer append, so entries build up in errorlog.txt, each
			// under a dashed header. http(int) passes no cause, so its entry is just the type and
			// code line.
			fwriter = new FileWriter(file, true);
			pwriter = new PrintWriter(fwriter);
			pwriter.println("--------------------" + (new Date().toString()) + "---------------------");
			if (excp != null) {
				excp.printStackTrace(pwriter);
			} else {
				pwriter.println("type=" + mType + " code=" + mCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pwriter != null) {
				pwriter.close();
			}
			if (fwriter != null) {
				try {
					fwriter.close();
				} catch (Exception ee) {
				}
			}
		}
	}

	public int getCode() {
		return mCode;
	}

	public int getType() {
		return mType;
	}
}
