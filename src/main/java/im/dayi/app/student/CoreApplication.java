/*
 * Application subclass that sets up the app's libraries once per process and keeps static state
 * other classes read, such as the API facade, the ask model and the last camera photo path.
 * attachBaseContext installs multidex first. onCreate then stores the context, runs initModules in
 * a fixed order, installs a global uncaught-exception handler and turns logging off. The
 * audio/video chat engine starts only in the main process, which is found by matching this pid
 * against the running processes.
 */
package im.dayi.app.student;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.activeandroid.app.Application;
import com.anchorer.lib.util.Logger;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.IMUtils;
import com.minevia.android.common.util.MsgUtil;
import com.minevia.android.common.avchat.AVChatHelper;
import com.minevia.android.common.avchat.AVChatTimer;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.manager.avchat.ApiFacade;
import im.dayi.app.student.manager.exception.AppException;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.manager.upload.QiniuUploaderHolder;
import im.dayi.app.student.model.AskModel;
import im.dayi.app.student.model.place.Province;
import im.dayi.app.student.module.whiteboard.AvRoomManager;

import java.io.File;
import java.util.List;

public class CoreApplication extends Application {

    public static ApiFacade appServices;
    public static AskModel askModel = new AskModel();

    private static Context appContext;
    public static List<Province> provinces;

    public static boolean debugEnabled = false;

    public static File photoFile;
    /**
     * BasePicAskActivity reads this when the camera returns with request code 2, and does nothing
     * if it is empty.
     */
    public static String cameraPhotoPath;

    public static boolean testEnabled = false;

    private AvRoomManager avAudioManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before initModules, so getContext already returns a value to any code that calls it
        // during module setup.
        appContext = getApplicationContext();
        initModules();

        // Installed after every module is set up, so an exception thrown inside initModules does
        // not go through AppException's handler.
        Thread.setDefaultUncaughtExceptionHandler(AppException
                .getAppExceptionHandler());

        // Runs last, so log calls made during initialisation, such as the one in
        // initAgoraIfMainProcess, happen before logging is disabled.
        Logger.disableLogging();
    }

    public static Context getContext() {
        return appContext;
    }

    private void initModules() {
        //提前设置UniversalImageLoader
        initImageLoader(getApplicationContext());

        UserPrefs.init(this, AppConfig.PACKAGE_NAME);
        AppPreferences.init(this);

        MsgUtil.init();
        appServices = new ApiFacade(this);

        //Toaster初始化，作为全局消息提示支持
        Toaster.init(this);

        initCommonModule();

        // 初始化 agora 语音视频服务
        initAgoraIfMainProcess();
        //注册微信
        initWeChat();
        // 初始化七牛引擎
        QiniuUploaderHolder.init();
        //实时音频
        initAvAudio();

    }

    private void initAvAudio() {
        // Created in every process, unlike the chat engine, which initAgoraIfMainProcess starts
        // only in the main one.
        avAudioManager = new AvRoomManager(this);
    }

    public AvRoomManager getAvAudio() {
        return avAudioManager;
    }

    /**
     * initImageLoader初始化函数
     *
     * @param context .
     */
    private void initImageLoader(Context context) {
        // Thread priority is NORM_PRIORITY - 2, i.e. 5 - 2 = 3, below normal. Three threads take
        // tasks LIFO, so the most recently requested image starts first. The memory cache holds 3
        // * 1024 * 1024 = 3,145,728 bytes, the disk cache on external storage has no size limit,
        // and disk files are named by an MD5 of the image key.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)// 设置线程的优先级
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()// 拒绝缓存在内存中的多个图像
                .diskCache(
                        new UnlimitedDiskCache(new File(AppConfig
                                .getFullPath("/service.example/student/caches/"))))// 缓存目录
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new LruMemoryCache(
                        3 * 1024 * 1024))// 缓存大小
                .memoryCacheSize(3 * 1024 * 1024)// 设置内存缓存大小
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    private void initWeChat() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        // 将该 app 注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initCommonModule() {
        IMUtils.init(this);
    }

    /**
     * 初始化 agora AVChatHelper
     */
    private void initAgoraIfMainProcess() {
        // 注意：此方法还会在其他进程中执行
        String currentProcess = getCurProcessName(getApplicationContext());
        // 只在主进程中初始化（主进程名和包名相同）。
        if (AppConfig.PACKAGE_NAME.equals(currentProcess)) {
            // Application.onCreate runs in each process the app starts, so this check keeps the
            // engine to the process whose name equals the package name.
            Logger.i("DYJ", "init agora engine");
            AVChatTimer.init();
            AVChatHelper.init(this);
        }
    }

    /**
     * 全局获取包名后获得当前运行的进程名，获取当前运行进程名
     *
     * @param context .
     * @return 当前进程的进程名
     */
    public static String getCurProcessName(Context context) {
        // Walks the running processes for the entry whose pid equals this one and returns its
        // name, or null when none matches.
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 全局获得当前运行的进程信息，获取当前运行进程信息
     *
     * @param context .
     * @return 当前进程的进程信息
     */
    public static ActivityManager.RunningAppProcessInfo getCurProcessInfo(Context context) {
        // Same pid lookup as getCurProcessName, but returns the whole process entry, or null if
        // none matches.
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess;
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // by the time modules are initialised.
        MultiDex.install(this);
    }
}
