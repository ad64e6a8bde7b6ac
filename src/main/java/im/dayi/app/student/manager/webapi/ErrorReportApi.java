/*
 * Sends a crash report for a Throwable to the error-report endpoint on a caller-supplied executor.
 * The task gathers the user id, app version, OS and device details and the stack trace into a
 * parameter map and passes it with the URL to e.a. It tells the listener onStart, then either
 * onComplete with the result or onError with AppException.code.
 */
package im.dayi.app.student.manager.webapi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.minevia.android.common.b.e;
import com.minevia.android.common.b.g;
import com.minevia.android.common.c.b_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.exception.AppException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class ErrorReportApi {

    /**
     * The synchronized lock covers only handing the task to the executor; the report itself runs
     * later on the executor's thread, outside the lock.
     */
    public synchronized void syncErrorReport(Executor executor,
                                             final g listener,
                                             final Activity activity,
                                             final Throwable exception) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart();

                CoreApplication application = (CoreApplication) activity.getApplication();

                /**
                 * 构造参数<br>
                 * appid:Appid<br>
                 * userId:String,用户ID<br>
                 * category:String,<br>
                 * appVersion:String,APP版本<br>
                 * osType:String,Android or iOS<br>
                 * osVersion:String,操作系统版本<br>
                 * machine:String,设备型号<br>
                 * screen:String,设备分辨率<br>
                 * ram:String,设备内存<br>
                 * errorLog:String,错误日志
                 */
                String apiURI = "https://service.example/api/app/errreport";
                // Keys match the parameter list described above; appid, category and osType are
                // fixed values.
                Map<String, String> reqParam = new HashMap<String, String>();

                PackageInfo packageInfo = b_2.a((Context) activity);

                String userId = String.valueOf(UserUtils.getInstance().getUserId());
                String categroy = "1";
                // Formatted as versionName(versionCode), e.g. a name 2.1 with code 21 gives
                // 2.1(21).
                String appVersion = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
                String osType = "Android";
                // The release string is URI-encoded before it goes into the map; the other values
                // are added as they are.
                String osVersion = Uri.encode(Build.VERSION.RELEASE);
                String machine = Build.MODEL;
                // Two values from b_2 joined by an asterisk.
                String screen = b_2.a(activity) + "*" + b_2.b(activity);
                String ram = b_2.j(activity);

                reqParam.put("appid", "im.dayi.app.student");
                reqParam.put("userId", userId);
                reqParam.put("category", categroy);
                reqParam.put("appVersion", appVersion);
                reqParam.put("osType", osType);
                reqParam.put("osVersion", osVersion);
                reqParam.put("machine", machine);
                reqParam.put("screen", screen);
                reqParam.put("ram", ram);
                reqParam.put("errorLog", Log.getStackTraceString(exception));

                String result = null;
                try {
                    // Only AppException is caught; any other exception thrown here leaves run
                    // without calling a listener method.
                    result = e.a(apiURI, reqParam);
                } catch (AppException e) {
                    listener.onError(AppException.code);
                    MobclickAgent.reportError(application, "syncErrorReport api exception, the apiURI is [" + apiURI + ", userId is [" + application.userId + "]" + "\n" + Log.getStackTraceString(e));
                    // Returning here means a failed report gets onError but never onComplete,
                    // unlike ApkUpdateApi, which calls onComplete in every case.
                    return;
                }

                listener.onComplete(result);
            }
        });
    }
}
