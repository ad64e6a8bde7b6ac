package im.dayi.app.student.module.msg;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.util.ImageUtils;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.model.NotificationModel;

/**
 * Notification detail page.
 *
 */
public class NotificationDetailActivity extends BaseActivity {

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    private ImageView portraitView;
    private TextView titleView;
    private TextView dateView;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_noti_detail);

        initViews();
    }

    private void initViews() {
        // Assigns the base-class title bar fields from this layout before showTitle is called.
        backIcon = (ImageView) findViewById(R.id.public_ab_general_backicon);
        titleText = (TextView) findViewById(R.id.public_ab_general_title);
        showTitle("通知");

        imageLoader = ImageLoader.getInstance();
        // The launcher icon serves as the placeholder image.
        displayOptions = ImageUtils.getDisplayImageOptions(R.drawable.ic_launcher, 10);

        portraitView = (ImageView) findViewById(R.id.msg_noti_detail_portrait);
        titleView = (TextView) findViewById(R.id.msg_noti_detail_title);
        dateView = (TextView) findViewById(R.id.msg_noti_detail_date);
        contentView = (TextView) findViewById(R.id.msg_noti_detail_content);

        // Fill view with param.
        NotificationModel notificationModel = (NotificationModel) getIntent().getSerializableExtra("noti");
        // When the "noti" extra is missing, the views keep their layout defaults and nothing is
        // loaded.
        if (notificationModel != null) {
            // The portrait loads asynchronously through the image loader with the options built
            // above.
            imageLoader.displayImage(notificationModel.getPortrait(), portraitView, displayOptions);
            titleView.setText(notificationModel.getTitle());
            dateView.setText(notificationModel.getDate());
            contentView.setText(notificationModel.getContent());
        }
    }
}
