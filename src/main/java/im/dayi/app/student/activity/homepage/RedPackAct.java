/*
 * Fetches the user's bonus data and shows it as text fields plus a list whose height is fixed so
 * it fits inside a scroll view. onCreate binds the views, attaches the listeners, then calls
 * initData. initData passes the user token to CoreApplication.apiCenter.getBouns. The callback
 * wraps the response map in a Handler message with code 17 for success or 16 for failure, and
 * mHandler fills the views or shows the reply text.
 */
package im.dayi.app.student.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minevia.android.common.b.e;
import com.minevia.android.common.c.b_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.activity.BounsAct;
import im.dayi.app.student.adapter.RedPackUseAdapter;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RedPackAct extends BaseActivity{
	
	CoreApplication mApplication;
	
	
	TextView redpack_tip;
	
	TextView redpack_bonus;
	
	TextView redpack_share;
	
	TextView redpack_coin_text;
	
	ListView redpack_use_list;
	
	ScrollView redpack_score; 
	
	private Button redpack_share_bonus_button;
	
	private Button redpack_view_my_bonus_button;
	
	private ImageView back_button;
	
	RedPackUseAdapter adapter;

	/**
	 * Rows for the bonus-use list, handed to the adapter in initView and filled only when a code
	 * 17 message arrives.
	 */
	List<String> useList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpack);
		mApplication = (CoreApplication) getApplication();
		initView();
		setListener();
		initData();
	}


	@Override
	protected void initView() {
		redpack_tip = (TextView) findViewById(R.id.redpack_tip);
		redpack_bonus = (TextView) findViewById(R.id.redpack_bonus);
		redpack_share = (TextView) findViewById(R.id.redpack_share);
		redpack_use_list = (ListView) findViewById(R.id.redpack_use_list);
		
		adapter = new RedPackUseAdapter(mApplication, this, useList);
		redpack_use_list.setAdapter(adapter);
		
		
		back_button = (ImageView) findViewById(R.id.iv_flip);
		redpack_score = (ScrollView) findViewById(R.id.redpack_score);
		
		redpack_share_bonus_button = (Button) findViewById(R.id.redpack_share_bonus_button);
		redpack_view_my_bonus_button = (Button) findViewById(R.id.redpack_view_my_bonus_button);
		
		redpack_coin_text = (TextView) findViewById(R.id.redpack_coin_text);
	}


	protected void setListener() {
		redpack_share_bonus_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
		});
		
		redpack_view_my_bonus_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Starting from the application context rather than the activity, so
				// FLAG_ACTIVITY_NEW_TASK is required.
				Intent intent = new Intent(mApplication, BounsAct.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mApplication.startActivity(intent);
			}
			
		});
		
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
	}


	@Override
	protected void initData() {
		getBouns();
	}
	
	private void getBouns() {
		// The callback only posts messages to mHandler, so every view change happens in
		// handleMessage on the thread that built the activity.
		e callback = new e() {
			@Override
			public void onStart() {
			}

			@Override
			public void onError(int status) {
				// No case in handleMessage matches -9, so a network error changes nothing on
				// screen.
				mHandler.sendEmptyMessage(-9);
			}

			@Override
			public void onComplete(Object result) {
				// A null or empty result is dropped silently, and the screen keeps its layout
				// defaults.
				if (result != null && !result.equals("")) {
					Map map = (Map) result;
					// retcode arrives as a string; for example "0" or "-1" gives code 17, while
					// "-2" or lower gives code 16.
					if (Integer.valueOf((String) map.get("retcode")) > -2) {
						Message msg = new Message();
						msg.obj = map;
						msg.what = 17;
						mHandler.sendMessage(msg);
					} else {
						// the handler reads "reply" from the map
						Message msg = new Message();
						msg.obj = map;
						msg.what = 16;
						mHandler.sendMessage(msg);
					}
				}
			}
		};
		
		CoreApplication.apiCenter.getBouns(callback, UserUtils.getInstance().getUserToken(), mApplication);
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map map = (Map)msg.obj;
			switch (msg.what) {
			case 17:
				
				redpack_tip.setText(map.get("tip").toString());
				redpack_bonus.setText(map.get("bonus").toString());
				redpack_share.setText(map.get("share").toString());
				// A count of "0" leaves redpack_coin_text with whatever text the layout set.
				if(!map.get("count").toString().equals("0")){
					redpack_coin_text.setText(map.get("count").toString());
				}
				List<String> list = (List<String>) map.get("useList");
				useList.addAll(list);
				
				// scale the item padding for screens narrower than 768px
				float width = 768.0F / getWindowManager().getDefaultDisplay().getWidth();
				// Worked numbers: on a 480px-wide display 768/480 = 1.6, so padding becomes 64; on
				// a 1080px display the ratio is about 0.71 and padding stays 40.
				float padding = 40;
				if(width > 1){
					padding = padding * width;
				}

				int totalHeight = 0;
				for (int i = 0; i < adapter.getCount(); i++) {
				    View listItem = adapter.getView(i, null, redpack_use_list);
				    // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
				    // height rather than one limited by the list.
				    listItem.measure(0, 0);
				    // The float sum is narrowed back to int by +=; three rows of 100px with
				    // padding 40 give 420.
				    totalHeight += listItem.getMeasuredHeight()+padding;
				}
				
				ViewGroup.LayoutParams params = redpack_use_list.getLayoutParams();
				// Setting an explicit height makes the ListView show every row inside the
				// ScrollView instead of scrolling on its own.
				params.height = totalHeight;
				redpack_use_list.setLayoutParams(params);
				
				adapter.notifyDataSetChanged();
				// Resets the outer scroll near the top after the list has grown.
				redpack_score.smoothScrollTo(0, 20);
				break;
				
			case 16:
				b_2.e(mApplication, (String)map.get("reply"));
				break;
			}
		}
	};

}
