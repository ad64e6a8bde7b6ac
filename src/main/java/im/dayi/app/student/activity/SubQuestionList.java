/*
 * Shows the user's questions, filtered by a status extra, in a pull-to-refresh list that pages
 * with pageNum. Pull-down and onResume reset to page 1 and reload, while pull-up advances the page
 * and appends. The API listener updates questionList and posts a message to mHandler, which sets
 * the tip, list visibility and adapter. Tapping a row opens QuestionDetailAct with that question's
 * id and sqid.
 */
package im.dayi.app.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevia.android.common.b.e;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SubQuestionList extends BaseActivity implements f.f_2 {
	private CoreApplication mApplication;
	QuestionListAdapter mAdapter;
	PullToRefreshListView mPullRefreshListView;
	/**
	 * Shared with mAdapter: the request callback changes it, and message 0x11 in mHandler then
	 * calls notifyDataSetChanged.
	 */
	List<QuestionListResponse> questionList = new ArrayList<QuestionListResponse>();
	TextView tip;
	// 当前分页
	int pageNum = 1;// 首次默认

	// 问题状态
	private String status;
	private TextView mHeadTitle;
	private ImageView mFlip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub_question_list);
		mApplication = (CoreApplication) getApplication();
		initView();
		initData();
	}

	@Override
	protected void initView() {
		mFlip=(ImageView)this.findViewById(R.id.iv_flip);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_sub_qlist_display);
		mPullRefreshListView.setOnRefreshListener(this);
		// BOTH turns on pull-down and pull-up; the list then stays hidden until mHandler receives
		// a result.
		mPullRefreshListView.setMode(f.b_2.BOTH);
		mPullRefreshListView.setVisibility(View.GONE);
		mHeadTitle = (TextView) findViewById(R.id.tv_head_center_title);
		tip = (TextView) findViewById(R.id.sub_qlist_tip);
		mAdapter = new QuestionListAdapter(questionList, this);
		mPullRefreshListView.setAdapter(mAdapter);
		setListener();
	}

	@Override
	protected void initData() {
		status = getIntent().getStringExtra("status");
		// A null or empty status gives the default title, and "1" to "4" each pick their own
		// title. Any other value leaves the layout's title as it is. The same status filters the
		// request.
		if (status != null && !status.equals("")) {
			if (status.equals("1")) {
				mHeadTitle.setText(getString(R.string.unanswered_question));
			} else if (status.equals("2")) {
				mHeadTitle.setText(getString(R.string.solutions));
			} else if (status.equals("3")) {
				mHeadTitle.setText(getString(R.string.view_the_question));
			} else if (status.equals("4")) {
				mHeadTitle.setText(getString(R.string.valuation_problem));
			}
		} else {
			mHeadTitle.setText(getString(R.string.question_list_act_title));
		}
		// 这里手动调用开始一次请求
		syncQuestionList(0, "0");
	}

	protected void setListener() {
		mFlip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is shifted by one before indexing, so position 1 opens questionList
				// item 0. Position 0, or any index past the end, opens nothing.
				int index = position - 1;
				if (index >= 0 && index < questionList.size()) {
					QuestionListResponse qModel = questionList.get(index);
					Intent intent = new Intent(SubQuestionList.this, QuestionDetailAct.class);
					intent.putExtra("questionId", qModel.getId());
					intent.putExtra("sqid", qModel.getSqid());
					startActivity(intent);
					overridePendingTransition(R.anim.roll_up, R.anim.roll);
				}
			}
		});
	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(f t) {
		// 更新刷新状态
		String label = getString(R.string.last_updated) + a_2.o(new Date());
		t.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		pageNum = 1;// 下拉刷新分页置为1
		// With pageNum back at 1, the callback replaces questionList instead of appending to it.
		syncQuestionList(0, "0");
	}

	// 上拉加载
	@Override
	public void onPullUpToRefresh(f t) {
		String label = getString(R.string.last_updated) + a_2.o(new Date());
		t.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// 上拉分页累加
		pageNum++;
		// operType 1 lets onError undo the increment: if page 3 fails, pageNum drops back to 2 and
		// the next pull-up asks for page 3 again.
		syncQuestionList(1, "0");
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x10:
				// On a failed request, the list is shown, h() is called and load_error is reported
				// only for a logged-in user; otherwise nothing on screen changes.
				if (UserUtils.getInstance().isLogin()) {
					mPullRefreshListView.setVisibility(View.VISIBLE);
					mPullRefreshListView.h();
					b_2.a(SubQuestionList.this, R.string.load_error);
				} else {
					return;
				}
				break;
			case 0x11:
				// arg2 is 0 only when page 1 came back empty, which is the one case that shows the
				// tip.
				if (msg.arg2 == 0) {
					tip.setVisibility(View.VISIBLE);
				} else {
					tip.setVisibility(View.GONE);
				}
				mPullRefreshListView.setVisibility(View.VISIBLE);
				mPullRefreshListView.h();
				mAdapter.notifyDataSetChanged();
				break;
			case 0x12:
				// Expects a Boolean in obj; only true calls setRefreshing(false).
				boolean isResultOk = (Boolean) msg.obj;
				if(isResultOk){
                     mPullRefreshListView.setRefreshing(false);
				}
				break;
			}
		}
	};

	/**
	 * 同步问题列表
	 *
	 * @param operType
	 *            请求成功后的操作类型：0-从头开始装载，1-继续向后装载
	 */
	private void syncQuestionList(final int operType, String sort) {
		e listener = new e() {
			@Override
			public void onStart() {
			}

			@Override
			public void onError(int errorCode) {
				// 数据请求失败
				if (operType == 1) {
					pageNum--;
				}
				mHandler.sendEmptyMessage(0x10);
			}

			@Override
			public void onComplete(Object rsp, Map<String, Object> map) {
				Integer retcode = (Integer) map.get("retcode");
				// A login-conflict retcode broadcasts the errorlogin action, but the list below is
				// still processed.
				if(retcode!=null&&retcode.equals(BaseApi.RETCODE_LOGIN_CONFLICT)){
					Intent intent =new Intent();
					intent.setAction("im.dayi.student.action.MainFrameActivity.errorlogin");
					sendBroadcast(intent);
				}
				// 数据请求成功
				@SuppressWarnings("unchecked")
				List<QuestionListResponse> qList = (List<QuestionListResponse>) rsp;
				Message msg = new Message();
				msg.what = 0x11;
				msg.arg1 = operType;

				// Page 1 replaces the list, and later pages append. An empty later page leaves the
				// list unchanged but still sets arg2 to 1, so the tip stays hidden.
				if (qList != null && qList.size() > 0) {// 有数据
					if (pageNum == 1) {
						questionList.clear();
						questionList.addAll(qList);
					} else {
						questionList.addAll(qList);
					}
					msg.arg2 = 1;// 有加载过数据
				} else {
					if (pageNum == 1) {
						questionList.clear();
						msg.arg2 = 0;// 没有加载过数据
					} else {
						msg.arg2 = 1;
					}
				}
				mHandler.sendMessage(msg);
			}
		};
		// 异步
		mApplication.apiCenter.getMyQuestions(listener, this, pageNum, sort, status);
	}

	@Override
	protected void onResume() {
		// Resuming always reloads from page 1, so coming back from QuestionDetailAct refreshes the
		// list.
		pageNum = 1;
		syncQuestionList(0, "0");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// On leaving, a refresh broadcast with action im.dayi.student.action.QuestionList is sent
		// through AppUtil.
		AppUtil.sendRefreshBroadcast(SubQuestionList.this, "im.dayi.student.action.QuestionList", false, 1002, 0);
		super.onDestroy();
	}

}
