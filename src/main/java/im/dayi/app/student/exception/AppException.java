/*
 * Serves two roles. As an exception, each typed instance comes from a static factory (http,
 * socket, json, io, run). The factory records a category and code on the instance and in static
 * fields, and tries to append the stack trace to an error log on external storage. As an
 * uncaught-exception handler, obtained with getAppExceptionHandler, it remembers the default
 * handler in place when created. It sends a crash report when a current activity exists and
 * otherwise passes the crash on to that remembered handler.
 */
package im.dayi.app.student.exception;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.minevia.android.common.b.g;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.core.AppConfig;
import im.dayi.app.student.core.AppManager;
import im.dayi.app.student.core.AppUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;

/**
 * Application exception and uncaught exception handler
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {

    private static final long serialVersionUID = 7589236224824974519L;

    /**
     * Category codes stored by the factories and read back with getType.
     */
    public final static int TYPE_NETWORK = 0x01;
    public final static int TYPE_SOCKET = 0x02;
    public final static int TYPE_HTTP_CODE = 0x03;
    public final static int TYPE_HTTP_ERROR = 0x04;
    public final static int TYPE_JSON = 0x05;
    public final static int TYPE_IO = 0x06;
    public final static int TYPE_RUN = 0x07;

    private final static boolean Debug = true;// 是否保存错误日志

    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Overwritten by every typed construction, so they hold the latest one's values for all
     * threads; getType and getCode give an instance's own values.
     */
    public static int type;

    public static int code;

    private int mType;

    private int mCode;

    private g mListener;

    /**
     * 获取APP异常处理类的对象
     *
     * @return
     */
    public static AppException getAppExceptionHandler() {
        // Each call builds a new handler that captures the default handler installed at that
        // moment. If the result is then installed as the default, crashes it does not handle fall
        // through to the one it replaced.
        return new AppException();
    }

    private AppException() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    private AppException(int type, int code, Exception excp) {
        super(excp);
        AppException.type = type;
        AppException.code = code;
        this.mType = type;
        this.mCode = code;
        // The log is written when the exception is created, whether or not it is ever thrown. With
        // no cause, as in http(int), this instance's own trace is written.
        if (Debug) {
            saveErrorLog(excp != null ? excp : this);
        }
    }

    public int getCode() {
        return mCode;
    }

    public int getType() {
        return mType;
    }

    /**
     * http status code error
     *
     * @param code http status code
     */
    public static AppException http(int code) {
        // The code argument carries the HTTP status; the other factories store 0.
        return new AppException(TYPE_HTTP_CODE, code, null);
    }

    /**
     * http request erro
     *
     * @param excp Exception
     * @return
     */
    public static AppException http(Exception excp) {
        return new AppException(TYPE_HTTP_ERROR, 0, excp);
    }

    /**
     * socket exception
     *
     * @param excp
     */
    public static AppException socket(Exception excp) {
        return new AppException(TYPE_SOCKET, 0, excp);
    }

    /**
     * 导出异常信息到SD卡
     *
     * @param ex
     */
    public void saveErrorLog(Exception ex) {
        String fileFullName = "";
        PrintWriter mPrintWriter = null;
        FileWriter fileWriter = null;

        try {
            // Without mounted external storage, fileFullName stays empty and the method returns
            // without writing.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = AppConfig.getFullPath("/dayi.im/student/log/");
                File dFile = new File(path);
                if (!dFile.exists()) {
                    dFile.mkdirs();
                }
                fileFullName = path + "errorlog.txt";
            }
            if (TextUtils.isEmpty(fileFullName)) {
                return;
            }
            // 判断文件是否存在，不存在先创建
            File mFile = new File(fileFullName);
            if (!mFile.exists()) {
                mFile.createNewFile();
            }
            // Opened in append mode, so each entry, a dashed line with the date followed by the
            // stack trace, is added after earlier ones.
            fileWriter = new FileWriter(mFile, true);
            mPrintWriter = new PrintWriter(fileWriter);
            mPrintWriter.println("--------------------" + (new Date().toString()) + "---------------------");
            ex.printStackTrace(mPrintWriter);
            mPrintWriter.close();
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes again for paths where an exception skipped the closes above; closing an
            // already closed writer has no effect.
            if (mPrintWriter != null) {
                mPrintWriter.close();
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * json exception
     *
     * @param excp json Exception
     */
    public static AppException json(Exception excp) {
        return new AppException(TYPE_JSON, 0, excp);
    }

    public static AppException io(Exception excp) {
        // The network types are tested before IOException because they are its subclasses.
        // ConnectException gives TYPE_NETWORK, FileNotFoundException gives TYPE_IO, and a
        // NullPointerException falls through to TYPE_RUN.
        if (excp instanceof UnknownHostException || excp instanceof ConnectException) {
            return new AppException(TYPE_NETWORK, 0, excp);
        } else if (excp instanceof IOException) {
            return new AppException(TYPE_IO, 0, excp);
        }
        return run(excp);
    }

    /**
     * runtime Exception
     *
     * @param e
     * @return
     */
    public static AppException run(Exception e) {
        return new AppException(TYPE_RUN, 0, e);
    }

    /*
     * 实现未捕获异常的uncaughtException方法
     * 
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang
     * .Thread, java.lang.Throwable)
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The default handler is reached only when handleException returns false, that is for a
        // null throwable or no current activity.
        if (!handleException(ex) && mDefaultHandler != null) {
            // 传递给下一个异常处理器
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 处理异常：上报错误并发送崩溃报告
     *
     * @param ex
     * @return true---已经处理 false---未处理
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        final Activity topActivity = AppManager.getAppManager().currentActivity();
        if (topActivity == null) {
            return false;
        }
        // 获取全局CoreApplication的实例
        final CoreApplication appCtx = ((CoreApplication) topActivity.getApplication());
        // The callbacks are empty, so the outcome of the upload is not acted on.
        mListener = new g() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code) {
            }

            @Override
            public void onComplete(Object arrayList, Map<String, Object> otherMap) {
            }

        };
        CoreApplication.apiCenter.syncErrorReport(mListener, topActivity, ex);
        // 发送错误报告
        new Thread() {
            @Override
            public void run() {
                // Looper.prepare gives this new thread a message loop for the report code.
                // Looper.loop does not return until that loop quits, so the thread stays alive
                // afterwards.
                Looper.prepare();
                String crashReport = AppUtil.getCrashReport(topActivity, ex);
                AppUtil.sendAppCrashReport(topActivity, crashReport);
                Looper.loop();

            }
        }.start();
        return true;
    }
}
