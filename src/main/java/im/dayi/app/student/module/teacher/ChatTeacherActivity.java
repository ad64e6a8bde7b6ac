/*
 * Hosts the chat list in a single-frame layout under a titled action bar; the list and its
 * behaviour come from ChatTeacherListFragment.
 */
package im.dayi.app.student.module.teacher;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.module.teacher.list.ChatTeacherListFragment;

/**
 * <p>Title:Dayi</p>
 * <p>Description:聊天列表Activity</p>
 */
public class ChatTeacherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_single_frame);

        mAbBackView = (ImageView) findViewById(R.id.public_ab_general_backicon);
        mAbTitleView = (TextView) findViewById(R.id.public_ab_general_title);
        initMenuActionbar("聊天");

        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // was saved, at the cost of possibly losing it on restore.
        ft.replace(R.id.public_single_frame, new ChatTeacherListFragment()).commitAllowingStateLoss();
    }

}
