/*
 * Shows a static about screen. onCreate inflates the layout, then initView finds the header title
 * and back image. initData needs those views, so it runs after initView; it sets the title text
 * and makes the back image close the screen.
 */
package im.dayi.app.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsAct extends BaseActivity {

    private TextView tv_head_center_title;

    private ImageView mFlip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        tv_head_center_title = (TextView) findViewById(R.id.tv_head_center_title);
        mFlip = (ImageView) findViewById(R.id.iv_flip);
    }

    @Override
    protected void initData() {
        tv_head_center_title.setText(getString(R.string.about_us));
        mFlip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen started this one.
                finish();
            }
        });
    }

}
