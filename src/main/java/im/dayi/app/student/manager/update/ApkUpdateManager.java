/*
 * Checks a server for a newer release, prompts the user, downloads the APK on a worker thread and
 * installs it once its signature matches the installed app. checkAppUpdate must run first because
 * it sets the context and anchor view that every later step uses; the version reply arrives as a
 * Handler message, handleVersionInfo decides whether to prompt, and accepting leads through
 * showDownloadPopup and startDownload to downloadTask. The worker thread and the main-thread
 * Handler share cancelled, retryCount and downloadProgress, and the worker reports back only by
 * sending message codes to that Handler.
 */
package im.dayi.app.student.manager.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anchorer.lib.utils.Logger;
import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.ImageFileCreator;
import com.minevia.android.common.util.PackageUtils;
import com.minevia.android.common.util.PopupUtils;
import com.minevia.android.common.util.StringUtils;
import com.minevia.android.common.util.ViewUtils;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.model.json.ApkVersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class ApkUpdateManager {

    /**
     * Lazily created single instance, so one update flow's paths, popups and retry count are
     * shared by every caller.
     */
    private static ApkUpdateManager INSTANCE = null;

    private Context context; // 上下文

    /**
     * 版本的详细信息.
     */
    private ApkVersionInfo versionInfo;

    private boolean manualCheck; // 是否为手动检查

    private Thread downloadThread;
    private PopupWindow progressPopup;
    private ProgressBar progressBar;
    private ProgressDialog checkingDialog;
    private String dialogMessage;
    /**
     * Set when the progress popup is dismissed or the download ends; the worker polls it between
     * chunks and between attempts, and getInstance clears it so a later flow can download again.
     */
    private boolean cancelled;
    /**
     * Counts failed connection attempts; reset by checkAppUpdate, and once it exceeds
     * MAX_RETRY_COUNT the download is reported as failed.
     */
    private int retryCount = 0;

    /**
     * A value of -1 means the server sent no length, which switches the bar to indeterminate.
     */
    private int downloadProgress; // 下载的进度, 0 - 100.


    /**
     * Empty until set from the version info and prepareDownloadFile; an empty apkPath is read as
     * the SD card being unavailable.
     */
    private String downloadUrl = "";
    private String storageDir = "";
    private String apkPath = "";
    private String tempPath = "";

    /**
     * Select the text of showVersionDialog; they are a separate set from the message codes below
     * even where the numbers overlap.
     */
    private static final int TYPE_ALREADY_LATEST = 0;
    private static final int TYPE_NO_VERSION = 1;

    // message
    private static final int MSG_SHOW_LOADING = 10;
    /**
     * The version success and failure codes are also passed to the version request, so its reply
     * lands in the same switch as the download messages.
     */
    private static final int MSG_VERSION_INFO = 11;
    private static final int MSG_DOWNLOAD_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_COMPLETE = 2;
    private static final int MSG_DOWNLOAD_FAILED = -1;
    private static final int MSG_VERSION_REQUEST_FAILED = -10;
    private static final int MSG_SDCARD_UNAVAILABLE = 0;

    /**
     * With the check retryCount > 3, four attempts are made: retryCount 0, 1, 2 and 3 each allow a
     * try, and 4 stops.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private View anchorView;

    private ApkUpdateManager() {
    }

    /**
     * Synchronized so concurrent first calls create one instance; every call resets cancelled, so
     * an earlier cancelled download does not block the next one.
     */
    public static synchronized ApkUpdateManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ApkUpdateManager();
        }
        INSTANCE.cancelled = false;
        return INSTANCE;
    }

    /**
     * 检查更新
     *
     * @param context     上下文
     * @param anchorView  呼叫者 View
     * @param manualCheck 是否是手动 检查
     */
    public void checkAppUpdate(Activity context, View anchorView, boolean manualCheck) {
        // Reset before anything else, so a new check starts with the full retry allowance even
        // when it returns early for lack of network.
        retryCount = 0;
        if (!AppUtil.isNetworkConnected(context)) {
            Toaster.show("当前没有网络！");
            return;
        }
        // Stored only after the network check, so an offline call leaves the previous context and
        // anchor in place.
        this.context = context;
        this.manualCheck = manualCheck;
        this.anchorView = anchorView;

        // Automatic checks stay silent; only a user-started check shows the progress dialog and
        // the up-to-date or failure messages.
        if (manualCheck) {
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
        }

        // Sends the current version name; the reply returns to handler as MSG_VERSION_INFO
        // carrying an ApkVersionInfo, or as MSG_VERSION_REQUEST_FAILED.
        CoreApplication.appServices.getLatestReleaseVersionInfo(AndroidUtils
                .getAppVersionName(context), handler,
                MSG_VERSION_INFO, MSG_VERSION_REQUEST_FAILED);
    }

    private void handleVersionInfo() {
        // The checking dialog is created cancelable, so one that exists but is no longer showing
        // was dismissed by the user; the reply is then dropped and the reference cleared.
        if (checkingDialog != null && !checkingDialog.isShowing()) {
            checkingDialog = null;
            return;
        }

        if (manualCheck && checkingDialog != null) {
            checkingDialog.dismiss();
            checkingDialog = null;
        }

        // A null reply is treated the same as being up to date.
        if (versionInfo == null) {
            if (manualCheck) {
                showVersionDialog(TYPE_ALREADY_LATEST);
            }
            return;
        }

        // Compares integer version codes, not names: installed 12 against server 12 or lower means
        // no update, against 13 means update.
        int vn = PackageUtils.getPackageInfo(context).versionCode;

        if (vn >= versionInfo.getVersionCode()) {
            // 无更新
            AppPreferences.getInstance().set("pref_has_update", false);
            // Both branches write the preference before broadcasting, since the intent carries no
            // extras and the stored flag is the only result it points to.
            sendAppUpdateBroadcast();
            if (manualCheck) {
                showVersionDialog(TYPE_ALREADY_LATEST);
            }
        } else {
            // 有更新. 通知用户更新.
            AppPreferences.getInstance().set("pref_has_update", true);
            sendAppUpdateBroadcast();
            downloadUrl = versionInfo.getDownloadUrl();
            // Replaces the literal placeholder d% in the resource string with the server's version
            // name.
            String pre = context.getString(R.string.app_current_version).replace("d%", versionInfo.getVersionName());
            // Enforce value 1 marks a mandatory update: the forced-update notice goes between the
            // version line and the change log.
            if (versionInfo.getEnforce() == 1) {
                dialogMessage = pre + context.getString(R.string.app_version_force_description);
                dialogMessage += versionInfo.getChangeLogs();
            } else {
                dialogMessage = pre + versionInfo.getChangeLogs();
            }

            showUpdatePrompt(versionInfo.getEnforce() == 1);
        }
    }

    private void sendAppUpdateBroadcast() {
        Intent intent = new Intent("action_app_update");
        context.sendBroadcast(intent);
    }


    /**
     * Any type other than the two constants shows the dialog with empty text.
     */
    private void showVersionDialog(int type) {
        String content = "";
        if (type == TYPE_ALREADY_LATEST) {
            content = context.getResources().getString(R.string.app_version_last);
        } else if (type == TYPE_NO_VERSION) {
            content = context.getResources().getString(R.string.app_version_none);
        }
        PopupUtils.popGeneralAlertWindow(context, anchorView, "版本更新", content, null, null, "我知道了", null, null, true);
    }

    /**
     * Both variants start the download from the update button; only the optional one adds the 以后再说
     * button to postpone.
     */
    private void showUpdatePrompt(boolean enforce) {
        if (enforce) {
            PopupUtils.popGeneralAlertWindow(context, anchorView, "版本更新", dialogMessage, null, null, "点击更新", new PopupUtils.TriggerListener() {
                @Override
                public void onTrigger() {
                    showDownloadPopup();
                }
            }, null, false);
        } else {
            PopupUtils.popGeneralAlertWindow(context, anchorView, "版本更新", dialogMessage, "以后再说", null, "点击更新", new PopupUtils.TriggerListener() {
                @Override
                public void onTrigger() {
                    showDownloadPopup();
                }
            }, null, true);
        }
    }

    /**
     * Builds a full-screen popup with a progress bar and a cancel button, then starts the download
     * at once, so progressBar is assigned before any progress message can arrive.
     */
    final void showDownloadPopup() {
        View menuView = LayoutInflater.from(context).inflate(R.layout.pop_apk_update, null);
        RelativeLayout parent = (RelativeLayout) menuView.findViewById(R.id.update_parent);
        progressBar = (ProgressBar) menuView.findViewById(R.id.update_progress);
        TextView cancel = (TextView) menuView.findViewById(R.id.update_cancel);
        progressPopup = new PopupWindow(menuView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, false);
        progressPopup.setOutsideTouchable(false);
        progressPopup.setFocusable(true);
        progressPopup.setAnimationStyle(R.style.pop_style_fade);

        parent.setOnClickListener(null);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelDownloadClick(view);
            }
        });
        // Any dismissal, by the cancel text or otherwise, sets cancelled so the worker stops after
        // its current chunk.
        progressPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDownloadPopupDismissed();
            }
        });
        progressPopup.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        startDownload();
    }

    private void onCancelDownloadClick(View view) {
        PopupUtils.dismissPopupWindow(progressPopup);
    }

    final void onDownloadPopupDismissed() {
        cancelled = true;
    }

    /**
     * 开始下载APK
     */
    private void startDownload() {
        // retryCount is not reset here, so a restart after the worker used up its retries reports
        // failure at once until checkAppUpdate runs again.
        if (retryCount > MAX_RETRY_COUNT) {
            handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            return;
        }
        // prepareDownloadFile returns false both when storage is unavailable and when an already
        // downloaded matching APK was handed to the installer, so no thread starts in either case.
        if (prepareDownloadFile()) {
            if (StringUtils.isEmpty(downloadUrl)) {
                return;
            }
            downloadThread = new Thread(downloadTask);
            downloadThread.start();
        }
    }

    /**
     * 准备下载用的文件
     */
    private boolean prepareDownloadFile() {
        boolean isPrepared = false;
        // Names include the version name, e.g. version name 2.1 gives the package string followed
        // by 2.1.apk and 2.1.tmp, so each release has its own files.
        String filename = context.getString(R.string.app_package) + versionInfo.getVersionName() + ".apk";
        String tempFilename = context.getString(R.string.app_package) + versionInfo.getVersionName() + ".tmp";
        // Paths are set only while external storage is mounted; otherwise apkPath keeps its
        // previous value, which is empty on a first run and leads to the SD card message.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            storageDir = ImageFileCreator.getSDCARDRootPath()
                    + "/dayi.im/student/sys/";
            File dir = new File(storageDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            apkPath = storageDir + filename;
            tempPath = storageDir + tempFilename;
        }

        if (TextUtils.isEmpty(apkPath)) {
            handler.sendEmptyMessage(MSG_SDCARD_UNAVAILABLE);
            return false;
        } else {
            File file = new File(apkPath);
            // A complete file from an earlier run is reused only if its signature matches the
            // installed app; a mismatching or unreadable file is deleted and downloaded again.
            if (file.exists() && isSignedLikeInstalledApp(apkPath)) {
                // 如果下载好了,直接运行.
                ViewUtils.dismissDialog(checkingDialog);
                PopupUtils.dismissPopupWindow(progressPopup);
                PackageUtils.installApk(context, apkPath);
            } else {
                if (file.exists()) {
                    file.delete();
                }
                isPrepared = true;
            }
        }

        return isPrepared;
    }

    /**
     * Reads signatures from the archive and from the installed package and requires the arrays to
     * be equal element by element; an unparsable archive, one with no signatures, or a missing
     * installed package all give false.
     */
    private boolean isSignedLikeInstalledApp(String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Closes the progress popup, then shows an alert that depends on whether the update is
     * mandatory; for a mandatory one the only action ends the process through exitApp.
     */
    private void showDownloadFailedDialog() {
        PopupUtils.dismissPopupWindow(progressPopup);

        if (versionInfo.getEnforce() == 1) {
            PopupUtils.TriggerListener listener = new PopupUtils.TriggerListener() {
                @Override
                public void onTrigger() {
                    exitApp();
                }
            };
            PopupUtils.popGeneralAlertWindow(context, anchorView, "提示", "下载失败，请到各大APP商城更新使用。", null, null, "我知道了", listener, null, false);
        } else {
            PopupUtils.popGeneralAlertWindow(context, anchorView, "提示", "下载失败，您可以到设置页面中手动更新，也可以从各大APP商城下载。", "我知道了", null);
        }
    }

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            // Writes into tempPath and renames to apkPath only after the stream ends, so apkPath
            // never holds a partial download from this task.
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                File tempFile = new File(tempPath);
                File destinationFile = new File(apkPath);
                fos = new FileOutputStream(tempFile);

                // Each pass is one connection attempt; the loop ends on cancellation, on a
                // finished download, or after too many failed attempts.
                while (!cancelled) {
                    if (retryCount > MAX_RETRY_COUNT) {
                        cancelled = true;
                        handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                        break;
                    }
                    URL url = new URL(downloadUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    int resp = connection.getResponseCode();
                    String rurl = connection.getURL().toString();
                    // Only a 200 reply whose final URL still equals downloadUrl is accepted; a
                    // redirect to another URL or any other status counts as a failed attempt and
                    // is retried.
                    if (resp == 200 && downloadUrl.equals(rurl)) {
                        int length = connection.getContentLength(); // 获取文件大小下载进度算法要用到。
                        inputStream = connection.getInputStream();
                        byte[] buffer = new byte[1024];// 设置一个够用的缓存
                        int count = 0; // 记录下载的大小
                        do {
                            int read = inputStream.read(buffer);
                            count += read;
                            // Example: length 2048 and count 1024 give 50; a missing length (-1 or
                            // 0) gives -1, which the handler shows as an indeterminate bar.
                            int progress = length > 0 ? (int) (((float) count / length) * 100.0f) : -1; // 算出下载文件的进度
                            downloadProgress = progress;
                            // One message per chunk; the handler reads the shared downloadProgress
                            // field when it runs, which may already hold a newer value.
                            handler.sendEmptyMessage(MSG_DOWNLOAD_PROGRESS);
                            // read returns -1 at end of stream; completion is reported only if the
                            // rename succeeds, and cancelled is set either way so the outer loop
                            // exits.
                            if (read <= 0) {
                                if (tempFile.renameTo(destinationFile)) {
                                    handler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
                                }
                                cancelled = true;
                                break;
                            }
                            fos.write(buffer, 0, read);
                        } while (!cancelled);
                    } else {
                        connection.disconnect();
                        retryCount++;
                    }
                }
            } catch (IOException e) {
                // Any I/O error, such as a malformed URL or a dropped connection, ends the task
                // with a failure report rather than another retry.
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    };

    /**
     * Built with the no-Looper constructor when the instance is created, so it runs on the Looper
     * of the thread that first calls getInstance; every UI update from the worker goes through it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VERSION_INFO:
                    // The cast expects the version request to put an ApkVersionInfo, or null, in
                    // obj.
                    versionInfo = (ApkVersionInfo) msg.obj;
                    handleVersionInfo();
                    break;
                case MSG_VERSION_REQUEST_FAILED:
                    if (manualCheck) {
                        showVersionDialog(TYPE_NO_VERSION);
                    }
                    break;
                case MSG_SDCARD_UNAVAILABLE:
                    Toast.makeText(context, "无法下载安装文件，请检查SD卡是否挂载", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_DOWNLOAD_PROGRESS:
                    if (downloadProgress < 0) {
                        progressBar.setIndeterminate(true);
                    } else {
                        progressBar.setProgress(downloadProgress);
                    }
                    break;
                case MSG_DOWNLOAD_COMPLETE:
                    PopupUtils.dismissPopupWindow(progressPopup);
                    // The signature is checked again on the finished file; a mismatch deletes it
                    // and is reported as a failed download.
                    if (isSignedLikeInstalledApp(apkPath)) {
                        PackageUtils.installApk(context, apkPath);
                    } else {
                        new File(apkPath).delete();
                        showDownloadFailedDialog();
                    }
                    break;
                case MSG_DOWNLOAD_FAILED:
                    showDownloadFailedDialog();
                    break;
                case MSG_SHOW_LOADING:
                    // The null check keeps repeated manual checks from stacking dialogs;
                    // handleVersionInfo clears the reference afterwards.
                    if (checkingDialog == null) {
                        try {
                            // Cancelable so the user can abandon the check; a window that cannot
                            // be attached, as for a finishing activity, is only logged.
                            checkingDialog = ProgressDialog.show(context, null, "正在检测软件版本，请稍后...", true, true);
                        } catch (WindowManager.BadTokenException e) {
                            Logger.e("DYJ", "ApkUpdateControl BadTokenException", e);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * Ends the whole process with status 0; called only from the mandatory-update failure alert.
     */
    static void exitApp() {
        System.exit(0);
    }
}
