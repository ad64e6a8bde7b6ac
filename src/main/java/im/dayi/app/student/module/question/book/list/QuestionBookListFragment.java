/*
 * Shows a paged list of question-book entries of one category, optionally filtered by subject
 * through a row of tabs. The base list class drives loading: it asks this fragment for each page's
 * URL and hands back the JSON, which is parsed into list items and subject ids. Total count and
 * tab changes go through a Handler to the views. Three broadcast receivers, registered once the
 * activity exists and removed on detach, let other screens update, delete or refresh entries.
 * setCategory must be called before onActivityCreated, since the empty text, cache file and URL
 * read it.
 */
package im.dayi.app.student.module.question.book.list;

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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.view.pulltorefresh.library2.PullToRefreshListView;

import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.student.R;
import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.QuestionBook;
import im.dayi.app.student.model.Subject;

import java.util.ArrayList;
import java.util.List;

public class QuestionBookListFragment extends BaseListFragment<QuestionBook> implements ListItemClickListener {
	private HorizontalScrollView subjectScrollView;
	/**
	 * Id of the highlighted subject tab; it goes into every request URL while positive, so the
	 * first load already sends subject=100, the id also used for the prepended first tab.
	 */
	private int selectedSubjectId = 100;
	/**
	 * Message codes read by handleUiMessage: 1 redraws the tabs, 2 hides them, 3 shows the total
	 * count.
	 */
	private final int firstConstant = 1;
	private final int secondConstant = 2;
	private final int thirdConstant = 3;
	private Resources resources;

	private TextView totalCountView;
	private UserPrefs userManager;
	/**
	 * Subjects from the latest response; updateSubjectTabs may insert the id-100 tab at index 0 of
	 * this same list.
	 */
	private List<Subject> subjects;

