/*
 * Shows the signed-in student's question list as a view that the caller gets from getView, and
 * acts through the Activity passed to the constructor. The constructor first finds the views, then
 * attaches listeners, then loads page 1. Every load goes through syncQuestionList. Its callback
 * merges rows into the application-wide myQuestions list behind the adapter, then posts a message
 * to mHandler, which updates the list, the empty tip and the badge counts. The subject popup and
 * the favourite toggle each reset pageNum to 1, clear myQuestions and reload, and favStatus picks
 * which API call is made. A broadcast receiver, registered again on each logged-in initData call,
 * can refresh the badge counts and later ends the refreshing state.
 */
package im.dayi.app.student.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.b.e;
import com.minevia.android.common.c.a_2;
import com.minevia.android.common.c.b_2;
import com.minevia.android.common.view.d_2;
import com.minevia.android.common.view.pulltorefresh.library.PullToRefreshListView;
import com.minevia.android.common.view.pulltorefresh.library.f;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.PopSubjectGridAdapter;
import im.dayi.app.student.adapter.QuestionListAdapter;
import im.dayi.app.student.base.BaseHomeActivity;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.json.GradeSubject;
import im.dayi.app.student.model.json.QuestionListResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Passed to setOnRefreshListener(this) in initView, so the two pull handlers below are the list's
 * refresh callbacks.
 */
public class QuestionListAct extends BaseHomeActivity implements f.f_2 {
    /**
     * Equals 34 in decimal, so it must stay distinct from the codes 16, 17 and 18 that mHandler
     * also switches on.
     */
    public static final int QUESTION_DEAL_COUNT_REFRESH_FLAG = 0x22;
    PullToRefreshListView mPullRefreshListView;
    CoreApplication mApplication;
    UserUtils mUserUtils;
    QuestionListAdapter mAdapter;
    Activity mActivity;
    public QuestionListBroadcast mQuestionListBroadcast;
    private ImageView mFlip;
    private ImageView mFlipNewIcon;
    d_2.b_2 mOnOpenListener;
    TextView mHeadTitle;
    Dialog dialog;
    ProgressBar mBar;
    PopupWindow mModePopupWindow;
    private LinearLayout question_fav_layout;
    TextView question_fav_text;
    private LinearLayout title_and_arrow_layout;
    private GridView mSubjectGridView;
    private View mModeView;
    TextView no_question_tip;
    Context mContext;
    GradeSubject subject;
    ImageView arrow;
    LinearLayout top_layout;
    /**
     * After a logged-in initData, entry 0 is the built-in "all" item with id 0, followed by the
     * grade subjects. Grid positions from the popup index straight into this list.
     */
    List<GradeSubject> subjects = new ArrayList<GradeSubject>();
    /**
     * Empty until a subject is picked in the popup. Picking the "all" item stores "0", because the
     * value is built from getId().
     */
    String subjectId = "";

    // segment
    private LinearLayout waitforanswerIcon_layout;// 待接答
    private LinearLayout be_answeringIcon_layout;// 接答中
    private LinearLayout wait_for_checkIcon_layout;// 待考评
    private LinearLayout wait_for_evaluateIcon_layout;// 待评价

    // number
    TextView waitforanswer_text;// 接答个数
    TextView wait_for_evaluate_text;// 评价个数
    RelativeLayout waitforevaluate_number_layout;
    LinearLayout waitforanswer_number_layout;
    /**
     * Overwritten from a response only when that page holds rows. Read by setReminderText and by
     * nothing else in this class.
     */
    int totalCount = 0;
    int pageSize = 20;
    /**
     * 1-based page index. Every full reload resets it to 1, pull-up raises it before the request,
     * and a failed pull-up lowers it again.
     */
    int pageNum = 1;

    int favStatus = 0; // 是否收藏问题0表示全部，1表示收藏问题
    private View mQuestionList;
    private LinearLayout dialog_layout;

    /**
     * Order matters: setListener needs the views found by initView, and initData may start a
     * request whose callback touches those views through mHandler.
     */
    public QuestionListAct(CoreApplication app, Context context, Activity activity, int color) {
        super(color);

        mContext = context;
        mActivity = activity;
        mApplication = app;
        mUserUtils = UserUtils.getInstance();
        // Inflated with a null parent, so the root's XML layout params take effect only once the
        // caller adds getView() to a container.
        mQuestionList = LayoutInflater.from(mContext).inflate(R.layout.activity_question_list, null);

        initView();
        setListener();
        initData(0);
    }

