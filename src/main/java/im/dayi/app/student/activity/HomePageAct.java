/*
 * Builds and drives the home page view, whose parent class is BaseHomeActivity: the constructor
 * inflates the layout, wires click handlers and starts the first data load. syncTeacherList sends
 * the request through CoreApplication.apiCenter, and its callbacks post message 16 (failure) or 17
 * (result map) to mHandler. The handler then fills the teacher list, the one-to-one link and the
 * banner notices on the thread that built the page. Banner taps arrive through onPageClick and
 * open a web page or the login screen.
 */
package im.dayi.app.student.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevia.android.common.b.e;
import com.minevia.android.common.c.b_2;
import com.minevia.android.common.c.j;
import com.minevia.android.common.view.ADPager;
import com.minevia.android.common.view.a_2;
import com.minevia.android.common.view.d_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.NewHomeTeachersAdapter;
import im.dayi.app.student.base.BaseHomeActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.model.Teacher;
import im.dayi.app.student.model.json.Notice;
import im.dayi.app.student.module.question.AskActivity;
import im.dayi.app.student.module.teacher.TeacherDetailActivity;
import im.dayi.app.student.activity.homepage.RedPackAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主界面小提问首页
 */
public class HomePageAct extends BaseHomeActivity implements ADPager.b_2 {

    /**
     * Message codes that mHandler handles alongside the literal 16 and 17 sent by syncTeacherList;
     * they must not collide with those two values.
     */
    final int STATUS_CHECKIN_SUCCESS = 2;

    final int STATUS_CHECKIN_FAILED = -2;

    /**
     * Teachers shown in teacherListView; the adapter is built with this same list object in
     * initView.
     */
    List<Teacher> mTeacherList = new ArrayList<Teacher>();

    /**
     * Notices behind the banner; mNoticeList is only filled while empty, so the first non-null
     * notice list received stays for the life of this page.
     */
    List<Notice> mNoticeList = new ArrayList<Notice>();
    List<Notice> tempNoticeList = new ArrayList<Notice>();

    ADPager mPager;

    d_2.b_2 mOnOpenListener;

    NewHomeTeachersAdapter mTeacherAdapter;

    /**
     * Never changed in the shown code, so every sync requests page 1.
     */
    private Integer pageNum = 1;

    Handler mHandler;

    Activity mActivity;

    CoreApplication mApplication;

    Context mContext;

    private ImageView mFlip;
    private ImageView mFlipNewIcon;
    private View mNewHomePage;

    private LinearLayout mParentLayout, mAskQuestionLayout;
    private LinearLayout mTeachersView, mPacketView, mInviteView;
    private LinearLayout mOneToOneLayout, mLoadingLayout;
    ListView teacherListView;
    private TextView tv_head_question_fav_text;

    /**
     * Target of the one-to-one entry; it stays empty until a result map arrives.
     */
    String oneToOneUrl = "";

    UserUtils mUserUtils;

