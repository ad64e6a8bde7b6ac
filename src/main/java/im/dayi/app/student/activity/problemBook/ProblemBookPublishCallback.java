/*
 * Turns the publish request's lifecycle into messages on the activity's handler: 48 when it
 * starts, 17 carrying the response map on success, and 16 otherwise.
 */
package im.dayi.app.student.activity.problemBook;

import android.os.Message;

import com.minevia.android.common.b.e;

import java.util.Map;

class ProblemBookPublishCallback extends e{
	final ProblemBookPublishAct activity;
	
	ProblemBookPublishCallback(ProblemBookPublishAct act){
		activity=act;
	}
	@Override
	public void onStart() {
		activity.mHandler.sendEmptyMessage(48);
	}

	@Override
	public void onError(int e) {
	}

	@Override
	public void onComplete(Object response) {
		Map<String, Object> result = (Map<String, Object>) response;

		// Success needs retcode to equal an Integer 1; a null response, a missing retcode or any
		// other value sends 16.
		if (result != null && result.get("retcode")!=null && result.get("retcode").equals(1)) {
			Message message = new Message();
			message.what = 17;
			message.obj = response;
			activity.mHandler.sendMessage(message);
		} else {
			activity.mHandler.sendEmptyMessage(16);
		}

	}

}
