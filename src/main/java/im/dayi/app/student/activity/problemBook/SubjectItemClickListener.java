/*
 * Applies a subject picked in the popup grid: closes the popup, stores the subject id and shows
 * its name.
 */
package im.dayi.app.student.activity.problemBook;

import android.view.View;
import android.widget.AdapterView;

import im.dayi.app.student.model.json.GradeSubject;

class SubjectItemClickListener implements AdapterView.OnItemClickListener{
	final ProblemBookPublishAct activity;
	SubjectItemClickListener(ProblemBookPublishAct act){
		activity=act;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		// Indexes the full application list, which matches the grid because the grid's list lacks
		// only the last entry.
		GradeSubject subject = activity.mApplication.subjects.get(pos);
		if (activity.mModePopupWindow.isShowing()) {
			activity.mModePopupWindow.dismiss();
		}
		activity.mChooseSubjectId = subject.getId();
		activity.tvSubjectBtn.setText(subject.getName());
		// A publish that stopped for lack of a subject resumes now.
		if(activity.sendStatus==1){
			activity.problemBookSend();
		}
	}

}
