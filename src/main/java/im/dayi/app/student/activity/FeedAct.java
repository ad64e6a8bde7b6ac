/*
 * Lets the user type feedback and send it with their token. The screen opens with the input
 * focused and the keyboard shown. The submit button or the keyboard send action reads the text
 * and, when the check on it passes, calls submitfeedback. That sends the request, and its callback
 * posts a code to mHandler, which thanks the user and closes, reports a failure, or reports a
 * network error.
 */
package im.dayi.app.student.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.minevia.android.common.b.e;
import com.minevia.android.common.c.b_2;
import com.minevia.android.common.c.v;
import com.minevia.android.common.view.a_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;

public class FeedAct extends BaseActivity {
    CoreApplication mApplication;
    private TextView tv_head_center_title;
    EditText feedback_edit;
    private ImageView mFlip;
    private Button submit_button;
    private e mListener;
    private UserUtils mUserUtils;

    /**
     * Codes posted to mHandler; -9 is posted separately, for a request error.
     */
    final int STATUS_SUCCESS = 1;
    final int STATUS_FAILED = -1;
    /**
     * Holds the text read at submit time; submitfeedback sends this field, so it must be set
     * before that call.
     */
    String feedback;
    /**
     * Holds the prompt shown when the input fails the check.
     */
    String code = "";
    /**
     * Built with the activity, so messages run on the thread that created it, where toasts and
     * finish may be called.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STATUS_SUCCESS:
                    a_2.a();
                    AppUtil.toastMessage(mApplication, getString(R.string.feedact_success_tip),
                            Toast.LENGTH_SHORT);
                    // The screen closes only on success, so the typed text stays for a retry after
                    // a failure.
                    finish();
                    break;
                case STATUS_FAILED:
                    a_2.a();
                    AppUtil.toastMessage(mApplication, getString(R.string.feedact_failed_tip),
                            Toast.LENGTH_SHORT);
                    break;
                // -9 comes from the callback's onError, as opposed to a reply the server rejected.
                case -9:
                    a_2.a();
                    b_2.e(mApplication,
                            mApplication.getString(R.string.network_connection_error));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (CoreApplication) getApplication();
        mUserUtils = UserUtils.getInstance();
        setContentView(R.layout.activity_feedback);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        tv_head_center_title = (TextView) findViewById(R.id.tv_head_center_title);
        feedback_edit = (EditText) findViewById(R.id.feedback_input);
        // Focus goes to the input before the keyboard is shown, so typing starts there.
        FeedAct.this.feedback_edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(FeedAct.this.feedback_edit, 2);
        imm.toggleSoftInput(2, 1);
        submit_button = (Button) findViewById(R.id.feedback_submit_button);
        mFlip = (ImageView) findViewById(R.id.iv_flip);
    }

    @Override
    protected void initData() {
        tv_head_center_title.setText(getString(R.string.feedact_title));

        /**
         * 为提交按钮添加监听事件
         */
        submit_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                feedback = feedback_edit.getText().toString();
                // The button shows a prompt when the check fails; the send-key path below ignores
                // that case without a prompt.
                boolean feedback_empty = v.e(feedback);
                if (feedback_empty) {
                    code = getString(R.string.please_enter_comments_contents);
                    b_2.a(mApplication, code, Toast.LENGTH_SHORT);
                } else {
                    submitfeedback();
                }
            }
        });

        mFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                imm.hideSoftInputFromWindow(feedback_edit.getWindowToken(), 2);
                finish();
            }
        });

        /**
         * 为编辑框添加键盘监听事件
         */

        feedback_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only the send action submits; other editor actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    feedback = feedback_edit.getText().toString();
                    if (!v.e(feedback)) {
                        submitfeedback();
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

    }

    /**
     * 提交反馈
     */
    public void submitfeedback() {
        mListener = new e() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code) {
                mHandler.sendEmptyMessage(-9);
            }

            @Override
            public void onComplete(Object obj) {
                // The reply is parsed as a number: any value above 0, such as 1, counts as
                // success, and 0 or below counts as failure.
                int liststata = Integer.valueOf((String) obj);
                if (liststata > 0) {
                    // The 1000 ms delay holds the result for a second before the handler acts.
                    mHandler.sendEmptyMessageDelayed(STATUS_SUCCESS, 1000);
                } else {
                    mHandler.sendEmptyMessageDelayed(STATUS_FAILED, 1000);
                }
            }
        };
        // Called before the request goes out; every handler case later calls a_2.a().
        a_2.a(this, false, getString(R.string.save_the_feedback_information));
        // Sends the feedback field as set by the caller, without reading the input again.
        mApplication.apiCenter.feedback(mListener, mUserUtils.getUserToken(), feedback,
                mApplication);

    }

}
