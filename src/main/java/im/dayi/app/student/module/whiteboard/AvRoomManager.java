/*
 * Wraps Tencent IM login and the AV SDK context for a whiteboard voice channel. startContext
 * builds a config and logs in, and a successful login creates and starts the AVContext. Progress
 * and failure reach other code only as EventBus WhiteboardEvent posts of types 9, 10 and 11.
 * stopContext stops the context, and its callback then logs out and destroys it. The audio-control
 * methods use avContext and do nothing while it is null.
 */
package im.dayi.app.student.module.whiteboard;

import android.content.Context;
import android.util.Log;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.openqq.IMSdkInt;

import de.greenrobot.event.EventBus;

/**
 * AvRoom管理类
 *
 */
public class AvRoomManager {
	private String userSig;
	/**
	 * Set true when a successful login starts the context, and again when room entry completes.
	 * The first endpoint update with event id 5 while it is true enables the mic and clears the
	 * flag, so later such updates leave the mic alone.
	 */
	private boolean roomEntered = false;
	private int roleType = 0;
	private Context context;
	private AVContext avContext;
	private AVContext.Config config;

	private AVContext.StartContextCompleteCallback startCallback = new AVContext.StartContextCompleteCallback() {
		@Override
		public void OnComplete(int result)
		{
			// Posted whatever the result, so listeners of type 9 cannot assume the context
			// started. On a nonzero result the context is dropped, and every guarded call becomes
			// a no-op.
			EventBus.getDefault().post(new WhiteboardEvent(9));
			if (result != 0) {
				avContext = null;
				Log.d("DYJ", "WL_DEBUG mStartContextCompleteCallback mAVContext is null");
			}
		}
	};

	private AVContext.StopContextCompleteCallback stopCallback = new AVContext.StopContextCompleteCallback() {
		@Override
		public void OnComplete() {
			logoutAndDestroy();
		}
	};

	private AVRoomMulti.Delegate roomDelegate = new AVRoomMulti.Delegate() {
		@Override
		public void onEnterRoomComplete(int result) {
			Log.i("DYJ", "创建成功WL_DEBUG mRoomDelegate.onEnterRoomComplete result = " + result);
			EventBus.getDefault().post(new WhiteboardEvent(10));
			roomEntered = true;
		}

		@Override
		public void onExitRoomComplete(int result) {
			Log.i("DYJ", "WL_DEBUG mRoomDelegate.onExitRoomComplete result = " + result);
		}

		@Override
		public void onEndpointsUpdateInfo(int eventid, String[] identifierList) {
			Log.i("DYJ", "WL_DEBUG onEndpointsUpdateInfo. eventid = " + eventid);
			if (roomEntered && eventid == 5) {
				enableMic(true);
				roomEntered = false;
			}
		}

		@Override
		public void OnPrivilegeDiffNotify(int privilege) {
			Log.d("DYJ", "OnPrivilegeDiffNotify. privilege = " + privilege);
		}
	};

	private AVAudioCtrl.Delegate audioDelegate = new AVAudioCtrl.Delegate() {
		@Override
		protected void onOutputModeChange(int mode) {
			super.onOutputModeChange(mode);
			Log.d("DYJ", "onOutputModeChange mode = " + mode);
		}
	};

	public AvRoomManager(Context context) {
		this.context = context;
	}

	public void startContext(String account, String sig) {
		userSig = sig;
		config = new AVContext.Config();
		config.sdk_app_id = 0;
		config.account_type = "YOUR_ACCOUNT_TYPE";
		config.app_id_at3rd = "YOUR_APP_ID";
		config.identifier = account;
		// Only login starts here; the AVContext is created in onLoginResult after the IM callback
		// reports success. Callers therefore wait for the type 9 event before calling enterRoom.
		loginIm();
	}

