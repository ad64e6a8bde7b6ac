/*
 * Hosts two pages of question book lists, all and today, in a ViewPager with tab headers, and
 * shows a count badge that is driven by broadcasts. Each list fragment is created on the pager
 * adapter's first request and cached in a field, with category 1 for all and 2 for today. The add
 * button opens AddQuestionBookActivity and the back button finishes. The count receiver is
 * registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
 */
package im.dayi.app.student.module.question.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anchorer.lib.view.PagerTabController;
import com.anchorer.lib.view.PagerTabView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.module.question.book.list.QuestionBookListFragment;

public class QuestionBookActivity extends BaseActivity implements View.OnClickListener {

	private QuestionBookListFragment allBooksFragment;
	private QuestionBookListFragment todayBooksFragment;
	
	private TextView countView;

	private ImageView backButton;
	private ImageView addButton;
	private ViewPager pager;
	private PagerTabController tabs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qbook);
		initViews();
		
		// Listens for count updates for the whole life of the activity; if the unregister in
		// onDestroy runs without this register, the framework throws, and without the unregister
		// the receiver leaks.
		registerReceiver(countReceiver, new IntentFilter("action_update_question_book_count"));
	}

	private void initViews() {
		countView = (TextView) findViewById(R.id.qbook_ab_count);
		backButton = (ImageView) findViewById(R.id.qbook_ab_back);
		addButton = (ImageView) findViewById(R.id.qbook_ab_add);
		
		pager = (ViewPager) findViewById(R.id.qbook_pager);
		
		QuestionBookPagerAdapter pagerAdapter = new QuestionBookPagerAdapter(getSupportFragmentManager());
		tabs = new PagerTabController(pager, 1, pagerAdapter, null);
		
		// Tabs are added in adapter position order: all first for position 0, then today for
		// position 1.
		tabs.addTabViews(new PagerTabView(this, 
				(RelativeLayout)findViewById(R.id.qbook_ab_navi_all_layout), 
				null, (ImageView)findViewById(R.id.qbook_ab_navi_all), 0, 0, 
				0, 0, R.drawable.qbook_navi_all, R.drawable.qbook_navi_all_active));
		
		tabs.addTabViews(new PagerTabView(this, 
				(RelativeLayout)findViewById(R.id.qbook_ab_navi_today_layout), 
				null, (ImageView)findViewById(R.id.qbook_ab_navi_today), 0, 0, 
				0, 0, R.drawable.qbook_navi_today, R.drawable.qbook_navi_today_active));
		
		// Starts on the all page, in both the tab highlight and the pager.
		tabs.setTabAtPosition(0, false);
		pager.setCurrentItem(0);
		
		backButton.setOnClickListener(v -> closeActivity(v));
		addButton.setOnClickListener(this);
	}

	private void closeActivity(View v) {
		finish();
	}

	private QuestionBookListFragment getAllBooksFragment() {
		// Keeps one instance per page, so a repeated getItem call for the same position returns
		// the cached fragment.
		if (allBooksFragment == null) {
			allBooksFragment = new QuestionBookListFragment();
			allBooksFragment.setCategory(1);
		}
		return allBooksFragment;
	}
	
	private QuestionBookListFragment getTodayBooksFragment() {
		if (todayBooksFragment == null) {
			todayBooksFragment = new QuestionBookListFragment();
			todayBooksFragment.setCategory(2);
		}
		return todayBooksFragment;
	}

	class QuestionBookPagerAdapter extends FragmentPagerAdapter{

		public QuestionBookPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 or 1 gives null, and getCount limits the pager to those
			// two.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = getAllBooksFragment();
				break;
			case 1:
				fragment = getTodayBooksFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if (v == addButton) {
			AddQuestionBookActivity.gotoActivity(this, 1, 0);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(countReceiver);
	}
	
	private BroadcastReceiver countReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0; zero or a negative count hides the badge, and a count of
			// 3 shows "3".
			int count = intent.getIntExtra("count", 0);
			if (count <= 0) {
				countView.setVisibility(View.GONE);
			} else {
				countView.setVisibility(View.VISIBLE);
				countView.setText(String.valueOf(count));
			}
		}
	};

}
