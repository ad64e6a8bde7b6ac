/*
 * Hosts a JavaScript-enabled WebView for an in-app page and turns navigation to app scheme URLs
 * into native actions: login prompts, sharing, Alipay or WeChat payment, calling script in another
 * open web screen, or closing. Links the page navigates to pass through shouldOverrideUrlLoading
 * into handleUrl, which decodes scheme URLs, dispatches them by kind and then runs any callback
 * named in the URL back in the page. Payment outcomes from the Alipay listener and the WeChat
 * broadcast both arrive as messages on messageHandler, which reports them to the page through
 * whenPaySuccess or whenPayFail. After each page load the body is handed to a JavaScript bridge
 * that can close the screen, while broadcasts and EventBus events reload the page or rerun share
 * callbacks. Receivers, the EventBus registration and the shared list entry are created in
 * onCreate and released in onDestroy.
 */
package im.dayi.app.student.module.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.minevia.android.common.util.ContextUtils;
import com.minevia.android.common.util.MediaUtil;
import com.minevia.android.common.util.MsgUtil;
import com.minevia.android.common.util.PopupUtils;
import com.anchorer.lib.utils.Logger;

import de.greenrobot.event.EventBus;
import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseShareActivity;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.manager.params.ShareCallbackEvent;
import im.dayi.app.student.manager.params.SigninCloseEvent;
import im.dayi.app.student.manager.params.TypeCode;
import im.dayi.app.student.manager.params.WebRefreshEvent;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.Order;
import im.dayi.app.student.model.ShareModel;
import im.dayi.app.student.module.camera.PicCropActivity;
import im.dayi.app.student.module.alipay.AlipayPayer;
import im.dayi.app.student.module.alipay.AlipayTask;
import im.dayi.app.student.module.popup.ShareHelper;
import im.dayi.app.student.module.question.ask.AskEntryHelper;
import im.dayi.app.student.module.scheme.SchemeActivity;
import im.dayi.app.student.module.scheme.SchemeHelper;
import im.dayi.app.student.module.user.running.RunningActivity;
import im.dayi.app.student.module.user.wallet.CoinIncomeActivity;
import im.dayi.app.student.module.user.wallet.MyBalanceActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebActivity extends BaseShareActivity implements AlipayTask.PayResultListener {

    /**
     * Name under which ParseHtmlBridge is exposed to page scripts; the script injected in
     * onPageFinished calls window.PARSEHTML, so the two must stay equal.
     */
    public static final String JS_INTERFACE_NAME = "PARSEHTML";

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    /**
     * Read only when the title matches the one-to-one tutoring title, to decide whether the extra
     * title bar button appears; it defaults to false when absent.
     */
    private static final String EXTRA_IS_RUNNING = "isrunning";

    /**
     * Passed to askEntryHelper and matched again in onActivityResult; both codes lead to
     * PicCropActivity on success.
     */
    private static final int REQUEST_PICK_IMAGE = 11;
    private static final int REQUEST_TAKE_PHOTO = 12;

    protected WebView webView;
    protected ProgressBar progressBar;

    protected String url;
    /**
     * url is kept raw so refreshes can rebuild webUrl from it with freshly generated parameters;
     * webUrl is what was actually loaded.
     */
    protected String webUrl;
    protected String title;

    /**
     * Cleared in onDestroy so showPayFailDialog skips the dialog for results that arrive after
     * destruction.
     */
    private Activity activity;

    private AskEntryHelper askEntryHelper;
    /**
     * Shared singleton list of open web screens; this instance joins in onCreate and leaves in
     * onDestroy, which lets callJsmFromFront address another screen by index.
     */
    private WebActivityManager jsBridgeManager;

    private WxPayResultReceiver wxPayReceiver;
    private TeacherAskReceiver teacherAskReceiver;
    private BindPhoneReceiver bindPhoneReceiver;

    /**
     * Set when the share window opens and run when a ShareCallbackEvent arrives; only the latest
     * callback is kept.
     */
    private String callbackMethod;

    private UserPrefs loginManager;

    /**
     * Message codes for messageHandler; fail messages may carry an error text in obj.
     */
    private final int paySuccessWhat = 102;
    private final int payFailWhat = 103;

    /**
     * Used as switch labels in handlePay and handleShare, so they must equal the PayType and Type
     * values the page sends, case included.
     */
    final String payTypeAlipay = "Alipay";
    final String payTypeWxPay = "WXPay";

    final String shareTypeWxFriend = "ShareWXFriend";
    final String shareTypeWxTimeline = "ShareWXTimeline";
    final String shareTypeSina = "ShareSina";
    final String shareTypeQq = "ShareQQ";

    /**
     * True only between sending a WeChat PayReq and the first result broadcast, so
     * WxPayResultReceiver ignores results for payments this screen did not start.
     */
    private boolean wxPaying = false;
    /**
     * Login state when the page was loaded; onRestart reloads once if the user has logged in
     * since.
     */
    private boolean wasLoggedIn = false;

    /**
     * Order matters: initViews must assign webView before initWebView configures it, and
     * initWebView must create jsBridgeManager before addToList uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        setContentView(R.layout.public_web);
        initViews();
        initWebView();
        registerTeacherAskReceiver();
        registerWxPayReceiver();
        registerBindPhoneReceiver();

        jsBridgeManager.addToList(this);

        EventBus.getDefault().register(this);
    }

    /**
     * Shows a default title first; initWebView replaces it when the intent carries its own title.
     */
    protected void initViews() {
        initTitleBar();

        webView = (WebView) findViewById(R.id.public_web);

        showTitle(getString(R.string.webact_title));
    }

    /**
     * Reads the url and title extras, adds a title bar button for certain exact titles, configures
     * the view with JavaScript on, installs the clients, bridge, download and key handlers, then
     * starts loading.
     */
    @SuppressLint("AddJavascriptInterface")
    protected void initWebView() {
        askEntryHelper = new AskEntryHelper(this);
        jsBridgeManager = WebActivityManager.getInstance();
        loginManager = UserPrefs.getInstance();

        url = getIntent().getStringExtra(EXTRA_URL);

        if (!TextUtils.isEmpty(url) && url.equals("https://tutor.example/api/app/student/ios/stu_chat/")) {
        }

        // The page is loaded with the generated address, not the raw extra, so both are kept.
        webUrl = BaseApi.generateWebUrl(url);

        title = getIntent().getStringExtra(EXTRA_TITLE);
        // Buttons are chosen by exact title match and each opens a related screen; any other title
        // gets only the plain title, and the tutoring button also needs EXTRA_IS_RUNNING set to
        // true.
        if (!TextUtils.isEmpty(title)) {
            showTitle(title);
            if (title.equals("课程详情")) {
                setupTitleBar(title, true, "如何上课", this::gotoHowTeach);
            }
            if (title.equals("充值余额")) {
                setupTitleBar(title, true, "余额明细", this::gotoBalance);
            }
            if (title.equals("充值金币")) {
                setupTitleBar(title, true, "我的金币", this::gotoCoinIncome);
            }

            if (title.equals("一对一辅导")) {
                boolean isRunning = getIntent().getBooleanExtra(EXTRA_IS_RUNNING, false);
                if (isRunning) {
                    setupTitleBar(title, true, "课时流水", this::gotoRunning);
                }
            }
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new MyWebChromeClient());

        // Makes parseHtml callable from pages loaded in this view under JS_INTERFACE_NAME.
        webView.addJavascriptInterface(new ParseHtmlBridge(), JS_INTERFACE_NAME);

        // Downloads are not handled in the view; openUri passes them on.
        webView.setDownloadListener(this::openUri);

        // Back closes this screen instead of going back through web history.
        webView.setOnKeyListener(this::onBackKey);

        Logger.d("DYJ", "WebAct Url: " + webUrl);
        webView.loadUrl(webUrl);

        // Recorded after loading starts, as the baseline that onRestart compares against.
        wasLoggedIn = loginManager.isLogin();
    }

    void gotoHowTeach(View view) {
        gotoWebActivity(this, "https://tutor.example/o2o/wap/student/how_teach/", "如何上课");
    }

    void gotoBalance(View view) {
        startActivity(new Intent(ContextUtils.getContext(), MyBalanceActivity.class));
    }

    void gotoCoinIncome(View view) {
        startActivity(new Intent(ContextUtils.getContext(), CoinIncomeActivity.class));
    }

    void gotoRunning(View view) {
        startActivity(new Intent(ContextUtils.getContext(), RunningActivity.class));
    }

    // Downloads are handed over to an external app
    final void openUri(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        // Only the URL is used; ACTION_VIEW lets the system choose an app to open it.
        Uri webUri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
        startActivity(intent);
    }

    /**
     * Acts on ACTION_UP only, so one press does not fire twice for its down and up events. The
     * page is blanked before finishing so its scripts and media stop. It returns false even after
     * finishing, leaving the event unconsumed.
     */
    boolean onBackKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            webView.loadUrl("about:blank");
            finish();
        }

        return false;
    }

    /**
     * Each register method pairs one receiver with one action string; the fields keep them so
     * onDestroy can unregister them.
     */
    private void registerTeacherAskReceiver() {
        teacherAskReceiver = new TeacherAskReceiver();
        IntentFilter intentFilter = new IntentFilter("action_ask_for_specific_teacher");
        registerReceiver(teacherAskReceiver, intentFilter);
    }

    private void registerWxPayReceiver() {
        wxPayReceiver = new WxPayResultReceiver();
        IntentFilter intentFilter = new IntentFilter("action_wx_pay_result");
        registerReceiver(wxPayReceiver, intentFilter);
    }

    private void registerBindPhoneReceiver() {
        bindPhoneReceiver = new BindPhoneReceiver();
        IntentFilter intentFilter = new IntentFilter("action_bind_phone_success");
        registerReceiver(bindPhoneReceiver, intentFilter);
    }

    /**
     * Scheme URLs are decoded once as UTF-8, then checked in order with the first match winning;
     * unknown app schemes go to SchemeActivity. After any scheme action, finish included, the
     * callback named in the URL runs in this page. Other URLs load in this same view, because
     * shouldOverrideUrlLoading returns true and leaves loading to this method.
     */
    private void handleUrl(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (SchemeHelper.isAvailableScheme(url)) {
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    Logger.e("DYJ", "WebActivity resolveUri UnsupportedEncodingException", e);
                }

                if (SchemeHelper.isRemindLoginScheme(url)) {
                    PopupUtils.popLoginWindow(this, webView);
                } else if (SchemeHelper.isShareScheme(url)) {
                    handleShare(SchemeHelper.getJsonData(url));
                } else if (SchemeHelper.isPayScheme(url)) {
                    handlePay(url);
                } else if (SchemeHelper.isFrontJsmScheme(url)) {
                    callJsmFromFront(SchemeHelper.getJsonData(url));
                } else if (SchemeHelper.isCloseWebScheme(url)) {
                    finish();
                } else if (SchemeHelper.isDyappshareScheme(url)) {
                    handleDyappShareFront(SchemeHelper.getJsonData(url), url);
                } else {
                    SchemeActivity.loadScheme(this, url);
                }

                // This local shadows the field, which stays unchanged. Unlike onEvent, no "()" is
                // appended, so the URL must carry a full call expression.
                String callbackMethod = SchemeHelper.getCallbackMethod(url);
                if (!TextUtils.isEmpty(callbackMethod)) {
                    webView.loadUrl("javascript:" + callbackMethod);
                }
            } else {
                view.loadUrl(url);
            }
        }
    }

    /**
     * Does not share right away: the title bar menu becomes a share icon, and clicking it opens
     * the share window with this data and the channel list. The URL is kept so the callback is
     * read at click time.
     */
    private void handleDyappShareFront(JSONObject jsonObject, String url) {
        if (jsonObject == null) {
            Logger.e("DYJ", "WebActivity dyappshareFront: data cannot be null.");
        } else {
            JSONArray channels = jsonObject.getJSONArray("channels");
            ShareModel shareModel = new ShareModel();
            shareModel.setContent(jsonObject.getString("description"));
            shareModel.setImageUrl(jsonObject.getString("icon"));
            shareModel.setTargetUrl(jsonObject.getString("link"));
            shareModel.setTitle(jsonObject.getString("title"));

            // Text is cleared and margins zeroed so only the share icon shows.
            menuText.setVisibility(View.VISIBLE);
            menuText.setText("");
            menuText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ab_icon_share, 0);
            RelativeLayout.LayoutParams menuLayoutParams = (RelativeLayout.LayoutParams) menuText
                    .getLayoutParams();
            menuLayoutParams.setMargins(0, 0, 0, 0);
            menuText.setLayoutParams(menuLayoutParams);
            menuText.setOnClickListener(view -> showShareWindow(url, shareModel, channels, view));
        }
    }

    void showShareWindow(String url, ShareModel shareModel, JSONArray shareChannels,
            View view) {
        // Stored before the window opens so the ShareCallbackEvent posted after sharing can call
        // it.
        callbackMethod = SchemeHelper.getCallbackMethod(url);
        ShareHelper.showCustomSharePlatformWindow(this, socialService, webView, shareModel, null,
                shareChannels);
    }

    /**
     * EventBus routes events here by parameter type. With callbackMethod "onShared" this loads
     * "javascript:onShared()"; nothing happens if no share window was opened. The field is not
     * cleared, so later events rerun the same callback.
     */
    public void onEvent(ShareCallbackEvent event) {
        if (!TextUtils.isEmpty(callbackMethod)) {
            String shareCallBack = "javascript:" + callbackMethod + "()";
            webView.loadUrl(shareCallBack);
        }
    }

    /**
     * Reads Param.MethodName, Arg and Index, builds one call with Arg as a single escaped
     * double-quoted string, and has jsBridgeManager load it into the web screen at Index in the
     * shared list. For example, MethodName "app.refresh" with Arg a"b gives
     * javascript:app.refresh("a\"b").
     */
    private void callJsmFromFront(JSONObject jsonObject) {
        if (jsonObject == null) {
            Logger.e("DYJ", "WebActivity callJsmFromFront: data cannot be null.");
        } else {
            JSONObject param = jsonObject.getJSONObject("Param");
            if (param == null) {
                Logger.e("DYJ", "WebActivity callJsmFromFront: param cannot be null.");
            } else {
                String methodName = param.getString("MethodName");
                String arg = param.getString("Arg");
                // fastjson's getIntValue yields 0 when Index is absent.
                int index = param.getIntValue("Index");

                // Accepts only dotted identifier paths such as "page.onResult" or "$cb"; names
                // with parentheses, spaces or quotes are rejected, so page data cannot add code
                // beyond a single call.
                if (methodName == null || !methodName.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")) {
                    Logger.e("DYJ", "WebActivity callJsmFromFront: invalid method name.");
                    return;
                }

                // String.valueOf turns a missing Arg into the text "null", which is passed as a
                // string.
                String jsCallBack = "javascript:" + methodName + "(\"" + escapeJsString(String.valueOf(arg)) + "\")";
                Logger.d("DYJ", "WebActivity FrontJsm: " + index + ", " + jsCallBack);
                jsBridgeManager.loadJsForWebActivity(this, index, jsCallBack);
            }
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Expects {Param:{PayType, PayStr:{info}}}; a missing level or an unknown PayType silently
     * does nothing. For Alipay, info is a string; for WeChat, info is an object whose fields map
     * one-to-one onto PayReq.
     */
    private void handlePay(String url) {
        JSONObject jsonObject = SchemeHelper.getJsonData(url);
        if (jsonObject != null) {
            JSONObject paramObj = jsonObject.getJSONObject("Param");
            if (paramObj != null) {
                String payType = paramObj.getString("PayType");
                if (!TextUtils.isEmpty(payType)) {
                    JSONObject payStrObj = paramObj.getJSONObject("PayStr");
                    if (payStrObj != null) {
                        // Switching on these fields works because they are final Strings with
                        // literal values, which makes them constant expressions.
                        switch (payType) {
                            case payTypeAlipay:
                                String alipayStr = payStrObj.getString("info");
                                if (!TextUtils.isEmpty(alipayStr)) {
                                    Order order = new Order();
                                    // Single quotes become double quotes before the string reaches
                                    // AlipayPayer, for example a='1' becomes a="1"; this activity
                                    // is the result listener.
                                    alipayStr = alipayStr.replaceAll("'", "\"");
                                    Logger.d("DYJ", "PayInfo: " + alipayStr);
                                    order.setInfoUrl(alipayStr);
                                    AlipayPayer.pay(this, order, this);
                                }
                                break;
                            case payTypeWxPay:
                                JSONObject wxPayObj = payStrObj.getJSONObject("info");
                                if (wxPayObj != null) {
                                    IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null);
                                    // A missing app takes the same handler path as other failures,
                                    // so the page gets whenPayFail and the dialog, plus an
                                    // immediate toast.
                                    if (!wxapi.isWXAppInstalled()) {
                                        Message msg = new Message();
                                        msg.what = payFailWhat;
                                        msg.obj = "请检查微信是否正确安装";
                                        messageHandler.sendMessage(msg);
                                        Toaster.show("请检查微信是否正确安装");
                                    } else {
                                        PayReq request = new PayReq();
                                        request.appId = wxPayObj.getString("appid");
                                        request.partnerId = wxPayObj.getString("partnerid");
                                        request.prepayId = wxPayObj.getString("prepayid");
                                        request.packageValue = wxPayObj.getString("package");
                                        request.nonceStr = wxPayObj.getString("noncestr");
                                        request.timeStamp = wxPayObj.getString("timestamp");
                                        request.sign = wxPayObj.getString("sign");
                                        wxapi.registerApp("YOUR_WX_APP_ID");
                                        wxapi.sendReq(request);
                                        // The result arrives later as a broadcast handled by
                                        // WxPayResultReceiver, which only acts while this flag is
                                        // set.
                                        wxPaying = true;
                                    }
                                }

                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAlipaySuccess(Order order) {
        // Results are posted through messageHandler, so the toast and page call run on the thread
        // where the handler was created with the activity.
        messageHandler.sendEmptyMessage(paySuccessWhat);
    }

    @Override
    public void onAlipayFail(int resultCode, String msg) {
        Log.e("onClick: ", resultCode + "----------" + msg);
        // 6001: payment cancelled by the user
        if (resultCode != 6001) {
            Message message = new Message();
            message.what = payFailWhat;
            message.obj = msg;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Param holds Type, Single, Title, Text, url and Image. When Single is true, the post goes
     * straight to the one platform named by Type; otherwise the share board opens with four
     * platforms. Text is set on socialService before branching, so the link appended for Sina
     * reaches only the media built from the model.
     */
    private void handleShare(JSONObject jsonObject) {
        JSONObject param = jsonObject.getJSONObject("Param");
        if (param == null) {
            Logger.e("DYJ", "Share Data Can Not Be Null.");
            Toast.makeText(this, "分享出错，请稍后再试...", Toast.LENGTH_SHORT).show();
        } else {
            String shareType = param.getString("Type");
            boolean shareSingle = param.getBooleanValue("Single");

            ShareModel shareModel = buildShareModel(param);
            initShareComponent();
            socialService.setShareContent(shareModel.getContent());

            if (shareSingle) {
                SHARE_MEDIA shareMedia = null;

                // A null Type becomes "" because switching on a null String throws
                // NullPointerException; "" matches no case and ends in the error log and return.
                switch (shareType == null ? "" : shareType) {
                    case shareTypeWxFriend:
                        shareMedia = SHARE_MEDIA.WEIXIN;
                        break;
                    case shareTypeWxTimeline:
                        shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                    case shareTypeSina:
                        shareMedia = SHARE_MEDIA.SINA;
                        shareModel.setContent(shareModel.getContent() + " " + shareModel.getTargetUrl());
                        break;
                    case shareTypeQq:
                        shareMedia = SHARE_MEDIA.QQ;
                        break;
                }
                if (shareMedia == null) {
                    Logger.e("DYJ", "Share Platform can not be null.");
                    return;
                }

                UMediaObject mediaObj = ShareHelper.generateShareMedia(shareMedia, this, shareModel);
                socialService.setShareMedia(mediaObj);
                socialService.postShare(this, shareMedia, new SocializeListeners.SnsPostListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int stCode,
                            com.umeng.socialize.bean.SocializeEntity postInfo) {
                        Logger.d("DYJ", "Share Result: " + stCode);
                        // Only status 200 counts as success; any other code shows the failure
                        // toast.
                        if (stCode == 200) {
                            Toast.makeText(WebActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(WebActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                UMImage shareImage = ShareHelper.generateUMImage(this, shareModel);
                socialService.setShareImage(shareImage);
                socialService.getConfig()
                        .setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA,
                                SHARE_MEDIA.QQ);
                socialService.openShare(this, false);
            }
        }
    }

    /**
     * Creates the share component on first use and reuses it afterwards; socialService comes from
     * the base class.
     */
    protected void initShareComponent() {
        if (socialService == null) {
            socialService = ShareHelper.createSocialComponent(this);
        }
    }

    /**
     * Lookups are case-sensitive, and "url" is lowercase unlike the other keys, so the page must
     * send exactly these names; a missing key leaves that field null.
     */
    private ShareModel buildShareModel(JSONObject param) {
        ShareModel shareModel = new ShareModel();

        String shareTitle = param.getString("Title");
        String shareContent = param.getString("Text");
        String shareUrl = param.getString("url");
        String shareImgUrl = param.getString("Image");

        Logger.d("DYJ", "WebActivity shareModel: " + shareTitle + ", " + shareContent + ", " + shareUrl
                + ", " + shareImgUrl);

        shareModel.setTitle(shareTitle);
        shareModel.setContent(shareContent);
        shareModel.setTargetUrl(shareUrl);
        shareModel.setImageUrl(shareImgUrl);

        return shareModel;
    }

    /**
     * Skips the dialog once onDestroy has cleared activity.
     */
    private void showPayFailDialog(String message) {
        if (activity != null) {
            new AlertDialog.Builder(activity).setTitle("支付失败")
                    .setMessage(message)
                    .setPositiveButton("确定", null)
                    .create()
                    .show();
        }
    }

    /**
     * The one place where payment results reach both the user and the page, for Alipay and WeChat
     * alike.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case paySuccessWhat:
                    Toaster.show("支付成功！");
                    webView.loadUrl("javascript:whenPaySuccess()");
                    break;

                case payFailWhat:
                    String errMsg = (String) msg.obj;
                    // An error text "timeout" becomes the failure prefix plus "：timeout"; a null
                    // or empty text leaves only the prefix.
                    errMsg = TextUtils.isEmpty(errMsg) ? "支付失败" : "支付失败：" + errMsg;
                    // Escape the message so it stays a single JS string literal
                    String jsArg = errMsg.replace("\\", "\\\\").replace("\"", "\\\"")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    // whenPayFail receives the same text the dialog shows.
                    webView.loadUrl("javascript:whenPayFail(\"" + jsArg + "\")");
                    showPayFailDialog(errMsg);
                    break;
            }
            return false;
        }
    });

    /**
     * Returning true means the WebView never navigates on its own; handleUrl decides and loads
     * ordinary URLs itself through view.loadUrl.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("DYJ", "shouldOverrideUrlLoading: " + url);

            handleUrl(view, url);
            return true;
        }

        // Hand the page body to the JS bridge so error responses can be detected
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each load, about:blank included, so a server reply shown as a JSON body
            // reaches parseHtml.
            webView.loadUrl(
                    "javascript:window.PARSEHTML.parseHtml(document.getElementsByTagName('body')[0].innerHTML);");
        }
    };

    /**
     * Progress updates are received and dropped.
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    }

    /**
     * Called from page script, on a WebView background thread rather than the main thread. If the
     * body parses as JSON with retcode equal to RETCODE_ACCOUNT_LOCKED, a TypeCode event is posted
     * and the screen finishes. Any exception during parsing or lookup is only logged, so ordinary
     * HTML pages pass through.
     */
    class ParseHtmlBridge {

        @JavascriptInterface
        public void parseHtml(String html) {
            try {
                JSONObject jsonObject = JsonUtils.toJSONObject(html);
                if (jsonObject.getIntValue("retcode") == BaseApi.RETCODE_ACCOUNT_LOCKED) {
                    EventBus.getDefault().post(new TypeCode(1));
                    finish();
                }
            } catch (Exception e) {
                Logger.d("DYJ", "parseHtml: " + e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The customer service chat is matched by substring; while it is shown, the chat is
        // reported active and testEnabled set, and onPause reverses both.
        if (!TextUtils.isEmpty(webUrl)
                && webUrl.contains("https://tutor.example/api/app/student/ios/stu_chat/")) {
            Logger.d("DYJ", "WebActivity onResume Custom Service Url: " + webUrl);
            CoreApplication.appServices.reportChat(1);
            CoreApplication.testEnabled = true;
        }
        // WebView.onResume appeared in API 11, hence the check; resumeTimers acts on all WebViews
        // in the process.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (!TextUtils.isEmpty(webUrl)
                && webUrl.contains("https://tutor.example/api/app/student/ios/stu_chat/")) {
            Logger.d("DYJ", "WebActivity onPause Custom Service Url: " + webUrl);
            CoreApplication.appServices.reportChat(0);
            CoreApplication.testEnabled = false;
            MsgUtil.getInstance().clearCustomServiceCount();
        }
        // The view is paused only while finishing; a plain pause leaves the page and its timers
        // running.
        if (Build.VERSION.SDK_INT >= 11 && isFinishing()) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    /**
     * Rebuilds webUrl from the raw url so generated parameters are fresh, then reloads.
     */
    public void onEvent(WebRefreshEvent event) {
        webUrl = BaseApi.generateWebUrl(url);
        webView.loadUrl(webUrl);
    }

    /**
     * The null check covers calls after onDestroy has cleared webView.
     */
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Does nothing for a null activity; the overload below also passes the running flag that
     * controls the tutoring title button.
     */
    public static void gotoWebActivity(Activity activity, String url, String title) {
        if (activity != null) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra(WebActivity.EXTRA_URL, url);
            intent.putExtra(WebActivity.EXTRA_TITLE, title);
            activity.startActivity(intent);
        }
    }

    public static void gotoWebActivity(Activity activity, String url, String title, boolean isRunning) {
        if (activity != null) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra(WebActivity.EXTRA_URL, url);
            intent.putExtra(WebActivity.EXTRA_TITLE, title);
            intent.putExtra(EXTRA_IS_RUNNING, isRunning);
            activity.startActivity(intent);
        }
    }

    /**
     * Acts only on RESULT_OK. An album pick is resolved to a file path; a camera shot uses the
     * path held in CoreApplication.cameraPhotoPath. Both go to PicCropActivity, and an empty
     * camera path does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:
                    String filePath = MediaUtil.resolveFilePathOnActivityResult(this, data);
                    if (!TextUtils.isEmpty(filePath)) {
                        PicCropActivity
                                .gotoActivity(this, Uri.fromFile(new File(filePath)), 3);
                    } else {
                        Toaster.show(R.string.hint_read_pic_from_album_fail);
                    }
                    break;
                case REQUEST_TAKE_PHOTO:
                    try {
                        if (!TextUtils.isEmpty(CoreApplication.cameraPhotoPath)) {
                            PicCropActivity.gotoActivity(this, Uri.fromFile(new File(CoreApplication.cameraPhotoPath)),
                                    3);
                        }
                    } catch (RuntimeException e) {
                        Logger.e("DYJ", "AskActivity onActivityResult TAKE_PHOTO Exception", e);
                        Toaster.show("获取图片失败，请稍后再试...");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reloads once after the user logs in while away from this screen; setting wasLoggedIn
        // stops later restarts from reloading again.
        if (loginManager.isLogin() && !wasLoggedIn) {
            webUrl = BaseApi.createParamStr(url);
            webView.loadUrl(webUrl);
            wasLoggedIn = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Release runs in order: receivers, the shared list entry, EventBus, the sign-in close
        // event when the raw url was the sign-in page, and finally the WebView, which is blanked,
        // stopped, detached from its clients, destroyed and nulled.
        super.onDestroy();

        activity = null;

        if (wxPayReceiver != null) {
            unregisterReceiver(wxPayReceiver);
        }
        if (teacherAskReceiver != null) {
            unregisterReceiver(teacherAskReceiver);
        }
        if (bindPhoneReceiver != null) {
            unregisterReceiver(bindPhoneReceiver);
        }

        jsBridgeManager.removeFromList(this);

        EventBus.getDefault().unregister(this);

        if ("https://tutor.example/api/app/page/signin/".equals(url)) {
            EventBus.getDefault().post(new SigninCloseEvent());
        }

        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }

    /**
     * The errcode defaults to 10000 when the extra is missing; only 0 is success, and any other
     * code sends the fail message with errstr. Clearing wxPaying makes duplicate broadcasts
     * ignored.
     */
    class WxPayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wxPaying && intent != null) {
                int errcode = intent.getIntExtra("action_wx_pay_result_key_errcode", 10000);
                String errstr = intent.getStringExtra("action_wx_pay_result_key_errstr");

                Logger.d("DYJ", "WebActivity Result: " + errcode + ", " + errstr);

                if (errcode == 0) {
                    messageHandler.sendEmptyMessage(paySuccessWhat);
                } else {
                    Message message = new Message();
                    message.what = payFailWhat;
                    message.obj = errstr;
                    messageHandler.sendMessage(message);
                }

                wxPaying = false;
            }
        }
    }

    /**
     * Opens the ask entry aimed at the given teacher, with teacher_id 0 when absent; the request
     * codes route the chosen picture back to onActivityResult.
     */
    class TeacherAskReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int teacherId = intent.getIntExtra("teacher_id", 0);
                String teacherName = intent.getStringExtra("teacher_name");
                askEntryHelper
                        .displayAskEntry(WebActivity.this, webView, REQUEST_PICK_IMAGE, REQUEST_TAKE_PHOTO, true,
                                teacherId, teacherName);
            }
        }
    }

    /**
     * After a phone is bound, the page is rebuilt and reloaded the same way as on WebRefreshEvent.
     */
    class BindPhoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            webUrl = BaseApi.generateWebUrl(url);
            webView.loadUrl(webUrl);
        }
    }
}
