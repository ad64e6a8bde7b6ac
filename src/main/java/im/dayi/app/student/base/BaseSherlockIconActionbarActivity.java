/*
 * Base activity with the same action bar setup as the text-menu variant, but it inflates
 * public_ab_icon, whose menu is an ImageView. Subclasses set that menu through
 * setAbMenuImageResource, its visibility and its click listener. Every setAb* helper checks for
 * null, so a call made before super.onCreate has found the views does nothing. The back icon calls
 * onBackPressed until a subclass sets its own listener. Unlike the text variant, no padding hook
 * runs after the views are found. The activity is registered with AppManager on create, finished
 * through it on destroy, and kept in a fixed orientation.
 */
package im.dayi.app.student.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import im.dayi.app.student.R;
import im.dayi.app.student.core.AppManager;

public class BaseSherlockIconActionbarActivity extends  BaseSherlockFragmentActivity {
	
	private TextView abTitleView;
	private ImageView abBackView;
	protected ImageView abMenuView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().addActivity(this);
		// NOSENSOR keeps the orientation from following device rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayShowHomeEnabled(false);
		bar.setDisplayUseLogoEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		// Only the custom view is shown; the built-in title is off, so titles appear only through
		// abTitleView.
		bar.setDisplayShowTitleEnabled(false);

		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
		View customNav = inflater.inflate(R.layout.public_ab_icon, null);
		bar.setCustomView(customNav);
		
		abTitleView = (TextView) customNav.findViewById(R.id.public_ab_icon_title);
		abBackView = (ImageView) customNav.findViewById(R.id.public_ab_icon_backicon);
		abMenuView = (ImageView) customNav.findViewById(R.id.public_ab_icon_menu);
		
		abBackView.setOnClickListener(new DefaultBackListener());
	}
	
	public void setAbTitle(String title){
		if(abTitleView != null){
			abTitleView.setText(title);
		}
	}
	
	protected void setAbMenuVisibility(int visibility){
		if(abMenuView != null){
			abMenuView.setVisibility(visibility);
		}
	}
	
	protected void setAbMenuOnClickListener(View.OnClickListener listener){
		if(abMenuView != null){
			abMenuView.setOnClickListener(listener);
		}
	}
	/**
	 * Changes the menu icon; this is the icon variant's counterpart to setting a menu title.
	 */
	protected void setAbMenuImageResource(int resId){
		if(abMenuView != null){
			abMenuView.setImageResource(resId);
		}
	}
	
	protected void setAbBackOnClickListener(View.OnClickListener listener){
		if(abBackView != null){
			abBackView.setOnClickListener(listener);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Default back action; setAbBackOnClickListener replaces it.
	 */
	class DefaultBackListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
		
	}

}
