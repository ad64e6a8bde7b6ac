/*
 * Shows a question list whose kind comes from the type extra, default 1, with the title 我的问题 for 1
 * and 我的收藏 otherwise. The title works as a dropdown: tapping it opens a popup of status options,
 * and a pick stores status and reloads the fragment with the current subject. A subject strip fed
 * by the fragment's onGetSubjectList sits above the list; a subject tap reloads with the chosen
 * subject and the current status. An EventBus subscription toggles the voice hint, and a broadcast
 * receiver forwards evaluation results to the fragment's adapter. Both are set up in onCreate and
 * released in onDestroy.
 */
package im.dayi.app.student.module.question.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.PopupUtils;
import com.minevia.android.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.base.idname.IdNameAdapter;
import im.dayi.app.student.base.idname.IdNameModel;
import im.dayi.app.student.base.idname.IdNameSelectListener;
import im.dayi.app.student.manager.params.LiveEventStatus;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.teacher.filter.FilterArrowBinder;
import im.dayi.app.student.module.teacher.filter.RandomTagProvider;

import java.util.List;

/**
 * "我的问答"、"我的收藏"页面<br>
 */
public class MyQuestionActivity extends BaseActivity implements View.OnClickListener,
		IdNameSelectListener, QuestionListFragment.SubjectListCallback {
	/**
	 * Intent extra key written by gotoActivity and read in onCreate; the fragment's arguments use
	 * the same string.
	 */
	private static final String EXTRA_TYPE = "type";

	/**
	 * 1 selects the 我的问题 title and any other value selects 我的收藏; the value is passed unchanged to
	 * the fragment.
	 */
	private int questionType;
	private LayoutInflater inflater;
	private Resources resources;
	private AppPreferences preferences;

	private RelativeLayout toolbar;
	// 评价成功接收者
	private EvaluateSuccessReceiver evaluateReceiver;
	
	// "我的问答" 和 "我的收藏" 的列表
	private QuestionListFragment questionListFragment;
	
	// 过滤条件
	private PopupWindow filterPopup;
	private RelativeLayout filterParent;
	private ListView filterList;
	/**
	 * Built on the first popup and reused after that.
	 */
	private List<IdNameModel> statusOptions;
	/**
	 * Starts at the default status and is replaced by each pick from the filter; every reload
	 * passes it together with selectedSubjectId.
	 */
	private int status = RandomTagProvider.getDefaultQuestionStatus();

	// 科目相关
	private HorizontalScrollView subjectScroll;
	/**
	 * 100 is the id of the summary entry that renderSubjects puts first, so the strip starts with
	 * that entry selected.
	 */
	private int selectedSubjectId = 100; // 选中 的科目
	private List<Subject> subjects; // 科目列表

	private final int MSG_HIDE_SUBJECTS = 0x01;
	private final int MSG_SHOW_SUBJECTS = 0x02;

	private TextView voiceHint; // 语音提示
	
	/**
	 * Bound to the looper of the thread that creates the activity, so the strip is changed there
	 * whatever thread calls onGetSubjectList.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_SUBJECTS:
				subjectScroll.setVisibility(View.GONE);
				break;
			case MSG_SHOW_SUBJECTS:
				subjectScroll.setVisibility(View.VISIBLE);
				renderSubjects();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.question_page);

		Intent intent = getIntent();
		// This must be read before initViews, which picks the title from questionType; read later,
		// questionType would still be 0 and the title would be 我的收藏.
		questionType = intent.getIntExtra(EXTRA_TYPE, 1);
		
		initViews();
		registerEvaluateReceiver();
		EventBus.getDefault().register(this);
		
		questionListFragment = new QuestionListFragment();
		questionListFragment.setCallback(this);
		Bundle args = new Bundle();
		args.putInt("type", questionType);
		questionListFragment.setArguments(args);
		
		getSupportFragmentManager().beginTransaction().replace(R.id.question_page_frame, questionListFragment)
				.commitAllowingStateLoss();
		
	}
	
	private void initViews() {
		inflater = LayoutInflater.from(this);
		resources = getResources();
		preferences = AppPreferences.getInstance();
		
		initTitleBar();
		String title = questionType == 1 ? "我的问题" : "我的收藏";
		showTitle(title);
		// The down arrow marks the title as a dropdown; showFilterPopup swaps it for an up arrow.
		titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, 
				resources.getDrawable(R.drawable.question_list_icon_arrow_down), null);
		titleText.setOnClickListener(this);
		
		toolbar = (RelativeLayout) findViewById(R.id.question_page_ab);
		subjectScroll = (HorizontalScrollView) findViewById(R.id.question_page_subjects);
		
		voiceHint = (TextView) findViewById(R.id.question_page_voice_hint);
	}

	/********************** 筛选部分相关 **************************/

	@Override
	public void onClick(View v) {
		// titleText opens the filter, and a tap on filterParent, the popup's root layout, closes
		// it.
		if (v == titleText) { //  过滤按钮点击
			showFilterPopup();
		} else if (v == filterParent) { // 筛选区域点击
			PopupUtils.dismissPopupWindow(filterPopup);
		}
	}

	/**
	 * 显示过滤列表<br>
	 */
	private void showFilterPopup() {
		// Both ensure calls must run before the adapter is built, since they create filterList and
		// statusOptions on first use.
		ensureFilterPopup();
		ensureStatusList();
		// A new adapter on every opening receives the current status along with the options; this
		// activity is its select listener.
		filterList.setAdapter(new IdNameAdapter(this, statusOptions,
				status, this));

		titleText.setCompoundDrawablesWithIntrinsicBounds(null, null,
				resources.getDrawable(R.drawable.question_list_icon_arrow_up),
				null);

		// The popup drops down below the toolbar.
		filterPopup.showAsDropDown(toolbar);
	}

	/**
	 * 确保过滤弹窗已创建 <br>
	 */
	private void ensureFilterPopup() {
		// Created once; later calls reuse the same popup and views, so filterParent's click
		// listener is set only once.
		if (filterPopup == null) {
			View view = inflater.inflate(R.layout.pop_search_filter_list, null);
			filterPopup = PopupUtils.createPopupWindow(view);

			filterParent = (RelativeLayout) view
					.findViewById(R.id.search_filter_parent);
			filterList = (ListView) view.findViewById(R.id.search_filter_list);

			filterParent.setOnClickListener(this);

			// 将过滤弹窗绑定到标题
			FilterArrowBinder.bindFilter(this, titleText, filterPopup);
		}
	}

	private void ensureStatusList() {
		if (statusOptions == null) {
			statusOptions = RandomTagProvider.generateQuestionStatusList();
		}
	}

	@Override
	public void onSelectIdNameModel(IdNameModel item) {
		// The popup closes first; then the title shows the chosen option's name in place of the
		// page title, and the list reloads with the current subject and the new status.
		PopupUtils.dismissPopupWindow(filterPopup);

		titleText.setText(item.getName()); // 设置为选中的状态
		status = item.getId();
		
		questionListFragment.updateQuestionList(selectedSubjectId, status);
	}
	
	private void registerEvaluateReceiver() {
		evaluateReceiver = new EvaluateSuccessReceiver();
		IntentFilter filter = new IntentFilter("action_evaluate_question_success");
		registerReceiver(evaluateReceiver, filter);
	}

	// ********************* 科目部分相关 ********************//
	/**
	 * 科目点击监听 <br>
	 */
	class SubjectClickListener implements View.OnClickListener {

		private int subjectId;

		public SubjectClickListener(int subject) {
			this.subjectId = subject;
		}

		@Override
		public void onClick(View v) {
			// A tap on the subject that is already selected does nothing. Unlike the favourites
			// screen, the reload keeps the status chosen in the filter.
			if (selectedSubjectId != subjectId) {
				// 更新 选中的 科目 ID
				selectedSubjectId = subjectId;

				// 重新渲染 科目列表
				renderSubjects();

				// 开始刷新问答列表
				questionListFragment.updateQuestionList(selectedSubjectId, status);
			}
		}
	}
	
	@Override
	public void onGetSubjectList(List<Subject> subjects) {
		// With no list, or a single subject, the strip is hidden and subjects keeps its earlier
		// value.
		if (subjects == null || subjects.size() <= 1) {
			handler.sendEmptyMessage(MSG_HIDE_SUBJECTS);
		} else {
			this.subjects = subjects;
			handler.sendEmptyMessage(MSG_SHOW_SUBJECTS);
		}
	}

	/**
	 * 渲染 科目列表 <br>
	 */
	private void renderSubjects() {
		subjectScroll.removeAllViews();
		// When there are two or more entries and the first is not id 100, a summary entry with id
		// 100 is prepended whose count sums the others. For example, counts 2, 4 and 1 gain a
		// first entry with count 7. The id check stops repeated renders from adding it again.
		if (subjects.size() >= 2 && subjects.get(0).getId() != 100) {
			int totalCount = 0;
			for (Subject s : subjects) {
				totalCount += s.getCount();
			}
			Subject s = new Subject();
			s.setId(100);
			s.setName(Subject.getSubjectNameById(100));
			s.setCount(totalCount);
			subjects.add(0, s);
		}

		LinearLayout subjectLinear = new LinearLayout(this);
		subjectLinear.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < subjects.size(); i++) {
			Subject subject = subjects.get(i);

			View item = inflater.inflate(R.layout.question_page_subject, null);
			RelativeLayout subjectLayout = (RelativeLayout) item.findViewById(R.id.question_page_subject_layout);
			TextView subjectTxt = (TextView) item.findViewById(R.id.question_page_subject_text);

			TextView subjectCount = (TextView) item.findViewById(R.id.question_page_subject_count);

			subjectTxt.setText(subject.getName());
			subjectCount.setText(subject.getCount() + "");

			if (subject.getId() == selectedSubjectId) {
				subjectTxt.setTextColor(resources.getColor(R.color.public_blue_new));
				subjectTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				subjectCount.setBackgroundResource(R.drawable.question_list_question_num_active_bg);
			} else {
				subjectTxt.setTextColor(resources.getColor(R.color.question_page_subject_gray));
				subjectTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				subjectCount.setBackgroundResource(R.drawable.question_list_question_num_bg);
			}

			// Each listener captures its own item's subject id for the comparison made on click.
			subjectLayout.setOnClickListener(new SubjectClickListener(subject.getId()));

			// The 50 dp value is converted to pixels and applied as each item's minimum height.
			int miniWidth = ViewUtils.dp2px(this, 50);
			item.setMinimumHeight(miniWidth);

			subjectLinear.addView(item);

		}

		// The old row was removed at the top of this method, so the scroll view holds only this
		// one child.
		subjectScroll.addView(subjectLinear);
	}
	
	/**
	 * 处理事件对象  <br>
	 */
	public void onEvent(LiveEventStatus event) {
		// Event 1 shows voiceHint only when pref_voice_earphone is true, and event 2 always hides
		// it; other ids leave it unchanged.
		switch (event.getEventId()) {
		case 1:
			boolean voice_earphone = preferences.getBoolean("pref_voice_earphone");
			voiceHint.setVisibility(voice_earphone ? View.VISIBLE : View.GONE);
			break;
		case 2:
			voiceHint.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到 我的问答界面 如果 type = 1，表示是 "我的提问";
	 * 否则表示是"我的收藏" <br>
	 */
	public static void gotoActivity(Activity activity, int type) {
		// A null activity starts nothing. type travels in the extra that onCreate reads, and a
		// caller that omits it gets 1 there.
		if (activity != null) {
			Intent intent = new Intent(activity, MyQuestionActivity.class);
			intent.putExtra(EXTRA_TYPE, type);
			activity.startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes both registrations made in onCreate; a receiver left registered would keep
		// the activity reachable after it is destroyed.
		EventBus.getDefault().unregister(this);
		
		unregisterReceiver(evaluateReceiver);
	}
	
	// 评价成功接收者
	class EvaluateSuccessReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Nothing happens without a fragment or an intent; a qid that is missing, and so 0, or
			// otherwise not positive, is also ignored.
			if (questionListFragment == null || intent == null) return;
			
			QuestionListAdapter adapter = questionListFragment.getQuestionListAdapter();
			int qid = intent.getIntExtra("qid", 0);
			if (adapter != null && qid > 0) {
				adapter.evaluateSuccess(qid);
			}
		}
	}
}
