/*
 * Builds the problem-book home screen as a view that a host activity embeds: it inflates the
 * layout, sends the flip button to an outside open listener, and has the add button open
 * PopAddProblemBookAct for a result on the host activity. Per-subject stats are fetched
 * asynchronously and merged into subjectList, the same map the grid adapter reads; a message
 * posted to mHandler then refreshes the grid. A broadcast carrying isRefresh=true triggers a fresh
 * fetch. Setup runs from the constructor in a fixed order: views first, then listeners, then data,
 * because each step uses the fields the one before it set.
 */
package im.dayi.app.student.activity.problemBook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevia.android.common.b.e;
import com.minevia.android.common.view.d_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.adapter.ProblemBookSubjectGridAdapter;
import im.dayi.app.student.base.BaseHomeActivity;
import im.dayi.app.student.core.UserUtils;

import java.util.HashMap;
import java.util.Map;

public class ProblemBookIndexAct extends BaseHomeActivity{

	/**
	 * The result of this request comes back to the host activity's onActivityResult, because it is
	 * started through mActivity and not through this object.
	 */
	private static final int REQUESTCODE_PROBLEM_BOOK = 0x14;
	
	private Context mContext;
	
	Activity mActivity;
	
	private GridView problemBookGrid;
	
	private LinearLayout problem_book_add_submit;
	
	ProblemBookSubjectGridAdapter problemBookSubjectGridAdapter;
	
	/**
	 * This one instance is handed to the adapter, so entries added here show in the grid after
	 * notifyDataSetChanged; it is filled with putAll and never cleared, so keys missing from a
	 * newer response stay in it.
	 */
	Map<Integer,HashMap> subjectList =new HashMap<>();
	
	CoreApplication mApplication;
	
	public ProblemBookIndexActBroadcast problemBookIndexActBroadcast;
	
	private View mProblemBookIndex;
	private TextView mTitle;
	private ImageView mFlip;
	private ImageView mFlipNewIcon;
	d_2.b_2 mOnOpenListener;
	
	public ProblemBookIndexAct(CoreApplication application, Context context, Activity activity, int flag) {
		super(flag);
		
		mContext = context;
		mActivity = activity;
		mApplication = application;
		
		initView(context);
        setListener();
        initData();
	}

	private void initView(Context context){
		mProblemBookIndex = LayoutInflater.from(context).inflate(R.layout.activity_problem_book_index, null);
		mTitle = (TextView) mProblemBookIndex.findViewById(R.id.tv_head_center_title);
		problemBookGrid = (GridView) mProblemBookIndex.findViewById(R.id.problem_book_gridview);
		problemBookGrid.setSelection(0);
		problem_book_add_submit = (LinearLayout) mProblemBookIndex.findViewById(R.id.problem_book_add_submit);
		mFlip = (ImageView) mProblemBookIndex.findViewById(R.id.iv_flip);
		mFlipNewIcon = (ImageView) mProblemBookIndex.findViewById(R.id.iv_flip_new);
		// mMsgUnreadCount comes from the base class and sets the badge's first state, before
		// anything calls setNewIconVisibility.
		setNewIconVisibility(mMsgUnreadCount);
	}
	
	private void setListener(){
		mFlip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnOpenListener != null){
					mOnOpenListener.onOpen();
				}
			}
		});
		problem_book_add_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mApplication,PopAddProblemBookAct.class);
				mActivity.startActivityForResult(intent, REQUESTCODE_PROBLEM_BOOK);
			}
		});
	}
	
	private void initData(){
		mTitle.setText("错题本");
		// The request is asynchronous, so the adapter below is usually built before any data
		// arrives; the grid fills in later, when message 17 reaches mHandler.
		getProblemSubjectStat();
		problemBookSubjectGridAdapter = new ProblemBookSubjectGridAdapter(mContext, mApplication.subjects, subjectList, mActivity);
		problemBookGrid.setAdapter(problemBookSubjectGridAdapter);
		registerProblemBookIndexReceiver();
	}
	
	public void setOnOpenListener(d_2.b_2 listener){
		mOnOpenListener = listener;
	}
	
	public View getView(){
		return mProblemBookIndex;
	}
	
	/**
	 * Each call sends a new request and creates a new adapter. The receiver is registered only
	 * once.
	 */
	public void fillViewData(){
		initData();
	}

	//获得subects列表信息
	Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 17:
				Log.w("载入信息4","错题本信息读取");
				problemBookSubjectGridAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	//获取错题本信息
	private void getProblemSubjectStat(){
        e o = new e() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError(int statusCode) {
            }

            @Override
            public void onComplete(Object obj) {
            	Map<String,Object> ret = (Map<String,Object>)obj;
                Message msg = new Message();
                // equals(1) compares against a boxed Integer, so only an Integer retcode of 1
                // counts as success; a Long 1 or the string "1" goes to code 16.
                if(ret != null&&ret.get("retcode")!=null&&ret.get("retcode").equals(1)){
                	Map map = (Map)ret.get("subject_stat");
                	subjectList.putAll(map);	
                	msg.what = 17;
                }else{
                	msg.what = 16;
                }
            	msg.obj = ret;
                // Posting through mHandler, instead of calling the adapter here, moves the grid
                // refresh off the thread that runs this callback.
                mHandler.sendMessage(msg);
            }
        };
        mApplication.apiCenter.problemSubjectStat(o, UserUtils.getInstance().getUserToken(), mApplication); 
    }
	
    //------------注册广播接收
	private void registerProblemBookIndexReceiver(){    
   	 	// Because fillViewData runs initData again, this guard keeps each later call from
   	 	// registering a second receiver.
   	 	if (problemBookIndexActBroadcast != null) {
   	 		return;
   	 	}
   	 	problemBookIndexActBroadcast = new ProblemBookIndexActBroadcast(); 
   	 	IntentFilter filter=new IntentFilter("im.dayi.student.action.ProblemBookIndexAct");  
   	 	mActivity.registerReceiver(problemBookIndexActBroadcast,filter);  
	}  
    
	 /*
     * 错题本首页刷新广播 
     * 
     * */
    public class ProblemBookIndexActBroadcast extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// If the extra is missing it defaults to false, so a broadcast without it does
    		// nothing.
    		Boolean isRefresh=Boolean.valueOf(intent.getBooleanExtra("isRefresh", false));
    		if(isRefresh){
    			getProblemSubjectStat();
    		}		
    	}
    }
    
    /**
     * Any count above zero shows the badge, and zero or less hides it.
     */
    public void setNewIconVisibility(int count) {
        if (mFlipNewIcon != null) {
            mFlipNewIcon.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    } 

}
