/*
 * Hosts a QuestionListFragment created with type 2 and places a horizontal subject strip above it.
 * The fragment reports its subjects through onGetSubjectList, which posts a message to handler;
 * the handler either hides the strip or renders it. Tapping a subject stores selectedSubjectId,
 * re-renders the strip and asks the fragment to reload with that subject and the default question
 * status. An EventBus subscription toggles the voice hint, and a broadcast receiver forwards
 * evaluation results to the fragment's adapter. Both are registered in onCreate and released in
 * onDestroy.
 */
package im.dayi.app.student.module.question.list;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.params.LiveEventStatus;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.teacher.filter.RandomTagProvider;

import java.util.List;

/**
 * 我的收藏
 */
public class MyFavedQuestionActivity extends BaseActivity implements
		QuestionListFragment.SubjectListCallback {

	private LayoutInflater inflater;
	private Resources resources;
	private AppPreferences preferences;

	// 评价成功接收者
	private EvaluateSuccessReceiver evaluateReceiver;

	// 问答列表
	private QuestionListFragment listFragment;

	// 科目相关
	private HorizontalScrollView subjectScroll;
	/**
	 * 100 is the id of the summary entry that renderSubjects puts first, so the strip starts with
	 * that entry selected.
	 */
	private int selectedSubjectId = 100; // 选中 的科目
	/**
	 * Set by onGetSubjectList only when the list has at least two entries; renderSubjects may
	 * insert an entry at its front, changing the caller's list in place.
	 */
	private List<Subject> subjects; // 科目列表

	private final int MSG_HIDE_SUBJECTS = 0x01;
	private final int MSG_SHOW_SUBJECTS = 0x02;

	private TextView voiceHint; // 语音提示

	/**
	 * The Handler is bound to the looper of the thread that creates the activity, so the view work
	 * below runs there whatever thread calls onGetSubjectList.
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
			// Returning false lets Handler fall through to its own handleMessage, which is empty
			// because Handler is not subclassed here.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_page_faved);
		
		initViews();
		registerEvaluateReceiver();
		EventBus.getDefault().register(this);
		
		listFragment = new QuestionListFragment();
		// The callback is set before the transaction commits, so the fragment can report subjects
		// back to this activity.
		listFragment.setCallback(this);
		Bundle args = new Bundle();
		args.putInt("type", 2);
		listFragment.setArguments(args);
		
		// commitAllowingStateLoss does not throw if state was already saved, but the transaction
		// can then be lost on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.question_page_faved_frame, listFragment)
				.commitAllowingStateLoss();
		
	}

	private void initViews() {
		inflater = LayoutInflater.from(this);
		resources = getResources();
		preferences = AppPreferences.getInstance();
		
		initTitleBar();
		showTitle("我的收藏");
		subjectScroll = (HorizontalScrollView) findViewById(R.id.question_page_faved_subjects);
		
		voiceHint = (TextView) findViewById(R.id.question_page_faved_voice_hint);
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
			// A tap on the subject that is already selected does nothing, so it starts no reload.
			if (selectedSubjectId != subjectId) {
				// 更新 选中的 科目 ID
				selectedSubjectId = subjectId;

				// 重新渲染 科目列表
				renderSubjects();

				// 开始刷新问答列表
				listFragment.updateQuestionList(selectedSubjectId, RandomTagProvider.getDefaultQuestionStatus());
			}
		}
	}
	
	@Override
	public void onGetSubjectList(List<Subject> subjects) {
		// With no list, or a single subject, there is nothing to choose between: the strip is
		// hidden and subjects keeps its earlier value.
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
		// 100 is prepended whose count is the sum of the others. For example, counts 3 and 5 gain
		// a first entry with count 8. The id check keeps repeated renders from adding it twice.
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

			// Each listener captures its own item's subject id, which it compares with
			// selectedSubjectId on click.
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
		// it; any other id leaves it unchanged.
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
			// Nothing happens without a fragment or an intent; a missing or non-positive qid,
			// whose default is 0, is also ignored.
			if (listFragment == null || intent == null) return;
			
			QuestionListAdapter adapter = listFragment.getQuestionListAdapter();
			int qid = intent.getIntExtra("qid", 0);
			if (adapter != null && qid > 0) {
				adapter.evaluateSuccess(qid);
			}
		}
	}

}