	/**
	 * Only category 1 gets the first empty-state text and the on-disk cache.
	 */
	private int category;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.qbook_list, null);
		subjectScrollView = (HorizontalScrollView) v.findViewById(R.id.qbook_list_subjects);
		progressBar = (ProgressBar) v.findViewById(R.id.qbook_list_progress);
		listView = (PullToRefreshListView) v.findViewById(R.id.qbook_list);
		totalCountView = (TextView) v.findViewById(R.id.qbook_list_totalcount);
		ListView lv = (ListView) listView.getRefreshableView();
		if (lv != null) {
			// setDividerHeight takes pixels, so this gap is not scaled by screen density.
			lv.setDividerHeight(24);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		userManager = UserPrefs.getInstance();
		resources = getResources();
		initInterface(this);

		setForceRefreshOnFirstEmptyPage(true);
		initEmptyLayout(300, R.drawable.public_empty,
				category == 1 ? "还没有错题，点击右上角录入错题吧！" : "今天没有复习内容，\n我会及时提醒您需要复习的内容哟！");

		// These three registrations are paired with the unregister calls in onDetach.
		getActivity().registerReceiver(updateReceiver, new IntentFilter("action_update_question_book_list_item"));
		getActivity().registerReceiver(refreshReceiver, new IntentFilter("action_refresh_question_book_list"));
		getActivity().registerReceiver(deleteReceiver, new IntentFilter("action_delete_questioni_book_list_item"));

		// A file name exists only for category 1; any other category passes null here.
		String cacheFileName = null;
		if (category == 1) {
			cacheFileName = "cache_question_book_list" + userManager.getUserId();
		}

		getDataFromCache(cacheFileName);
	}

	public void setCategory(int category) {
		this.category = category;
	}

	@Override
	public BaseAdapter generateListViewAdapter() {
		return new QuestionBookAdapter(getActivity(), getListData());
	}

	@Override
	public String generateWebRequestUrl(int pageIndex, int pageSize) {
		// Page index goes in as page_num; pageSize is not sent, because the server's page_size is
		// read back from each response.
		String url = "https://tutoring.example/api/app/student/ios/error_problem_list/?category=" + category;
		if (selectedSubjectId > 0) {
			url += "&subject=" + selectedSubjectId;
		}
		url += "&page_num=" + pageIndex;
		Logger.d("DYJ", "GetQuestionBookList: " + url);

		return url;
	}

	@Override
	public boolean getListDataFromJson(JSONObject response, boolean saveToCache, boolean forceSave)
			throws Exception {
		boolean result = false;

		if (response.getIntValue("retcode") == BaseApi.RETCODE_SUCCESS) {
			// Starts a fresh temporary list for this page before any items are added.
			setTempListData(forceSave);

			JSONObject data = response.getJSONObject("data");
			if (data != null) {
				setPageSize(data.getIntValue("page_size"));

				final int totalCount = data.getIntValue("total_count");
				// Sent through the handler with code 3; handleUiMessage writes msg.obj into the
				// total-count text.
				sendHandlerMessage(handler, thirdConstant, totalCount);
				final int todayCount = data.getIntValue("today_count");
				// The activity can already be gone when a response arrives, so the broadcast is
				// skipped then.
				if (getActivity() != null) {
					Intent i = new Intent("action_update_question_book_count");
					i.putExtra("count", todayCount);
					getActivity().sendBroadcast(i);
				}

				// Kept in its own try so a bad subject entry is only logged and question parsing
				// below still runs.
				try {
					List<Subject> subjects = new ArrayList<Subject>();
					JSONArray subjectIdList = data.getJSONArray("contain_subjects");
					if (!JsonUtils.isEmpty(subjectIdList)) {
						for (int i = 0, len = subjectIdList.size(); i < len; i++) {
							int id = subjectIdList.getIntValue(i);

							Subject sub = new Subject();
							sub.setId(id);
							sub.setName(Subject.getSubjectNameById(id));
							subjects.add(sub);
						}
					}
					onGetSubjectList(subjects);
				} catch (Exception e) {
					Logger.e("DYJ", "Resolve Subject Exception", e);
				}

				JSONArray dataList = data.getJSONArray("questions");
				if (!JsonUtils.isEmpty(dataList)) {
					int count = dataList.size();
					for (int i = 0; i < count; i++) {
						JSONObject json = dataList.getJSONObject(i);
						QuestionBook entity = QuestionBook.generateQuestionBook(json);
						addItemToTempListData(entity);
					}
					// Records how many items this page held; with no questions it is set to 0.
					setCurrentLastPageSize(count);
				} else {
					setCurrentLastPageSize(0);
				}

				// Only the category that was read from cache at start-up is written back, under
				// the same per-user file name.
				if (category == 1 && saveToCache) {
					String cacheFileName = "cache_question_book_list" + userManager.getUserId();
					cache.writeStrToFile(response.toString(), cacheFileName);
				}

				// True only when at least one item was parsed; a non-success retcode or a missing
				// data object also returns false.
				result = getTempListData().size() > 0 ? true : false;
			}
		}

		return result;
	}

	@Override
	public void onListViewItemClick(int position) {
	}

	/**
	 * Built as a field, so it runs on the thread that creates the fragment, normally the main
	 * thread; this lets parsing code post view changes here.
	 */
	final Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return handleUiMessage(msg);
		}
	});

	// 1: show subject tabs, 2: hide subject tabs, 3: show total question count
	final boolean handleUiMessage(Message msg) {
		switch (msg.what) {
		case firstConstant:
			updateSubjectTabs();
			break;
		case secondConstant:
			subjectScrollView.setVisibility(View.GONE);
			break;
		case thirdConstant:
			// Case 3 falls into default, which only breaks.
			totalCountView.setText("共有" + msg.obj + "道题目");
		default:
			break;
		}
		// Returning false leaves the message unconsumed by this callback.
		return false;
	}

	public void onGetSubjectList(List<Subject> subjects) {
		// Tabs appear only for two or more subjects; with null, none or one they are hidden and
		// the stored list is kept.
		if (subjects == null || subjects.size() <= 1) {
			handler.sendEmptyMessage(secondConstant);
			return;
		}

		this.subjects = subjects;
		handler.sendEmptyMessage(firstConstant);
	}

	private void updateSubjectTabs() {
		subjectScrollView.setVisibility(View.VISIBLE);
		// The whole row is rebuilt on each call, both after a response and after a tab click.
		subjectScrollView.removeAllViews();

		// Prepend the "all subjects" tab (id 100) when several subjects are present
		if (subjects.size() >= 2 && subjects.get(0).getId() != 100) {
			Subject s = new Subject();
			s.setId(100);
			s.setName(Subject.getSubjectNameById(100));
			subjects.add(0, s);
		}

		LinearLayout subjectLayout = new LinearLayout(getActivity());
		subjectLayout.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < subjects.size(); i++) {
			Subject sub = subjects.get(i);

			View view = LayoutInflater.from(getActivity()).inflate(R.layout.question_page_subject, null);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.question_page_subject_layout);
			TextView label = (TextView) view.findViewById(R.id.question_page_subject_text);
			view.findViewById(R.id.question_page_subject_count).setVisibility(View.GONE);

			label.setText(sub.getName());
			// The selected tab is blue at 16sp; the rest are gray at 13sp.
			if (sub.getId() == selectedSubjectId) {
				label.setTextColor(resources.getColor(R.color.question_page_subject_blue));
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			} else {
				label.setTextColor(resources.getColor(R.color.question_page_subject_gray));
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			}
			// Each tab's listener carries its own subject id.
			layout.setOnClickListener(new SubjectClickListener(sub.getId()));
			view.setMinimumHeight(ViewUtils.dp2px(getActivity(), 36));
			subjectLayout.addView(view);
		}

		subjectScrollView.addView(subjectLayout);
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both receivers need a serialized QuestionBook under the "question" extra; without
			// it, or before an adapter exists, they do nothing.
			QuestionBook qb = (QuestionBook) intent.getSerializableExtra("question");
			if (qb != null) {
				QuestionBookAdapter adapter = (QuestionBookAdapter) getListAdapter();
				if (adapter != null) {
					adapter.updateQuestionBookItem(qb);
				}
			}
		}
	};

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the list with the current category and subject.
			startRefresh();
		}
	};

	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			QuestionBook qb = (QuestionBook) intent.getSerializableExtra("question");
			if (qb != null) {
				QuestionBookAdapter adapter = (QuestionBookAdapter) getListAdapter();
				if (adapter != null) {
					adapter.deleteQuestionBookItem(qb);
				}
			}
		}
	};

	@Override
	public void onDetach() {
		super.onDetach();
		// The receivers were registered on the activity, so they are unregistered on it too;
		// getActivity() is still set while onDetach runs.
		getActivity().unregisterReceiver(updateReceiver);
		getActivity().unregisterReceiver(refreshReceiver);
		getActivity().unregisterReceiver(deleteReceiver);
	}

	class SubjectClickListener implements View.OnClickListener {
		private int subjectId;

		public SubjectClickListener(int id) {
			subjectId = id;
		}

		@Override
		public void onClick(View view) {
			// Clicking the already selected tab does nothing; otherwise the tabs are recolored and
			// the list reloads with the new subject in the URL.
			if (selectedSubjectId != subjectId) {
				selectedSubjectId = subjectId;
				updateSubjectTabs();
				startRefresh();
			}
		}

	}

}
