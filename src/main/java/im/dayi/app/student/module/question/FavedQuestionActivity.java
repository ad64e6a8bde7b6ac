/*
 * Lists the signed-in student's favourited questions with pull-to-refresh paging and a subject
 * filter popup. initData or a subject pick calls syncQuestionList, which asks apiCenter for page
 * pageNum of subjectId; its callback writes into the shared CoreApplication.myQuestions (page 1
 * replaces, later pages append) and posts a message to mHandler. mHandler, on the main thread,
 * refreshes the adapter that wraps that same list and switches between the list and the empty tip.
 * pageNum and subjectId are shared between the refresh callbacks, the subject popup and the
 * request, so pageNum must be set before each request is made.
 */
package im.dayi.app.student.module.question;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minevia.android.common.b.g;
import com.minevia.android.common.c.a_2;
import com.minevia.android.common.c.b_2;
import com.minevia.android.common.view.pulltorefresh.library.PullToRefreshListView;
import com.minevia.android.common.view.pulltorefresh.library.f;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.PopSubjectGridAdapter;
import im.dayi.app.student.adapter.QuestionListAdapter;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.json.GradeSubject;
import im.dayi.app.student.model.json.QuestionListResponse;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own refresh listener: pull-down reloads from page 1 and pull-up asks for the next
 * page.
 */
public class FavedQuestionActivity extends BaseActivity implements f.f_2 {

    PullToRefreshListView mPullRefreshListView;
    QuestionListAdapter mAdapter;
    ProgressBar mBar;
    TextView mEmptyView;

    private LinearLayout mTitleLayout;
    private View mModeView;
    TextView mHeadTitle;
    private ImageView mBackView;
    PopupWindow mModePopupWindow;
    ImageView arrow;
    Dialog dialog;
    private LinearLayout dialog_layout;
    private GridView mSubjectGridView;
    /**
     * Entry 0 is always the "all" choice with id 0, followed by the app's subjects; rebuilt on
     * every initData call while logged in.
     */
    List<GradeSubject> subjects = new ArrayList<GradeSubject>();
    GradeSubject subject;
    /**
     * Starts empty and afterwards holds the picked subject's id as text, e.g. "0" for the all
     * entry; refreshes keep using it.
     */
    String subjectId = "";
    UserUtils mUserUtils;
    public static final int QUESTION_DEAL_COUNT_REFRESH_FLAG = 34;

