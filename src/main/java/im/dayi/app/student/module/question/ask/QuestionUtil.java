/*
 * Starts the flow for asking a question. displayAskEntry puts a new AskModel in
 * CoreApplication.mAskModel, then checks the file cache for a saved draft for the current user. If
 * there is a draft, a popup offers to open it, which starts AskActivity in mode 2. If the user
 * declines, or there is no draft, the teacher is stored on the model and a second popup offers the
 * album, the camera or text. The album and camera choices come back to the calling activity's
 * onActivityResult with the request codes it passed in.
 */
package im.dayi.app.student.module.question.ask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.c.c_2;
import com.minevia.android.common.c.i;
import com.minevia.android.common.c.l;
import com.minevia.android.common.c.z;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.exception.AppException;
import im.dayi.app.student.model.AskModel;
import im.dayi.app.student.module.question.ChooseSubjectActivity;

public class QuestionUtil {
	private UserUtils mUserUtils = UserUtils.getInstance();
	/**
	 * Opened under the name "DayiStudent"; hasDraft reads the draft from it.
	 */
	private c_2 mFileCache;

	public QuestionUtil(Context context) {
		mFileCache = c_2.a(context, "DayiStudent");
	}

	public void displayAskEntry(final Activity activity,
			final View v, final int requestCodeForAlbum, final int requestCodeForCamera,
			final boolean useTeacherData, final String teacherId, final String teacherName) {
		// 创建AskModel对象
		CoreApplication.mAskModel = new AskModel();
		
		// The new AskModel is created before this check, so the draft branches start from an empty
		// model.
		if (hasDraft()) {
			final PopupWindow window = z.a((Context) activity);
			z.a(activity, window, v, "是否打开草稿？",
					"是", R.color.question_pop_text_blue, 
					new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					z.a(window);
					// useTeacherData only controls the draft path. The decline path and the
					// no-draft path always store teacherId and teacherName, even if they are null.
					if (useTeacherData) {
						AskActivity.gotoActivity(activity, 2, teacherId, teacherName);
					} else {
						AskActivity.gotoActivity(activity, 2, null, null);
					}
				}
			}, "否",
					R.color.question_pop_text_gray, 
					new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					z.a(window);
					// Declining leaves the saved draft in the cache, so the next entry offers it
					// again.
					CoreApplication.mAskModel.setTeacherByValue(teacherId, teacherName);
					displayAskTypeWindow(activity, v, requestCodeForAlbum, requestCodeForCamera);
				}
			});
		} else {
			CoreApplication.mAskModel.setTeacherByValue(teacherId, teacherName);
			displayAskTypeWindow(activity, v, requestCodeForAlbum, requestCodeForCamera);
		}
	}
	

	final void displayAskTypeWindow(final Activity activity, View v, final int requestCodeForAlbum, final int requestCodeForCamera) {
		View popview = LayoutInflater.from(activity).inflate(
				R.layout.pop_ask, null);
		final PopupWindow window = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		// Android PopupWindow needs a background drawable for outside touches to reach it; a tap
		// on popparent also calls z.a(window), like each option.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.pop_style_fade);
		window.showAtLocation(v, Gravity.CENTER, 0, 0);

		RelativeLayout popparent = (RelativeLayout) popview
				.findViewById(R.id.pop_ask_parent);
		TextView itemAlbum = (TextView) popview
				.findViewById(R.id.pop_ask_from_album);
		TextView itemCamera = (TextView) popview
				.findViewById(R.id.pop_ask_from_camera);
		TextView itemText = (TextView) popview
				.findViewById(R.id.pop_ask_from_text);
		popparent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				z.a(window);
			}
		});
		itemAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				z.a(window);
				// The chosen image comes back to the activity under requestCodeForAlbum.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(intent, requestCodeForAlbum);
			}
		});
		itemCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				z.a(window);
				l.a(activity, requestCodeForCamera);
			}
		});
		itemText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				z.a(window);
				ChooseSubjectActivity.gotoActivity(activity, 2);
			}
		});
	}

	private boolean hasDraft() {
		// The key ends with the user token, so each user has their own draft.
		String value = mFileCache.b("cache_question_draft_"
				+ mUserUtils.getUserToken());
		if (!TextUtils.isEmpty(value)) {
			try {
				// A non-empty cached value counts as a draft only if i.b returns non-null. An
				// AppException is caught and treated as no draft.
				if (i.b(value) != null) {
					return true;
				}
			} catch (AppException e) {
			}
		}
		return false;
	}
}
