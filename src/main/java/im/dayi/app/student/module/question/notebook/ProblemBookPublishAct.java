/*
 * Lets the student save a photographed problem as a mistake-book entry. The image path arrives in
 * the launching intent, the student picks a subject from a drop-down grid and types a memo, and
 * the action-bar save button submits it. The request goes through the application's API center
 * with a callback whose start, error and completion events are posted to mHandler as what-codes
 * 48, 16 and 17, so the UI is updated on the main thread. If save is pressed before a subject is
 * chosen, the subject grid opens and the send resumes as soon as a subject is picked.
 */
package im.dayi.app.student.module.question.notebook;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.minevia.android.common.b.g;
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
import java.util.Map;

public class ProblemBookPublishAct extends BaseActivity implements
		View.OnClickListener {

    CoreApplication mApplication;

    private ImageView problem_book_image;
	private TextView txt_problem_book_content;
	private LinearLayout layout_select_subject;
	
	private ProblemBook problemBook;
	
	/**
	 * Null until a subject is picked from the grid; problemBookSend treats null as "no subject
	 * chosen yet".
	 */
	Integer mChooseSubjectId;
	private View mSelectView;
	
	private ImageLoader mImageLoader;
	private String imagePath;
	
	// 科目选择弹窗
	private View mModeView;
	/**
	 * The grid's data: a copy of the application's subject list without its last entry.
	 */
	private List<GradeSubject> mSubjectList = new ArrayList<GradeSubject>();
	private GridView mSubjectGridView;
	PopupWindow mModePopupWindow;
	TextView tvSubjectBtn;
	/**
	 * Set to 1 when a save is attempted without a subject, so the next subject pick triggers the
	 * send; it stays 1 afterwards.
	 */
	int sendStatus = 0;
	
	@Override
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem_book_publish);
        mApplication = (CoreApplication) getApplication();
        
        // initView must run first, because setListener needs the grid view it inflates and
        // initData needs the image view.
        initView();
    	setListener();
        initData();
		
	}
	
	protected void initView() {
		mAbBackView = (ImageView) findViewById(R.id.public_ab_general_backicon);
        mAbTitleView = (TextView) findViewById(R.id.public_ab_general_title);
        mAbMenuView = (TextView) findViewById(R.id.public_ab_general_menu);
        initMenuActionbar("编辑错题", true, "保存", this);
        
        problem_book_image = (ImageView)findViewById(R.id.problem_book_image);
        txt_problem_book_content = (TextView)findViewById(R.id.txt_problem_book_content);
        
		layout_select_subject = (LinearLayout) findViewById(R.id.layout_select_subject);
		tvSubjectBtn = (TextView) findViewById(R.id.btn_grade_select);
		layout_select_subject.setOnClickListener(this);
		
        mModeView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.mode_popupwindow_subject, null);
        mSubjectGridView = (GridView) mModeView.findViewById(R.id.gridview_subject);
        mModePopupWindow = new PopupWindow(mModeView, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, true);
        // On older Android versions, a PopupWindow needs a non-null background to close on outside
        // touches and the back key; an empty BitmapDrawable keeps that background visually blank.
        mModePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mModePopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
        mModePopupWindow.setOutsideTouchable(true);
        
	}
	
	@Override
	public void onClick(View view) {
		if (view == mAbMenuView) {
			problemBookSend();
		} else if(view == layout_select_subject){
			
		    initModePopupWindow();
			
		}
		
	}
	
	protected void setListener() {
        mSubjectGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    
			    // This indexes the application list rather than mSubjectList. The positions agree
			    // because mSubjectList is that list minus its last item, so grid position 3 is the
			    // fourth subject in both.
			    GradeSubject subject = mApplication.subjects.get(position);
				
				if (mModePopupWindow.isShowing()) {
					mModePopupWindow.dismiss();
				}
								
				
				mChooseSubjectId = subject.getId();
				tvSubjectBtn.setText(subject.getName());

				// Completes a save that was held back for lack of a subject.
				if (sendStatus == 1) {
				    problemBookSend();
                }
				
			}
		});
	}
	
	protected void initData() {
		// The extra must be present, because a null path makes new File throw before anything is
		// shown.
		imagePath = getIntent().getStringExtra("picHigh");
		
		mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		mImageLoader.displayImage(Uri.fromFile(new File(imagePath)).toString(),problem_book_image);
		
        mSubjectList.addAll(mApplication.subjects);
        // Drops the final subject so it never appears in the picker; an empty application list
        // would make this remove(-1) and throw.
        mSubjectList.remove(mSubjectList.size() - 1);
		
	}
	
	private void initModePopupWindow() {
		// A fresh adapter is set on every open, so the grid reflects the current mSubjectList.
		PopSubjectGridAdapter modeAdapter = new PopSubjectGridAdapter(
				getApplicationContext(), mSubjectList, null);
		mSubjectGridView.setAdapter(modeAdapter);
		if (mModePopupWindow == null) {
			mModePopupWindow = new PopupWindow(mModeView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, true);
			mModePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mModePopupWindow.setAnimationStyle(R.style.ModePopupAnimation);
		}

		// The same call both opens and closes the picker; opening places it 10 pixels below the
		// subject row.
		if (mModePopupWindow.isShowing()) {
			mModePopupWindow.dismiss();
		} else {
			mModePopupWindow.showAsDropDown(layout_select_subject, 0, 10);
			b_2.c(this);
		}
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case 16:
					// Error path, reached from onError or from a completion without retcode 1.
					b_2.a();
					AppUtil.toastMessage(mApplication, "错题信息保存出错，请稍后再试。");
	                break;
				case 17:
					
					// On success, opens the mistake list for the chosen subject (passing the id as
					// a long), sends a refresh broadcast to the index screen, and closes this
					// screen.
					Intent problemForm = new Intent(mApplication,ProblemBookListAct.class);
					problemForm.putExtra("subject", mChooseSubjectId.longValue());
                    startActivity(problemForm);
					
					b_2.a();
					AppUtil.toastMessage(mApplication, "错题信息已经保存。");

					AppUtil.sendRefreshBroadcast(mApplication, "im.dayi.student.action.ProblemBookIndexAct", true, 1001, 0);

					ProblemBookPublishAct.this.finish();
					break;
				case 48:
					b_2.a(ProblemBookPublishAct.this, false,
                            "错题提交中");
					break;
				default:
					break;
				}
            }
	};
	
	public void problemBookSend() {
		g callback = new g()  {
			@Override
			public void onStart() {
				mHandler.sendEmptyMessage(48);
			}

			@Override
			public void onError(int code) {
				mHandler.sendEmptyMessage(16);
			}

			@Override
			public void onComplete(Object response) {
				Map<String, Object> result = (Map<String, Object>) response;
				// Success requires a non-null map whose retcode equals the boxed Integer 1;
				// anything else is reported through code 16.
				if (result == null || result.get("retcode") == null
						|| !result.get("retcode").equals(1)) {
					mHandler.sendEmptyMessage(16);
				} else {
					Message message = new Message();
					message.what = 17;
					message.obj = response;
					mHandler.sendMessage(message);
				}
			}

		};
		
		// Without a subject, no request is made: the user is prompted, the picker opens, and
		// sendStatus makes the next pick resume the send.
		if (mChooseSubjectId == null) {
			AppUtil.toastMessage(mApplication, getString(R.string.problem_book_publish_subject_tip),Toast.LENGTH_SHORT);
			initModePopupWindow();
			sendStatus = 1;
		}else{
			
			problemBook = getProblemBook();
			mApplication.apiCenter.newProblemBook(callback, UserUtils.getInstance().getUserToken(), problemBook, mApplication);
		
		}
			
	}
	
	public ProblemBook getProblemBook() {
		
		ProblemBook problemBook = new ProblemBook();
		// The image is referenced by the local file path taken from the intent.
		problemBook.setPic(imagePath);
		problemBook.setSubject(mChooseSubjectId);
		
		String memo = txt_problem_book_content.getText().toString();
		problemBook.setMemo(memo);
		return problemBook;
		
	}
	
}