    //当前问题总数
    int totalCount = 0;
    //默认分页数量
    int pageSize = 20;
    //当前分页数量 默认为1
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_faved);
        mUserUtils = UserUtils.getInstance();
        // initView must run before setListener, because the listeners attach to views and the
        // popup created there.
        initView();
        setListener();
        initData(0);
    }

    protected void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(
                R.id.lv_qlist_display);
        //刷新加载事件
        mPullRefreshListView.setOnRefreshListener(this);
        //上接下拉模式
        mPullRefreshListView.setMode(f.b_2.BOTH);
        // Kept hidden until the first load succeeds with a non-zero total, or fails while logged
        // in.
        mPullRefreshListView.setVisibility(View.GONE);
        mBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        mBackView = (ImageView) findViewById(R.id.head_back);
        mHeadTitle = (TextView) findViewById(R.id.tv_head_center_title);

        mHeadTitle.setText(getString(R.string.mine_fav));
        // The adapter wraps the shared CoreApplication.myQuestions list itself, so the callback's
        // additions appear once notifyDataSetChanged runs.
        mAdapter =
                new QuestionListAdapter(CoreApplication.myQuestions, this);
        mPullRefreshListView.setAdapter(mAdapter);
        // 科目选项搜索
        arrow = (ImageView) findViewById(R.id.tv_down_arrow);
        arrow.setVisibility(View.VISIBLE);
        mTitleLayout = (LinearLayout) findViewById(R.id.tv_title_and_arrow_layout);
        mModeView = LayoutInflater.from(this).inflate(R.layout.mode_popupwindow_subject, null);
        mSubjectGridView = (GridView) mModeView.findViewById(R.id.gridview_subject);
        mModePopupWindow = new PopupWindow(mModeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A non-null background together with setOutsideTouchable lets a tap outside the popup
        // close it.
        mModePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mModePopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
        mModePopupWindow.setOutsideTouchable(true);
        mEmptyView = (TextView) findViewById(R.id.qlist_tip);

    }

    private void setListener() {
        // 后退
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 弹出窗口关闭状态监听
        mModePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the down arrow however the popup closes; initModePopupWindow switches
                // it up when showing.
                arrow.setImageResource(R.drawable.tv_down_arrow);
            }
        });

        mPullRefreshListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The clicked position is shifted down by one before indexing the shared
                        // list, so position 1 opens the first stored question.
                        QuestionListResponse qBean = CoreApplication.myQuestions.get(position - 1);
                        QuestionDetailActivity
                                .gotoQuestionDetailActivity(FavedQuestionActivity.this, qBean.getSqid());
                        FavedQuestionActivity.this.overridePendingTransition(R.anim.roll_up, R.anim.roll);
                    }
                });
        mTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initModePopupWindow();
            }
        });
        // 弹出窗口选项点击
        mSubjectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                subject = subjects.get(position);
                // Id 0 is the "all" entry added in initData, which gets the general favourites
                // title.
                if (subject.getId() == 0) {
                    CharSequence text = getString(R.string.fav_question_title);
                    mHeadTitle.setText(text);
                } else {
                    CharSequence text = getString(R.string.favourite);
                    mHeadTitle.setText(text + subject.getName() + getString(R.string.question));
                }
                // Clearing the list and resetting pageNum to 1 makes the new subject start from
                // its first page; calling syncQuestionList directly leaves the subjects list
                // behind the grid unchanged.
                CoreApplication.myQuestions.clear();
                subjectId = subject.getId().toString();
                pageNum = 1;
                syncQuestionList(0, subjectId);
                mModePopupWindow.dismiss();
            }
        });
    }

    /**
     * Does nothing while logged out, so the list stays hidden. subject is reset to a placeholder,
     * but subjectId is kept, so a refresh keeps the current filter.
     */
    private void initData(int op) {
        subject = new GradeSubject(0, "无");

        if (mUserUtils.isLogin()) {
            syncQuestionList(op, subjectId);
            subjects.clear();
            subjects.add(new GradeSubject(0, getString(R.string.all)));
            // Falls back to GradeSubject.getSubejcts() when the app has no subject list yet, and
            // stores that result for later screens.
            if (CoreApplication.subjects != null && CoreApplication.subjects.size() > 0) {
                subjects.addAll(CoreApplication.subjects);
            } else {
                subjects.addAll(GradeSubject.getSubejcts());
                CoreApplication.subjects = GradeSubject.getSubejcts();
            }
        }
    }

    /**
     * Toggles the subject popup: a fresh adapter is set over subjects each time, then the popup
     * closes if open or drops below the title if closed.
     */
    final void initModePopupWindow() {




        PopSubjectGridAdapter adapter = new PopSubjectGridAdapter(this, subjects, null);

        mSubjectGridView.setAdapter(adapter);
        // Rebuilds the popup if it has been cleared, with the same size, background and animation
        // as in initView.
        if (mModePopupWindow == null) {
            mModePopupWindow = new PopupWindow(mModeView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            mModePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mModePopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
        }
        if (mModePopupWindow.isShowing()) {
            mModePopupWindow.dismiss();
        } else {
            arrow.setImageResource(R.drawable.tv_up_arrow);
            mModePopupWindow.showAsDropDown(mTitleLayout, 0, 0);
            b_2.c(this);
        }
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(f refreshView) {
        //刷新显示获取时间
        String label = getString(R.string.last_updated) + a_2.o(new Date());
        //设置尾部显示刷新时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Resetting to page 1 makes the callback replace the list, so after a pull-down only the
        // fresh first page remains.
        pageNum = 1;
        initData(0);

    }

    //上接读取数据
    @Override
    public void onPullUpToRefresh(f refreshView) {

        //刷新显示获取时间
        String label = getString(R.string.last_updated) + a_2.o(new Date());
        //设置尾部显示刷新时间
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        //加载数据
        pageNum++;
        initData(1);
    }

    /**
     * 拉取问题列表
     *
     * @param operation 操作类型
     * @param subjectId 科目ID
     */
    final void syncQuestionList(final int operation, String subjectId) {
        //处理获取问题回调
        g listener =
                new g() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(int statusCode) {
                        //处理读取失败
                        mHandler.sendMessage(mHandler.obtainMessage(HANDLER_MSG_TIMELINE_LOAD_FAIL, operation, 0));
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onComplete(Object result,
                                           Map<String, Object> header) {
                        Integer retcode = (Integer) header.get("retcode");
                        // A login conflict or expired login broadcasts the error-login action, but
                        // the result below is still processed.
                        if (retcode != null && (retcode.equals(BaseApi.RETCODE_LOGIN_CONFLICT) || retcode.equals(BaseApi.RETCODE_NEED_LOGIN))) {
                            //冲突进行重登陆
                            Intent intent = new Intent();
                            intent.setAction("im.dayi.student.action.MainFrameActivity.errorlogin");
                            sendBroadcast(intent);
                        }
                        //读取数据
                        List<QuestionListResponse> qBeans = (List<QuestionListResponse>) result;
                        // Only a non-empty result touches totals and the list, so an empty later
                        // page leaves the current items in place.
                        if (qBeans != null && qBeans.size() > 0) {
                            totalCount =
                                    (Integer) header.get("totalCount");
                            pageSize =
                                    (Integer) header.get("pageSize");
                            //读取初始问题
                            if (pageNum == 1) {
                                CoreApplication.myQuestions.clear();
                                if (header != null && header.size() > 0) {
                                }
                                CoreApplication.myQuestions.addAll(qBeans);
                            } else {
                                CoreApplication.myQuestions.addAll(qBeans);
                            }
                        }
                        // 通知界面更新
                        Message msg = new Message();
                        // Success is decided by whether the header carries totalCount, not by the
                        // result size, so an empty first page with totalCount 0 still counts as
                        // success and shows the empty tip.
                        if (header.get("totalCount") != null) {
                            msg.what = HANDLER_MSG_TIMELINE_LOAD_SUCCESS;
                        } else {
                            msg.what = HANDLER_MSG_TIMELINE_LOAD_FAIL;
                        }
                        msg.arg1 = operation;
                        // The header goes along as obj so the handler can read totalCount.
                        msg.obj = header;
                        mHandler.sendMessage(msg);
                    }
                };
        // The page sent is the field pageNum, so callers set it before calling.
        CoreApplication.apiCenter.getQuetionsFavList(listener, pageNum, subjectId);
    }

    //问题读取成功
    public static final int HANDLER_MSG_TIMELINE_LOAD_SUCCESS = 17;
    //问题读取失败
    private static final int HANDLER_MSG_TIMELINE_LOAD_FAIL = 16;
    //PullToRefresh动画关闭
    private static final int HANDLER_MSG_PULL_TO_REFRESH_STOP = 18;

    /**
     * Built with the no-argument constructor on the activity's main thread, so network callbacks
     * post here to change views.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The bottom progress bar is hidden for every message, whatever its code.
            mBar.setVisibility(View.GONE);
            switch (msg.what) {
                case QUESTION_DEAL_COUNT_REFRESH_FLAG:
                    Map<String, Object> questionDeatilMap = (Map<String, Object>) msg.obj;
                    break;
                case HANDLER_MSG_TIMELINE_LOAD_SUCCESS:
                    Log.w("载入信息3", "问题信息读取");
                    mAdapter.notifyDataSetChanged();
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    // Compares against boxed 0: a total of 0 shows the empty tip and hides the
                    // list.
                    if (map.get("totalCount").equals(0)) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.GONE);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        mPullRefreshListView.h();
                    }
                    break;
                case HANDLER_MSG_TIMELINE_LOAD_FAIL:
                    // A failed pull-up steps back to the page that was being fetched.
                    if (msg.arg1 == 1 && pageNum > 1) {
                        pageNum--;
                    }
                    // The error toast and list are shown only while logged in; a logged-out
                    // failure changes nothing else.
                    if (mUserUtils.isLogin()) {
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        mPullRefreshListView.h();
                        b_2.a(FavedQuestionActivity.this,
                                R.string.load_error);
                    }
                    break;
                case HANDLER_MSG_PULL_TO_REFRESH_STOP:
                    // obj must be a Boolean here; only true stops the refreshing state.
                    if ((Boolean) msg.obj) {
                        mPullRefreshListView.setRefreshing(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a translucent full-screen dialog that closes when its layout is tapped.
     */
    public void fristdialog() {
        dialog = new Dialog(this, R.style.activity_translucent);
        dialog.setContentView(R.layout.transparent_layout);
        dialog.show();
        dialog_layout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
        dialog_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }

}
