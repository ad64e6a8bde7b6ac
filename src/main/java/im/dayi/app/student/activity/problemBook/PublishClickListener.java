/*
 * Routes taps on the publish button to problemBookSend, which checks the subject and starts the
 * request.
 */
package im.dayi.app.student.activity.problemBook;

import android.view.View;

class PublishClickListener implements View.OnClickListener{
	final ProblemBookPublishAct activity;
	PublishClickListener(ProblemBookPublishAct act){
		activity=act;
	}

	@Override
	public void onClick(View v) {
		activity.problemBookSend();
	}

}
