/*
 * Hosts four tab fragments in one container and switches between them by showing and hiding,
 * creating each fragment only on its first selection. The tab to show and an optional push target
 * come from the launching Intent in onCreate and again in onNewIntent. Two broadcast actions and a
 * TypeCode event lead to gotoLogin, and a LiveEventCode event switches to the teachers tab. The
 * receiver and the EventBus subscription are taken in onCreate and released in onDestroy, and both
 * pairs must stay matched.
 */
package im.dayi.app.student.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.controller.UMSocialService;

import de.greenrobot.event.EventBus;
import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BasePicAskActivity;
import im.dayi.app.student.manager.params.LiveEventCode;
import im.dayi.app.student.manager.params.TypeCode;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.manager.receiver.GetuiPushReceiver;
import im.dayi.app.student.module.course.detail.CourseDetailActivity;
import im.dayi.app.student.module.msg.MessageFragment;
import im.dayi.app.student.module.question.ask.AskEntryHelper;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;
import im.dayi.app.student.module.question.list.MyQuestionActivity;
import im.dayi.app.student.module.setting.SettingsActivity;
import im.dayi.app.student.module.teacher.browse.TeacherSearchFragment;
import im.dayi.app.student.module.user.account.LoginActivity;
import im.dayi.app.student.module.user.invite.MyInviteActivity;
import im.dayi.app.student.module.user.mine.MineFragment;
import im.dayi.app.student.module.user.wallet.MyWalletActivity;
import im.dayi.app.student.module.web.WebActivity;

/**
 * 主界面：底部四个标签（首页、老师、消息、我的）和中间的提问按钮。
 * The "entry" extra picks the tab to open (push notifications open the messages tab with 2, and
 * the screen that their "type" names over it).
 */
public class MainFrameActivity extends BasePicAskActivity implements View.OnClickListener {

    /**
     * Either action sent as a broadcast reaches loginReceiver and leads to the same gotoLogin
     * handling.
     */
    public static final String ACTION_LOGIN_EXPIRE = "im.dayi.student.action.MainFrameActivity.login.expire";
    public static final String ACTION_ERROR_LOGIN = "im.dayi.student.action.MainFrameActivity.errorlogin";

    /**
     * These values double as indexes into tabs and tabFragments and as the suffix of each fragment
     * tag, so their order must match the tab views listed in onCreate.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_TEACHER = 1;
    public static final int TAB_MSG = 2;
    public static final int TAB_MINE = 3;

    /**
     * Read by LoginFragment for third-party login; it builds its own while this is null.
     */
    public static UMSocialService socialService;

    private View rootLayout;
    private TextView[] tabs;
    /**
     * An entry stays null until its tab is first selected or its tagged fragment is found again
     * after recreation.
     */
    private final Fragment[] tabFragments = new Fragment[4];
    private AskEntryHelper askEntryHelper;

    /**
     * Held in a field so the same instance is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            gotoLogin();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_frame);

        rootLayout = findViewById(R.id.main_frame_parent);
        tabs = new TextView[]{(TextView) findViewById(R.id.main_tab_home), (TextView) findViewById(R.id.main_tab_teacher),
                (TextView) findViewById(R.id.main_tab_msg), (TextView) findViewById(R.id.main_tab_mine)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.main_tab_ask).setOnClickListener(this);
        askEntryHelper = new AskEntryHelper(this);

        IntentFilter filter = new IntentFilter(ACTION_LOGIN_EXPIRE);
        filter.addAction(ACTION_ERROR_LOGIN);
        registerReceiver(loginReceiver, filter);
        EventBus.getDefault().register(this);

        // Runs on every create, including a restore, so restored fragments are found by tag and
        // shown again; with no entry extra the home tab opens.
        selectTab(getIntent().getIntExtra("entry", TAB_HOME));
        // Only on a fresh create: after a restore getIntent returns the same Intent, and opening
        // its push target again would repeat a screen already shown.
        if (savedInstanceState == null) {
            openPushTarget(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so a later getIntent sees this Intent rather than the one that first started the
        // activity.
        setIntent(intent);
        selectTab(intent.getIntExtra("entry", TAB_HOME));
        openPushTarget(intent);
    }

    /**
     * A tapped push names its screen by "type" (GetuiPushReceiver's TYPE_* constants) and carries
     * the push's data as JSON in "extra"; an unknown type stays on the tab that "entry" picked.
     */
    private void openPushTarget(Intent intent) {
        JSONObject extra;
        // Any exception while parsing leaves an empty object, so getIntValue then returns 0 and
        // getString null instead of throwing.
        try {
            extra = JsonUtils.toJSONObject(intent.getStringExtra("extra"));
        } catch (Exception e) {
            extra = new JSONObject();
        }
        switch (intent.getIntExtra("type", 0)) {
            case GetuiPushReceiver.TYPE_QUESTION_DETAIL:
                // A missing sqid reaches QuestionDetailActivity as 0.
                QuestionDetailActivity.gotoQuestionDetailActivity(this, extra.getIntValue("sqid"), false, 1);
                break;
            case GetuiPushReceiver.TYPE_HOME:
                // Switches tabs in place instead of opening a screen, overriding the tab that
                // entry chose.
                selectTab(TAB_HOME);
                break;
            case GetuiPushReceiver.TYPE_MY_QUESTION:
                MyQuestionActivity.gotoActivity(this, 1);
                break;
            case GetuiPushReceiver.TYPE_MY_WALLET:
                startActivity(new Intent(this, MyWalletActivity.class));
                break;
            case GetuiPushReceiver.TYPE_SYSTEM_SETTING:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case GetuiPushReceiver.TYPE_CUSTOM_SERVICE:
                WebActivity.gotoWebActivity(this, "https://tutor.example/api/app/student/ios/stu_chat/", "客服咨询");
                break;
            case GetuiPushReceiver.TYPE_COURSE_DETAIL:
                CourseDetailActivity.gotoActivity(this, extra.getIntValue("course_type"), extra.getIntValue("course_id"));
                break;
            case GetuiPushReceiver.TYPE_MY_INVITATION:
                startActivity(new Intent(this, MyInviteActivity.class));
                break;
            case GetuiPushReceiver.TYPE_PUSH_URL:
                WebActivity.gotoWebActivity(this, extra.getString("url"), extra.getString("title"));
                break;
        }
    }