    /**
     * context must be an Activity, because the item-click and invite handlers cast it to one.
     */
    public HomePageAct(CoreApplication app, Context context, Activity activity, int position){
        super(position);
        mContext = context;
        mActivity = activity;
        mApplication = app;
        // A Handler created without a Looper binds to the constructing thread's Looper, so the
        // request callbacks can post results from any thread and the views are touched on this
        // one.
        mHandler = new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 16: // loading the home page failed
                        // The error message is shown only to logged-in users; the retry layout is
                        // not made visible again here.
                        if (mUserUtils.isLogin()){
                            b_2.a(mContext, R.string.load_error);
                        }
                        a_2.a();
                        break;
                    case STATUS_CHECKIN_SUCCESS:
                        // Expects msg.obj to be a Map holding a "reply" entry, whose text is
                        // passed to AppUtil.check.
                        Map infoOfCheckIn = (Map)msg.obj;
                        Object objects = infoOfCheckIn.get("reply");
                        AppUtil.check(mActivity, objects.toString());
                        break;
                    case STATUS_CHECKIN_FAILED:
                        AppUtil.toastMessage(mApplication, msg.obj.toString(), Toast.LENGTH_SHORT);
                        break;
                    case 17: // home page data loaded
                        mLoadingLayout.setVisibility(View.GONE);
                        Map map = (Map)msg.obj;
                        // Replaced on each successful load; a missing key would make this null
                        // rather than empty.
                        oneToOneUrl = (String) map.get("oneToOneUrl");

                        List<Teacher> temp = (List<Teacher>)map.get("teacherList");
                        if(temp != null){
                            // Refilled in place rather than reassigned, so the object the adapter
                            // was built with keeps holding the data. The height is set from the
                            // adapter before it is notified, which lets the non-focusable ListView
                            // show every row inside the page.
                            mTeacherList.clear();
                            mTeacherList.addAll(temp);
                            AppUtil.setListViewHeightBasedOnChildren(teacherListView, mTeacherAdapter);
                            mTeacherAdapter.notifyDataSetChanged();
                        }
                        tempNoticeList = (List<Notice>)map.get("noticeList");
                        // A notice list arriving when mNoticeList already has items is ignored, so
                        // later refreshes do not change the banner.
                        if(tempNoticeList != null && mNoticeList.size() == 0){
                            mNoticeList.addAll(tempNoticeList);
                        }
                        // Runs even when no notices have arrived, handing the pager the current
                        // (possibly empty) list.
                        mPager.setImageUrl(mNoticeList);
                        a_2.a();
                        break;
                }
            }

        };
        // Assigned before initData, because the handler and the sync callbacks read mUserUtils.
        mUserUtils = UserUtils.getInstance();
        // The layout must be inflated before initView looks up its children, and initView must run
        // before setListener attaches handlers to those views.
        mNewHomePage = LayoutInflater.from(mContext).inflate(R.layout.activity_homepage,null);
        initView();
        setListener();
        initData();
    }

    private void initView() {
        mFlip = (ImageView) mNewHomePage.findViewById(R.id.iv_flip);
        mFlipNewIcon = (ImageView) mNewHomePage.findViewById(R.id.iv_flip_new);
        setNewIconVisibility(mMsgUnreadCount);
        mTeacherAdapter = new NewHomeTeachersAdapter(mContext, mTeacherList);
        teacherListView = (ListView) mNewHomePage.findViewById(R.id.new_home_page_teacher_list);
        teacherListView.setFocusable(false);
        teacherListView.setAdapter(mTeacherAdapter);

        mParentLayout = (LinearLayout) mNewHomePage.findViewById(R.id.new_home_page_layout);
        mAskQuestionLayout = (LinearLayout) mNewHomePage.findViewById(R.id.ib_ask_question);
        mTeachersView = (LinearLayout) mNewHomePage.findViewById(R.id.new_home_view_all_teacher);
        mPacketView =(LinearLayout) mNewHomePage.findViewById(R.id.new_home_red_pack_layout);
        mInviteView = (LinearLayout) mNewHomePage.findViewById(R.id.new_home_invite_friends);
        mOneToOneLayout = (LinearLayout) mNewHomePage.findViewById(R.id.new_homepage_onetoone_layout);
        // This layout doubles as the offline or retry banner: initData shows it when there is no
        // network, a successful load hides it, and a tap retries the sync.
        mLoadingLayout = (LinearLayout) mNewHomePage.findViewById(R.id.tv_head_question_fav_layout);
        tv_head_question_fav_text = (TextView) mNewHomePage.findViewById(R.id.tv_head_question_fav_text);

		mPager = (ADPager) mNewHomePage.findViewById(R.id.homepage_banner);
		mPager.a(true, 3000L);
        mPager.setOnPageClickListener(this);
        tv_head_question_fav_text.setText("");
    }

    private void setListener() {
        mFlip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Until setOnOpenListener is called, a tap on the flip icon does nothing.
                if (mOnOpenListener != null) {
                    mOnOpenListener.onOpen();
                }
            }
        });

        teacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mTeacherList directly, matching the rows the adapter shows.
                Teacher teacher = mTeacherList.get(position);
                TeacherDetailActivity.gotoTeacherDetailActivity((Activity) mContext, teacher.getUserId(), teacher.getFullname());
            }
        });

        mParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        mAskQuestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Application state is reset before AskActivity starts.
                mApplication.resetVaribles();
                mContext.startActivity(new Intent(mContext,
                        AskActivity.class));
            }
        });

        mTeachersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("im.dayi.student.action.MainFrameAct");
                // Broadcast with these extras; isLogin is sent as true whatever the real login
                // state is.
                intent.putExtra("come", "homePage");
                intent.putExtra("isLogin", true);
                mContext.sendBroadcast(intent);
            }
        });

        mPacketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to LoginAct instead of the red-pack screen.
                if(mUserUtils.isLogin()){
                    mContext.startActivity(new Intent(mContext, RedPackAct.class));
                }else {
                    mContext.startActivity(new Intent(mContext, LoginAct.class));
                }


            }
        });

        mInviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.gotoWebActivity((Activity) mContext, "https://app.example/api/app/student/ios/invite/view/","");
            }
        });

        mOneToOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // The suffix is always appended, so before the first load the extra is just
                // "?1=1".
                intent.putExtra("url", oneToOneUrl + "?1=1");
                intent.putExtra("title", "");
                mContext.startActivity(intent);
            }
        });

        mLoadingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The retry only sends a request when a network is connected; otherwise it shows
				// the offline text and leaves the layout visible.
				if (!AppUtil.isNetworkConnected(mContext)) {
                    b_2.e(mContext, "网络存在问题，无法载入数据。");
                }else{
                    syncTeacherList();
                }
			}
        });
    }

    private void initData(){
        // With no network, nothing is requested and the layout stays visible for a manual retry.
        if (!AppUtil.isNetworkConnected(mContext)) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            syncTeacherList();
        }
    }

    public View getView(){
        return mNewHomePage;
    }

    public void setOnOpenListener(d_2.b_2 listener) {
        mOnOpenListener = listener;
    }

    /**
     * Every call sends a new request for page pageNum with the current user token; results go
     * through mHandler, never straight to views. onStart does nothing.
     */
    final void syncTeacherList(){
        a_2.a(mContext, false, "");
        e l = new e() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int error) {
                mHandler.sendEmptyMessage(16);
            }

            @Override
            public void onComplete(Object result) {
                // The whole result object becomes msg.obj; case 17 casts it to a Map with
                // oneToOneUrl, teacherList and noticeList entries.
                Message msg = new Message();
                msg.what = 17;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        CoreApplication.apiCenter.getHomePageTeacherList(l, mUserUtils.getUserToken(), pageNum, mApplication);
    }

    /**
     * Reloads through initData, so the network check and request run again on each call.
     */
    public void fillViewData(){
        initData();
    }

    @Override
    public void onPageClick(int item) {
        // Out-of-range indexes are ignored, for example item 3 when only three notices are loaded.
        if (mNoticeList != null && item >= 0 && item < mNoticeList.size()) {
            Notice notice = mNoticeList.get(item);
            int needLogin = notice.getNeedLogin();
            String url = notice.getUrl();
            String title = notice.getTitle();
            j.b("", "Notice URL: " + url);
            // needLogin 1 with a logged-in user, or any other value, opens the notice URL in
            // WebActivity. needLogin 1 without login opens LoginAct and drops the URL.
            if(needLogin == 1 && mUserUtils.isLogin()){
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                mContext.startActivity(intent);
            }else if(needLogin == 1){
                Intent intent = new Intent(mContext, LoginAct.class);
                mContext.startActivity(intent);
            }else{
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                mContext.startActivity(intent);
            }

        }
    }

    /**
     * Any count above 0 shows the new-message icon, and 0 or below hides it. The null check skips
     * the call when the icon view was not found.
     */
    public void setNewIconVisibility(int msgUnreadCount) {
        if (mFlipNewIcon != null) {
            mFlipNewIcon.setVisibility(msgUnreadCount > 0 ? View.VISIBLE
                    : View.GONE);
        }
    }
}
