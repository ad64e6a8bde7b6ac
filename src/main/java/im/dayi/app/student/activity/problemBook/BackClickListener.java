/*
 * Closes the publishing screen when its back view is tapped, replacing the default close animation
 * with a roll-down exit.
 */
package im.dayi.app.student.activity.problemBook;

import android.view.View;

import im.dayi.app.student.R;

class BackClickListener implements View.OnClickListener{
	final ProblemBookPublishAct activity;
	
	BackClickListener(ProblemBookPublishAct act){
		activity=act;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(0, R.anim.roll_down);
	}

}
