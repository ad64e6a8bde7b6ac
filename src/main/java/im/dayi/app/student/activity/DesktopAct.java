/*
 * Builds the side-menu view that a host activity embeds; the class is not an activity itself. The
 * constructor inflates the layout, finds the views, fills a fixed seven-item menu and shows the
 * login state. A menu tap marks the item selected and asks the host, through its
 * onChangeViewListener, for a screen by a view id that differs from the menu id for most items.
 * Tapping the header opens user info when logged in and login otherwise. updateLoginState and
 * updateMsgCount let the host redraw after those changes.
 */
package im.dayi.app.student.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.DesktopAdapter;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.model.OnlineUser;
import im.dayi.app.student.model.SlidingMenuItem;
import im.dayi.app.student.module.user.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class DesktopAct implements View.OnClickListener {

    /**
     * Host screen, used only to show its first-time dialog from the second menu item.
     */
    QuestionListAct mQuestionListActivity;
    /**
     * Starts the user-info and login screens and sets their transitions.
     */
    private Activity mActivity;
    CoreApplication mApplication;
    UserUtils mUserUtils;
    private LinearLayout mInformation;
    private ListView mMenuListView;
    private View mDesktop;
    private Context mContext;
    private ImageView mAvatarView;
    private TextView mNameView;
    private DisplayImageOptions mImageOptions;
    private ImageLoader mImageLoader;
    private List<SlidingMenuItem> mMenuList;
    DesktopAdapter mMenuListAdapter;
    /**
     * Null until setOnChangeViewListener is called; until then taps still move the selection but
     * change no view.
     */
    public onChangeViewListener mOnChangeViewListener;

    public DesktopAct(CoreApplication application, Context context, Activity activity,
            QuestionListAct act) {
        mApplication = application;
        this.mContext = context;
        mUserUtils = UserUtils.getInstance();
        // Inflated without a parent; the host gets it from getView and places it.
        mDesktop = LayoutInflater.from(context).inflate(R.layout.activity_desktop, null);
        mImageLoader = ImageLoader.getInstance();
        this.mActivity = activity;
        this.mQuestionListActivity = act;
        mImageOptions = AppUtil.roundOption();
        // initView must run before initData, because initData fills the list and name views that
        // initView finds.
        initView();
        initData();
    }

    private void initView() {
        mInformation = (LinearLayout) mDesktop.findViewById(R.id.desktop_top_layout);
        mAvatarView = (ImageView) mDesktop.findViewById(R.id.desktop_top_avatar);
        mNameView = (TextView) mDesktop.findViewById(R.id.desktop_top_name);
        mMenuListView = (ListView) mDesktop.findViewById(R.id.desktop_list);
        setListener();
    }

    private void initData() {
        // The menu adapter must exist before updateLoginState, which notifies it.
        initMenuList();
        updateLoginState();
    }

    /** 初始化菜单项目 */
    private void initMenuList() {
        // Each item gets an id from 1 to 7, and the click handler switches on that id; the order
        // here is the display order.
        mMenuList = new ArrayList<SlidingMenuItem>();
        mMenuList.add(new SlidingMenuItem(1, R.drawable.menu_home, "首页", false));
        mMenuList.add(new SlidingMenuItem(2, R.drawable.menu_question, "我的问题", true));
        mMenuList.add(new SlidingMenuItem(3, R.drawable.menu_note, "错题本", true));
        mMenuList.add(new SlidingMenuItem(4, R.drawable.menu_teacher, "答疑老师", false));
        mMenuList.add(new SlidingMenuItem(5, R.drawable.menu_my, "我的账户", true));
        mMenuList.add(new SlidingMenuItem(6, R.drawable.menu_msg, "消息", true));
        mMenuList.add(new SlidingMenuItem(7, R.drawable.menu_setting, "系统设置", false));
        mMenuListAdapter = new DesktopAdapter(mContext, mMenuList, 1);
        mMenuListView.setAdapter(mMenuListAdapter);
    }

    private void setListener() {
        mInformation.setOnClickListener(this);
        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The switch uses the item id, not the list position, so reordering items keeps
                // their actions.
                int index = mMenuListAdapter.getItem(position).getId();
                // Selection is updated before the listener check, so the highlight moves even when
                // no listener is set.
                mMenuListAdapter.updateSelectedMenu(index);
                if (mOnChangeViewListener != null) {
                    switch (index) {
                    case 1: {
                        mOnChangeViewListener.onChangeView(1);
                        break;
                    }
                    case 2: {
                        mOnChangeViewListener.onChangeView(2);
                        // The dialog needs isFirst, an unread flag and a logged-in user, and shows
                        // only once because questionListRead is then cleared.
                        if (mApplication.isFirst && mApplication.questionListRead
                                && mUserUtils.isLogin()) {
                            mQuestionListActivity.fristdialog();
                            mApplication.questionListRead = false;
                        }
                        break;
                    }
                    case 3: {
                        // Menu id 3 maps to view 7, and ids 4 to 7 map to 3, 4, 8 and 5, so the
                        // host's view ids don't follow menu order.
                        mOnChangeViewListener.onChangeView(7);
                        break;
                    }
                    case 4: {
                        mOnChangeViewListener.onChangeView(3);
                        break;
                    }
                    case 5: {
                        mOnChangeViewListener.onChangeView(4);
                        break;
                    }
                    case 6: {
                        mOnChangeViewListener.onChangeView(8);
                        break;
                    }
                    case 7: {
                        mOnChangeViewListener.onChangeView(5);
                        break;
                    }
                    default:
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the header is registered with this listener, so any other view is ignored.
        if (view == mInformation) {
            if (mUserUtils.isLogin()) {
                gotoUserInfoActivity();
            } else {
                gotoLoginActivity();
            }
        }

    }

    /** 跳转到用户个人信息界面 */
    private void gotoUserInfoActivity() {
        // Login is checked again, so a call while logged out does nothing.
        if (mUserUtils.isLogin()) {
            mActivity.startActivity(new Intent(mApplication,
                    UserInfoActivity.class));
            mActivity.overridePendingTransition(R.anim.roll_up,
                    R.anim.roll);
        }
    }

    /** 跳转到登录界面 */
    private void gotoLoginActivity() {
        // Request code 33 lets the host's onActivityResult recognize the result of the login
        // screen.
        mActivity.startActivityForResult(new Intent(mApplication,
                LoginAct.class), 33);
        mActivity.overridePendingTransition(R.anim.roll_up,
                R.anim.roll);
    }

    /** 更新登录状态 */
    public void updateLoginState() {
        // Login state is read on every call, so the host can call this after a login or logout to
        // redraw the header.
        if (mUserUtils.isLogin()) {
            OnlineUser user = mUserUtils.getUserInfo();
            mImageLoader.displayImage(user.getPortrait(), mAvatarView,
                    mImageOptions);
            mNameView.setText(user.getNickName());
        } else {
            mImageLoader.displayImage("", mAvatarView, mImageOptions);
            // When logged out, the name area shows a login prompt instead of a nickname.
            mNameView.setText("登录");
        }
        // Menu rows are redrawn along with the header.
        mMenuListAdapter.notifyDataSetChanged();
    }

    public View getView() {
        return mDesktop;
    }

    public interface onChangeViewListener {
        public void onChangeView(int viewId);
    }

    public void setOnChangeViewListener(onChangeViewListener listener) {
        this.mOnChangeViewListener = listener;
    }

    public void updateMsgCount() {
        // Guarded against a null adapter, although the constructor always sets one.
        if (mMenuListAdapter != null) {
            mMenuListAdapter.notifyDataSetChanged();
        }
    }

}