    private void initView() {

        mFlip = (ImageView) mQuestionList.findViewById(R.id.iv_flip);
        mFlipNewIcon = (ImageView) mQuestionList.findViewById(R.id.iv_flip_new);
        // Must run after mFlipNewIcon is assigned; setNewIconVisibility does nothing while that
        // field is null.
        setNewIconVisibility(mMsgUnreadCount);

        mPullRefreshListView = (PullToRefreshListView) mQuestionList.findViewById(R.id.lv_qlist_display);
        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setMode(f.b_2.BOTH);
        // Stays hidden until mHandler handles its first message 16 or 17, both of which can make
        // it visible.
        mPullRefreshListView.setVisibility(View.GONE);

        mBar = (ProgressBar) mQuestionList.findViewById(R.id.bottom_progressbar);

        mHeadTitle = (TextView) mQuestionList.findViewById(R.id.tv_head_center_title);
        mHeadTitle.setText(mApplication.getString(R.string.question_list_act_title));

        // Built over mApplication.myQuestions. The code below changes that list and then calls
        // notifyDataSetChanged, instead of handing the adapter new data.
        mAdapter = new QuestionListAdapter(mApplication.myQuestions, mContext, mActivity);
        mPullRefreshListView.setAdapter(mAdapter);

        arrow = (ImageView) mQuestionList.findViewById(R.id.tv_down_arrow);
        arrow.setVisibility(View.VISIBLE);
        title_and_arrow_layout = (LinearLayout) mQuestionList.findViewById(R.id.tv_title_and_arrow_layout);
        mModeView = LayoutInflater.from(mContext).inflate(R.layout.mode_popupwindow_subject, null);
        mSubjectGridView = (GridView) mModeView.findViewById(R.id.gridview_subject);
        mModePopupWindow = new PopupWindow(mModeView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        // Android PopupWindow on older releases dismisses on an outside touch only when a
        // background drawable is set, so an empty BitmapDrawable is supplied.
        mModePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mModePopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
        mModePopupWindow.setOutsideTouchable(true);

        question_fav_layout = (LinearLayout) mQuestionList.findViewById(R.id.tv_head_question_fav_layout);
        question_fav_text = (TextView) mQuestionList.findViewById(R.id.tv_head_question_fav_text);
        question_fav_layout.setVisibility(View.VISIBLE);

        no_question_tip = (TextView) mQuestionList.findViewById(R.id.qlist_tip);

        // segment
        top_layout = (LinearLayout) mQuestionList.findViewById(R.id.questionList_top_layout);
        waitforanswerIcon_layout = (LinearLayout) mQuestionList.findViewById(R.id.questionList_waitforanswerIcon_layout);
        be_answeringIcon_layout = (LinearLayout) mQuestionList.findViewById(R.id.questionList_be_answeringIcon_layout);
        wait_for_checkIcon_layout = (LinearLayout) mQuestionList.findViewById(R.id.questionList_wait_for_checkIcon_layout);
        wait_for_evaluateIcon_layout = (LinearLayout) mQuestionList.findViewById(R.id.questionList_wait_for_evaluateIcon_layout);

        // num
        waitforanswer_text = (TextView) mQuestionList.findViewById(R.id.questionList_waitforanswer_text);
        wait_for_evaluate_text = (TextView) mQuestionList.findViewById(R.id.questionList_wait_for_evaluate_text);
        waitforevaluate_number_layout = (RelativeLayout) mQuestionList.findViewById(R.id.questionList_wait_for_evaluate_number_layout);
        waitforanswer_number_layout = (LinearLayout) mQuestionList.findViewById(R.id.questionList_waitforanswer_number_layout);

    }

    private void setListener() {
        // Every dismissal, including an outside touch, turns the arrow back down, matching the up
        // arrow set when the popup is shown.
        mModePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                arrow.setImageResource(R.drawable.tv_down_arrow);
            }
        });

        mFlip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnOpenListener != null)
                    mOnOpenListener.onOpen();
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are offset by one from myQuestions indices: position 1 reads
                // element 0.
                QuestionListResponse response = mApplication.myQuestions.get(position - 1);
                Intent intent = new Intent(mActivity, QuestionDetailAct.class);
                intent.putExtra("questionId", response.getId());
                intent.putExtra("sqid", response.getSqid());
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.roll_up, R.anim.roll);
            }
        });

        title_and_arrow_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                initModePopupWindow();
            }
        });

        mSubjectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int subjectIndex, long id) {

                // Title and top bar follow favStatus and the picked subject. Only "all" (id 0) in
                // the full list, not favourites, shows the default title with the top bar; every
                // other combination hides the bar.
                subject = (GradeSubject) subjects.get(subjectIndex);
                if (subject.getId() == 0) {
                    if (favStatus == 0) {
                        mHeadTitle.setText(mApplication.getString(R.string.question_list_act_title));
                        top_layout.setVisibility(View.VISIBLE);
                    } else {
                        mHeadTitle.setText(mApplication.getString(R.string.fav_question_title));
                        top_layout.setVisibility(View.GONE);
                    }

                } else {
                    if (favStatus == 0) {
                        mHeadTitle.setText(subject.getName() + mApplication.getString(R.string.question));
                        top_layout.setVisibility(View.GONE);
                    } else {
                        mHeadTitle.setText(mApplication.getString(R.string.favourite) + subject.getName()
                                + mApplication.getString(R.string.question));
                        top_layout.setVisibility(View.GONE);
                    }
                }
                // The list is cleared and pageNum reset before the request, so the callback treats
                // the response as page 1 and replaces the rows.
                mApplication.myQuestions.clear();
                subjectId = subject.getId() + "";
                pageNum = 1;
                syncQuestionList(0, subjectId);
                mModePopupWindow.dismiss();
            }
        });

        question_fav_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Flips favStatus between 0 and 1. Each direction drops any subject filter,
                // empties the list and reloads page 1, so a subject title from the popup is
                // replaced.
                if (favStatus == 0) {
                    question_fav_text.setText(mApplication.getString(R.string.all));
                    top_layout.setVisibility(View.GONE);
                    mHeadTitle.setText(mApplication.getString(R.string.fav_question_title));
                    favStatus = 1;
                    pageNum = 1;
                    mApplication.myQuestions.clear();
                    // Switching mode requests with an empty subject id, and the subjectId field
                    // is emptied too so later refreshes ask for the same.
                    subjectId = "";
                    syncQuestionList(0, "");

                } else {
                    question_fav_text.setText(mApplication.getString(R.string.favourite));
                    top_layout.setVisibility(View.VISIBLE);
                    mHeadTitle.setText(mApplication.getString(R.string.question_list_act_title));
                    favStatus = 0;
                    pageNum = 1;
                    subjectId = "";
                    mApplication.myQuestions.clear();
                    syncQuestionList(0, "");
                }
            }
        });

        // segment
        top_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        waitforanswerIcon_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 状态跳转 1待接答 2接答中 3待考评 4待评价
                Intent intent = new Intent(mActivity, SubQuestionList.class);
                // Each of the four segments opens SubQuestionList with its status as a string
                // extra, not an int.
                intent.putExtra("status", "1");
                mActivity.startActivity(intent);

            }
        });
        be_answeringIcon_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SubQuestionList.class);
                intent.putExtra("status", "2");
                mActivity.startActivity(intent);

            }
        });
        wait_for_checkIcon_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mActivity, SubQuestionList.class);
                intent.putExtra("status", "3");
                mActivity.startActivity(intent);

            }
        });
        wait_for_evaluateIcon_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SubQuestionList.class);
                intent.putExtra("status", "4");
                mActivity.startActivity(intent);

            }
        });

    }

    /**
     * type is passed on unchanged as operType: 0 for the first load or a pull-down, 1 for a
     * pull-up. pageNum is not touched here, so callers set it first.
     */
    private void initData(int type) {

        // subject is reset on every call, including each refresh, while subjectId keeps the last
        // pick, so reloads keep the chosen filter.
        subject = new GradeSubject(0, "无");

        // 判断是否已经登陆，否则不作操作
        if (!mUserUtils.isLogin())
            return;

        // Nothing below runs while logged out: no request, no receiver, and subjects keeps its old
        // contents.
        syncQuestionList(type, subjectId);
        registReceiver();

        // Cleared first because initData runs on every refresh; without this the "all" item and
        // the subjects would repeat on each pull.
        subjects.clear();
        subjects.add(new GradeSubject(0, mApplication.getString(R.string.all)));

        // 如果之前本地读取过并且获取年级后，就不需要在提取
        // 在提取数据的时候，首先判断是否已经取得年级
        // 本地有，直接取出，不需要请求
        if (mApplication.subjects != null && mApplication.subjects.size() > 0) {
            subjects.addAll(mApplication.subjects);
        } else {
            subjects.addAll(GradeSubject.getSubejcts());
            mApplication.subjects = GradeSubject.getSubejcts();

        }
    }

    /**
     * Toggles the subject popup. The grid adapter is rebuilt from subjects on each call, so it
     * shows the latest list. The window is recreated only if the field is null, then either
     * dismissed or shown under the title with the arrow pointing up.
     */
    final void initModePopupWindow() {

        PopSubjectGridAdapter adapter = new PopSubjectGridAdapter(mContext, subjects, null);
        mSubjectGridView.setAdapter(adapter);

        if (mModePopupWindow == null) {

            mModePopupWindow = new PopupWindow(mModeView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
            mModePopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mModePopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
        }

        if (mModePopupWindow.isShowing()) {
            mModePopupWindow.dismiss();
        } else {
            arrow.setImageResource(R.drawable.tv_up_arrow);
            mModePopupWindow.showAsDropDown(title_and_arrow_layout, 0, 0);
            b_2.c(mActivity);
        }
    }

    @Override
    public void onPullDownToRefresh(f refreshView) {

        String label = mApplication.getString(R.string.last_updated) + a_2.o(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        pageNum = 1;
        initData(0);
    }

    @Override
    public void onPullUpToRefresh(f refreshView) {

        String label = mApplication.getString(R.string.last_updated) + a_2.o(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // pageNum is raised before the request. Example: on page 2 a pull-up asks for page 3; if
        // it fails, onError with operType 1 sets pageNum back to 2, so the next pull asks for page
        // 3 again.
        pageNum++;
        initData(1);

    }

    // operType: 0 下拉刷新, 1 上拉加载
    private void setReminderText(int operType) {
        if (operType == 0) {
            ListView realListView = (ListView) mPullRefreshListView.getRefreshableView();
            realListView.setSelection(0);
        } else if (operType == 1) {
            if (totalCount > 0 && totalCount > pageSize * (pageNum)) {
                ListView realListView = (ListView) mPullRefreshListView.getRefreshableView();
                realListView.setSelection(pageSize * pageNum + 1);
            }
            pageNum++;
            if (totalCount > 0 && totalCount <= pageSize * (pageNum)) {
                b_2.e(mContext, mApplication.getString(R.string.the_loaded_all));
            }
        }

    }

    /**
     * Requests page pageNum for the given subject id; this parameter hides the field of the same
     * name. The callback merges rows, then sends mHandler a message carrying operType in arg1 and
     * the extra map in obj.
     */
    final void syncQuestionList(final int operType, String subjectId) {

        e callback = new e() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(int resCode) {
                // Undoes the increment from onPullUpToRefresh. Message 16 then makes the list
                // visible and passes the load_error string to b_2.a.
                if (operType == 1)
                    pageNum--;
                mHandler.sendEmptyMessage(16);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(Object object, Map<String, Object> extra) {
                Integer retcode = (Integer) extra.get("retcode");
                if (retcode != null && !retcode.equals("")) {
                    // A login-conflict or need-login retcode sends the errorlogin broadcast, but
                    // the response is still processed and posted below.
                    if (retcode == BaseApi.RETCODE_LOGIN_CONFLICT || retcode == BaseApi.RETCODE_NEED_LOGIN) {
                        Intent intent = new Intent();
                        intent.setAction("im.dayi.student.action.MainFrameAct.errorlogin");
                        mActivity.sendBroadcast(intent);
                    }
                }

                List<QuestionListResponse> list = null;
                list = (List<QuestionListResponse>) object;
                if (list != null && list.size() > 0) {
                    // totalCount and pageSize are taken from the server only when the page holds
                    // rows, and each keeps its previous value when its key is missing.
                    if (extra.get("totalCount") != null)
                        totalCount = (Integer) extra.get("totalCount");
                    if (extra.get("pageSize") != null)
                        pageSize = (Integer) extra.get("pageSize");
                    // Page 1 replaces the shared list and later pages append. A null or empty page
                    // changes nothing in myQuestions.
                    if (pageNum == 1) {
                        mApplication.myQuestions.clear();

                        if (extra != null && extra.size() > 0) {
                        }

                        mApplication.myQuestions.addAll(list);
                    } else {
                        mApplication.myQuestions.addAll(list);
                    }
                }

                Message message = new Message();
                // Message 17 is sent only when the response has totalCount. Without it, message 16
                // is sent, which takes the same path as a network error.
                if (extra.get("totalCount") != null)
                    message.what = 17;
                else
                    message.what = 16;
                message.arg1 = operType;
                message.obj = extra;
                mHandler.sendMessage(message);

            }

        };

        // favStatus 0 loads the user's own questions with an extra empty-string argument.
        // Otherwise it loads the favourites list, a call that takes no Context.
        if (favStatus == 0)
            mApplication.apiCenter.getMyQuestions(callback, mContext, mApplication, pageNum, subjectId, "");
        else
            mApplication.apiCenter.getQuetionsFavList(callback, mApplication, pageNum, subjectId);
    }

    /**
     * Fetches only the badge counts. The result object's string form is parsed as a status, and a
     * non-numeric value makes parseInt throw NumberFormatException. The extra map is forwarded as
     * message 34 only on RETCODE_SUCCESS; on errors the badges keep their old values.
     */
    public void syncQuestionDealCount() {
        e callback = new e() {

            @Override
            public void onStart() {

            }

            @Override
            public void onError(int resCode) {

            }

            @Override
            public void onComplete(Object object, Map<String, Object> extra) {
                if (Integer.parseInt(object.toString()) == BaseApi.RETCODE_SUCCESS.intValue()) {
                    Message message = new Message();
                    message.what = QUESTION_DEAL_COUNT_REFRESH_FLAG;
                    message.obj = extra;
                    mHandler.sendMessage(message);
                }
            }
        };
        mApplication.apiCenter.getQuestionDealCount(callback, mUserUtils.getUserToken(), mApplication);

    }

    /**
     * initData runs on every refresh, so the previous receiver is unregistered before a new one is
     * registered. The IllegalArgumentException thrown for a receiver that is not registered is
     * caught and ignored.
     */
    private void registReceiver() {
        if (mQuestionListBroadcast != null) {
            try {
                mActivity.unregisterReceiver(mQuestionListBroadcast);
            } catch (IllegalArgumentException ex) {
            }
        }
        mQuestionListBroadcast = new QuestionListBroadcast();
        IntentFilter intent = new IntentFilter("im.dayi.student.action.QuestionList");
        mActivity.registerReceiver(mQuestionListBroadcast, intent);
    }

    public void setOnOpenListener(d_2.b_2 listener) {
        mOnOpenListener = listener;
    }

    public View getView() {
        return mQuestionList;
    }

    /**
     * Empties the shared list and redraws at once, without waiting for any request.
     */
    public void clearViewData() {
        mApplication.myQuestions.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * pageNum is not reset here. If it is above 1, the response is appended to the list instead of
     * replacing it.
     */
    public void fillViewData() {
        initData(0);
    }

    /**
     * Each call builds and shows a new translucent Dialog, overwriting the dialog field. Tapping
     * its dialog_layout dismisses it.
     */
    public void fristdialog() {

        dialog = new Dialog(mActivity, R.style.activity_translucent);
        dialog.setContentView(R.layout.transparent_layout);
        dialog.show();

        dialog_layout = (LinearLayout) dialog.findViewById(R.id.dialog_layout);

        dialog_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

    }

    /**
     * Does nothing while mFlipNewIcon is unset. Any count above zero shows the icon; zero or a
     * negative count hides it.
     */
    public void setNewIconVisibility(int count) {
        if (mFlipNewIcon != null) {
            mFlipNewIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    // 16 加载失败, 17 加载成功, 18 结束刷新, 34 刷新待处理问题数
    Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            mBar.setVisibility(View.GONE);

            switch (msg.what) {
                case 16:
                    // The list and the error are shown only while logged in, so a logged-out page
                    // stays hidden.
                    if (mUserUtils.isLogin()) {
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        mPullRefreshListView.h();
                        b_2.a(mContext, R.string.load_error);
                    }
                    break;
                case 17:
                    Log.w("载入信息3", "问题信息读取");
                    mAdapter.notifyDataSetChanged();
                    Map<String, Object> extra = (Map<String, Object>) msg.obj;

                    // totalCount is present, since message 17 is sent only then. It is compared
                    // with the Integer 0; when it is zero, the empty tip replaces the list.
                    if (extra.get("totalCount").equals(0)) {
                        no_question_tip.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.GONE);
                    } else {
                        no_question_tip.setVisibility(View.GONE);
                        mPullRefreshListView.setVisibility(View.VISIBLE);
                        mPullRefreshListView.h();
                    }

                    // segment

                    if (extra.get("answered_count") != null && !extra.get("answered_count").equals("0")) {
                        waitforanswer_number_layout.setVisibility(View.VISIBLE);
                        final int question_size = Integer.valueOf(extra.get("answered_count").toString());
                        if (question_size >= 100) {

                            waitforanswer_text.setText("N");
                        } else if (question_size < 10) {

                            waitforanswer_text.setText(extra.get("answered_count").toString());
                        } else {
                            waitforanswer_text.setText(extra.get("answered_count").toString());
                        }
                    } else {
                        waitforanswer_number_layout.setVisibility(View.GONE);
                    }

                    if (extra.get("evaluation_count") != null && !extra.get("evaluation_count").equals("0")) {
                        waitforevaluate_number_layout.setVisibility(View.VISIBLE);
                        int question_size = Integer.valueOf(extra.get("evaluation_count").toString());

                        if (question_size >= 100) {
                            wait_for_evaluate_text.setText("N");
                        } else if (question_size < 10) {
                            wait_for_evaluate_text.setText(extra.get("evaluation_count").toString());
                        } else {

                            wait_for_evaluate_text.setText(extra.get("evaluation_count").toString());
                        }
                    } else {
                        waitforevaluate_number_layout.setVisibility(View.GONE);
                    }
                    break;
                // Both keys must be present, or toString throws. A zero count hides its badge, but
                // a non-zero count here only sets text and never makes a hidden badge visible
                // again; only message 17 does that.
                case QUESTION_DEAL_COUNT_REFRESH_FLAG:
                    Map<String, Object> extras = (Map<String, Object>) msg.obj;

                    if (Integer.valueOf(extras.get("answered_count").toString()) > 99) {
                        waitforanswer_text.setText("N");
                    } else if (Integer.valueOf(extras.get("answered_count").toString()) == 0) {
                        waitforanswer_number_layout.setVisibility(View.GONE);
                    } else {
                        waitforanswer_text.setText(extras.get("answered_count").toString());
                    }
                    if (Integer.valueOf(extras.get("evaluation_count").toString()) > 99) {
                        wait_for_evaluate_text.setText("N");
                    } else if (Integer.valueOf(extras.get("evaluation_count").toString()) == 0) {
                        waitforevaluate_number_layout.setVisibility(View.GONE);
                    } else {
                        wait_for_evaluate_text.setText(extras.get("evaluation_count").toString());
                    }
                    break;
                case 18:
                    // obj is the isRefresh extra taken from the broadcast. Only true ends the
                    // refreshing state.
                    boolean isRefresh = (Boolean) msg.obj;
                    if (isRefresh) {
                        mPullRefreshListView.setRefreshing(false);
                    }
                    break;
            }
        }
    };

    public class QuestionListBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing isRefresh extra reads as false.
            Boolean b1 = intent.getBooleanExtra("isRefresh", false);
            int flag = intent.getIntExtra("flag", 0);
            // Only flag 1002 starts a badge-count fetch. Every broadcast, whatever its flag, posts
            // message 18 to the handler 1500 ms later.
            if (flag == 1002) {
                syncQuestionDealCount();
            }
            Message message = mHandler.obtainMessage();
            message.what = 18;
            message.obj = b1;
            mHandler.sendMessageDelayed(message, 1500);
        }
    }
}
