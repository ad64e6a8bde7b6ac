/*
 * Shows the user's credit count and rule, first from the values stored in UserPrefs and again
 * after a fresh credit request. The activity subscribes to the default EventBus in onCreate and
 * unsubscribes in onDestroy. An AppEvent with id 4, received on the main thread, rereads the prefs
 * into the two views, and the title bar action opens CreditRecordActivity.
 */
package im.dayi.app.student.module.user.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.anchorer.lib.util.Logger;

import de.greenrobot.event.EventBus;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.params.AppEvent;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.user.credit.CreditRecordActivity;

/**
 * 我的积分
 *
 */
public class MyCreditActivity extends BaseActivity implements
        View.OnClickListener {

    //View
    private TextView countText, ruleText;
    // Manager
    private UserPrefs userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_credit);

        // Registration comes before the getUserCredit request below, so a subscriber is in place
        // for any event posted once that request completes.
        EventBus.getDefault().register(this);
        userManager = UserPrefs.getInstance();

        Logger.d("DYJ", "MyCreditActivity count: " + userManager.getUserCreditCountStr() + ", rule: " + userManager.getUserCreditRule());

        initViews();
        refreshViews();
        CoreApplication.appServices.getUserCredit();
    }

    private void initViews() {
        initTitleBar();
        setupTitleBar("我的积分", true, "明细", this);
        countText = (TextView) findViewById(R.id.credit_count);
        ruleText = (TextView) findViewById(R.id.credit_rule);
    }

    private void refreshViews() {
        countText.setText(userManager.getUserCreditCountStr());
        ruleText.setText(userManager.getUserCreditRule());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // setupTitleBar was given this activity as listener, so taps on the title action
            // arrive here under public_ab_general_menu.
            case R.id.public_ab_general_menu:
                // 跳转到积分明细
                startActivity(new Intent(this, CreditRecordActivity.class));
                break;

            default:
                break;
        }
    }

    public void onEventMainThread(AppEvent appEvent) {
        // Null events, and any id other than 4, are ignored.
        if (appEvent != null) {
            switch (appEvent.getEventId()) {
                case 4:
                    refreshViews();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
