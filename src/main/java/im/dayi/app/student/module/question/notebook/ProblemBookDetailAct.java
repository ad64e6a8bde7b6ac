/*
 * Shows one error-notebook entry loaded by its id and lets the user set its mastery level, delete
 * it, edit its note, enlarge its picture and send it to a teacher as a question. Each server call
 * goes through CoreApplication.apiCenter with an anonymous g whose overrides post a message code
 * to mHandler, and handleMessage then updates the views and the loaded entry. The click handlers,
 * those overrides and handleMessage share the entry pb and the fields status, memo and mSavedMemo.
 * pb stays null until the detail request completes with retcode 1, so actions that read it depend
 * on that load finishing first.
 */
package im.dayi.app.student.module.question.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.b.g;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.activity.PhotoViewerAct;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.listener.OnDialogExitListener;
import im.dayi.app.student.model.ProblemBook;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;

import java.util.Map;

public class ProblemBookDetailAct extends BaseActivity {

	/**
	 * Request code tying the note editor started from txt_pb_content to the matching case in
	 * onActivityResult.
	 */
	public static final int REQUEST_PROBLEM_BOOK_TEXT = 1;

	/**
	 * Status sent by problemBookChangeStatus: -1 deletes the entry, 0 to 2 pick a mastery level;
	 * click handlers set it before the call and a successful reply overwrites it with the server's
	 * new_status.
	 */
	int status;

	/**
	 * Entry id from the launching intent, used by the detail, status and ask-teacher requests; the
	 * memo request uses pb.getId() instead.
	 */
	private Long id;

	CoreApplication mApplication;

	// problem_already_know类型错题本:2,basic_grasp类型错题本:1,no_master类型错题本:0
	private LinearLayout problem_no_master_layout, problem_basic_grasp_layout,
			problem_already_know_layout;
	private ImageView problem_book_detail_image, problem_book_ask_teacher_button,problem_book_delete_button,
			problem_no_master_image, problem_basic_grasp_image,
			problem_already_know_image;

	private TextView problem_book_detail_text, problem_no_master_text,
			problem_basic_grasp_text, problem_already_know_text;

	TextView txt_pb_content, problem_book_ask_teacher_button_text;
	
	ProgressBar problem_no_master_progressbar, problem_basic_grasp_progressbar,
	problem_already_know_progressbar,problem_book_ask_teacher_button_progressbar;

	/**
	 * Entry loaded by getProblemBookDetail; null until a retcode 1 reply arrives, which is why the
	 * image and ask-teacher clicks check it first.
	 */
	ProblemBook pb;

	private ImageLoader mImageLoader;

	private UserUtils mUserUtils;
	
	/**
	 * Chained codes give 19 to 23 here and 48, 49 for the memo pair, so none equals the literal
	 * 16, 17 or 24 also handled in mHandler; a clash would be a duplicate case label and fail to
	 * compile.
	 */
	private static final int STATUS_DATA_SUCCESS = 19;
	private static final int STATUS_DATA_FAILD = STATUS_DATA_SUCCESS + 1;
	private static final int TO_QUESTION_DATA_SUCCESS = STATUS_DATA_FAILD + 1;
	private static final int TO_QUESTION_DATA_FAILD = TO_QUESTION_DATA_SUCCESS + 1;
	private static final int TO_QUESTION_DATA_START = TO_QUESTION_DATA_FAILD + 1;
	private static final int MEMO_UPDATE_SUCCESS = 48;
	private static final int MEMO_UPDATE_FAILD = MEMO_UPDATE_SUCCESS + 1;
	
	/**
	 * Note text sent with problemBookToQuestion; filled from pb in filldata and re-read from the
	 * text view right before that request.
	 */
	String memo = "";

