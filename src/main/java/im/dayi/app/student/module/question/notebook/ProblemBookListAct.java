/*
 * Shows one subject's problem book entries under four status tabs, with pull-down to reload and
 * pull-up to page further. Every load goes through getProblemBookList, which calls
 * apiCenter.getProblemBookList with the token, subject, status and page number. Its callback posts
 * message 16 on failure or 17 on success to mHandler, and handleMessage then updates the list and
 * views. Tab clicks, onResume and pull-down go through getInitProblemBook, which resets to page 1
 * in replace mode, while pull-up raises pageNum and appends. The fields status, pageNum, refresh,
 * progressbarIsShow and listVisibilityStatus are shared between the request side and the handler.
 */
package im.dayi.app.student.module.question.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minevia.android.common.b.g;
import com.minevia.android.common.c.a_2;
import com.minevia.android.common.view.pulltorefresh.library.PullToRefreshListView;
import com.minevia.android.common.view.pulltorefresh.library.f;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.ProblemBookAdapter;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.model.ProblemBook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 错题列表，按状态切换四个标签
 */
public class ProblemBookListAct extends BaseActivity implements
        f.f_2 {

    ProgressBar bottom_progressbar;
    TextView pblist_tip;
    PullToRefreshListView mPullRefreshListView;
    CoreApplication mApplication;

    /**
     * Backs mAdapter; it is cleared and refilled in place, so the adapter keeps seeing the same
     * list object.
     */
    List<ProblemBook> mProblemBookList = new ArrayList<ProblemBook>();

    ProblemBookAdapter mAdapter;

    // 分页参数
    private Integer totalCount = 0;
    private Integer pageSize = 20;
    private Integer pageNum = 1;
    //参数
    String status = "";
    /**
     * 1-based subject id from the launching intent; loadinitList reads CoreApplication.subjects at
     * subject - 1, so subject 1 maps to the first entry.
     */
    private Integer subject;

    /**
     * 0 makes the next successful response replace mProblemBookList, after which it becomes 1 and
     * later pages are appended.
     */
    int refresh = 0;

    private LinearLayout problemBookList_waitforanswerIcon_layout;
    private LinearLayout problemBookList_be_answeringIcon_layout;
    private LinearLayout problemBookList_wait_for_checkIcon_layout;
    private LinearLayout problemBookList_wait_for_evaluateIcon_layout;

    private TextView problemBookList_waitforanswerIcon_textview;
    private TextView problemBookList_be_answeringIcon_textview;
    private TextView problemBookList_wait_for_checkIcon_textview;
    private TextView problemBookList_wait_for_evaluateIcon_textview;

    private LinearLayout problemBookList_waitforanswerIcon_line;
    private LinearLayout problemBookList_be_answeringIcon_line;
    private LinearLayout problemBookList_wait_for_checkIcon_line;
    private LinearLayout problemBookList_wait_for_evaluateIcon_line;

    /**
     * Set to 1 by the pull gestures so the next request skips the bottom progress bar;
     * getProblemBookList clears it back to 0.
     */
    private int progressbarIsShow = 0;

    private ImageView problemBookList_waitforanswerIcon;
    private ImageView problemBookList_be_answeringIcon;
    private ImageView problemBookList_wait_for_checkIcon;
    private ImageView problemBookList_wait_for_evaluateIcon;

    /**
     * Set to 1 by a tab click to hide the list while the new tab loads; handleMessage shows the
     * list again and resets it to 0.
     */
    int listVisibilityStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.problem_book_list);
        mApplication = (CoreApplication) getApplication();
        // initView must run before setListener, which attaches listeners to the views found there,
        // and initData sets subject before onResume first loads the list.
        initView();
        setListener();
        initData();
    }

    protected void initView() {
        // 设置ActionBar的View
        mAbBackView = (ImageView) findViewById(R.id.public_ab_general_backicon);
        mAbTitleView = (TextView) findViewById(R.id.public_ab_general_title);

        problemBookList_waitforanswerIcon_layout = (LinearLayout) findViewById(R.id.problemBookList_waitforanswerIcon_layout);
        problemBookList_be_answeringIcon_layout = (LinearLayout) findViewById(R.id.problemBookList_be_answeringIcon_layout);
        problemBookList_wait_for_checkIcon_layout = (LinearLayout) findViewById(R.id.problemBookList_wait_for_checkIcon_layout);
        problemBookList_wait_for_evaluateIcon_layout = (LinearLayout) findViewById(R.id.problemBookList_wait_for_evaluateIcon_layout);

        problemBookList_waitforanswerIcon_textview = (TextView) findViewById(R.id.problemBookList_waitforanswerIcon_textview);
        problemBookList_be_answeringIcon_textview = (TextView) findViewById(R.id.problemBookList_be_answeringIcon_textview);
        problemBookList_wait_for_checkIcon_textview = (TextView) findViewById(R.id.problemBookList_wait_for_checkIcon_textview);
        problemBookList_wait_for_evaluateIcon_textview = (TextView) findViewById(R.id.problemBookList_wait_for_evaluateIcon_textview);

        problemBookList_waitforanswerIcon_line = (LinearLayout) findViewById(R.id.problemBookList_waitforanswerIcon_line);
        problemBookList_be_answeringIcon_line = (LinearLayout) findViewById(R.id.problemBookList_be_answeringIcon_line);
        problemBookList_wait_for_checkIcon_line = (LinearLayout) findViewById(R.id.problemBookList_wait_for_checkIcon_line);
        problemBookList_wait_for_evaluateIcon_line = (LinearLayout) findViewById(R.id.problemBookList_wait_for_evaluateIcon_line);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_pblist_display);
        pblist_tip = (TextView) findViewById(R.id.pblist_tip);
        bottom_progressbar = (ProgressBar) findViewById(R.id.bottom_progressbar);

        // This activity receives onPullDownToRefresh and onPullUpToRefresh, and BOTH lets the list
        // be pulled from either end to trigger them.
        mPullRefreshListView.setOnRefreshListener(this);

        mPullRefreshListView.setMode(f.b_2.BOTH);

        mAdapter = new ProblemBookAdapter(mProblemBookList, this);
        mPullRefreshListView.setAdapter(mAdapter);
    }

    protected void setListener() {

        // Each tab sets status first, because the colour, the underline and the request all read
        // it: "" for this tab, then "0", "1" and "2" for the other three, sent as they are to the
        // API.
        problemBookList_waitforanswerIcon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "";
                listVisibilityStatus = 1;
                changeTopTextViewColor();
                setLineInVisibility();
                getInitProblemBook();
            }
        });

        problemBookList_be_answeringIcon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "0";
                listVisibilityStatus = 1;
                changeTopTextViewColor();
                setLineInVisibility();
                getInitProblemBook();
            }
        });

        problemBookList_wait_for_checkIcon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "1";
                listVisibilityStatus = 1;
                changeTopTextViewColor();
                setLineInVisibility();
                getInitProblemBook();
            }
        });

        problemBookList_wait_for_evaluateIcon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "2";
                listVisibilityStatus = 1;
                changeTopTextViewColor();
                setLineInVisibility();
                getInitProblemBook();
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                changeTopTextViewColor();
                setLineInVisibility();
                // position counts one leading row before the entries, so position 1 maps to index
                // 0 of mProblemBookList.
                ProblemBook problemBook = mProblemBookList.get(position - 1);
                Intent mIntent = new Intent(mApplication, ProblemBookDetailAct.class);
                mIntent.putExtra("id", problemBook.getId());
                startActivity(mIntent);
            }
        });

    }

    protected void initData() {
        // A missing "subject" extra gives 0, and loadinitList would then look up index -1 in
        // CoreApplication.subjects, so callers must pass a positive subject.
        subject = Long.valueOf(getIntent().getLongExtra("subject", 0)).intValue();
    }

    protected void onResume() {
        super.onResume();
        // Reloads from page 1 every time the screen comes to the front, including on return from
        // the detail screen.
        loadinitList();
        changeTopTextViewColor();
        setLineInVisibility();
    }

    // 加载错题列表
    public void loadinitList() {
        initMenuActionbar(CoreApplication.subjects.get(subject - 1).getName() + "科目错题");
        getInitProblemBook();
    }

    // 获取错题列表
    public void getProblemBookList() {
        pblist_tip.setVisibility(View.GONE);
        // After a tab switch the list stays hidden until handleMessage runs, so rows of the
        // previous tab are not shown meanwhile.
        if (listVisibilityStatus == 1) {
            mPullRefreshListView.setVisibility(View.GONE);
        }
        // A pull gesture sets progressbarIsShow to 1, so the bottom bar stays hidden for that one
        // request and the flag is cleared here for the next.
        if (progressbarIsShow == 0) {
            bottom_progressbar.setVisibility(View.VISIBLE);
        } else {
            progressbarIsShow = 0;
        }
        g callback = new g() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int errorCode) {
                Message msg = new Message();
                msg.what = 16;
                mHandler.sendMessage(msg);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onComplete(Object data, Map<String, Object> out) {
                // Success needs a retcode equal to Integer 1; the list is put into the same map
                // under "data" so the handler gets it together with totalCount.
                if (out != null && out.get("retcode") != null && out.get("retcode").equals(1)) {
                    out.put("data", data);
                    Message msg = new Message();
                    msg.what = 17;
                    msg.obj = out;
                    mHandler.sendMessage(msg);
                } else {
                    // A null map or any other retcode is handled the same way as a request error.
                    mHandler.sendEmptyMessage(16);
                }
            }
        };

        // pageNum and status are read at the moment the request is sent, so they must be set
        // before this call.
        CoreApplication.apiCenter.getProblemBookList(callback, UserUtils.getInstance().getUserToken(), subject.toString(), status, pageNum.toString(), mApplication);

    }

    //获取错题信息 从开始
    public void getInitProblemBook() {
        // Page 1 in replace mode: refresh 0 makes the next success clear the list before adding
        // rows.
        pageNum = 1;
        refresh = 0;
        getProblemBookList();
    }

    /**
     * Created on the activity's thread, so handleMessage updates views there whatever thread the
     * callback ran on; it first hides the bottom bar and restores a list hidden by a tab switch.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            bottom_progressbar.setVisibility(View.GONE);
            if (listVisibilityStatus == 1) {
                mPullRefreshListView.setVisibility(View.VISIBLE);
                listVisibilityStatus = 0;
            }
            switch (msg.what) {
                case 16:
                    // 获取错题列表失败
                    pblist_tip.setVisibility(View.GONE);
                    // Undoes the increment from a failed pull-up, so the next pull-up asks for the
                    // same page again; page 1 is never lowered.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    mPullRefreshListView.h();
                    AppUtil.toastMessage(mApplication, "获取错题列表出错，稍候再试。");
                    break;
                case 17:
                    // 获取错题列表成功
                    Map<String, Object> result = (Map<String, Object>) msg.obj;
                    List<ProblemBook> problemBookList = (List<ProblemBook>) result.get("data");
                    int problemBookSize = problemBookList.size();
                    // Replace mode clears and refills the list, then switches to append mode;
                    // appended pages are only redrawn below when they are non-empty.
                    if (refresh == 0) {
                        mProblemBookList.clear();
                        mProblemBookList.addAll(problemBookList);
                        mAdapter.notifyDataSetChanged();
                        refresh = 1;
                    } else {
                        mProblemBookList.addAll(problemBookList);
                    }
                    // A totalCount of 0 means the tab has no entries at all, so the tip is shown
                    // in place of the list.
                    if (result.get("totalCount").equals(0)) {
                        pblist_tip.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.GONE);
                    } else {
                        // An empty page while totalCount is non-zero means paging has passed the
                        // last entry; nothing was added, so the list is only shown again.
                        if (problemBookSize == 0) {
                            AppUtil.toastMessage(mApplication, "后面没有错题信息了。");
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                            mPullRefreshListView.h();
                        } else {
                            mAdapter.notifyDataSetChanged();
                            pblist_tip.setVisibility(View.GONE);
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                            mPullRefreshListView.h();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The label joins the last_updated string with a_2.o of the current time; progressbarIsShow
     * keeps the bottom bar hidden, and the list reloads from page 1.
     */
    public void onPullDownToRefresh(f refreshView) {
        String label = getString(R.string.last_updated)
                + a_2.o(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        progressbarIsShow = 1;
        getInitProblemBook();
    }

    public void onPullUpToRefresh(f refreshView) {
        String label = getString(R.string.last_updated)
                + a_2.o(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // pageNum is raised before the request and refresh is left at 1, so the reply is appended;
        // on failure case 16 lowers it again.
        pageNum++;
        progressbarIsShow = 1;
        getProblemBookList();
    }

    /**
     * Resets all four tab labels to the normal colour, then highlights only the one matching
     * status; a status outside the four values leaves none highlighted.
     */
    public void changeTopTextViewColor() {
        problemBookList_waitforanswerIcon_textview.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
        problemBookList_be_answeringIcon_textview.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
        problemBookList_wait_for_checkIcon_textview.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
        problemBookList_wait_for_evaluateIcon_textview.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
        if (status.equals("")) {
            problemBookList_waitforanswerIcon_textview.setTextColor(getResources().getColor(R.color.new_homepage_top_btn_color));
        } else if (status.equals("0")) {
            problemBookList_be_answeringIcon_textview.setTextColor(getResources().getColor(R.color.new_homepage_top_btn_color));
        } else if (status.equals("1")) {
            problemBookList_wait_for_checkIcon_textview.setTextColor(getResources().getColor(R.color.new_homepage_top_btn_color));
        } else if (status.equals("2")) {
            problemBookList_wait_for_evaluateIcon_textview.setTextColor(getResources().getColor(R.color.new_homepage_top_btn_color));
        }
    }

    // 设置下边的线隐藏
    public void setLineInVisibility() {
        // INVISIBLE rather than GONE keeps each underline's space, so the tab row keeps its size
        // when the selection changes.
        problemBookList_waitforanswerIcon_line.setVisibility(View.INVISIBLE);
        problemBookList_be_answeringIcon_line.setVisibility(View.INVISIBLE);
        problemBookList_wait_for_checkIcon_line.setVisibility(View.INVISIBLE);
        problemBookList_wait_for_evaluateIcon_line.setVisibility(View.INVISIBLE);

        // Only the underline of the selected status is shown again.
        if (status.equals("")) {
            problemBookList_waitforanswerIcon_line.setVisibility(View.VISIBLE);
        } else if (status.equals("0")) {
            problemBookList_be_answeringIcon_line.setVisibility(View.VISIBLE);
        } else if (status.equals("1")) {
            problemBookList_wait_for_checkIcon_line.setVisibility(View.VISIBLE);
        } else if (status.equals("2")) {
            problemBookList_wait_for_evaluateIcon_line.setVisibility(View.VISIBLE);
        }
    }
}
