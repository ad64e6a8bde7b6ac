/*
 * Shows a grid of nine fixed subjects, returns the tapped one to the caller as the "subject" extra
 * with RESULT_OK, and then closes. The list is built in onCreate and given to SubjectGridAdapter,
 * and on click the subject is read back from that adapter by position.
 */
package im.dayi.app.student.module.question.book;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.question.subject.SubjectGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseSubjectForQbookActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private List<Subject> subjects;
	
	private GridView subjectGrid;
	private SubjectGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qbook_subject);
		subjects = new ArrayList<Subject>();
		subjects.add(new Subject(1, R.drawable.qbook_subject_chinese_big, "语文"));
		subjects.add(new Subject(2, R.drawable.qbook_subject_math_big, "数学"));
		subjects.add(new Subject(3, R.drawable.qbook_subject_english_big, "英语"));
		subjects.add(new Subject(4, R.drawable.qbook_subject_physics_big, "物理"));
		subjects.add(new Subject(5, R.drawable.qbook_subject_chemistry_big, "化学"));
		subjects.add(new Subject(6, R.drawable.qbook_subject_geography_big, "地理"));
		subjects.add(new Subject(7, R.drawable.qbook_subject_biology_big, "生物"));
		subjects.add(new Subject(8, R.drawable.qbook_subject_history_big, "历史"));
		subjects.add(new Subject(9, R.drawable.qbook_subject_politics_big, "政治"));
		
		subjectGrid = (GridView) findViewById(R.id.qbook_subject_grid);
		adapter = new SubjectGridAdapter(this, subjects);
		subjectGrid.setAdapter(adapter);
		subjectGrid.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Subject subject = adapter.getItem(position);
		// If the adapter returns null for the position, no result is set, so the caller gets the
		// default cancelled result while the activity still finishes.
		if (subject != null) {
			Intent intent = new Intent();
			intent.putExtra("subject", subject);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

}
