/*
 * Shows one problem-book entry, loaded by the id from the launching intent, and lets the user
 * change its mastery level, delete it, edit its memo, view its picture full size and send it to a
 * teacher as a question. Each server action builds a callback whose onStart, onError and
 * onComplete only post message codes to mHandler. handleMessage then updates the progress bars,
 * toasts, the pb model and the views. The fields pb, status and memo are shared between click
 * handlers, request builders and the handler: pb is null until the detail load succeeds, status
 * carries the requested level into problemBookChangeStatus and is then replaced by the server's
 * new_status, and memo holds the text sent with a question.
 */
package im.dayi.app.student.activity.problemBook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.b.e;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.activity.PhotoViewerAct;
import im.dayi.app.student.activity.QuestionDetailAct;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.listener.OnDialogExitListener;
import im.dayi.app.student.model.ProblemBook;

import java.util.Map;

public class ProblemBookDetailAct extends BaseActivity{
	CoreApplication mApplication;
	ProgressBar problem_book_ask_teacher_button_progressbar,problem_no_master_progressbar,
			problem_basic_grasp_progressbar,problem_already_know_progressbar;
	
	TextView txt_pb_content;
	TextView problem_book_ask_teacher_button_text;
	/**用户存储**/
	private UserUtils mUserUtils;
	//数据的ID
	private Long id;
	/**
	 * Message codes for mHandler. The detail load uses the bare codes 17, 16 and 24 instead, so
	 * new codes must avoid those values as well.
	 */
	private static final int MEMO_UPDATE_SUCCESS=48;
	private static final int MEMO_UPDATE_FAILD=49;
	private static final int STATUS_DATA_SUCCESS=19;
	private static final int STATUS_DATA_FAILD=20;
	private static final int TO_QUESTION_DATA_SUCCESS=21;
	private static final int TO_QUESTION_DATA_FAILD=22;
	private static final int TO_QUESTION_DATA_START=23;
	/**
	 * Memo text sent by problemBookToQuestion; filled from pb in filldata and refreshed from
	 * txt_pb_content just before a question is created.
	 */
	String memo="";
	/**
	 * Entry returned by the detail load; null until that load succeeds, which is why the picture
	 * and ask-teacher clicks return early on null.
	 */
	ProblemBook pb;
	/**
	 * Values used are 0, 1 and 2 for the three mastery levels and -1 for delete; handleMessage
	 * overwrites it with the level the server reports.
	 */
	int status;//修改目标状态
	private ImageLoader mImageLoader;
	
	
	private ImageView problem_book_delete_button,problem_no_master_image,problem_basic_grasp_image,
																			problem_already_know_image,problem_book_detail_image,
																			problem_book_ask_teacher_button,mBack;
	private LinearLayout problem_no_master_layout,problem_basic_grasp_layout,
																		problem_already_know_layout;
	
	private TextView problem_book_detail_text,problem_no_master_text,problem_basic_grasp_text,
																	problem_already_know_text;
	
