/*
 * Shows one subject's problem-book entries as a paged list that can be pulled from either end and
 * filtered by four status tabs. onCreate wires the views and listeners, then reads the subject;
 * onResume loads page 1 each time the screen returns. Each request goes through
 * mApplication.apiCenter with a callback that posts a 16 (failure) or 17 (success) message, tagged
 * with a sequence number, to mHandler. The handler ignores replies from outdated requests, then
 * replaces or appends list items, or shows the empty tip. The tab handlers, the pull handlers and
 * the handler all share status, pageNum, refresh and the visibility flags.
 */
package im.dayi.app.student.activity.problemBook;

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

import com.minevia.android.common.b.e;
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
 * 错题本列表界面
 */
public class ProblemBookListAct extends BaseActivity implements f.f_2 {
    /**
     * The adapter is built over this same list instance, and the list is only changed in place
     * (clear/addAll), so notifyDataSetChanged shows the new contents.
     */
    List<ProblemBook> mProblemBookList = new ArrayList<ProblemBook>(); //错题本列表
    private ImageView mBack;  //返回图标
    PullToRefreshListView mPullRefreshListView; //下拉控件
    ProblemBookAdapter mAdapter; //错题本适配
    CoreApplication mApplication;
    private Integer totalCount = 0;
    private Integer pageSize = 20; //每页条数
    private Integer pageNum = 1; //当前页码
    /**
     * One of "", "0", "1" or "2", set by the four tabs; it is sent as the status parameter and
     * decides which tab is highlighted and underlined.
     */
    String status = ""; //状态
    /**
     * 0 means the next successful reply replaces the list; the handler then sets it to 1, so later
     * successful replies append.
     */
    int refresh = 0; //判断是首次加载还是加载更多
    /**
     * The pull callbacks set this to 1 so the next request skips the bottom progress bar;
     * getProblemBookList resets it to 0, so it affects only that one request.
     */
    private int progressbarIsShow = 0; //判断下边progressbar是否出现
    /**
     * Incremented once per request; the handler drops any message whose arg1 differs. Example: a
     * pull-up sends seq 3, then a tab tap sends seq 4; when the reply for 3 arrives, it is
     * ignored.
     */
    private int requestSeq = 0; //最近一次请求的序号
    private TextView tv_head_center_title; //标题
    /**
     * Read in initData from the "subject" long extra; 0 if the extra is missing.
     */
    private Integer subject; //科目

    // 顶部图标
    private LinearLayout problemBookList_waitforanswerIcon_layout;
    private LinearLayout problemBookList_be_answeringIcon_layout;
    private LinearLayout problemBookList_wait_for_checkIcon_layout;
    private LinearLayout problemBookList_wait_for_evaluateIcon_layout;
    // 顶部文本
    private TextView problemBookList_waitforanswerIcon_textview;
    private TextView problemBookList_be_answeringIcon_textview;
    private TextView problemBookList_wait_for_checkIcon_textview;
    private TextView problemBookList_wait_for_evaluateIcon_textview;
    // 顶部底部线
    private LinearLayout problemBookList_waitforanswerIcon_line;
    private LinearLayout problemBookList_be_answeringIcon_line;
    private LinearLayout problemBookList_wait_for_checkIcon_line;
    private LinearLayout problemBookList_wait_for_evaluateIcon_line;
    private ImageView problemBookList_waitforanswerIcon;
    private ImageView problemBookList_be_answeringIcon;
    private ImageView problemBookList_wait_for_checkIcon;
    private ImageView problemBookList_wait_for_evaluateIcon;

    ProgressBar bottom_progressbar;

