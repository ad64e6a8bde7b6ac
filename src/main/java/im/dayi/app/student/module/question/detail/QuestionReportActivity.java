/*
 * Complaint form about a question's teacher. The text must be at least 10 characters and is sent
 * to the app service with the question id. The reply on the handler either closes the screen with
 * a confirmation toast or shows the returned error.
 */
package im.dayi.app.student.module.question.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

public class QuestionReportActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_SQID = "sqid";
    private int questionId;
    private EditText reportInput;

    private final int MSG_UNUSED = 10;
    private final int MSG_REPORT_SUCCESS = 1;
    private final int MSG_REPORT_FAILED = 2;
    /**
     * Both replies first hide the progress dialog. On failure msg.obj is read as the error text,
     * with a default used when it is null or empty.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            ProgressDialogs.hideProgressDialog();
            switch (msg.what) {
                case MSG_REPORT_SUCCESS:
                    Toaster.show("您的举报已经发送给教务组，教务管理员会尽快跟进处理");
                    finish();
                    break;
                case MSG_REPORT_FAILED:
                    String content = (String) msg.obj;
                    if (TextUtils.isEmpty(content)) {
                        content = "提交失败，请稍后再试...";
                    }
                    Toaster.show(content);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_report);
        // Read before initViews; a missing extra gives 0.
        questionId = getIntent().getIntExtra(EXTRA_SQID, 0);
        initViews();
    }

    private void initViews() {
        initTitleBar();
        setupTitleBar("投诉老师", true, "提交", this);
        reportInput = (EditText) findViewById(R.id.question_report_text);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's submit button triggers sending.
        if (v == menuText) {
            submitReport();
        }
    }

    private void submitReport() {
        String report = reportInput.getText().toString();
        // Length counts chars, so nine characters are rejected and ten are sent.
        if (TextUtils.isEmpty(report) || report.length() < 10) {
            Toaster.show("请输入不少于10个字的投诉原因");
        } else {
            sendReport(report);
        }
    }

    private void sendReport(String report) {
        ProgressDialogs.showProgressDialog(this, false,
                "正在提交");
        // The handler receives MSG_REPORT_SUCCESS or MSG_REPORT_FAILED, and either one dismisses
        // the dialog shown here.
        CoreApplication.appServices.reportQuestion(questionId, report, handler,
                MSG_REPORT_SUCCESS, MSG_REPORT_FAILED);
    }

    public static void gotoActivity(Activity activity, int questionId) {
        // A null activity is ignored.
        if (activity != null) {
            Intent intent = new Intent(activity, QuestionReportActivity.class);
            intent.putExtra(EXTRA_SQID, questionId);
            activity.startActivity(intent);
        }
    }

}
