/*
 * Reacts to the publish request's messages from ProblemBookPublishCallback on the looper the
 * activity created it on.
 */
package im.dayi.app.student.activity.problemBook;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.minevia.android.common.view.a_2;

import im.dayi.app.student.core.AppUtil;

class ProblemBookPublishHandler extends Handler{
	final ProblemBookPublishAct activity;
	
	ProblemBookPublishHandler(ProblemBookPublishAct act){
		activity=act;
	}
	@Override
	public void handleMessage(Message msg) {
		// This runs before the switch, so even the start message 48 re-enables the button that
		// problemBookSend disabled.
		activity.btn_q_publish.setEnabled(true);
		switch (msg.what) {
		case 48:
			a_2.a(activity, false, "");
			break;
		case 17: {

			// On success, the list screen opens for the chosen subject id as a long, a refresh
			// broadcast goes out, and this screen closes; a subject id always exists here, since
			// problemBookSend sends only when one is set.
			Intent intent = new Intent(activity.mApplication, ProblemBookListAct.class);
			intent.putExtra("subject", activity.mChooseSubjectId.longValue());
			activity.startActivity(intent);

			a_2.a();
			AppUtil.toastMessage(activity.mApplication, "错题信息已经保存。");
			AppUtil.sendRefreshBroadcast(activity.mApplication, "im.dayi.student.action.ProblemBookIndexAct", true, 1001, 0);
			activity.finish();
			
			break;
		}
		case 16:
			a_2.a();
			AppUtil.toastMessage(activity.mApplication,"错题信息保存出错，请稍后再试。");
			break;
		}
	}

}
