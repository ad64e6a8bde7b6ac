/*
 * Shows the teachers who have tutored the student in a single-frame layout, with the fragment's
 * operations display and teacher-detail navigation switched on. An icon and message stand in for
 * an empty list.
 */
package im.dayi.app.student.module.teacher;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.module.teacher.list.RelatedTeacherListFragment;

/**
 * <p>Title:Dayi</p>
 * <p>Description:辅导我的老师Activity</p>
 */
public class MyTeachTeacherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_single_frame);

        mAbBackView = (ImageView) findViewById(R.id.public_ab_general_backicon);
        mAbTitleView = (TextView) findViewById(R.id.public_ab_general_title);
        initMenuActionbar("辅导过我的老师");

        RelatedTeacherListFragment fragment = new RelatedTeacherListFragment();
        // Type 2 selects past tutors, the same type ChooseTeacherActivity uses for its second tab.
        fragment.setType(2);
        fragment.setDisplayOperations(true);
        fragment.setGotoTeacherDetail(true);
        fragment.initEmptyLayout(R.drawable.empty_teacher_result, "还没有任何老师辅导过您");

        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Replace swaps out any fragment already in the frame, so each creation shows this freshly
        // configured one.
        ft.replace(R.id.public_single_frame, fragment).commitAllowingStateLoss();
    }

}
