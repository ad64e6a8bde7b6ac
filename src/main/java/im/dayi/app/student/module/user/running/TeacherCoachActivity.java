/*
 * Shows a teacher search list for one-to-one tutoring, with an audition button and a buy button.
 * The subject index that gotoActivity stores in the intent extras is handed on to
 * TeacherSearchFragment as its arguments. When the user is logged in, each button opens a web
 * page; otherwise it pops up the login window anchored on the parent layout.
 */
package im.dayi.app.student.module.user.running;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.util.PopupUtils;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.teacher.browse.TeacherSearchFragment;
import im.dayi.app.student.module.web.WebActivity;

/**
 * 一对一教师列表
 *
 */
public class TeacherCoachActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Key under which gotoActivity stores the subject index. It is public and not final, so other
	 * code can read it or reassign it.
	 */
	public static String SUBJECT_INDEX_KEY = "SubjectIndex";

	// View
	private RelativeLayout parentLayout;
	private TextView auditionButton, buyButton;

	// Manager
	private UserPrefs userManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acvitity_teachercoach);

		userManager = UserPrefs.getInstance();
		initViews();
	}

	private void initViews() {
		parentLayout = (RelativeLayout) findViewById(R.id.teachercoach__parent);
		auditionButton = (TextView) findViewById(R.id.teachercoach_audition);
		buyButton = (TextView) findViewById(R.id.teachercoach_buy);

		auditionButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);

		//将数据传递给下一级.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TeacherSearchFragment fragment = new TeacherSearchFragment();
		// The whole extras bundle is forwarded, so the fragment sees SUBJECT_INDEX_KEY along with
		// any other extras; when the activity is started without extras, the arguments are null.
		Bundle bundle = getIntent().getExtras();
		fragment.setArguments(bundle);
		ft.replace(R.id.teachercoach_framelayout, fragment).commit();
	}


	@Override
	public void onClick(View v) {
		if (auditionButton == v) {
			if (userManager.isLogin()) {
				WebActivity.gotoWebActivity(this,
						userManager.getBuyAuditionO2oUrl(), "一对一试听课");
			} else {
				PopupUtils.popLoginWindow(this, parentLayout);
			}
		} else if (buyButton == v) {
			// The buy page is opened through the four-argument overload with false, unlike the
			// audition call.
			if (userManager.isLogin())
				WebActivity.gotoWebActivity(this,
						userManager.getO2oPackageRechargeUrl(), "一对一辅导", false);
			else
				PopupUtils.popLoginWindow(this, parentLayout);
		}
	}

	/**
	 * 点击跳转至一对一教师列表页面
	 *
	 * @param userSubjectList
	 *            要查找老师的科目索引
	 */
	public static void gotoActivity(Activity activity, int userSubjectList) {
		// A null activity makes the call do nothing.
		if (activity != null) {
			Intent intent = new Intent(activity, TeacherCoachActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt(SUBJECT_INDEX_KEY, userSubjectList);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}


}