	private void loginIm() {
		TIMUser user = new TIMUser();
		user.setAccountType("YOUR_ACCOUNT_TYPE");
		user.setAppIdAt3rd(config.app_id_at3rd);
		user.setIdentifier(config.identifier);

		TIMManager.getInstance().login(
			config.sdk_app_id,
			user,
			userSig,
			new TIMCallBack() {
				@Override
				public void onError(int code, String desc) {
					Log.e("DYJ", "init failed, imsdk error code  = " + code + ", desc = " + desc);
					onLoginResult(false);
				}

				@Override
				public void onSuccess() {
					Log.i("DYJ", "init successfully. tiny id = " + IMSdkInt.get().getTinyId()+"登陆成功");
					onLoginResult(true);
				}
			}
		);
	}

	private void onLoginResult(boolean isSuccess) {
		if (isSuccess) {
			avContext = AVContext.createContext(config);
			avContext.startContext(context, startCallback);
			roomEntered = true;
		} else {
			// Reuses the start callback with a nonzero result so that a failed login reads like a
			// failed start: type 9 is posted and avContext is cleared, then type 11 follows.
			startCallback.OnComplete(1);
			EventBus.getDefault().post(new WhiteboardEvent(11));
		}
	}

	public void onAudioPause() {
		if (isContextReady()) {
			avContext.onPause();
		}
	}

	public void onAudioResume() {
		if (isContextReady()) {
			avContext.onResume();
		}
	}

	public void stopContext() {
		if (isContextReady()) {
			// Teardown finishes asynchronously, when stopCallback logs out of IM and destroys the
			// context. If the context never started, nothing happens here, so the IM logout is
			// skipped as well.
			avContext.stopContext(stopCallback);
		}
	}

	private void logoutAndDestroy() {
		TIMManager.getInstance().logout();
		if (isContextReady()) {
			avContext.onDestroy();
			avContext = null;
		}
	}

	/**
	 * Unlike the audio methods, this does not check isContextReady, so it must run only after a
	 * successful start.
	 */
	public void enterRoom(int roomId, String roomToken) {
		AVRoomMulti.EnterRoomParam enterParam = new AVRoomMulti.EnterRoomParam(
				roomId,
				0L,
				null,
				roomToken,
				roleType,
				true
		);
		avContext.enterRoom(2, roomDelegate, enterParam);
	}

	public void exitRoom() {
		if (isContextReady()) {
			avContext.exitRoom();
		}
	}

	public void stopVideoService() {
		if (isContextReady()) {
			avContext.getAudioCtrl().stopTRAEService();
		}
	}

	public void startAudioSerice() {
		if (isContextReady()) {
			avContext.getAudioCtrl().startTRAEService();
		}
	}

	public void enableMic(boolean enable) {
		if (isContextReady()) {
			Log.d("aa",""+avContext.getAudioCtrl().enableMic(enable));
		}
	}

	public void enableSpeaker(boolean enable) {
		if (isContextReady()) {
			avContext.getAudioCtrl().enableSpeaker(enable);
		}
	}

	public void initAVAudio() {
		if (isContextReady()) {
			avContext.getAudioCtrl().setDelegate(audioDelegate);
		}
	}

	public int getVolume() {
		return isContextReady() ? avContext.getAudioCtrl().getVolume() : 0;
	}

	public void setVolume(int volume) {
		if (isContextReady()) {
			avContext.getAudioCtrl().setVolume(volume);
		}
	}

	public int getDynamicVolume() {
		return isContextReady() ? avContext.getAudioCtrl().getDynamicVolume() : 0;
	}

	public void setHfModel() {
		if (isContextReady()) {
			// Toggles the output mode: a current mode of 0 gives 1, and any other current mode
			// gives 0.
			avContext.getAudioCtrl().setAudioOutputMode(isHfModel() ? 1 : 0);
		}
	}

	private boolean isHfModel() {
		return isContextReady() && avContext.getAudioCtrl().getAudioOutputMode() == 0;
	}

	public void uninitAudio() {
		if (isContextReady()) {
			avContext.getAudioCtrl().uninit();
		}
	}

	/**
	 * A null context means it was never started, failed to start or was destroyed. The getters
	 * then return 0 and the setters do nothing.
	 */
	private boolean isContextReady() {
		return avContext != null;
	}
}
