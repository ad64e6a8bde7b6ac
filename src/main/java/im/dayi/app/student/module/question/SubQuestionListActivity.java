/*
 * Shows the signed-in user's questions as a paged pull-to-refresh list, filtered by the "status"
 * intent extra, which also picks the action bar title. Pulling down reloads page 1 and pulling up
 * asks for the next page; both go through syncQuestionList, which calls getMyQuestions with
 * pageNum. The request callback fills questionList, the list the adapter draws from, and then
 * posts message 16 (error) or 17 (result) to mHandler, which shows the list, the empty tip or an
 * error. pageNum and questionList are shared by every request, and onResume reloads page 1 each
 * time the screen comes back.
 */
package im.dayi.app.student.module.question;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevia.android.common.b.g;
import com.minevia.android.common.c.a_2;
import com.minevia.android.common.c.b_2;
import com.minevia.android.common.view.pulltorefresh.library.PullToRefreshListView;
import com.minevia.android.common.view.pulltorefresh.library.f;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.QuestionListAdapter;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.json.QuestionListResponse;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 问题列表 页面
 */
public class SubQuestionListActivity extends BaseActivity implements
		f.f_2 {
	/**
	 * The adapter is built on this same list instance, so the callback changes it in place and
	 * message 17 then calls notifyDataSetChanged.
	 */
	List<QuestionListResponse> questionList = new ArrayList<QuestionListResponse>();
	QuestionListAdapter mAdapter;
	TextView tip;

	PullToRefreshListView mPullRefreshListView;
	private CoreApplication mApplication;
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.question_sub_list);
		mApplication = (CoreApplication) this.getApplication();

		this.initView();
		this.initData();
	}

	protected void initView() {
		mAbBackView = (ImageView) findViewById(R.id.public_ab_general_backicon);
		mAbTitleView = (TextView) findViewById(R.id.public_ab_general_title);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_sub_qlist_display);
		mPullRefreshListView.setOnRefreshListener(this);
		mPullRefreshListView.setMode(f.b_2.BOTH);
		// Stays hidden until the first reply or error, when mHandler makes it visible.
		mPullRefreshListView.setVisibility(View.GONE);
		tip = (TextView) findViewById(R.id.sub_qlist_tip);
		mAdapter = new QuestionListAdapter(questionList, this);
		mPullRefreshListView.setAdapter(mAdapter);
		setListener();
	}

	protected void initData() {
		// An empty or missing status keeps the default title; a value outside "1" to "4" sets no
		// title here, but it is still sent to the server.
		status = getIntent().getStringExtra("status");
		if (TextUtils.isEmpty(status)) {
			initMenuActionbar(getString(R.string.question_list_act_title));
		} else {
			if (status.equals("1")) {// 待解答
				initMenuActionbar(getString(R.string.unanswered_question));
			} else if (status.equals("2")) {// 已解答
				initMenuActionbar(getString(R.string.solutions));
			} else if (status.equals("3")) {// 旁观问题
				initMenuActionbar(getString(R.string.view_the_question));
			} else if (status.equals("4")) {// 待评价问题
				initMenuActionbar(getString(R.string.valuation_problem));
			}
		}
		// onResume also loads page 1, so opening the screen sends two page-1 requests, one from
		// onCreate and one from onResume.
		syncQuestionList(0, "0");
	}

	protected void setListener() {
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickedPosition,
					long id) {
				// 列表头部占一个位置
				int position = clickedPosition - 1;
				// Position 0 is the header, giving -1, which is ignored; a position past the last
				// item is ignored too.
				if (position < 0 || position >= questionList.size()) {
					return;
				}
				QuestionListResponse item = questionList.get(position);

				/**
				 * 进入问题详情页面
				 */
				QuestionDetailActivity.gotoQuestionDetailActivity(
						SubQuestionListActivity.this, item.getSqid());
				overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(f refreshView) {
		String label = getString(R.string.last_updated)
				+ a_2.o(new Date());

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Do work to refresh the list here
		pageNum = 1;
		// With pageNum back at 1, the callback clears questionList before adding the reply, so the
		// list is replaced instead of appended to.
		syncQuestionList(0, "0");
	}

	@Override
	public void onPullUpToRefresh(f refreshView) {
		String label = getString(R.string.last_updated)
				+ a_2.o(new Date());

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

		// Do work to refresh the list here
		pageNum++;
		// pageNum goes up before the request; if it fails, onError moves it back, so the next pull
		// asks for the same page again.
		syncQuestionList(1, "0");
	}

	/**
	 * A 1-based page number. The callbacks read it when they run, not when the request was sent.
	 */
	int pageNum = 1;

	/**
	 * 获取问题列表
	 * 
	 * @param operType
	 *            :0-下拉刷新 1-上拉加载
	 * @param status
	 */
	private void syncQuestionList(final int operType, String status) {
		g handler = new g() {
			@Override
			public void onStart() {
			}

			@Override
			public void onError(int e) {
				// Only a failed load-more is rolled back, for example from page 3 to page 2; the
				// page never drops below 1.
				if (operType == 1 && pageNum > 1) {
					pageNum--;
				}
				mHandler.sendEmptyMessage(16);

			}

			@Override
			public void onComplete(Object data, Map<String, Object> maps) {
				// 判断是否是登陆冲突
				Integer retcode = (Integer) maps
						.get("retcode");
				// On a login conflict a broadcast goes out, but the reply is still processed
				// below.
				if (retcode != null
						&& retcode
								.equals(BaseApi.RETCODE_LOGIN_CONFLICT)) {
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("im.dayi.student.action.MainFrameActivity.errorlogin");
					sendBroadcast(broadcastIntent);
				}

				// A null or empty reply counts as no data (arg2 = 0).
				List<QuestionListResponse> response = (List<QuestionListResponse>) data;
				Message msg = new Message();
				msg.what = 17;
				msg.arg1 = operType;
				if (response != null && response.size() > 0) {
					if (pageNum == 1) {
						questionList.clear();
						questionList.addAll(response);
					} else {
						questionList.addAll(response);
					}

					msg.arg2 = 1;

				} else {
					// An empty page 1 clears old items. An empty later page keeps the loaded
					// items, but arg2 = 0 still shows the tip.
					if (pageNum == 1) {
						questionList.clear();
					}
					msg.arg2 = 0;

				}
				mHandler.sendMessage(msg);

			}
		};
		// The parameter status hides the field, so the "0" passed in and this.status (the extra)
		// are sent as two separate arguments.
		mApplication.apiCenter.getMyQuestions(handler,
				pageNum, status, this.status);
	}

	/**
	 * 消息处理 以及调用接口后的UI更新
	 */
	Handler mHandler = new Handler() {

		// Runs on the main thread, so list and view changes made here are safe; the callbacks only
		// post messages to it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 16:
				// A load error shows feedback only when the user is logged in; otherwise the views
				// are left as they were.
				if (UserUtils.getInstance().isLogin()) {// 用户已经登录
					mPullRefreshListView.setVisibility(View.VISIBLE);
					mPullRefreshListView.h();
					b_2.a(
							SubQuestionListActivity.this, R.string.load_error);
				}
				break;
			case 17:// 异步处理返回
				if (msg.arg2 == 0) {// 无数据
					tip.setVisibility(View.VISIBLE);
				} else {
					tip.setVisibility(View.GONE);
				}
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mPullRefreshListView.h();
				mAdapter.notifyDataSetChanged();
				break;
			case 18:
				// Message 18 must carry a Boolean in obj, or the cast fails.
				boolean refreshImg = (Boolean) msg.obj;
				if (refreshImg) {
					mPullRefreshListView.setRefreshing(false);
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Every return to the screen drops the loaded pages and loads page 1 again.
		pageNum = 1;
		syncQuestionList(0, "0");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Sends a refresh broadcast with action "im.dayi.student.action.QuestionList" as the
		// screen is destroyed.
		AppUtil.sendRefreshBroadcast(this,
				"im.dayi.student.action.QuestionList", false,
				1002, 0);

		super.onDestroy();
	}

}
