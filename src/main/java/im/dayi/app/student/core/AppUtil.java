/*
 * Static helpers shared across the student app: SQLite schema strings with a step-by-step version
 * upgrade, key/value settings through AppConfig, crash reporting, confirmation dialogs and toasts,
 * network checks, image display options, device identifiers, refresh broadcasts and saving an
 * image into the gallery. The schema parts work together: tablesMap and create_tables_sql hold the
 * same four CREATE statements, the two query strings check for and read the sql_ver table, and
 * sqlUpdate moves the stored version forward. Device identity comes from AndroidUtils.getDeviceId,
 * with a timestamp fallback kept under the "ms" property that getMS and setMS read and write. The
 * only mutable shared state is the single cached Toast.
 */
package im.dayi.app.student.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.ImageFileCreator;
import com.minevia.android.common.util.ImageUtils;
import com.minevia.android.common.util.PackageUtils;
import com.minevia.android.common.util.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import im.dayi.app.student.AppConfig;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.exception.DBException;
import im.dayi.app.student.listener.OnDialogExitListener;
import im.dayi.app.student.manager.dao.AppDao;
import im.dayi.app.student.manager.prefs.AppManager;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AppUtil {

    /**
     * Distinct request codes (1, 2, 3), so an activity result handler can tell the three photo
     * steps apart.
     */
    public static final int REQUESTCODE_TAKE_PHOTO = 1;
    public static final int REQUESTCODE_SELECT_PHOTO = 2;
    public static final int REQUESTCODE_EDIT_PHOTO = 3;


    public static final int NETWORK_CONNECTION_ERROR = -9;

    public static final int PROBLEMBOOK_PUBLISH_START = 48;

    //创建数据库表的SQL
    public static final String sqlver = "CREATE TABLE [sql_ver] ([ver] INT);";

    public static final String sys_connection = "CREATE TABLE [sys_connection] (" +
            "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "[target_type] LARGEINT NOT NULL," +
            "[target_desc] INTEGER," +
            "[uri] VARCHAR(50) NOT NULL," +
            "[last_update_time] INTEGER" +
            ")";

    /**
     * id is the local SQLite row key; remote_id is a separate nullable column, so a row can be
     * stored before a remote identifier is known.
     */
    public static final String question = "CREATE TABLE [question]( " +
            "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "[remote_id] BIGINT, " +
            "[client] VARCHAR(20), " +
            "[qtime] BIGINT, " +
            "[grade] INTEGER NOT NULL, " +
            "[subject] INTEGER, " +
            "[kpoint_id] INTEGER, " +
            "[difficulty] INTEGER, " +
            //标示这个问答的优先级
            "[priority] INTEGER, " +
            //被浏览的次数
            "[view_count] INT NOT NULL DEFAULT 0, " +
            "[atime] BIGINT, " +
            "[status] INTEGER, " +
            "[student_id] BIGINT NOT NULL, " +
            "[teacher_id] BIGINT" +
            ")";

    // 问答对话的留言表
    public static final String question_conversation = "CREATE TABLE [question_conversation] ( " +
            "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "[remote_id] BIGINT, " +
            "[question_id] BIGINT, " +
            "[q_id] BIGINT, " +
            //留言来源
            "[src] INTEGER, " +
            "[ctime] BIGINT, " +
            "[student_id] BIGINT, " +
            "[teacher_id] BIGINT, " +
            // 留言类型
            "[ctype] INTEGER, " +
            // 文字内容
            "[text] VARCHAR(200), " +
            // 图片存储的路径
            "[pic] VARCHAR, " +
            //图片缩略图存储的路径
            "[pic_thumbnail] VARCHAR, " +
            // 视频存储的路径
            "[video] VARCHAR, " +
            // 视频的封面缩略图存储的路径
            "[video_poster] VARCHAR, " +
            // 视频时长
            "[video_len] INT, " +
            // 音频存储的路径
            "[audio] VARCHAR, " +
            // 音频时长
            "[audio_len] INT, " +
            "[status] INTEGER, " +
            //当前问答对话的发布状态
            "[post_state] INTEGER" +
            ")";

    //记录学生的相关信息
    public static final String student = "CREATE TABLE [student] (" +
            "[id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
            "[remote_id] BIGINT, " +
            "[wxid] VARCHAR, " +
            "[headimg] VARCHAR, " +
            "[nick] VARCHAR, " +
            "[gender] INTEGER, " +
            "[province] VARCHAR, " +
            "[city] VARCHAR, " +
            "[school] VARCHAR, " +
            "[grade] INTEGER, " +
            "[phone] VARCHAR, " +
            //提问数
            "[q_count] INT NOT NULL DEFAULT 0, " +
            //学生的金币
            "[wallet] INT NOT NULL DEFAULT 0, " +
            "[bank] INT NOT NULL DEFAULT 0" +
            ")";

    /**
     * 表名与对应建表SQL语句的映射
     */
    public static final Map<String, String> tablesMap = new HashMap<String, String>();
    /**
     * Single Toast reused by both toastMessage overloads; it keeps the context it was first
     * created with.
     */
    private static Toast toast = null;

    static {
        // Keys match the table names written in each CREATE statement. sql_ver is not in this map,
        // so tables() never returns it.
        tablesMap.put("sys_connection", sys_connection);
        tablesMap.put("question", question);
        tablesMap.put("question_conversation", question_conversation);
        tablesMap.put("student", student);
    }

    /**
     * Holds the same four statements as tablesMap, but in a fixed order; the sqlver statement is
     * not included.
     */
    public static final String[] create_tables_sql = new String[]{
            sys_connection,
            question,
            question_conversation,
            student
    };

    /**
     * The count is 0 or 1, because sqlite_master holds at most one table named sql_ver, so 1 means
     * the version table exists.
     */
    public static final String query_sqlver_table_exists = "select count(*) as 'count' from sqlite_master where type ='table' and name = 'sql_ver'";
    /**
     * limit 0,1 reads only the first row, so only one stored version is used even if the table
     * held more.
     */
    public static final String query_sqlver = "select ver from sql_ver limit 0,1";

    /**
     * Runs every upgrade step between the two versions, records the reached version in sql_ver,
     * and returns it, or 0 on a database error.
     */
    public static int sqlUpdate(int oldver, int newver) {
        AppDao dao = AppDao.getInstance();
        try {
            int ver = oldver;
            if (ver != newver) {
                // Runs once for each version from oldver up to newver - 1; only the step at
                // version 1 does any work. Example: oldver 1 and newver 3 run both ALTERs at ver
                // 1, do nothing at ver 2, and leave ver at 3.
                for (; ver < newver; ver++) {
                    if (1 == ver) {
                        dao.getDBOperator().execQuery("ALTER TABLE question_conversation ADD pic2 VARCHAR; ");
                        dao.getDBOperator().execQuery("ALTER TABLE question_conversation ADD pic_thumbnail2 VARCHAR");
                    }
                }
            }
            // This runs even when oldver equals newver. If oldver is above newver the loop is
            // skipped, so oldver is written back unchanged.
            dao.getDBOperator().execQuery("update sql_ver set ver = " + ver + " ;");
            oldver = ver;
        } catch (DBException e) {
            // A DBException from either ALTER or from the update makes the method return 0 instead
            // of a version.
            oldver = 0;
        }
        return oldver;
    }

    public static String getMS(final CoreApplication app) {
        return getProperty("ms", app);
    }

    public static void setMS(final CoreApplication app, final String ms) {
        // An anonymous Properties subclass with an instance initializer builds a one-entry set to
        // pass to setProperties.
        setProperties(new Properties() {
            {
                setProperty("ms", ms);
            }
        }, app);
    }

    public static void setPortrait(final CoreApplication app,
                                   final String path) {
        setProperties(new Properties() {
            {
                setProperty("user.portrait", path);
            }
        }, app);
    }

    /**
     * Each setter in this class goes through AppConfig, so getProperty reads values back under the
     * same keys, such as ms and user.portrait.
     */
    public static void setProperties(Properties p, final CoreApplication app) {
        AppConfig.getAppConfig(app).set(p);
    }

    public static String getProperty(String key, final CoreApplication app) {
        return AppConfig.getAppConfig(app).get(key);
    }

    public static String[] tables() {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> item : tablesMap.entrySet()) {
            sb.append(item.getKey()).append(",");
        }
        // Drops the trailing comma before splitting. The static block fills tablesMap, so it is
        // never empty here and the result has four names, in HashMap iteration order rather than
        // create_tables_sql order.
        String tabs = sb.substring(0, sb.length() - 1);
        return tabs.split(",");
    }

    /**
     * 清除app缓存
     *
     * @param dir
     * @param numDays
     */
    public static long clearCacheFolder(File dir, long numDays) {
        long item = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // If listFiles returns null or anything else throws, the catch logs it and the
                // count so far is returned.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        // Subdirectories are cleared first, so their contents go before the
                        // directory itself is tried. File.delete fails on a non-empty directory,
                        // so a folder that still has children is kept.
                        item += clearCacheFolder(child, numDays);
                    }
                    // numDays is compared directly with lastModified(), so it works as a cutoff in
                    // epoch milliseconds. The return value counts deleted entries across all
                    // levels.
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            item++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * 发送App异常崩溃报告
     *
     * @param context
     * @param crashReport
     */
    public static void sendAppCrashReport(final Context context,
                                          final String crashReport) {
        // No dialog is shown when context is null or there is no network.
        if (context != null && AndroidUtils.isNetworkConnected(context)) {
            // Both buttons end with appExit after dismissing. When this dialog is not shown, this
            // method does not exit the app.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(R.string.app_error);
            builder.setMessage(R.string.app_error_message);
            builder.setPositiveButton(R.string.submit_report,
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 发送异常报告
                            Intent i = new Intent(Intent.ACTION_SEND);
                            // The message/rfc822 type makes the chooser offer mail clients; the
                            // report string becomes the message body.
                            i.setType("message/rfc822");
                            i.putExtra(Intent.EXTRA_EMAIL,
                                    new String[]{"crash-report@mail.example"});
                            i.putExtra(Intent.EXTRA_SUBJECT,
                                    context.getString(R.string.app_crash_report_subject));
                            i.putExtra(Intent.EXTRA_TEXT, crashReport);
                            // The chooser is started before appExit runs in the same handler.
                            context.startActivity(Intent.createChooser(i, "发送错误报告"));
                            // 退出
                            AppManager.getAppManager().appExit(context);
                        }
                    });
            builder.setNegativeButton(R.string.sure,
                    new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 退出
                            AppManager.getAppManager().appExit(context);
                        }
                    });
            builder.show();
        }
    }

    /**
     * 获取APP异常崩溃时的异常信息
     *
     * @param context
     * @param ex
     * @return
     */
    public static String getCrashReport(Activity context, Throwable ex) {
        // Builds one line per field, then one line per stack frame of ex itself; exceptions
        // chained as causes are not walked. Screen size and memory come from the library helpers,
        // using the activity.
        PackageInfo pinfo = PackageUtils.getPackageInfo(context);
        StringBuffer exceptionStr = new StringBuffer();
        exceptionStr.append("Version: " + pinfo.versionName + "("
                + pinfo.versionCode + ")" + "\n");
        exceptionStr.append("Android: " + Build.VERSION.RELEASE + "("
                + Build.MODEL + ")" + "\n");
        exceptionStr.append("Screen: " + "width:"
                + ViewUtils.getScreenWidthPixels(context) + "/ height:"
                + ViewUtils.getScreenHeightPixels(context) + "\n");
        exceptionStr.append("Ram:" + AndroidUtils.getTotalMemory(context) + "\n");
        // A throwable without a message produces the text "Exception:null".
        exceptionStr.append("Exception:" + ex.getMessage() + "\n");
        StackTraceElement[] elements = ex.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            exceptionStr.append(elements[i].toString() + "\n");
        }
        return exceptionStr.toString();
    }

    public static void customConfirm(final OnDialogExitListener listener, final Activity activity, String leftText, String rightText,
                                     String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.app_tips_title);
        builder.setMessage(msg);
        // The left text labels the positive button: it dismisses, calls onSureExit, then finishes
        // the activity, so the listener runs before the activity closes.
        builder.setPositiveButton(leftText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onSureExit();
                        activity.finish();
                    }
                });
        // The right button only reports onCancel; the activity stays open.
        builder.setNegativeButton(rightText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Same dialog as customConfirm, but the positive button does not finish the activity; what
     * happens next is up to onSureExit.
     */
    public static void customConfirmNoFinish(final OnDialogExitListener listener, final Activity activity, String leftText, String rightText,
                                             String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.app_tips_title);
        builder.setMessage(msg);
        builder.setPositiveButton(leftText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onSureExit();
                    }
                });
        builder.setNegativeButton(rightText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onCancel();
            }
        });
        builder.show();
    }

    /**
     * Information dialog with one confirm button that only closes it; it has no callback.
     */
    public static void check(final Activity context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.app_tips_title);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * A connecting network counts as available; when there is no active network the result is
     * false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = mgr.getActiveNetworkInfo();
        return (null != ni && ni.isConnectedOrConnecting());
    }

    /**
     * Reusing one Toast makes a new message replace the one on screen instead of waiting behind
     * it. Gravity is set to center on every call, which also centres a toast first built by the
     * other overload.
     */
    public static void toastMessage(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(msg);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * The duration only applies when the shared toast is first created. Later calls change just
     * the text, so an earlier duration and gravity stay in effect.
     */
    public static void toastMessage(Context context, String msg, int time) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, time);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    // 圆角头像的图片显示选项
    public static DisplayImageOptions roundOption() {
        // Returns a new options object on each call. RoundedBitmapDisplayer(150) rounds the
        // corners with radius 150, and the default user image covers loading, an empty URI and a
        // failed load.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_user_image)
                .showImageForEmptyUri(R.drawable.default_user_image)
                .showImageOnFail(R.drawable.default_user_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(150)).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    /**
     * Falls back to the current time in milliseconds when the device id is null or empty. Whatever
     * it returns is stored as the ms property, replacing any earlier value. The context is cast to
     * CoreApplication, so it must be the application object or the cast throws.
     */
    public static String GetDeviceID(final Context context) {
        String deviceId = AndroidUtils.getDeviceId(context);
        if (deviceId == null || deviceId.equals("")) {
            deviceId = new Date().getTime() + "";
        }
        setMS((CoreApplication) context, deviceId);
        return deviceId;
    }

    /**
     * APP后台附加任务发送通知
     *
     * @param context
     * @param action
     * @param isRefresh
     */
    public static void sendRefreshBroadcast(Context context, String action,
                                            boolean isRefresh, int flag, int sqid) {
        // Receivers registered for the given action read the extras under the keys flag, isRefresh
        // and sqid.
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("flag", flag);
        intent.putExtra("isRefresh", isRefresh);
        intent.putExtra("sqid", sqid);
        context.sendBroadcast(intent);
    }

    public static boolean getStepImageSaveToSdCard(Context context,
                                                   String oldfile) {
        File dir = new File("/mnt/sdcard/DCIM/Camera/");
        File dir1 = new File("/mnt/external1/DCIM/Camera/");
        File dir2 = new File("/storage/sdcard1/DCIM/Camera/");

        String dirpath;

        // Uses the first of three camera folders that exists, otherwise a temp folder from
        // AppConfig. The file name is the current time in milliseconds plus .png.
        if (dir.exists()) {
            dirpath = "/mnt/sdcard/DCIM/Camera/";
        } else if (dir1.exists()) {
            dirpath = "/mnt/external1/DCIM/Camera/";
        } else if (dir2.exists()) {
            dirpath = "/storage/sdcard1/DCIM/Camera/";
        } else {
            dirpath = AppConfig.getFullPath("/temp/");
        }
        String path = dirpath + System.currentTimeMillis() + ".png";
        try {
            File file2 = new File(oldfile);
            // An existing local file is copied as is; otherwise the string goes to
            // ImageUtils.returnBitmap and the bitmap is written at quality 100.
            if (file2.exists()) {
                ImageFileCreator.copyFile(oldfile, path);
            } else {
                Bitmap bm = ImageUtils.returnBitmap(oldfile);
                ImageUtils.saveImageToSD(path, bm, 100);
            }
            // Also adds the image to MediaStore under the title "test". Any failure in the copy,
            // decode or insert returns false and skips the media scan broadcast.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    path, "test", null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        //刷新相册
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                .parse("file://" + path)));
        return true;
    }

    /**
     * Unlike GetDeviceID, only a null device id starts the fallback, and a stored ms is reused.
     * Example: with no device id and no stored ms, the current millis are stored and returned, and
     * the next call returns that same value. When a device id exists, ms is neither read nor
     * written.
     */
    public static String getDeviceIDorMS(final CoreApplication ca) {
        String deviceId = AndroidUtils.getDeviceId(ca);
        if (deviceId == null) {
            String ms = getMS(ca);
            if (ms == null || ms.equals("")) {
                long time = new Date().getTime();
                setMS(ca, String.valueOf(time));
                return String.valueOf(time);
            } else {
                return ms;
            }
        } else {
            return deviceId;
        }
    }
}
