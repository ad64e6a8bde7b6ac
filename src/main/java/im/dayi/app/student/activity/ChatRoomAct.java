/*
 * Shows a chat page in a WebView. The intent's tid and name choose the page URL and the title. The
 * WebView runs JavaScript and keeps every link inside itself. The page URL carries the user token.
 * The activity reports status "1" to the server on resume and "0" on stop through apiCenter, but
 * only when the user is logged in.
 */
package im.dayi.app.student.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevia.android.common.b.e;
import com.minevia.android.common.view.a_2;
import com.minevia.android.common.view.d_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.UserUtils;

public class ChatRoomAct extends BaseActivity {
	private WebView webView;
	private e mListener;
	private CoreApplication mApplication;
	private Integer tid;
	private ImageView mFlip;
	private d_2.b_2 mOnOpenListener;
	private UserUtils mUserUtils;
	private TextView tv_head_center_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		mApplication = (CoreApplication) getApplication();
		mUserUtils = UserUtils.getInstance();
		initView();
		initData();
		setListener();
	}

	@Override
	protected void initView() {
		mFlip = (ImageView) findViewById(R.id.iv_flip);
		webView = (WebView) findViewById(R.id.bill_webview);
		tv_head_center_title = (TextView) findViewById(R.id.tv_head_center_title);
	}

	@Override
	protected void initData() {
		// tid defaults to 0 when the extra is missing, and 0 selects the URL without a tid
		// parameter.
		tid = getIntent().getIntExtra("tid", 0);
		String name = getIntent().getStringExtra("name");
		// The title is the name plus the teacher string. A null or empty name falls back to the
		// customer-service title.
		if (name != null && !name.equals("")) {
			tv_head_center_title.setText(name + getString(R.string.teacher));
		} else {
			tv_head_center_title.setText(getString(R.string.customer_service));
		}

		// 启用支持javascript
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new MyWebChromeClient());
		openUrl();
	}

	private void setListener() {
		mFlip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 打开聊天页面，有教师id时带上tid
	 */
	public void openUrl() {
		// For example, a tid of 5 makes the URL end with "&tid=5" after the token.
		if (tid != 0) {
			webView.loadUrl("https://app-service.example"
					+ "/api/app/student/stu_chat/?user_token="
					+ mUserUtils.getUserToken() + "&tid=" + tid);
		} else {
			webView.loadUrl("https://app-service.example"
					+ "/api/app/student/stu_chat/?user_token="
					+ mUserUtils.getUserToken());
		}
	}

	public void setOnOpenListener(d_2.b_2 listener) {
		this.mOnOpenListener = listener;
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.chatRoomStatus("1");
	}

	@Override
	protected void onStop() {
		super.onStop();
	    chatRoomStatus("0");
		
	}
	
	public void chatRoomStatus(String status) {
		// A fresh listener with empty callbacks is built on each call, so the server's response is
		// ignored.
		mListener = new e() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(Object response) {
			}

			@Override
			public void onError(int errorNo) {
			}
		};
		if (mUserUtils.isLogin()) {
			mApplication.apiCenter.chatRoomStatus(mListener,
					mUserUtils.getUserToken(), status, mApplication);
		}
	}
	
	private final class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Reacts only when loading reports 100 percent.
			if (newProgress == 100) {
				a_2.a();
			}
		}
	}
}