    /**
     * The fragment of each tab; a tab joins with one case here once its screen is in the build.
     */
    private Fragment createTabFragment(int tab) {
        switch (tab) {
            case TAB_HOME:
                return new HomeFragment();
            case TAB_TEACHER:
                return new TeacherSearchFragment();
            case TAB_MSG:
                MessageFragment messageFragment = new MessageFragment();
                // socialService is read at creation time, so a fragment created while it is null
                // keeps null even if the field is set later.
                messageFragment.setSocialService(socialService);
                return messageFragment;
            case TAB_MINE:
                MineFragment mineFragment = new MineFragment();
                mineFragment.setSocialService(socialService);
                return mineFragment;
            default:
                return null;
        }
    }

    private void selectTab(int tab) {
        // One transaction covers every add, show and hide, so the whole switch is committed
        // together.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == tab ? R.color.main_tab_text_active : R.color.main_tab_text));
            // After recreation the FragmentManager still holds fragments under these tags while
            // the array starts empty; looking them up first prevents adding a second copy of a
            // tab.
            if (tabFragments[i] == null) {
                tabFragments[i] = getSupportFragmentManager().findFragmentByTag("main_tab_" + i);
            }
            // Example: a first start on tab 0 creates and adds only HomeFragment; later choosing 2
            // hides HomeFragment and adds MessageFragment, while tabs 1 and 3, still null, are
            // skipped.
            if (i == tab && tabFragments[i] == null) {
                tabFragments[i] = createTabFragment(i);
                // A tab with no case in createTabFragment yields null and is simply not added.
                if (tabFragments[i] != null) {
                    transaction.add(R.id.main_frame_content, tabFragments[i], "main_tab_" + i);
                }
            } else if (tabFragments[i] != null) {
                if (i == tab) {
                    transaction.show(tabFragments[i]);
                } else {
                    transaction.hide(tabFragments[i]);
                }
            }
        }
        // Allowing state loss lets selectTab run from onNewIntent or an event after state is
        // saved, at the cost of the change being lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_tab_ask) {
            // The ask button opens the ask entry over rootLayout instead of switching tabs.
            askEntryHelper.displayAskEntry(this, rootLayout, 1, 2, false, 0, null);
            return;
        }
        // Matches by view identity against the four tab views; a click from any other view matches
        // none and does nothing.
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                selectTab(i);
            }
        }
    }

    /**
     * The home tab's "more teachers" opens the teachers tab.
     */
    public void onEventMainThread(LiveEventCode event) {
        if (event.getEventId() == LiveEventCode.EVENT_ONE) {
            selectTab(TAB_TEACHER);
        }
    }

    /**
     * The server's forced logout (token expired or account locked).
     */
    public void onEventMainThread(TypeCode typeCode) {
        if (typeCode.getType() == TypeCode.TYPE_ONE) {
            gotoLogin();
        }
    }

    /**
     * The session is no longer valid: clear it and open the login screen over the main frame.
     */
    private void gotoLogin() {
        // The stored session is cleared before LoginActivity starts, so the login screen opens
        // with no session in place.
        UserPrefs.getInstance().logout();
        Toaster.show("登录已失效，请重新登录");
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each release pairs with a registration made in onCreate for the same receiver instance
        // and subscriber.
        unregisterReceiver(loginReceiver);
        EventBus.getDefault().unregister(this);
    }
}
