/*
 * Base screen for the app's activities. It hides the window title, registers each instance with
 * AppManager on create and hands it back on destroy, and reports resume and pause to two analytics
 * services. Subclasses build the title bar in two steps: an init method binds the back, title and
 * menu views from one of two layouts, then a setup method fills them, skipping any view that was
 * not found. When the chat helper is enabled, resume and stop pass false to its floating-view
 * toggle except on listed screens.
 */
package im.dayi.app.student.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.avchat.AVChatHelper;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.R;
import im.dayi.app.student.manager.prefs.AppManager;
import im.dayi.app.student.module.question.detail.MultiPicViewActivity;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;
import im.dayi.app.student.module.question.detail.QuestionEvaluateActivity;
import im.dayi.app.student.module.question.detail.QuestionReportActivity;
import im.dayi.app.student.module.teacher.choose.ChooseTeacherActivity;
import im.dayi.app.student.module.web.WebActivity;

public abstract class BaseActivity extends FragmentActivity {
    protected ImageView backIcon;
    protected TextView titleText;
    protected TextView menuText;
    protected ImageView menuIcon;

    protected AppPreferences appHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes first, ahead of
        // super.onCreate and any subclass setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        super.onCreate(savedInstanceState);

        AppManager.getAppManager().addActivity(this);

        appHelper = AppPreferences.getInstance();
    }

    /**
     * Call after setContentView; findViewById returns null for ids absent from the layout, and the
     * setup methods skip null views. menuIcon is not bound here.
     */
    protected void initTitleBar() {
        backIcon = (ImageView) findViewById(R.id.public_ab_general_backicon);
        titleText = (TextView) findViewById(R.id.public_ab_general_title);
        menuText = (TextView) findViewById(R.id.public_ab_general_menu);
    }


    /**
     * Icon variant: binds menuIcon instead of menuText, pairing with setupTitleBarWithIcon.
     */
    protected void initTitleBarWithIcon() {
        backIcon = (ImageView) findViewById(R.id.public_ab_icon_backicon);
        titleText = (TextView) findViewById(R.id.public_ab_icon_title);
        menuIcon = (ImageView) findViewById(R.id.public_ab_icon_menu);
    }

    /**
     * The menuText parameter shadows the field, hence this.menuText below. With showMenuText false
     * the view is set GONE and menuText and menuListener are unused, which is why showTitle can
     * pass nulls.
     */
    protected void setupTitleBar(final String title, final boolean showMenuText,
                                 final String menuText, final View.OnClickListener menuListener) {
        if (backIcon != null) {
            // 返回按钮
            backIcon.setOnClickListener(new BackClickListener());
        }

        if (titleText != null) {
            // 显示标题
            titleText.setText(title);
        }

        if (this.menuText != null) {
            // 右上角菜单按钮
            if (showMenuText) {
                this.menuText.setText(menuText);
                this.menuText.setOnClickListener(menuListener);
                this.menuText.setVisibility(View.VISIBLE);
            } else {
                this.menuText.setVisibility(View.GONE);
            }
        }
    }

    protected void showTitle(final String title) {
        setupTitleBar(title, false, null, null);
    }

    /**
     * Same as setupTitleBar but for the icon layout: menuIconId is a drawable resource put on
     * menuIcon, shown only when showMenuText is true.
     */
    protected void setupTitleBarWithIcon(final String title, final boolean showMenuText, int menuIconId, final View.OnClickListener menuListener) {
        if (backIcon != null) {
            // 返回按钮
            backIcon.setOnClickListener(new BackClickListener());
        }

        if (titleText != null) {
            // 显示标题
            titleText.setText(title);
        }

        if (this.menuIcon != null) {
            // 右上角菜单按钮
            if (showMenuText) {
               this.menuIcon.setImageResource(menuIconId);
                this.menuIcon.setOnClickListener(menuListener);
                this.menuIcon.setVisibility(View.VISIBLE);
            } else {
                this.menuIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the default BackClickListener; both setup methods install a new default, so call
     * this after them.
     */
    protected void setBackListener(final View.OnClickListener listener) {
        if (backIcon != null) {
            backIcon.setOnClickListener(listener);
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            finish();
        }
    }

    /**
     * Converts dp to pixels for this screen's density: 12 dp left and right, 3 dp top and bottom.
     */
    protected void setMenuPadding() {
        if (menuText != null) {
            menuText.setPadding(ViewUtils.dp2px(this, 12.0f), ViewUtils.dp2px(this, 3.0f), ViewUtils.dp2px(this, 12.0f),
                    ViewUtils.dp2px(this, 3.0f));
        }
    }

    protected void setTitleText(final String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * handler must be non-null; action becomes msg.what and msgObj becomes msg.obj.
     */
    protected void sendHandlerMessage(Handler handler, int action, Object msgObj) {
        Message msg = new Message();
        msg.what = action;
        msg.obj = msgObj;
        handler.sendMessage(msg);
    }

    protected void sendEmptyHandlerMessage(Handler handler, int action) {
        handler.sendEmptyMessage(action);
    }

    /**
     * Appends the message object's text after a full-width colon: message "Load failed" with obj
     * "timeout" shows "Load failed：timeout"; a null obj or empty text shows message alone.
     */
    protected void showMessageToast(Message msg, String message) {
        String msgString = (msg.obj == null) ? null : msg.obj.toString();
        if (!TextUtils.isEmpty(msgString)) {
            message += "：" + msgString;
        }

        Toaster.show(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        com.umeng.analytics.MobclickAgent.onResume(this);
        // Checks AppManager's current activity, not necessarily this one; when it is
        // QuestionDetailActivity the floating view is left as it is.
        if (AVChatHelper.getInstance().isEnabled()) {
            if (AppManager.getAppManager().currentActivity() instanceof QuestionDetailActivity) {
            } else {
                AVChatHelper.getInstance().toggleAVChatFloatingView(this, false);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AVChatHelper.getInstance().isEnabled()) {
            // The toggle runs only when the stopping activity has the same class as AppManager's
            // current activity and that activity is none of the five screens listed.
            final Activity activity = AppManager.getAppManager()
                    .currentActivity();
            if (activity instanceof MultiPicViewActivity) {
            } else if (activity instanceof WebActivity) {
            } else if (activity instanceof QuestionReportActivity) {
            } else if (activity instanceof QuestionEvaluateActivity) {
            } else if (activity instanceof ChooseTeacherActivity) {
            } else {
                if (getClass().equals(activity.getClass())) {
                    AVChatHelper.getInstance().toggleAVChatFloatingView(this,
                            false);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counterpart to the addActivity call in onCreate.
        AppManager.getAppManager().finishActivity(this);
    }
}
