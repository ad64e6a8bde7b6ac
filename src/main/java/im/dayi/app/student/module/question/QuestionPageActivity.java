/*
 * Shows the signed-in student's question list with pull-to-refresh paging, a subject filter popup,
 * and four status shortcuts that carry badge counts. Loaded questions live in the shared
 * CoreApplication.myQuestions list, which the adapter reads directly. Network callbacks change
 * fields and that list but touch no views; they post messages to mHandler (16 error or no total,
 * 17 loaded, 18 stop refreshing, 34 badge counts), and the handler updates the UI. pageNum is
 * advanced before a pull-up request and taken back when that request fails or returns nothing. A
 * broadcast receiver is registered once, on the first logged-in load, and unregistered in
 * onDestroy.
 */
package im.dayi.app.student.module.question;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
 * 答疑的主页
 */
@SuppressWarnings("deprecation")
public class QuestionPageActivity extends BaseActivity implements f.f_2 {
    PullToRefreshListView mPullRefreshListView;
    QuestionListAdapter mAdapter;
    ImageView arrow;
    UserUtils mUserUtils;
    GradeSubject subject;
    /**
     * Subjects offered in the filter popup. initData rebuilds this list with an "all" entry of id
     * 0 at index 0, so a grid position maps straight to an index here.
     */
    List<GradeSubject> subjects = new ArrayList<GradeSubject>();
    private LinearLayout title_and_arrow_layout;
    ProgressBar mBar;
    Dialog dialog;
    /**
     * Subject filter sent with list requests. It stays empty until a subject is picked in the
     * popup, then holds that subject's id as text, for example "0" for the all entry.
     */
    String subjectId = "";
    /**
     * Paging state. totalCount and pageSize are overwritten from each non-empty response. pageNum
     * starts at 1: page 1 replaces the shared list and later pages append to it.
     */
    int totalCount = 0;
    int pageSize = 20;
    int pageNum = 1;
    /**
     * 0 requests the user's own questions and keeps the status bar; any other value requests
     * favourites and changes the titles set by the subject grid handler.
     */
    int favStatus = 0;

    TextView no_question_tip;
    TextView mHeadTitle;

    PopupWindow mModePopupWindow;
    private View mModeView;
    private GridView mSubjectGridView;
    private LinearLayout wait_for_checkIcon_layout;
    private LinearLayout waitforanswerIcon_layout;
    private LinearLayout be_answeringIcon_layout;
    private LinearLayout wait_for_evaluateIcon_layout;
    private LinearLayout dialog_layout;
    RelativeLayout waitforevaluate_number_layout;
    LinearLayout top_layout;
    LinearLayout waitforanswer_number_layout;
    TextView waitforanswer_text;
    TextView wait_for_evaluate_text;
    // 问题列表刷新广播
    public QuestionListBroadcast mQuestionListBroadcast;
    // 问题处理数量刷新消息
    public static final int QUESTION_DEAL_COUNT_REFRESH_FLAG = 34;

