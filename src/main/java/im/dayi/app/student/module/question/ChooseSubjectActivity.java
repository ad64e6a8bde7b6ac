/*
 * Shows the subject list and acts on the tapped subject according to a mode read from the
 * launching intent. In select mode the subject is put into a result intent. In ask mode it is
 * written to the application-wide CoreApplication.askModel and AskActivity is opened. After any
 * tap the activity finishes.
 */
package im.dayi.app.student.module.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.model.AskModel;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.question.ask.AskActivity;
import im.dayi.app.student.module.question.subject.SubjectListAdapter;

public class ChooseSubjectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The two values passed through the "des" extra. MODE_SELECT is also the fallback when the
     * extra is absent.
     */
    public static final int MODE_SELECT = 1;
    public static final int MODE_ASK = 2;
    private static final String EXTRA_DES = "des";

    private ListView subjectListView;
    private SubjectListAdapter adapter;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_ask_subject);
        backIcon = (ImageView)findViewById(R.id.public_ab_general_backicon);
        titleText = (TextView)findViewById(R.id.public_ab_general_title);
        showTitle("选择科目");
        // A missing extra gives MODE_SELECT. A value that matches neither constant makes a tap
        // only finish the screen, with no result and no model change.
        mode = getIntent().getIntExtra(EXTRA_DES, MODE_SELECT);
        subjectListView = (ListView)findViewById(R.id.question_ask_subject_list);
        adapter = new SubjectListAdapter(this, Subject.getSubjectList());
        subjectListView.setAdapter(adapter);
        subjectListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // If the item is null, both branches are skipped but finish still runs below.
        Subject subject = adapter.getItem(position);
        if (subject != null) {
            if (mode == MODE_SELECT) {
                Intent intent = new Intent();
                // The Subject goes in under the key "subject". For the putExtra call to compile,
                // Subject must be Serializable or Parcelable.
                intent.putExtra("subject", subject);
                setResult(RESULT_OK, intent);
            } else if (mode == MODE_ASK){
                // The shared model is created only if none exists. An existing model keeps its
                // other contents, and only its subject is replaced.
                if (CoreApplication.askModel == null) {
                    CoreApplication.askModel = new AskModel();
                }
                CoreApplication.askModel.setSubject(subject);
                // Opens the ask screen with the argument 1 and no teacher: id 0 and a null name.
                AskActivity.gotoActivity(this, 1, 0, null);
            }
        }
        // Runs for every tap. When no result was set, the default RESULT_CANCELED applies.
        finish();
    }

    /**
     * 启动{@code ChooseSubjectActivity}。
     *
     * @param activity
     */
    public static void gotoActivity(Activity activity, int des) {
        // A null activity is ignored. Because this uses startActivity, the caller gets no result
        // back, so only the MODE_ASK path has an effect through this launcher.
        if (activity != null) {
            Intent intent = new Intent(activity, ChooseSubjectActivity.class);
            intent.putExtra(EXTRA_DES, des);
            activity.startActivity(intent);
        }
    }
}