    /**
     * A tab tap sets this to 1, which hides the list while its request runs; the handler shows the
     * list again and resets the flag to 0.
     */
    int listVisibilityStatus = 0;
    TextView pblist_tip; //无错题提示

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_book_list);
        mApplication = (CoreApplication) getApplication();
        initView();
        setListener();
        // initData runs last; subject must be set before onResume, which follows onCreate and uses
        // it for the title and the request.
        initData();
	}
    
    @Override
    protected void initView() {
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
        mPullRefreshListView.setOnRefreshListener(this);
        // BOTH enables both onPullDownToRefresh and onPullUpToRefresh below.
        mPullRefreshListView.setMode(f.b_2.BOTH); // 设置上拉、下拉刷新
        mAdapter = new ProblemBookAdapter(mProblemBookList, this); //适配
        mPullRefreshListView.setAdapter(mAdapter); // 设置列表适配器
        mBack = (ImageView) findViewById(R.id.iv_flip); //返回
        tv_head_center_title = (TextView)findViewById(R.id.tv_head_center_title); //标题

    }

    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	ProblemBookListAct.this.finish();
                ProblemBookListAct.this.overridePendingTransition(0,R.anim.roll_down);
            }
        });
        problemBookList_waitforanswerIcon_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab sets its status value, flags the list to be hidden during loading,
				// moves the highlight and underline to itself, and reloads from page 1.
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
        // 列表点击
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 点击Item,进入错题本详细界面
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeTopTextViewColor(); //改变顶部文字的颜色
                setLineInVisibility(); //隐藏线
                // The list index is one less than the click position, so position 1 opens the
                // first entry.
                ProblemBook pb = mProblemBookList.get(position - 1);
                Intent intent = new Intent(mApplication, ProblemBookDetailAct.class);
                intent.putExtra("id", pb.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
    	// The long extra is narrowed to int through Long.intValue.
    	subject = Long.valueOf(getIntent().getLongExtra("subject",0)).intValue(); 
    }  
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on every return to this screen, so paging restarts at page 1 while the chosen
    	// status tab is kept.
    	loadinitList();
        changeTopTextViewColor(); //改变顶部文字的颜色
        setLineInVisibility(); //隐藏线
    }

    // 加载第一页数据
    public void loadinitList() {
    	// subject is used as a 1-based index into mApplication.subjects: subject 3 reads element
    	// 2.
    	tv_head_center_title.setText(mApplication.subjects
				.get(subject - 1).getName() + "科目错题");
    	getInitProblemBook();
    }

    // 获取错题本列表
    public void getProblemBookList() {

    	pblist_tip.setVisibility(View.GONE);
        if(listVisibilityStatus == 1) {
            mPullRefreshListView.setVisibility(View.GONE);
        }

        // Captured as final so that each callback tags its messages with the request it belongs
        // to, even if newer requests start later.
        final int seq = ++requestSeq;
        // The bottom bar appears only for requests that did not come from a pull gesture; for pull
        // requests, the flag is used up here instead.
        if(progressbarIsShow == 0) {
            bottom_progressbar.setVisibility(View.VISIBLE);
        } else {
            progressbarIsShow = 0;
        } 
        e callback = new e() {  

            @Override
            public void onStart() {
            }

            @Override
            public void onError(int errorCode) {
                // Failure carries only the sequence number; msg.obj stays empty.
                Message msg = new Message();
                msg.what = 16;
                msg.arg1 = seq;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onComplete(Object data, Map<String, Object> params) {
                // Success requires params to contain a retcode equal to Integer 1. Missing params,
                // a missing retcode or any other value all post failure 16.
                if (params != null && params.get("retcode") != null && params.get("retcode").equals(1)
                        ) {
                    // The parsed data is put into the same map as the response fields, so the
                    // handler reads both the list and totalCount from msg.obj.
                    params.put("data", data);
                    Message msg = new Message();
                    msg.what = 17;
                    msg.arg1 = seq;
                    msg.obj = params;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(16, seq, 0));
                }
            }
        };
        
        // All values are sent as strings: token, subject, status filter and current page number.
        mApplication.apiCenter.getProblemBookList(callback,UserUtils.getInstance().getUserToken(),subject.toString(),status,pageNum.toString(),mApplication);
    }


    // 16: 加载失败；17: 加载成功
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies from any request other than the latest one are discarded before they can
            // touch the list, the page number or the views.
            if (msg.arg1 != requestSeq) {
                return;
            }
            bottom_progressbar.setVisibility(View.GONE);
            if(listVisibilityStatus == 1) {
                mPullRefreshListView.setVisibility(View.VISIBLE);
                listVisibilityStatus = 0;
            }
            switch (msg.what) {
                case 16:
                    // Undoes the page increment from a failed pull-up, so the next pull-up asks
                    // for the same page again; page 1 is never lowered.
                    if (pageNum > 1) {
                        pageNum--;
                    }
                    pblist_tip.setVisibility(View.GONE);
                    mPullRefreshListView.h();
                    AppUtil.toastMessage(mApplication,"获取错题列表出错，稍候再试。"); 
                    break;
                case 17:
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    List<ProblemBook> newPbList = (List<ProblemBook>) map.get("data");
                    int size = newPbList.size();

                   	// Example: a tab tap sets refresh to 0, so page 1 replaces the old entries; a
                   	// later pull-up keeps refresh at 1, so page 2 is added after them.
                   	if(refresh == 0){
                   		mProblemBookList.clear();
                   		mProblemBookList.addAll(newPbList);
                   		refresh =1;
                   	} else {
                   		mProblemBookList.addAll(newPbList);
                   	}
               		// A total of 0 means the subject has no entries for this status: the tip
               		// replaces the list. The list was already cleared above when refresh was 0.
               		if(map.get("totalCount").equals(0)){ //无错题记录
               			pblist_tip.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.GONE);
               		}else {
               			// A non-zero total with an empty page means paging has run past the last
               			// entry, so the user gets a toast instead of new rows.
               			if (size == 0){ 
                            AppUtil.toastMessage(mApplication,"后面没有错题信息了。");
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                            mPullRefreshListView.h();
               			}else {
               				// The adapter is told to redraw only when new rows arrived.
               				mAdapter.notifyDataSetChanged(); //说明有内容，修改控件属性
                   			pblist_tip.setVisibility(View.GONE);
                            mPullRefreshListView.setVisibility(View.VISIBLE);
                            mPullRefreshListView.h();
               			}
               		} 
                    break;
            }
        }

    };

    //加载第一页
    public void getInitProblemBook() {
        // Resetting both values makes the next successful reply replace the list with page 1.
        pageNum = 1;
        refresh = 0;
        getProblemBookList();
    }
    
    //下拉刷新，加载第一页
    @Override
    public void onPullDownToRefresh(f refreshView) {
        // The label joins the last_updated string with a_2.o applied to the current time.
        String label = getString(R.string.last_updated) + a_2.o(new Date());
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        progressbarIsShow = 1; //下拉框已显示转动图标，底部progressbar不再显示
        getInitProblemBook();
    } 
    
    //上拉加载更多
    @Override
    public void onPullUpToRefresh(f refreshView) {
		String label = getString(R.string.last_updated) + a_2.o(new Date());
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Incremented before sending, so the request asks for the next page. refresh stays 1, so
		// the result appends; on failure the handler decrements the page again.
		pageNum++; //页码增加1
        progressbarIsShow = 1; //下拉框已显示转动图标，底部progressbar不再显示
		getProblemBookList();
    }

    //改变页面顶部4个textview的颜色
    public void changeTopTextViewColor() {
        // All four tab texts are reset to the default color first, then only the tab matching
        // status is recolored; any other status value leaves none highlighted.
        problemBookList_waitforanswerIcon_textview.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
        problemBookList_be_answeringIcon_textview.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
        problemBookList_wait_for_checkIcon_textview.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
        problemBookList_wait_for_evaluateIcon_textview.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
        if(status.equals(""))
            problemBookList_waitforanswerIcon_textview.setTextColor(getResources().getColor(R.color.new_homepage_top_btn_color));
        else if(status.equals("0"))
        	problemBookList_be_answeringIcon_textview.setTextColor(getResources().getColor(R.color.new_homepage_top_btn_color));
        else if(status.equals("1"))
            problemBookList_wait_for_checkIcon_textview.setTextColor(getResources().getColor(R.color.new_homepage_top_btn_color));
        else if(status.equals("2"))
            problemBookList_wait_for_evaluateIcon_textview.setTextColor(getResources().getColor(R.color.new_homepage_top_btn_color));
    }

    //隐藏掉页面顶部的4个下划线 , 对应选择的textview除外
    public void setLineInVisibility() {
        // Same pattern as the text colors: all underlines are hidden, then only the selected tab's
        // underline is shown again.
        problemBookList_waitforanswerIcon_line.setVisibility(View.INVISIBLE);
        problemBookList_be_answeringIcon_line.setVisibility(View.INVISIBLE);
        problemBookList_wait_for_checkIcon_line.setVisibility(View.INVISIBLE);
        problemBookList_wait_for_evaluateIcon_line.setVisibility(View.INVISIBLE);
        if(status.equals(""))
            problemBookList_waitforanswerIcon_line.setVisibility(View.VISIBLE);
        else if(status.equals("0"))
            problemBookList_be_answeringIcon_line.setVisibility(View.VISIBLE);
        else if(status.equals("1"))
            problemBookList_wait_for_checkIcon_line.setVisibility(View.VISIBLE);
        else if(status.equals("2"))
            problemBookList_wait_for_evaluateIcon_line.setVisibility(View.VISIBLE);
    }
}
