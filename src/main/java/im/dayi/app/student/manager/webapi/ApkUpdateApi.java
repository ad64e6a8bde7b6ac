/*
 * Fetches the latest release version information on a caller-supplied executor and reports
 * progress to a listener: onStart first, then onError(-9) if anything throws, and onComplete in
 * every case last.
 */
package im.dayi.app.student.manager.webapi;

import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.minevia.android.common.b.e;
import com.minevia.android.common.b.g;
import com.minevia.android.common.c.i;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.model.json.ApkVersionInfo;

import java.util.concurrent.Executor;

public class ApkUpdateApi {

    public void getLatestReleaseVersionInfo(Executor executor,
                                            final g listener,
                                            final String currentVersion,
                                            final CoreApplication application) {

        executor.execute(new Runnable() {
            @Override
            public void run() {

                listener.onStart();

                String apiURL = "https://service.example/api/app/apkVersion" + "?appid=im.dayi.app.student&current_version=" + currentVersion;

                ApkVersionInfo apkVersionInfo = null;
                try {
                    // The result of e.a is passed through i.b and into the ApkVersionInfo
                    // constructor; an exception in any of these steps is caught below.
                    String resultKey = e.a(apiURL);
                    apkVersionInfo = new ApkVersionInfo(i.b(resultKey));
                } catch (Exception e) {
                    listener.onError(-9);
                    MobclickAgent.reportError(application, "getLatestReleaseVersionInfo api exception, the apiURI is [" + apiURL + ", userId is [" + application.userId + "]" + "\n" + Log.getStackTraceString(e));
                } finally {
                    // Runs after success and failure alike, so on failure the listener gets
                    // onError followed by onComplete(null).
                    listener.onComplete(apkVersionInfo);
                }
            }
        });
    }
}
