/*
 * Hosts the credit record list: it inflates a single-frame layout, sets up the title bar, and
 * places a new CreditRecordFragment into that frame.
 */
package im.dayi.app.student.module.user.credit;

import android.os.Bundle;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

public class CreditRecordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.public_single_frame);

        initTitleBar();
        showTitle("");

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.public_single_frame, new CreditRecordFragment())
                .commit();
    }
}