    private ImageView mBackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_list);
        mUserUtils = UserUtils.getInstance();
        // The order matters: setListener uses the views and popup built by initView, and
        // initData's results are shown through the adapter set up there.
        initView();
        setListener();
        initData(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is non-null only after registReceiver ran, which happens only on a
        // logged-in load. Unregistering a receiver that was never registered would throw.
        if (mQuestionListBroadcast != null) {
            unregisterReceiver(mQuestionListBroadcast);
        }
    }

    protected void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_qlist_display);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setMode(f.b_2.BOTH);
        // The list stays hidden until a handler message makes it visible, so an empty list does
        // not show before data arrives.
        mPullRefreshListView.setVisibility(View.GONE);
        mBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        mBackView = (ImageView) findViewById(R.id.head_back);
        mHeadTitle = (TextView) findViewById(R.id.tv_head_center_title);
        mHeadTitle.setText(getString(R.string.question_list_act_title));
        // The adapter reads the application-wide list directly. Every change to
        // CoreApplication.myQuestions needs a later notifyDataSetChanged, which the handler does.
        mAdapter = new QuestionListAdapter(CoreApplication.myQuestions, this);
        mPullRefreshListView.setAdapter(mAdapter);
        arrow = (ImageView) findViewById(R.id.tv_down_arrow);
        arrow.setVisibility(View.VISIBLE);
        title_and_arrow_layout = (LinearLayout) findViewById(R.id.tv_title_and_arrow_layout);

        mModeView = LayoutInflater.from(this).inflate(R.layout.mode_popupwindow_subject, null);
        mSubjectGridView = (GridView) mModeView.findViewById(R.id.gridview_subject);
        // -1 is MATCH_PARENT for both size arguments, and true makes the popup focusable so it
        // takes key and touch input.
        mModePopupWindow = new PopupWindow(mModeView, -1, -1, true);
        // A non-null background lets outside touches dismiss the popup on older platform versions.
        mModePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mModePopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
        mModePopupWindow.setOutsideTouchable(true);
        no_question_tip = (TextView) findViewById(R.id.qlist_tip);
        top_layout = (LinearLayout) findViewById(R.id.questionList_top_layout);
        waitforanswerIcon_layout = (LinearLayout) findViewById(R.id.questionList_waitforanswerIcon_layout);
        be_answeringIcon_layout = (LinearLayout) findViewById(R.id.questionList_be_answeringIcon_layout);
        wait_for_checkIcon_layout = (LinearLayout) findViewById(R.id.questionList_wait_for_checkIcon_layout);
        wait_for_evaluateIcon_layout = (LinearLayout) findViewById(R.id.questionList_wait_for_evaluateIcon_layout);
        waitforanswer_text = (TextView) findViewById(R.id.questionList_waitforanswer_text);
        wait_for_evaluate_text = (TextView) findViewById(R.id.questionList_wait_for_evaluate_text);
        waitforevaluate_number_layout = (RelativeLayout) findViewById(R.id.questionList_wait_for_evaluate_number_layout);
        waitforanswer_number_layout = (LinearLayout) findViewById(R.id.questionList_waitforanswer_number_layout);
    }

    private void setListener() {

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        mModePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores the down arrow however the popup closes, pairing with the up arrow set
                // when it is shown.
                arrow.setImageResource(R.drawable.tv_down_arrow);

            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions are offset by one from the data, so tapped row 1 opens
                // myQuestions index 0.
                final QuestionListResponse item = CoreApplication.myQuestions.get(position - 1);
                QuestionDetailActivity.gotoQuestionDetailActivity(QuestionPageActivity.this, item.getSqid());

                overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });
        title_and_arrow_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initModePopupWindow();
            }
        });
        mSubjectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match subjects, whose first entry is the id-0 "all" subject.
                subject = subjects.get(position);
                // Id 0 means no subject filter: the plain or favourites title is shown, and the
                // status bar appears only when not in favourites mode. A real subject always hides
                // the bar and puts its name in the title.
                if (subject.getId() == 0) {
                    if (favStatus == 0) {
                        mHeadTitle.setText(getString(R.string.question_list_act_title));
                        top_layout.setVisibility(View.VISIBLE);
                    } else {
                        mHeadTitle.setText(getString(R.string.fav_question_title));
                        top_layout.setVisibility(View.GONE);
                    }
                } else {
                    if (favStatus == 0) {
                        mHeadTitle.setText(subject.getName() + getString(R.string.question));
                        top_layout.setVisibility(View.GONE);
                    } else {
                        mHeadTitle.setText(getString(R.string.favourite) + subject.getName() + getString(R.string.question));
                        top_layout.setVisibility(View.GONE);
                    }
                }
                // Clearing the list and resetting pageNum to 1 before the request makes the
                // response replace the previous subject's list rather than append to it.
                CoreApplication.myQuestions.clear();
                subjectId = subject.getId().toString();
                pageNum = 1;
                syncQuestionList(0, subjectId);
                mModePopupWindow.dismiss();
            }
        });
        top_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });
        waitforanswerIcon_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionPageActivity.this, SubQuestionListActivity.class);
                // All four status shortcuts open the same sub-list screen and differ only in the
                // status extra, "1" to "4".
                intent.putExtra("status", "1");
                startActivity(intent);
            }
        });
        be_answeringIcon_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionPageActivity.this, SubQuestionListActivity.class);
                intent.putExtra("status", "2");
                startActivity(intent);
            }
        });
        wait_for_checkIcon_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionPageActivity.this, SubQuestionListActivity.class);
                intent.putExtra("status", "3");
                startActivity(intent);
            }
        });
        wait_for_evaluateIcon_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionPageActivity.this, SubQuestionListActivity.class);
                intent.putExtra("status", "4");
                startActivity(intent);
            }
        });
    }

    private void initData(int operType) {
        // Placeholder until a grid choice replaces it.
        subject = new GradeSubject(0, "无");
        // When the user is logged out, nothing is requested, no receiver is registered and the
        // subject list is left as it was, so the list view stays hidden.
        if (mUserUtils.isLogin()) {
            // operType is passed through to the response message: 0 for a fresh load, 1 for a
            // pull-up page.
            syncQuestionList(operType, subjectId);
            // 注册广播
            registReceiver();
            // The list is rebuilt on each load so repeated refreshes do not duplicate entries, and
            // the all entry always comes first.
            subjects.clear();
            subjects.add(new GradeSubject(0, getString(R.string.all)));
            if (CoreApplication.subjects != null && CoreApplication.subjects.size() > 0) {
                subjects.addAll(CoreApplication.subjects);
            } else {
                // Falls back to the built-in subject list when the application cache is empty, and
                // stores that list in the cache for later loads.
                subjects.addAll(GradeSubject.getSubejcts());
                CoreApplication.subjects = GradeSubject.getSubejcts();
            }
        }
    }

    final void initModePopupWindow() {
        // A fresh adapter over the current subjects is set on each toggle, so changes from the
        // last load appear.
        PopSubjectGridAdapter adapter = new PopSubjectGridAdapter(this, subjects, null);
        mSubjectGridView.setAdapter(adapter);
        if (mModePopupWindow == null) {
            mModePopupWindow = new PopupWindow(mModeView, -1, -1, true);
            mModePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mModePopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
        }
        // Tapping the title toggles the popup: it closes an open popup, otherwise it flips the
        // arrow up and drops the grid below the title row.
        if (mModePopupWindow.isShowing()) {
            mModePopupWindow.dismiss();
        } else {
            arrow.setImageResource(R.drawable.tv_up_arrow);
            mModePopupWindow.showAsDropDown(title_and_arrow_layout, 0, 0);
            b_2.c(this);
        }
    }

    @Override
    public void onPullDownToRefresh(f refreshView) {
        String label = getString(R.string.last_updated) + a_2.o(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Pull-down always restarts from page 1, so the response replaces the shared list.
        pageNum = 1;
        initData(0);
    }

    @Override
    public void onPullUpToRefresh(f refreshView) {
        String label = getString(R.string.last_updated) + a_2.o(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // The page is advanced before the request. syncQuestionList's callbacks take it back when
        // the page fails or comes back empty.
        pageNum++;
        initData(1);
    }

    /**
     * For a pull-down, scrolls back to the top. For a pull-up, if items remain past the loaded
     * pages it selects the first row of the next page, then advances pageNum and reports when
     * everything is loaded. Example: totalCount 45, pageSize 20 and pageNum 2 select row 41, move
     * pageNum to 3, and since 45 <= 60 the loaded-all message is shown.
     */
    private void setReminderText(int operType) {
        if (operType == 0) { // 下拉刷新
            ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(0);
        } else if (operType == 1) { // 上拉加载更多
            if (totalCount > 0 && totalCount > pageSize * pageNum) {
                ((ListView) mPullRefreshListView.getRefreshableView()).setSelection(pageSize * pageNum + 1);
            }
            pageNum++;
            if (totalCount > 0 && totalCount <= pageSize * pageNum) {
                b_2.e(this, getString(R.string.the_loaded_all));
            }
        }
    }

    final void syncQuestionList(final int operType, String selectedSubjectId) {
        // The web API callbacks only change fields and the shared list, then hand all UI work to
        // mHandler through a message.
        g listener = new g() {

            @Override
            public void onStart() {
                
            }

            @Override
            public void onError(int error) {
                // A failed request is reported through the same message as a response without
                // totalCount. A failed pull-up takes back its page number.
                if (operType == 1) {
                    pageNum--;
                }
                mHandler.sendEmptyMessage(16);
            }

            @Override
            public void onComplete(Object data, Map<String, Object> callbackMap) {
                // A login-conflict or need-login code broadcasts the error-login action, and the
                // response is still processed below.
                Integer retcode = (Integer) callbackMap.get("retcode");
                if (retcode != null && (retcode.equals(BaseApi.RETCODE_LOGIN_CONFLICT) ||
                        retcode.equals(BaseApi.RETCODE_NEED_LOGIN))) {
                    Intent intent = new Intent();
                    intent.setAction("im.dayi.student.action.MainFrameActivity.errorlogin");
                    sendBroadcast(intent);
                }

                // A non-empty page updates the paging figures from the response map. Page 1
                // replaces the shared list and later pages append: with pageSize 20, the third
                // page adds items 41 to 60.
                List list = (List) data;
                if (list != null && list.size() > 0) {
                    // These unboxings expect both keys to be present whenever the list is
                    // non-empty.
                    totalCount = (Integer) callbackMap.get("totalCount");
                    pageSize = (Integer) callbackMap.get("pageSize");
                    if (pageNum == 1) {
                        CoreApplication.myQuestions.clear();
                        if (callbackMap != null && callbackMap.size() > 0) {

                        }
                        CoreApplication.myQuestions.addAll(list);
                    } else {
                        CoreApplication.myQuestions.addAll(list);
                    }
                } else if (operType == 1) {
                    // An empty pull-up page takes back its page number, so the next pull-up asks
                    // for the same page again.
                    pageNum--;
                }

                final Message msg = new Message();
                // The message type depends on whether the response carries totalCount: 17 redraws
                // the list and badges, and 16 is handled as a load error.
                if (callbackMap.get("totalCount") != null) {
                    msg.what = 17;
                } else {
                    msg.what = 16;
                }
                // arg1 carries the operation type and obj the whole response map, which case 17
                // reads for the totals and badge counts.
                msg.arg1 = operType;
                msg.obj = callbackMap;
                mHandler.sendMessage(msg);
            }
        };
        // favStatus picks the endpoint. Both endpoints get the same listener and the current page
        // and subject filter.
        if (favStatus == 0) {
            CoreApplication.apiCenter.getMyQuestions(listener, pageNum, selectedSubjectId, "");
        } else {
            CoreApplication.apiCenter.getQuetionsFavList(listener, pageNum, selectedSubjectId);
        }
    }

    /**
     * The handler is created during construction, so messages are handled on the thread that
     * builds the activity, where the views may be touched.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Every message, badge updates included, hides the bottom progress bar.
            mBar.setVisibility(View.GONE);


            switch (msg.what) {
                case 16:
                    // The list is revealed and the error toast shown only while the user is logged
                    // in.
                    if (mUserUtils.isLogin()) {
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        mPullRefreshListView.h(); // 停止刷新
                        b_2.a(QuestionPageActivity.this, R.string.load_error);
                    }
                    break;
                case 17:
                    // 加载
                    Log.w("载入信息3", "问题信息读取");
                    mAdapter.notifyDataSetChanged();
                    Map dataMap = (Map) msg.obj;
                    // An explicit total of zero swaps the list for the empty-question tip. Any
                    // other total shows the list and ends the refresh animation.
                    if (dataMap.get("totalCount").equals(0)) {
                        no_question_tip.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.GONE);
                    } else {
                        no_question_tip.setVisibility(View.GONE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        mPullRefreshListView.h(); // 停止刷新
                    }
                    // Badge rule: a missing count or "0" hides the badge, a number below 100 is
                    // shown as is, and 100 or more shows "N". For example, 7 and 42 show as
                    // numbers and 150 shows N.
                    if (dataMap.get("answered_count") == null || dataMap.get("answered_count").equals("0")) {
                        waitforanswer_number_layout.setVisibility(View.GONE);
                    } else {
                        waitforanswer_number_layout.setVisibility(View.VISIBLE);
                        int response_answered_count = Integer.valueOf(dataMap.get("answered_count").toString());
                        if (response_answered_count < 100 && response_answered_count >= 10) {

                            waitforanswer_text.setText(dataMap.get("answered_count")
                                    .toString());

                        } else if (response_answered_count < 10) {
                            waitforanswer_text.setText(dataMap.get("answered_count")
                                    .toString());
                        } else {

                            waitforanswer_text.setText("N");
                        }
                    }

                    // Same badge rule for questions waiting for evaluation.
                    if (dataMap.get("evaluation_count") == null || dataMap.get("evaluation_count").equals("0")) {
                        waitforevaluate_number_layout.setVisibility(View.GONE);
                    } else {
                        waitforevaluate_number_layout.setVisibility(View.VISIBLE);
                        int reponse_evaluation_count = Integer.valueOf(dataMap.get("evaluation_count").toString());
                        if (reponse_evaluation_count < 100 && reponse_evaluation_count >= 10) {

                            wait_for_evaluate_text.setText(dataMap.get("evaluation_count")
                                    .toString());

                        } else if (reponse_evaluation_count < 10) {
                            wait_for_evaluate_text.setText(dataMap.get("evaluation_count")
                                    .toString());
                        } else {

                            wait_for_evaluate_text.setText("N");
                        }
                    }


                    break;

                case 18:
                    // Sent by the broadcast receiver after its delay. Only a true isRefresh extra
                    // ends the pull-to-refresh state.
                    Boolean bRefresh = (Boolean) msg.obj;
                    if (bRefresh) {
                        mPullRefreshListView.setRefreshing(false);
                    }
                    break;
                case QUESTION_DEAL_COUNT_REFRESH_FLAG:
                    // Badge update from syncQuestionDealCount. The counts are parsed as numbers:
                    // above 99 shows "N", exactly 0 hides the badge, and 1 to 99 shows the number.
                    Map map = (Map) msg.obj;
                    if(Integer.valueOf(map.get("answered_count").toString()) > 99) {
                        waitforanswer_number_layout.setVisibility(View.VISIBLE);
                        waitforanswer_text.setText("N");
                    } else if(Integer.valueOf(map.get("answered_count").toString()) == 0){
                        waitforanswer_number_layout.setVisibility(View.GONE);
                    } else {
                        waitforanswer_number_layout.setVisibility(View.VISIBLE);
                        waitforanswer_text.setText(map.get("answered_count").toString());
                    }

                    if(Integer.valueOf(map.get("evaluation_count").toString()) > 99) {
                        waitforevaluate_number_layout.setVisibility(View.VISIBLE);
                        wait_for_evaluate_text.setText("N");
                    } else if(Integer.valueOf(map.get("evaluation_count").toString()) == 0){
                        waitforevaluate_number_layout.setVisibility(View.GONE);
                    } else {
                        waitforevaluate_number_layout.setVisibility(View.VISIBLE);
                        wait_for_evaluate_text.setText(map.get("evaluation_count").toString());
                    }

                    break;
                default:
                    break;
            }
            // Returning false leaves the message available to the handler's own handleMessage as
            // well.
            return false;
        }
    });

    /**
     * 用于接收发过来的广播进行的页面请求刷新
     */
    public class QuestionListBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {

            // isRefresh defaults to false, so a broadcast without it schedules a message that
            // changes nothing but the progress bar.
            Boolean bRefresh = arg1.getBooleanExtra("isRefresh", false);
            int flag = arg1.getIntExtra("flag", 0);
            // Flag 1002 also reloads the status badge counts before the delayed message is sent.
            if (flag == 1002) {
                syncQuestionDealCount();
            }
            Message msg = mHandler.obtainMessage();
            msg.what = 18;
            msg.obj = bRefresh;
            mHandler.sendMessageDelayed(msg, 1500); // 1.5秒后响应
        }

    }

    /**
     * Requests the status counts with the user's token. Only a response whose code equals
     * RETCODE_SUCCESS is posted as a QUESTION_DEAL_COUNT_REFRESH_FLAG message; onError does
     * nothing.
     */
    public void syncQuestionDealCount() {

        g callback = new g() {

            @Override
            public void onStart() {


            }

            @Override
            public void onError(int error) {


            }

            @Override
            public void onComplete(Object code, Map<String, Object> callbackMap) {

                // Here the first callback argument is the return code, not data. A non-numeric
                // value would make parseInt throw.
                if (Integer.parseInt(code.toString()) == BaseApi.RETCODE_SUCCESS.intValue()) {
                    final Message msg = new Message();
                    msg.what = QUESTION_DEAL_COUNT_REFRESH_FLAG;
                    msg.obj = callbackMap;
                    mHandler.sendMessage(msg);
                }

            }

        };

        CoreApplication.apiCenter.getQuestionDealCount(callback, mUserUtils.getUserToken());

    }

    /**
     * 注册问题列表刷新广播
     */
    private void registReceiver() {
        // Guards against a second registration, since initData calls this on every logged-in load,
        // each refresh included.
        if (mQuestionListBroadcast != null) {
            return;
        }
        mQuestionListBroadcast = new QuestionListBroadcast();
        // Listens for the question-list action, which QuestionListBroadcast turns into a
        // refresh-stop message and, with flag 1002, a badge reload.
        IntentFilter intentFilter = new IntentFilter("im.dayi.student.action.QuestionList");
        this.registerReceiver(mQuestionListBroadcast, intentFilter);
    }
    /**
     * 清空界面
     */
    public void clearViewData() {
        // Only redraws from the shared list; it does not empty myQuestions itself.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 填充界面
     */
    public void fillViewData() {
        // Reloads with the fresh-load type but keeps the current pageNum, so the result replaces
        // the list only when pageNum is already 1.
        initData(0);
    }

    /**
     * Shows a translucent dialog with the transparent layout, which closes when its layout is
     * tapped.
     */
    public void fristdialog() {
        dialog = new Dialog(this, R.style.activity_translucent);
        dialog.setContentView(R.layout.transparent_layout);
        dialog.show();
        dialog_layout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);
        dialog_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }
}