	private TextView tv_head_center_title;
	/**
	 * Request code for the memo editor, matched in onActivityResult.
	 */
	public static final int REQUEST_PROBLEM_BOOK_TEXT=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_book_detail);
		mApplication =(CoreApplication)getApplication();
		mImageLoader =ImageLoader.getInstance();
		mUserUtils=UserUtils.getInstance();
		// initView must come before setListener, which attaches to the views it finds, and
		// initData comes last because the reply it triggers is written into those views.
		initView();
		setListener();
		initData();
	}
	
	@Override
	protected void initView() {
		problem_book_detail_text =(TextView)findViewById(R.id.problem_book_detail_text);
		problem_no_master_layout =(LinearLayout)findViewById(R.id.problem_no_master_layout);
		problem_basic_grasp_layout =(LinearLayout)findViewById(R.id.problem_basic_grasp_layout);
		problem_already_know_layout =(LinearLayout)findViewById(R.id.problem_already_know_layout);
		problem_no_master_image=(ImageView)findViewById(R.id.problem_no_master_image);
		problem_basic_grasp_image=(ImageView)findViewById(R.id.problem_basic_grasp_image);
		problem_already_know_image=(ImageView)findViewById(R.id.problem_already_know_image);
		
		problem_book_detail_image=(ImageView)findViewById(R.id.problem_book_detail_image);
		problem_book_ask_teacher_button=(ImageView)findViewById(R.id.problem_book_ask_teacher_button);
		problem_book_delete_button=(ImageView)findViewById(R.id.problem_book_delete_button);
		txt_pb_content=(TextView)findViewById(R.id.txt_pb_content);
		mBack=(ImageView)findViewById(R.id.iv_flip);
		tv_head_center_title=(TextView)findViewById(R.id.tv_head_center_title);
		problem_no_master_text=(TextView)findViewById(R.id.problem_no_master_text);
		problem_basic_grasp_text=(TextView)findViewById(R.id.problem_basic_grasp_text);
		problem_already_know_text=(TextView)findViewById(R.id.problem_already_know_text);
		problem_book_ask_teacher_button_text=(TextView)findViewById(R.id.problem_book_ask_teacher_button_text);
		
		
		problem_no_master_progressbar=(ProgressBar)findViewById(R.id.problem_no_master_progressbar);
		problem_basic_grasp_progressbar=(ProgressBar)findViewById(R.id.problem_basic_grasp_progressbar);
		problem_already_know_progressbar=(ProgressBar)findViewById(R.id.problem_already_know_progressbar);
		problem_book_ask_teacher_button_progressbar=(ProgressBar)findViewById(R.id.problem_book_ask_teacher_button_progressbar);
	}

	protected void setListener() {
		problem_book_delete_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Delete goes through a confirmation dialog; only the confirm button sets status
				// to -1 and sends the change.
				AppUtil.customConfirm(new OnDialogExitListener() {
					@Override
					public void onSureExit() {
						status=-1;
						problemBookChangeStatus();
					}
				}, ProblemBookDetailAct.this, "删除", "取消", "确认要删除吗？");
			}
		});
		
		problem_no_master_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The bar shown here is hidden by handleMessage, for this level alone on success
				// or together with the other two on failure.
				status=0;
				problem_no_master_progressbar.setVisibility(View.VISIBLE);
				problemBookChangeStatus();
			}
		});
		problem_basic_grasp_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				status=1;
				problem_basic_grasp_progressbar.setVisibility(View.VISIBLE);
				problemBookChangeStatus();
			}
		});
		problem_already_know_layout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				status=2;
				problem_already_know_progressbar.setVisibility(View.VISIBLE);
				problemBookChangeStatus();
			}
		});
		
		txt_pb_content.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Opens the memo editor with the current text; the edited text comes back in
				// onActivityResult under the same problemBookText key.
				Intent intent=new Intent(mApplication,ProblemBookInputText.class);
				intent.putExtra("problemBookText", txt_pb_content.getText().toString());
				startActivityForResult(intent, REQUEST_PROBLEM_BOOK_TEXT);
			}
		});
		
		problem_book_ask_teacher_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(pb==null) return;
				// A nonzero question id means the entry was already sent, so the tap opens that
				// question, while null or 0 offers to create one. The null check runs first, so
				// the unboxing for the comparison with 0l never sees null.
				if(pb.getQuestion_id()!=null&&pb.getQuestion_id()!=0l){
					Intent intent=new Intent(mApplication,QuestionDetailAct.class);
					intent.putExtra("questionId", pb.getQuestion_id());
					// NEW_TASK is needed because the activity is started from the application
					// context rather than from this activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mApplication.startActivity(intent);
				}else{
					AppUtil.customConfirmNoFinish(new OnDialogExitListener() {
						@Override
						public void onSureExit() {
							// The memo is read from the text view at confirm time, so the question
							// carries the text currently shown on screen.
							memo = txt_pb_content.getText().toString();
							problemBookToQuestion();
						}
					}, ProblemBookDetailAct.this, "确定 ", "取消", "确认要将错题提问给老师？");
					
				}
			}
		});
		
		mBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {finish();overridePendingTransition(0, R.anim.roll_down);
			}
		});
		
		problem_book_detail_image.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(pb==null) return;
				// Opens the full-size viewer on the same picture address that filldata loads into
				// the thumbnail.
				Intent intent=new Intent(mApplication,PhotoViewerAct.class);
				intent.putExtra("mImagePath", "https://app.example/media/"+pb.getPic());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mApplication.startActivity(intent);
			}
		});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUEST_PROBLEM_BOOK_TEXT:
			if(resultCode==Activity.RESULT_OK ){
				// pb's memo is set before problemChangeMemo because that request sends
				// pb.getMemo(). The text view is updated without waiting for the reply, and a
				// failed save only shows a toast.
				String problemBookText=data.getStringExtra("problemBookText");
				pb.setMemo(problemBookText);
				problemChangeMemo();
				txt_pb_content.setText(problemBookText);
			}
			break;
		}
	}
	
	@Override
	protected void initData() {
		// 0 is the fallback when the launching intent carries no id.
		id=getIntent().getLongExtra("id", 0);
		tv_head_center_title.setText("错题详情");
		getProblemBookDetail();
	}
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so the view updates posted
	 * by the request callbacks run on that thread.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// obj is null for messages sent with sendEmptyMessage. Only the STATUS_DATA_SUCCESS
			// and TO_QUESTION_DATA_SUCCESS cases read tmp, and both arrive with the reply map
			// attached.
			Map tmp=(Map)msg.obj;
			switch(msg.what){
			case 17://详情读取成功
				problem_book_ask_teacher_button_progressbar.setVisibility(View.GONE);
				filldata();
				break;
			case 16://详情读取失败
				problem_book_ask_teacher_button_progressbar.setVisibility(View.GONE);
				AppUtil.toastMessage(mApplication, "数据读取错误，请稍后再试。");
				// A failed load closes the screen, since pb stays null and there is nothing to
				// show.
				finish();
				break;
			case 24://开始读取详情
				problem_book_ask_teacher_button_progressbar.setVisibility(View.VISIBLE);
				break;
			case STATUS_DATA_SUCCESS:
				// The level comes from the server reply. For example, tapping the middle layout
				// sends 1; a reply with new_status 1 hides that layout's bar, and changeStatus(1)
				// highlights it. The cast requires an Integer under new_status.
				status =(Integer)tmp.get("new_status");
				if(status==0)
					problem_no_master_progressbar.setVisibility(View.GONE);
				else if(status==1)
					problem_basic_grasp_progressbar.setVisibility(View.GONE);
				else if(status==2)
					problem_already_know_progressbar.setVisibility(View.GONE);
				else if(status==-1);//删除操作
				// This call runs after the if chain for every status, delete included, and tells
				// the list screen to refresh.
				AppUtil.sendRefreshBroadcast(mApplication, "im.dayi.student.action.ProblemBookIndexAct",
						true, 1001, 0);
				String reply=tmp.get("reply")!=null?tmp.get("reply").toString():null;
				if(reply!=null&&!reply.equals("")){
					AppUtil.toastMessage(mApplication, reply);
				}
				// A delete ends the screen, while any other level redraws the three choices.
				if(status==-1)
					finish();
				else
					changeStatus(status);
				break;
			case STATUS_DATA_FAILD:
				// The failure message does not say which level was requested, so all three bars
				// are hidden.
				problem_no_master_progressbar.setVisibility(View.GONE);
				problem_basic_grasp_progressbar.setVisibility(View.GONE);
				problem_already_know_progressbar.setVisibility(View.GONE);
				AppUtil.toastMessage(mApplication, "状态修改失败，请稍后再试。");
				break;
			case TO_QUESTION_DATA_START:
				problem_book_ask_teacher_button_progressbar.setVisibility(View.VISIBLE);
				break;
			case TO_QUESTION_DATA_SUCCESS:
				problem_book_ask_teacher_button_progressbar.setVisibility(View.GONE);
				// Storing the ids on pb makes the next tap on the ask button open this question
				// instead of creating another. The casts require Long values under qid and sqid.
				pb.setQuestion_id((Long)tmp.get("qid"));
				pb.setQuestion_sqid((Long)tmp.get("sqid"));
				problem_book_ask_teacher_button_text.setText("关联了提问Q"+pb.getQuestion_sqid());
				break;
			case TO_QUESTION_DATA_FAILD:
				problem_book_ask_teacher_button_progressbar.setVisibility(View.GONE);
				AppUtil.toastMessage(mApplication, "向老师提问失败，请稍后再试。");
				break;
			case MEMO_UPDATE_SUCCESS:
				problem_book_ask_teacher_button_progressbar.setVisibility(View.GONE);
				break;
			case MEMO_UPDATE_FAILD:
				AppUtil.toastMessage(mApplication, "备注修改失败，请稍后再试。");
				break;
			default:
				break;
			}
		}
	};
	
	private void getProblemBookDetail(){
		e mc= new e(){
			public void onStart(){
				mHandler.sendEmptyMessage(24);
			}
			public void onError(int msg){mHandler.sendEmptyMessage(16);}
			@Override
			public void onComplete(Object result, Map<String, Object> tmp) {
				Message msg=new Message();
				// This callback receives the parsed entry in result and the reply map in tmp. pb
				// is assigned only when retcode equals Integer 1, so a Long or String 1 is treated
				// as failure.
				if(tmp!=null&&tmp.get("retcode")!=null&&tmp.get("retcode").equals(1)){
					pb =(ProblemBook)result;
					msg.what=17;
				}else{
					msg.what=16;
				}
				msg.obj=tmp;
				mHandler.sendMessage(msg);
			}
		};
		mApplication.apiCenter.getProblemBook(mc, mUserUtils.getUserToken(),id,mApplication);
	}
	
	public void problemBookToQuestion(){
		e mc= new e(){
			public void onStart(){mHandler.sendEmptyMessage(TO_QUESTION_DATA_START);}
			public void onError(int msg){mHandler.sendEmptyMessage(TO_QUESTION_DATA_FAILD);}
			@Override
			public void onComplete(Object result) {
				// Here the reply map arrives as result; on success it is forwarded so
				// handleMessage can read qid and sqid.
				Map tmp=(Map)result;
				Message msg=new Message();
				if(tmp!=null&&tmp.get("retcode")!=null&&tmp.get("retcode").equals(1)){
					msg.what=TO_QUESTION_DATA_SUCCESS;
				}else{
					msg.what=TO_QUESTION_DATA_FAILD;
				}
				msg.obj=tmp;
				mHandler.sendMessage(msg);
			}
		};
		// Sends the entry id together with the memo captured at confirm time.
		mApplication.apiCenter.problemToQuestion(mc, mUserUtils.getUserToken(),id,memo,mApplication);
	}
	
	public void problemChangeMemo(){
		e mc= new e(){
			public void onStart(){}
			public void onError(int msg){mHandler.sendEmptyMessage(MEMO_UPDATE_FAILD);}
			@Override
			public void onComplete(Object result) {
				Map tmp=(Map)result;
				// The memo result reaches the handler as bare codes, and nothing from the reply is
				// kept.
				if(tmp!=null&&tmp.get("retcode")!=null&&tmp.get("retcode").equals(1)){
					mHandler.sendEmptyMessage(MEMO_UPDATE_SUCCESS);
				}else{
					mHandler.sendEmptyMessage(MEMO_UPDATE_FAILD);
				}
			}
		};
		// Reads pb's id and memo, so pb must already be loaded when the editor result arrives.
		mApplication.apiCenter.problemChangeMemo(mc, mUserUtils.getUserToken(),pb.getId(),pb.getMemo(),mApplication);
	}

	public void problemBookChangeStatus(){
		e mc= new e(){
			public void onStart(){}
			public void onError(int msg){
				mHandler.sendEmptyMessage(STATUS_DATA_FAILD);}
			@Override
			public void onComplete(Object result) {
				Map tmp=(Map)result;
				// Success and failure both forward the reply map, but only the success case reads
				// it.
				if(tmp!=null&&tmp.get("retcode")!=null&&tmp.get("retcode").equals(1)){
					Message msg=new Message();
					msg.what=STATUS_DATA_SUCCESS;
					msg.obj=result;
					mHandler.sendMessage(msg);
				}else{
					Message msg=new Message();
					msg.what=STATUS_DATA_FAILD;
					msg.obj=result;
					mHandler.sendMessage(msg);
				}
			}
		};
		// status is read when the request is built, so it holds the level set by the click that
		// called this method.
		mApplication.apiCenter.problemBookStatusChange(mc, mUserUtils.getUserToken(),id,status,mApplication);
	}
	
	/**
	 * Writes the loaded pb into the views. It is called only from the load-success case, so pb is
	 * non-null here. The header line shows the creation time and the view count.
	 */
	public void filldata(){
		//设置具体数据
		problem_book_detail_text.setText("收录于"+pb.getCreate_time()+",查看"+pb.getView_count()+"次");
		mImageLoader.displayImage("https://app.example/media/"+pb.getPic(),problem_book_detail_image);
		// Highlights the stored level; a value other than 0, 1 or 2 leaves the three choices as
		// the layout first draws them.
		changeStatus(pb.getStatus());
		txt_pb_content.setText(pb.getMemo());
		memo=pb.getMemo();
		// Same test as the ask button: a nonzero question id shows the linked question number, and
		// otherwise the button shows the invitation to ask.
		if(pb.getQuestion_id()!=null&&pb.getQuestion_id()!=0l){
			problem_book_ask_teacher_button_text.setText("关联了提问Q"+pb.getQuestion_sqid());
		}else{
			problem_book_ask_teacher_button_text.setText("提问给老师");
		}
	}

	/**
	 * Marks one level: the chosen drawable and that level's own color for the selected one, and
	 * the plain drawable and the shared list color for the other two. Any other value, such as -1,
	 * changes nothing.
	 */
	public void changeStatus(int status){
		if(status==0){
			problem_no_master_image.setImageResource(R.drawable.no_grasp_min_chosen);
			problem_basic_grasp_image.setImageResource(R.drawable.probably_grasp_min);
			problem_already_know_image.setImageResource(R.drawable.already_grasp_min);
			problem_no_master_text.setTextColor(getResources().getColor(R.color.problem_no_grasp_color));
			problem_basic_grasp_text.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
			problem_already_know_text.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
		}else if(status==1){
			problem_no_master_image.setImageResource(R.drawable.no_grasp_min);
			problem_basic_grasp_image.setImageResource(R.drawable.probably_grasp_min_chosen);
			problem_already_know_image.setImageResource(R.drawable.already_grasp_min);
			problem_no_master_text.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
			problem_basic_grasp_text.setTextColor(getResources().getColor(R.color.problem_probably_grasp_color));
			problem_already_know_text.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
		}else if(status==2){
			problem_no_master_image.setImageResource(R.drawable.no_grasp_min);
			problem_basic_grasp_image.setImageResource(R.drawable.probably_grasp_min);
			problem_already_know_image.setImageResource(R.drawable.already_grasp_min_chosen);
			problem_no_master_text.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
			problem_basic_grasp_text.setTextColor(getResources().getColor(R.color.question_list_top_text_color));
			problem_already_know_text.setTextColor(getResources().getColor(R.color.problem_already_grasp));
		}
	}
}
