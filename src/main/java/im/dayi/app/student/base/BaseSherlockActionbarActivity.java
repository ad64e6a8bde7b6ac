/*
 * Base activity that replaces the Sherlock action bar's home and title display with the
 * public_ab_general custom layout, which holds a back icon, a title and a text menu. onCreate
 * builds the bar after the parent's onCreate. Subclasses must call super.onCreate before using the
 * setAb* helpers: until then the view fields are null, and the helpers silently do nothing. The
 * back icon calls onBackPressed unless a subclass replaces its listener. The activity is
 * registered with AppManager on create and finished through it on destroy, and it stays in one
 * orientation.
 */
package im.dayi.app.student.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.minevia.android.common.c.y;

import im.dayi.app.student.R;
import im.dayi.app.student.core.AppManager;

public class BaseSherlockActionbarActivity extends  BaseSherlockFragmentActivity {
	
	protected TextView abMenuView;
	protected ImageView abBackView;
	private TextView abTitleView;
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
		// Only the custom view is shown; the built-in title is off, so titles appear only through
		// abTitleView.
		bar.setDisplayShowCustomEnabled(true);
		bar.setDisplayShowTitleEnabled(false);

		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
		View customNav = inflater.inflate(R.layout.public_ab_general, null);
		bar.setCustomView(customNav);
		
		abTitleView = (TextView) customNav.findViewById(R.id.public_ab_general_title);
		abBackView = (ImageView) customNav.findViewById(R.id.public_ab_general_backicon);
		abMenuView = (TextView) customNav.findViewById(R.id.public_ab_general_menu);
		
		abBackView.setOnClickListener(new DefaultBackListener());
		// Called after the views are found; it is protected so subclasses can override the menu's
		// styling.
		setMenuViewUI();
	}
	
	protected void setMenuViewUI(){
		// Pads the menu text with y.a results for 12 on the left and right and 3 on the top and
		// bottom.
		abMenuView.setPadding(y.a(this, 12.0F), y.a(this, 3.0F), y.a(this, 12.0F), y.a(this, 3.0F));
	}
	
	public void setAbTitle(String title){
		if(abTitleView != null){
			abTitleView.setText(title);
		}
	}
	
	protected void setAbMenuTitle(String title){
		if(abMenuView != null){
			abMenuView.setText(title);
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
