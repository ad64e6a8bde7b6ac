/*
 * Shows recommended questions filtered by a subject and a grade, with the question list itself in
 * a RecommendQuestionListFragment that reports subjects and grades back through
 * SubjectGradeListener callbacks. Subject lists arrive through onGetSubjectList and are passed
 * through a Handler that shows or hides a horizontal subject strip and rebuilds it. The grade
 * comes from user preferences and can be changed in a lazily built popup grid. The chosen subject
 * is kept in a static field shared by every instance. Picking a subject in the strip or a grade in
 * the popup reloads the fragment with both current values.
 */
package im.dayi.app.student.module.question.recommend;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.util.PopupUtils;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.ViewUtils;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.base.idname.IdNameModel;
import im.dayi.app.student.manager.helper.GradeHelper;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.teacher.filter.SingleSelectAdapter;

import java.util.List;

public class RecommendQuestionActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RecommendQuestionListFragment.SubjectGradeListener {

    /**
     * Static, so the last chosen subject outlives this activity and is the starting subject for
     * the next instance in the same process; it starts at 1.
     */
    public static int currentSubjectId = 1;

    private RelativeLayout titleBar;
    private TextView gradeText;
    private HorizontalScrollView subjectScroll;
    private RecommendQuestionListFragment questionFragment;

    private LayoutInflater inflater;
    private Resources resources;

    /**
     * Field initializers run before onCreate, so the fragment's first load uses the user's stored
     * grade.
     */
    private int gradeId = UserPrefs.getInstance().getUserGrade();
    /**
     * Default grade options; onGetGradeList can replace them, but only a replacement that arrives
     * before the popup is first built reaches the grid adapter.
     */
    private List<IdNameModel> gradeList = GradeHelper.generateRecommendQuestionGradeList();
    private List<Subject> subjects;
    private PopupWindow gradePopup;
    private SingleSelectAdapter gradeAdapter;

    private final int hideSubjectsMsg = 1;
    private final int showSubjectsMsg = 2;
    /**
     * Subject-strip changes go through this Handler so the view work runs on the looper of the
     * thread that created the activity, whatever thread calls onGetSubjectList.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case hideSubjectsMsg:
                    subjectScroll.setVisibility(View.GONE);
                    break;
                case showSubjectsMsg:
                    subjectScroll.setVisibility(View.VISIBLE);
                    renderSubjects();
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_recommend_page);

        initViews();

        questionFragment = new RecommendQuestionListFragment();
        questionFragment.setCallback(this);
        // The fragment gets the initial subject and grade before it is attached, so its first load
        // already uses them.
        questionFragment.initData(currentSubjectId, gradeId);
        // Commits even if the activity's state has already been saved; the transaction may then be
        // lost on a state restore.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.question_page_frame, questionFragment).commitAllowingStateLoss();

        // For grade ids 0 and 13 the grade picker opens at once instead of a grade name being
        // shown in the title.
        if (gradeId == 0 || gradeId == 13) {
            showGradePopup();
        } else {
            gradeText.setText(GradeHelper.getGradeById(gradeId));
        }
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        resources = getResources();
        appHelper = AppPreferences.getInstance();

        titleBar = (RelativeLayout) this.findViewById(R.id.question_page_ab);
        gradeText = (TextView) this.findViewById(R.id.question_page_grade);
        subjectScroll = (HorizontalScrollView) this.findViewById(R.id.question_page_subjects);

        gradeText.setOnClickListener(this);

        findViewById(R.id.question_page_back).setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        this.finish();
    }

    @Override
    public void onClick(View view) {
        if (view == gradeText) {
            showGradePopup();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Dispatches on the view id; only the grade grid is handled, and taps from any other
        // AdapterView are ignored.
        switch (adapterView.getId()) {
            case R.id.question_recommend_grade_list:
                PopupUtils.dismissPopupWindow(gradePopup);
                // Toggle first, then read the selection, so gradeId is the newly tapped grade and
                // not the previous one.
                gradeAdapter.toggleItem(i);
                gradeId = gradeAdapter.getSelectedId();
                gradeText.setText(GradeHelper.getGradeById(gradeId));
                questionFragment.updateQuestionList(currentSubjectId, gradeId);
                break;
        }
    }

    /**
     * The popup and its adapter are built once and reused, keeping the gradeList and gradeId they
     * were created with; later calls only show the popup again.
     */
    private void showGradePopup() {
        if (gradePopup == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.question_recommend_grade, null);

            GridView listView = (GridView) view.findViewById(R.id.question_recommend_grade_list);
            gradeAdapter = new SingleSelectAdapter(this, gradeList, gradeId);
            listView.setAdapter(gradeAdapter);
            listView.setOnItemClickListener(this);

            gradePopup = PopupUtils.createPopupWindow(view);
        }

        // Posting delays the drop-down until the title bar has been laid out, since during
        // onCreate the anchor may not yet be attached to a window.
        titleBar.post(() -> showGradePopupDropDown());
    }

    final void showGradePopupDropDown() {
        gradePopup.showAsDropDown(titleBar);
    }

    @Override
    public void onGetSubjectList(List<Subject> subjects) {
        // A null, empty or one-item list hides the strip, so a single subject shows no tabs; two
        // or more are stored and rendered.
        if (subjects == null || subjects.size() <= 1) {
            handler.sendEmptyMessage(hideSubjectsMsg);
        } else {
            this.subjects = subjects;
            handler.sendEmptyMessage(showSubjectsMsg);
        }
    }

    @Override
    public void onGetGradeList(List<IdNameModel> gradeList) {
        // A null or empty grade list keeps the current one.
        if (gradeList != null && gradeList.size() > 0) {
            this.gradeList = gradeList;
        }
    }

    /**
     * Rebuilds the whole strip from subjects, drawing the current subject in blue at 16sp and the
     * rest in gray at 13sp, so it must run again whenever currentSubjectId changes.
     */
    private void renderSubjects() {
        // A HorizontalScrollView holds a single child, so the old container is removed before the
        // new one is added.
        subjectScroll.removeAllViews();
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < subjects.size(); ++i) {
            Subject subject = subjects.get(i);
            View item = inflater.inflate(R.layout.question_page_subject, null);

            RelativeLayout layout = (RelativeLayout) item.findViewById(R.id.question_page_subject_layout);
            TextView subjectName = (TextView) item.findViewById(R.id.question_page_subject_text);
            View questionCount = item.findViewById(R.id.question_page_subject_count);

            questionCount.setVisibility(View.GONE);
            subjectName.setText(subject.getName());
            if (subject.getId() == currentSubjectId) {
                subjectName.setTextColor(resources.getColor(R.color.question_page_subject_blue));
                subjectName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                subjectName.setTextColor(resources.getColor(R.color.question_page_subject_gray));
                subjectName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }

            layout.setOnClickListener(new SubjectClickListener(subject.getId()));
            item.setMinimumHeight(ViewUtils.dp2px(this, 50));

            container.addView(item);
        }
        subjectScroll.addView(container);
    }

    /**
     * Taps on the subject that is already current do nothing; otherwise the static subject id is
     * updated, the strip is redrawn to move the highlight, and the list is reloaded with the
     * current grade.
     */
    class SubjectClickListener implements View.OnClickListener {
        private int subjectId;

        public SubjectClickListener(int subjectId) {
            this.subjectId = subjectId;
        }

        @Override
        public void onClick(View view) {
            if (currentSubjectId != subjectId) {
                currentSubjectId = subjectId;
                renderSubjects();
                questionFragment.updateQuestionList(currentSubjectId, gradeId);
            }
        }
    }
}
