package im.dayi.app.student.module.msg;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

/**
 * Conversation List Activity
 *
 */
public class ChatListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list);

        // Assigns the base-class title bar fields from this layout before showTitle is called.
        backIcon = (ImageView) findViewById(R.id.public_ab_general_backicon);
        titleText = (TextView) findViewById(R.id.public_ab_general_title);

        showTitle("会话列表");
    }
}
