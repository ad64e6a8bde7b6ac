package im.dayi.app.student.module.user.account;

import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.params.LoginNotifyEvent;
import im.dayi.app.student.module.main.MainFrameActivity;

/**
 * 登录界面，承载 LoginFragment。
 * With the "enterMainFrame" extra (from the launcher or the guide) a login leads on to the main frame.
 */
public class LoginActivity extends BaseActivity implements LoginFragment.LoginSuccessListener {

    private boolean enterMainFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_single_frame);
        initTitleBar();
        showTitle(getString(R.string.login));

        enterMainFrame = getIntent().getBooleanExtra("enterMainFrame", false);
        LoginFragment fragment = new LoginFragment();
        fragment.setEnterMainFrame(enterMainFrame);
        fragment.setCallback(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.public_single_frame, fragment).commit();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onLoginSuccess() {
        if (enterMainFrame) {
            startActivity(new Intent(this, MainFrameActivity.class));
        }
        finish();
    }

    /**
     * A login made on another screen (register, password reset) closes this one; RegisterActivity
     * leads on to the main frame itself.
     */
    public void onEventMainThread(LoginNotifyEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