	/**
	 * Note as it was before the latest edit, kept so a failed memo update can put it back.
	 */
	private String mSavedMemo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem_book_detail);

		mApplication =  (CoreApplication) getApplication();
		mImageLoader = ImageLoader.getInstance();
		mUserUtils = UserUtils.getInstance();
		
		
		// Views must be found before listeners attach to them, and initData comes last because its
		// reply fills those views through filldata.
		initView();
		setListener();
		initData();

	}

	protected void initView() {
		mAbBackView = (ImageView) findViewById(R.id.public_ab_general_backicon);
		mAbTitleView = (TextView) findViewById(R.id.public_ab_general_title);

		initMenuActionbar("错题详情");
		
		problem_book_detail_text = (TextView) findViewById(R.id.problem_book_detail_text);
		problem_no_master_layout = (LinearLayout) findViewById(R.id.problem_no_master_layout);
		problem_basic_grasp_layout = (LinearLayout) findViewById(R.id.problem_basic_grasp_layout);
		problem_already_know_layout = (LinearLayout) findViewById(R.id.problem_already_know_layout);

		problem_no_master_image = (ImageView) findViewById(R.id.problem_no_master_image);
		problem_basic_grasp_image = (ImageView) findViewById(R.id.problem_basic_grasp_image);
		problem_already_know_image = (ImageView) findViewById(R.id.problem_already_know_image);
		problem_book_detail_image = (ImageView) findViewById(R.id.problem_book_detail_image);
		problem_book_ask_teacher_button = (ImageView) findViewById(R.id.problem_book_ask_teacher_button);
		problem_book_delete_button = (ImageView) findViewById(R.id.problem_book_delete_button);
		
		txt_pb_content =  (TextView) findViewById(R.id.txt_pb_content);		
		problem_no_master_text = (TextView) findViewById(R.id.problem_no_master_text);
		problem_basic_grasp_text = (TextView) findViewById(R.id.problem_basic_grasp_text);
		problem_already_know_text = (TextView) findViewById(R.id.problem_already_know_text);
		problem_book_ask_teacher_button_text = (TextView) findViewById(R.id.problem_book_ask_teacher_button_text);
		
		problem_no_master_progressbar =  (ProgressBar) findViewById(R.id.problem_no_master_progressbar);
		problem_basic_grasp_progressbar =  (ProgressBar) findViewById(R.id.problem_basic_grasp_progressbar);
		problem_already_know_progressbar =  (ProgressBar) findViewById(R.id.problem_already_know_progressbar);		
		problem_book_ask_teacher_button_progressbar =  (ProgressBar) findViewById(R.id.problem_book_ask_teacher_button_progressbar);
		
	}

	protected void setListener() {
		problem_book_delete_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtil.customConfirm(new OnDialogExitListener() {

					@Override
					public void onSureExit() {
						// Deletion sets no spinner; a successful reply finishes the activity in
						// the STATUS_DATA_SUCCESS case.
						status = -1;
						problemBookChangeStatus();
					}
				}, ProblemBookDetailAct.this, "删除", "取消", "确认要删除吗？");
			}
		});
		
		
		problem_no_master_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each level shows its own spinner; the success case hides the one matching the
				// returned status, and the failure case hides all three.
				status = 0;
				problem_no_master_progressbar.setVisibility(View.VISIBLE);
				problemBookChangeStatus();
			}
		});

		problem_basic_grasp_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				status = 1;
				problem_basic_grasp_progressbar.setVisibility(View.VISIBLE);
				problemBookChangeStatus();
			}
		});

		problem_already_know_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				status = 2;
				problem_already_know_progressbar.setVisibility(View.VISIBLE);
				problemBookChangeStatus();
			}
		});

		txt_pb_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mApplication, ProblemBookInputText.class);
				// The editor gets the current text under "problemBookText" and returns the edited
				// text under the same key, read in onActivityResult.
				intent.putExtra("problemBookText", txt_pb_content.getText().toString());
				startActivityForResult(intent, REQUEST_PROBLEM_BOOK_TEXT);
			}
		});
		
		
		problem_book_ask_teacher_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Guards clicks that arrive before the detail reply has set pb.
				if (pb == null) return;
				//查看qid是否为空
				if(pb.getQuestion_id() != null && pb.getQuestion_id() != 0){
					//查看qid的值，存在就调用查看提问功能
					Intent intent = new Intent(mApplication, QuestionDetailActivity.class);
					intent.putExtra("question_id", pb.getQuestion_id());
					// The activity is started from the application context rather than this
					// activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mApplication.startActivity(intent);
				}else{
						//不存在调用提交提问功能
					//提交提问
					AppUtil.customConfirmNoFinish(new OnDialogExitListener() {
	
						@Override
						public void onSureExit() {
							// Re-read here because saving an edited note in onActivityResult
							// updates pb and the view but not this field.
							memo = txt_pb_content.getText().toString();
							problemBookToQuestion();
						}
					}, ProblemBookDetailAct.this, "确定 ", "取消", "确认要将错题提问给老师？");
				}
			}
		});
		
		
		problem_book_detail_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pb == null) return;
				Intent intent = new Intent(mApplication,PhotoViewerAct.class); 
				//圖片放大
				intent.putExtra("mImagePath", "http://media.example/media/"+pb.getPic());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mApplication.startActivity(intent);
			}
		});

	}

	protected void initData() {

		// A missing extra yields id 0, which is still sent to the server; a failed lookup then
		// closes the screen through message 16.
		id = getIntent().getLongExtra("id", 0);

		getProblemBookDetail();

	}

	/**
	 * Created during construction, so it is bound to that thread's looper and handleMessage runs
	 * there, which lets the g overrides hand view changes over to it.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(final Message msg) {

			// Null for codes posted with sendEmptyMessage; only the STATUS_DATA_SUCCESS and
			// TO_QUESTION_DATA_SUCCESS cases read it, and both come from sendMessage with the
			// reply map attached.
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			
			switch (msg.what) {
			// Detail load failed or retcode was not 1: with nothing to show, the screen shows a
			// toast and closes.
			case 16:
				problem_book_ask_teacher_button_progressbar.setVisibility(View.GONE);
				AppUtil.toastMessage(mApplication, "数据读取错误，请稍后再试。");
				finish();
				break;
			case 17:
				problem_book_ask_teacher_button_progressbar.setVisibility(View.GONE);
				filldata();
				break;
			case STATUS_DATA_SUCCESS:
				// Trusts the server's level rather than the one requested, so the icons below
				// follow what was actually stored.
				status = (Integer)map.get("new_status");

				if(status == 0){
					problem_no_master_progressbar.setVisibility(View.GONE);
				}else if(status == 1){
					problem_basic_grasp_progressbar.setVisibility(View.GONE);
				}else if(status == 2){
					problem_already_know_progressbar.setVisibility(View.GONE);
				}else if(status == - 1){
					
				}
				// Tells the notebook index screen to refresh, since the entry's level changed or
				// it was deleted.
				AppUtil.sendRefreshBroadcast(mApplication,
						"im.dayi.student.action.ProblemBookIndexAct", true,
						1001, 0);
				
				
				Object replyValue = map.get("reply");
				// An optional server message; it is shown only when present and not an empty
				// string.
				String reply = replyValue == null ? null : replyValue.toString();
				if (reply != null && !reply.equals(""))
					AppUtil.toastMessage(mApplication, reply);
				
				// A deleted entry closes this screen; any other level redraws the three icons and
				// labels through changeStatus.
				if(status == - 1){
					finish();
				}else{
					changeStatus(status);
				}
				
				
				break;
			case STATUS_DATA_FAILD:
				// All three spinners are hidden because this case does not check which level was
				// requested.
				problem_no_master_progressbar.setVisibility(View.GONE);
				problem_basic_grasp_progressbar.setVisibility(View.GONE);
				problem_already_know_progressbar.setVisibility(View.GONE);
				AppUtil.toastMessage(mApplication, "状态修改失败，请稍后再试。");
				break;
			case TO_QUESTION_DATA_SUCCESS:
				// 将返回的关联提问显示出来
				problem_book_ask_teacher_button_progressbar.setVisibility(View.GONE);
				// Storing qid makes the next ask-teacher click open the linked question instead of
				// submitting a new one, and sqid is the number shown on the button.
				pb.setQuestion_id((Long) map.get("qid"));
				pb.setQuestion_sqid((Long) map.get("sqid"));
				
				problem_book_ask_teacher_button_text.setText("关联了提问Q"+ pb.getQuestion_sqid());

				break;
			case TO_QUESTION_DATA_FAILD:
				problem_book_ask_teacher_button_progressbar.setVisibility(View.GONE);
				AppUtil.toastMessage(mApplication,"向老师提问失败，请稍后再试。");
				break;
			case TO_QUESTION_DATA_START:
				problem_book_ask_teacher_button_progressbar.setVisibility(View.VISIBLE);
				break;
			case 24:
				problem_book_ask_teacher_button_progressbar.setVisibility(View.VISIBLE);
				break;
			case MEMO_UPDATE_SUCCESS:
				problem_book_ask_teacher_button_progressbar.setVisibility(View.GONE);
				break;
			case MEMO_UPDATE_FAILD:
				// Rolls back the optimistic edit made in onActivityResult, in both the entry and
				// the text view.
				pb.setMemo(mSavedMemo);
				txt_pb_content.setText(mSavedMemo);
				AppUtil.toastMessage(mApplication, "备注保存失败，请稍后再试。");
				break;
			}
			return false;
		}
	});

	private void getProblemBookDetail() {

		g i = new g() {

			@Override
			public void onStart() {
				mHandler.sendEmptyMessage(24);
			}

			@Override
			public void onError(int errno) {

				mHandler.sendEmptyMessage(16);

			}

			@Override
			public void onComplete(final Object obj,
					final Map<String, Object> map) {
				final Message msg = new Message();

				// equals(1) compares against Integer 1, so a retcode of another type such as Long
				// 1 or "1" counts as failure.
				if (map != null && map.get("retcode") != null
						&& map.get("retcode").equals(1)) {
					// pb is set before the message is posted, so filldata in case 17 always finds
					// it filled.
					ProblemBookDetailAct.this.pb = (ProblemBook) obj;
					msg.what = 17;

				} else {

					msg.what = 16;
				}

				msg.obj = map;
				mHandler.sendMessage(msg);

			}
		};

		// Fetches the entry by id with the current user token; the reply arrives through the g
		// overrides above.
		CoreApplication.apiCenter.getProblemBook(i, mUserUtils.getUserToken(), id,mApplication);

	}


	public void problemBookToQuestion() {

		g i = new g() {

			@Override
			public void onStart() {
				mHandler.sendEmptyMessage(TO_QUESTION_DATA_START);

			}

			@Override
			public void onError(int errno) {
				mHandler.sendEmptyMessage(TO_QUESTION_DATA_FAILD);

			}

			@Override
			public void onComplete(final Object result) {

				Map<String, Object> map = (Map<String, Object>) result;
				final Message msg = new Message();

				if (map != null && map.get("retcode") != null
						&& map.get("retcode").equals(1)) {

					msg.what = TO_QUESTION_DATA_SUCCESS;
				} else {
					msg.what = TO_QUESTION_DATA_FAILD;

				}
				msg.obj = map;
				// The success case reads qid and sqid from this map, so the map must travel with
				// the message.
				mHandler.sendMessage(msg);
			}
		};
		// 调用api
		CoreApplication.apiCenter.problemToQuestion(i, mUserUtils.getUserToken(),
				id, memo, mApplication);

	}
	
	public void problemChangeMemo() {

		g i = new g() {

			@Override
			public void onStart() {

			}

			@Override
			public void onError(int errno) {
				// A request error and a non-1 retcode both end in MEMO_UPDATE_FAILD and are
				// treated alike by the handler.
				mHandler.sendEmptyMessage(MEMO_UPDATE_FAILD);
			}

			@Override
			public void onComplete(final Object result) {

				Map<String, Object> map = (Map<String, Object>) result;

				if (map != null && map.get("retcode") != null
						&& map.get("retcode").equals(1)) {

					// Only the code is posted, since the success case needs nothing from the
					// reply.
					mHandler.sendEmptyMessage(MEMO_UPDATE_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(MEMO_UPDATE_FAILD);

				}

			}
		};
		// 调用api
		CoreApplication.apiCenter.problemChangeMemo(i, mUserUtils.getUserToken(),
				pb.getId(), pb.getMemo(), mApplication);
	}
	
	
	public void problemBookChangeStatus() {

		g i = new g() {

			@Override
			public void onStart() {

			}

			@Override
			public void onError(int errno) {
				mHandler.sendEmptyMessage(STATUS_DATA_FAILD);
			}

			@Override
			public void onComplete(final Object result) {

				Map<String, Object> map = (Map<String, Object>) result;

				if (map != null && map.get("retcode") != null
						&& map.get("retcode").equals(1)) {
					final Message msg = new Message();
					msg.what = STATUS_DATA_SUCCESS;
					// The whole reply is attached so the handler can read new_status and reply
					// from it.
					msg.obj = result;
					mHandler.sendMessage(msg);
				} else {
					final Message msg = new Message();
					msg.what = STATUS_DATA_FAILD;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}

			}
		};
		// 调用api
		CoreApplication.apiCenter.problemBookStatusChange(i, mUserUtils.getUserToken(),
				id, status, mApplication);
	}
	
	public void filldata(){
		
		// Requires pb; only case 17 calls this, after the detail reply has set it.
		problem_book_detail_text.setText("收录于"+pb.getCreate_time()+",查看"+pb.getView_count()+"次");
		
		//显示图像
	     mImageLoader.displayImage("http://media.example/media/"+pb.getPic(), problem_book_detail_image);

		//修改状态
	     
	     changeStatus(pb.getStatus());

		 //内容信息
		 txt_pb_content.setText(pb.getMemo());
		 // Keeps memo equal to the loaded note so an ask-teacher request has it even before the
		 // text view is read again.
		 memo = pb.getMemo();	 
		 
		//提问或者回复
		if(pb.getQuestion_id() != null && pb.getQuestion_id() != 0 ){
			//已关联提问
			problem_book_ask_teacher_button_text.setText("关联了提问Q"+ pb.getQuestion_sqid());
			
		}else{
			//无提问，需要提问
			problem_book_ask_teacher_button_text.setText("提问给老师");
		}
	}

	//修改状态UI变化
	public void changeStatus(int status){
		
		// problem_already_know类型错题本:2,basic_grasp类型错题本:1,no_master类型错题本:0
		if(status == 0){
			
			// Only 0, 1 and 2 redraw; any other value, such as -1, leaves icons and colours
			// unchanged.
			problem_no_master_image.setImageResource(R.drawable.no_grasp_min_chosen);
			problem_basic_grasp_image.setImageResource(R.drawable.probably_grasp_min);
			problem_already_know_image.setImageResource(R.drawable.already_grasp_min);
			
			problem_no_master_text.setTextColor(getResources().getColor(R.color.problem_no_grasp_color));
			problem_basic_grasp_text.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
			problem_already_know_text.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
			
		}else if(status == 1){
			
			problem_no_master_image.setImageResource(R.drawable.no_grasp_min);
			problem_basic_grasp_image.setImageResource(R.drawable.probably_grasp_min_chosen);
			problem_already_know_image.setImageResource(R.drawable.already_grasp_min);
			
			problem_no_master_text.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
			problem_basic_grasp_text.setTextColor(getResources().getColor(R.color.problem_probably_grasp_color));
			problem_already_know_text.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
		}else if(status == 2){
			
			problem_no_master_image.setImageResource(R.drawable.no_grasp_min);
			problem_basic_grasp_image.setImageResource(R.drawable.probably_grasp_min);
			problem_already_know_image.setImageResource(R.drawable.already_grasp_min_chosen);
			
			problem_no_master_text.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
			problem_basic_grasp_text.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
			problem_already_know_text.setTextColor(getResources().getColor(R.color.problem_already_grasp));
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		
		case REQUEST_PROBLEM_BOOK_TEXT:
			// 保存编辑后的错题备注
			if (resultCode == RESULT_OK) {
				// The editor returns the note under the same key it was given in the
				// txt_pb_content click handler.
				String problemBookText = data.getStringExtra("problemBookText");
				
				// Order matters: the old note is saved for rollback, pb gets the new one, and only
				// then does problemChangeMemo read pb.getMemo() to send it.
				mSavedMemo = pb.getMemo();
				pb.setMemo(problemBookText);
				problemChangeMemo();

				// The view shows the new note at once, without waiting for the server;
				// MEMO_UPDATE_FAILD restores the old text.
				txt_pb_content.setText(problemBookText);
			}
			break;
		}

	}
}
