/*
 * Lets the user attach a subject and a memo to a captured photo and submit them as a new problem
 * book entry. onCreate first looks up the views, then attaches listener objects that call back
 * into this activity's package-private fields and methods, and finally loads the image and the
 * subject list. Publishing needs a chosen subject. Without one, it opens the subject popup and
 * sets sendStatus so that the next grid pick publishes automatically. The request's callback then
 * posts progress and results to mHandler, which updates this screen.
 */
package im.dayi.app.student.activity.problemBook;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.minevia.android.common.c.b_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.PopSubjectGridAdapter;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.model.ProblemBook;
import im.dayi.app.student.model.json.GradeSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProblemBookPublishAct extends BaseActivity {
	private ImageView problem_book_image;
	private TextView tv_head_center_title;
	private TextView txt_problem_book_content;
	private LinearLayout layout_select_subject;
	ImageButton btn_q_publish;
	TextView tvSubjectBtn;
	private ImageView mBack;
	/**
	 * Popup holding the subject grid; it is built in initView and opened or closed by
	 * initModePopupWindow.
	 */
	PopupWindow mModePopupWindow;
	private View mModeView;
	private GridView mSubjectGridView;
	private List<GradeSubject> mSubjectList = new ArrayList<GradeSubject>();
	private String imagePath;
	private ImageLoader mImageLoader;
	/**
	 * Null until a subject is picked from the grid; problemBookSend checks it before building a
	 * request.
	 */
	Integer mChooseSubjectId;
	private ProblemBook problemBook;
	CoreApplication mApplication;
	/**
	 * Set to 1 when a publish attempt found no subject, so that SubjectItemClickListener retries
	 * the publish after the pick.
	 */
	int sendStatus=0;
	/**
	 * Receives the request's start, success and failure messages from ProblemBookPublishCallback.
	 */
	Handler mHandler = new ProblemBookPublishHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_book_publish);
		mApplication = (CoreApplication)getApplication();
		initView();
		// Listeners must be attached after initView, because they are set on the views it looks
		// up.
		setListener();
		initData();
	}

	@Override
	protected void initView() {
		problem_book_image = (ImageView) findViewById(R.id.problem_book_image);
		tv_head_center_title = (TextView) findViewById(R.id.tv_head_center_title);
		txt_problem_book_content = (TextView) findViewById(R.id.txt_problem_book_content);
		layout_select_subject = (LinearLayout) findViewById(R.id.layout_select_subject);
		btn_q_publish= (ImageButton)findViewById(R.id.btn_q_publish);
		tvSubjectBtn= (TextView)findViewById(R.id.btn_grade_select);
		mBack = (ImageView) findViewById(R.id.iv_flip);
		
		// The popup content is inflated without a parent view; it is shown later, anchored below
		// the subject row.
		mModeView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.mode_popupwindow_subject, null);
		mSubjectGridView = (GridView) mModeView
				.findViewById(R.id.gridview_subject);

		mModePopupWindow = new PopupWindow(mModeView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		mModePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mModePopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
		mModePopupWindow.setOutsideTouchable(true);
		
	}

	protected void setListener() {
		layout_select_subject
				.setOnClickListener(new SelectSubjectClickListener(this));
		mSubjectGridView
				.setOnItemClickListener(new SubjectItemClickListener(this));
		mBack.setOnClickListener(new BackClickListener(this));
		btn_q_publish.setOnClickListener(new PublishClickListener(this));
	}

	@Override
	protected void initData() {
		imagePath = getIntent().getStringExtra("");
		tv_head_center_title.setText("");
		mImageLoader = ImageLoader.getInstance();
		// ImageLoader is a singleton, configured here with defaults before the first displayImage
		// call.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(ProblemBookPublishAct.this));
		btn_q_publish.setVisibility(View.VISIBLE);
		// 显示照相所得到的临时图片
		mImageLoader.displayImage(Uri.fromFile(new File(imagePath)).toString(),
				problem_book_image);

		mSubjectList.addAll(mApplication.subjects);
		// The application's last subject is left out of the grid. Because only the tail is
		// removed, grid position n still matches index n of mApplication.subjects, which
		// SubjectItemClickListener relies on. An empty subjects list would make this remove(-1)
		// throw.
		mSubjectList.remove(mSubjectList.size() - 1);
	}

	final void initModePopupWindow() {
		// A fresh adapter over mSubjectList is set on every call, so the grid shows the list as it
		// is at each opening.
		PopSubjectGridAdapter modeAdatper = new PopSubjectGridAdapter(
				getApplicationContext(), mSubjectList, null);
		mSubjectGridView.setAdapter(modeAdatper);

		if (mModePopupWindow == null) {
			mModePopupWindow = new PopupWindow(mModeView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			mModePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mModePopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
		}

		// A second call while the popup is visible closes it instead of reopening it; otherwise it
		// drops 10 pixels below the subject row.
		if (mModePopupWindow.isShowing()) {
			mModePopupWindow.dismiss();
		} else {
			mModePopupWindow.showAsDropDown(layout_select_subject, 0, 10);
			b_2.c(ProblemBookPublishAct.this);
		}
	}
	
	public void problemBookSend(){
		// Disabled at once so repeated taps cannot start a second request;
		// ProblemBookPublishHandler re-enables it on any message it handles.
		btn_q_publish.setEnabled(false);
		ProblemBookPublishCallback problemBookCallback=new ProblemBookPublishCallback(this);
		// With no subject yet, the button is re-enabled, the popup opens, and sendStatus=1 makes
		// the coming pick resend.
		if(mChooseSubjectId==null){
			AppUtil.toastMessage(mApplication, getString(R.string.problem_book_publish_subject_tip), Toast.LENGTH_SHORT);
			btn_q_publish.setEnabled(true);
			initModePopupWindow();
			sendStatus=1;
		}else{
			 problemBook=getProblemBook();
			   
			// The request carries the stored user token; its progress reaches mHandler through the
			// callback.
			mApplication.apiCenter.newProblemBook(problemBookCallback,UserUtils.getInstance().getUserToken(), problemBook, mApplication);
		}
	}
	
	/**
	 * Builds the entry from the local image path, the chosen subject id and the memo text exactly
	 * as typed.
	 */
	public ProblemBook getProblemBook(){
		ProblemBook book=new ProblemBook();
		book.setPic(imagePath);
		book.setSubject(mChooseSubjectId);
		String content=txt_problem_book_content.getText().toString();
		book.setMemo(content);
		return book;
	}

}
