/*
 * Shows a swipeable guide of three drawable pages in a ViewPager and keeps the back key from
 * leaving it. onCreate sets the layout, initView finds the pager, and initData fills the list and
 * attaches WelcomeAdapter, so initView must run before initData.
 */
package im.dayi.app.student.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import im.dayi.app.student.R;
import im.dayi.app.student.adapter.WelcomeAdapter;
import im.dayi.app.student.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * fileName：WelcomeGuideAct <br>
 */
public class WelcomeGuideAct extends BaseActivity{

	private ViewPager mViewPage;
	private WelcomeAdapter adapter;
	private List<Integer> mList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_guide);
		
		initView();
		initData();
		
		
	}
	
	@Override
	protected void initView() {
		mViewPage = (ViewPager) findViewById(R.id.welcome_viewPage);
	}

	@Override
	protected void initData() {
		
		// The list is filled before the adapter is built, so the adapter gets all three pages.
		initPicture();
		adapter = new WelcomeAdapter(this,mList);
		mViewPage.setAdapter(adapter);
	}
	
	private void initPicture() {
		mList.add(R.drawable.guide_pic1);
		mList.add(R.drawable.guide_pic2);
		mList.add(R.drawable.guide_pic3);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Returning true for both the down and up back events consumes them, so the key never
		// reaches super and cannot close the guide.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
