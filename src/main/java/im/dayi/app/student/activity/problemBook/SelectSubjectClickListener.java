/*
 * Tapping the subject row toggles the subject popup, opening it when hidden and closing it when
 * visible.
 */
package im.dayi.app.student.activity.problemBook;

import android.view.View;

class SelectSubjectClickListener implements View.OnClickListener{
	final ProblemBookPublishAct activity;
	SelectSubjectClickListener(ProblemBookPublishAct act){
		activity=act;
	}
	@Override
	public void onClick(View v) {
		activity.initModePopupWindow();
	}

}
