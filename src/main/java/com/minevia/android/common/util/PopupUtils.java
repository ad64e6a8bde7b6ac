/*
 * Builds full-screen PopupWindow overlays and one bottom Dialog for the student app: alert boxes
 * with up to two buttons, an image alert, an alert with a "no remind" checkbox, one-time guide
 * overlays, a teacher action menu, a grade picker, an activity banner and a copy prompt. Each pop
 * method inflates a layout, wraps it with createPopupWindow, and binds clicks to small static
 * helpers. Those helpers first call dismissPopupWindow and then fire the caller's listener, and
 * the window is shown centred on the given parent view. One-time windows read a boolean flag from
 * AppPreferences and write it back once shown or tapped. The listener interfaces at the end carry
 * results back to callers.
 */
package com.minevia.android.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anchorer.lib.util.Logger;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.R;
import im.dayi.app.student.base.idname.IdNameModel;
import im.dayi.app.student.manager.helper.GradeHelper;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.json.Notice;
import im.dayi.app.student.module.course.CourseSubmitInfoActivity;
import im.dayi.app.student.module.teacher.filter.SingleSelectAdapter;
import im.dayi.app.student.module.user.account.LoginActivity;
import im.dayi.app.student.module.user.account.RegisterActivity;
import im.dayi.app.student.module.web.BannerWebActivity;

import java.util.List;

/**
 * Stateless holder of static helpers; every window is created fresh per call except the one passed
 * into displayCustomAlertDialog, which callers create through createCustomAlertDialog and may
 * reuse.
 */
public class PopupUtils {

	/**
	 * Shows a general alert where an empty or null title, content or button text hides that view.
	 * shouldDismiss decides two things: whether a tap on the backdrop closes the window, and
	 * whether a button closes it before firing its listener. A null context returns without
	 * showing anything.
	 */
	public static void popGeneralAlertWindow(final Context context, View parent, String title, String content, String leftButtonText, final TriggerListener leftButtonListener, String rightButtonText, final TriggerListener rightButtonListener, final TriggerListener dismissListener, boolean shouldDismiss) {
		if (context == null) {
			return;
		}

		View root = LayoutInflater.from(context).inflate(R.layout.public_pop, null);
		RelativeLayout popParent = (RelativeLayout) root.findViewById(R.id.public_pop_parent);
		LinearLayout popLayout = (LinearLayout) root.findViewById(R.id.public_pop_content_layout);
		TextView titleView = (TextView) root.findViewById(R.id.public_pop_title);
		TextView contentView = (TextView) root.findViewById(R.id.public_pop_content);
		TextView leftButton = (TextView) root.findViewById(R.id.public_pop_btn_left);
		TextView rightButton = (TextView) root.findViewById(R.id.public_pop_btn_right);

		PopupWindow pop = createPopupWindow(root);
		// Replaces the backdrop drawable and outside-touch settings that createPopupWindow
		// applies, so closing is left to the listeners bound below.
		pop.setBackgroundDrawable(null);
		pop.setOutsideTouchable(false);

		if (shouldDismiss) {
			// popParent is the full-screen root, so a tap anywhere outside the content box lands
			// here.
			popParent.setOnClickListener(v -> dismissOnTapA(pop, v));
		}
		// Setting even a null listener makes the content box clickable, so taps inside it are
		// consumed and never reach the backdrop listener above.
		popLayout.setOnClickListener(null);

		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}

		if (TextUtils.isEmpty(content)) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(content);
		}

		if (TextUtils.isEmpty(leftButtonText)) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(leftButtonText);
			leftButton.setOnClickListener(v -> dismissAndTrigger(shouldDismiss, pop, leftButtonListener, v));
		}

		if (TextUtils.isEmpty(rightButtonText)) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(rightButtonText);
			// With shouldDismiss false the button only fires its listener and the window stays up,
			// so the caller must close it.
			rightButton.setOnClickListener(v -> dismissAndTriggerAlt(shouldDismiss, pop, rightButtonListener, v));
            // When the right button is the only one shown it is widened to 150 dp, converted to
            // pixels by ViewUtils.dp2px.
            if (TextUtils.isEmpty(leftButtonText)) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
                param.width = ViewUtils.dp2px(context, 150.0F);
                rightButton.setLayoutParams(param);
            }
		}

		// Runs on every close, whether by backdrop, button or anything else, so a dismissing
		// button tap reaches both this listener and the button's own.
		pop.setOnDismissListener(() -> notifyTrigger(dismissListener));
		// Show failures are logged and swallowed; the method returns normally and no listener
		// fires.
		try {
			pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} catch (Throwable e) {
			Logger.e("DYJ", "Show Custom Window Exception", e);
		}
	}

    /**
     * Backdrop handler; the tapped view is ignored and no listener is notified.
     */
    static void dismissOnTapA(PopupWindow popupWindow, View view) {
        dismissPopupWindow(popupWindow);
    }

    /**
     * Left-button handler; the window is closed only when shouldDismiss is set, and the listener
     * is fired after that.
     */
    private static void dismissAndTrigger(boolean shouldDismiss, PopupWindow popupWindow, TriggerListener listener, View view) {
        if (shouldDismiss)
            dismissPopupWindow(popupWindow);
        if (listener != null)
            listener.onTrigger();
    }

    /**
     * Right-button handler with the same rule as dismissAndTrigger: close first when shouldDismiss
     * is set, then notify.
     */
    static void dismissAndTriggerAlt(boolean shouldDismiss, PopupWindow popupWindow, TriggerListener listener, View view) {
        if (shouldDismiss)
            dismissPopupWindow(popupWindow);
        if (listener != null)
            listener.onTrigger();

    }

    /**
     * Dismiss hook that tolerates a null listener, so callers may pass null for dismissListener.
     */
    static void notifyTrigger(TriggerListener listener) {
        if (listener != null) {
            listener.onTrigger();
        }
    }

    /**
     * Same as the full form with shouldDismiss fixed to true.
     */
    public static void popGeneralAlertWindow(Context context, View parent, String title, String content, String leftButtonText, TriggerListener leftButtonListener, String rightButtonText, TriggerListener rightButtonListener, TriggerListener dismissListener) {
        popGeneralAlertWindow(context, parent, title, content, leftButtonText, leftButtonListener, rightButtonText, rightButtonListener, dismissListener, true);
    }

    /**
     * The single text and listener given here go to the right-hand button; the left one is hidden,
     * so this button gets the 150 dp width.
     */
    public static void popGeneralAlertWindow(Context context, View parent, String title, String content, String leftButtonText, TriggerListener leftButtonListener) {
        popGeneralAlertWindow(context, parent, title, content, null, null, leftButtonText, leftButtonListener, null, true);
    }

    public static void popGeneralAlertWindow(Context context, View parent, String title, String content, String leftButtonText, TriggerListener leftButtonListener, String rightButtonText, TriggerListener rightButtonListener) {
        popGeneralAlertWindow(context, parent, title, content, leftButtonText, leftButtonListener, rightButtonText, rightButtonListener, null, true);
    }

    /**
     * The two-button form is not meant here. leftButtonText and leftButtonListener fill the right
     * button, and rightButtonListener becomes the dismiss listener, so it fires on every close.
     */
    public static void popGeneralAlertWindow(Context context, View parent, String title, String content, String leftButtonText, TriggerListener leftButtonListener, TriggerListener rightButtonListener) {
        popGeneralAlertWindow(context, parent, title, content, null, null, leftButtonText, leftButtonListener, rightButtonListener, true);
    }

	/**
	 * Image variant without a title and without a shouldDismiss switch. Backdrop and both buttons
	 * always close the window, and dismissListener fires on each close.
	 */
	public static void popGeneralAlertWindowWithImage(final Context context, View parent, String content, int imageId, String leftButtonText, final TriggerListener leftButtonListener, String rightButtonText, final TriggerListener rightButtonListener, final TriggerListener dismissListener) {
		if (context == null) {
			return;
		}

		View root = LayoutInflater.from(context).inflate(R.layout.public_pop_image, null);
		RelativeLayout popParent = (RelativeLayout) root.findViewById(R.id.public_pop_parent);
		LinearLayout popLayout = (LinearLayout) root.findViewById(R.id.public_pop_content_layout);
		ImageView imageView = (ImageView) root.findViewById(R.id.public_pop_img);
		TextView contentView = (TextView) root.findViewById(R.id.public_pop_content);
		TextView leftButton = (TextView) root.findViewById(R.id.public_pop_btn_left);
		TextView rightButton = (TextView) root.findViewById(R.id.public_pop_btn_right);

		final PopupWindow pop = createPopupWindow(root);

		// Passes a null listener, so a backdrop tap only closes the window; dismissListener still
		// fires through the dismiss hook.
		popParent.setOnClickListener(v -> dismissWithCheckFirst(pop, null, v));
		popLayout.setOnClickListener(null);

		if (TextUtils.isEmpty(content)) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(content);
		}
		// Applied unconditionally, so imageId must be a valid drawable resource.
		imageView.setImageResource(imageId);

		if (TextUtils.isEmpty(leftButtonText)) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(leftButtonText);
			leftButton.setOnClickListener(v -> dismissWithCheckSecond(pop, leftButtonListener, v));
		}

		if (TextUtils.isEmpty(rightButtonText)) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(rightButtonText);
			rightButton.setOnClickListener(v -> dismissAndNotifyThird(pop, rightButtonListener, v));
			if (TextUtils.isEmpty(leftButtonText)) {
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
				param.width = ViewUtils.dp2px(context, 150.0F);
				rightButton.setLayoutParams(param);
			}
		}

		pop.setOnDismissListener(() -> notifyTriggerAlt(dismissListener));
		try {
			pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} catch (Throwable e) {
			Logger.e("DYJ", "Show Custom Window Exception", e);
		}
	}

    /**
     * Backdrop handler for the image alert; called with a null listener, so in practice it only
     * dismisses.
     */
    static void dismissWithCheckFirst(PopupWindow popupWindow, TriggerListener listener, View view) {
        dismissPopupWindow(popupWindow);
        if (listener != null)
            listener.onTrigger();
    }

    /**
     * Left-button handler for the image alert: close, then notify if a listener was given.
     */
    static void dismissWithCheckSecond(PopupWindow popupWindow, TriggerListener listener, View view) {
        dismissPopupWindow(popupWindow);
        if (listener != null)
            listener.onTrigger();
    }

    /**
     * Right-button handler for the image alert, with the same close-then-notify order.
     */
    static void dismissAndNotifyThird(PopupWindow popupWindow, TriggerListener listener, View view) {
        dismissPopupWindow(popupWindow);
        if (listener != null)
            listener.onTrigger();
    }

    /**
     * Dismiss hook for the image alert; null listeners are skipped.
     */
    static void notifyTriggerAlt(TriggerListener listener) {
        if (listener != null) {
            listener.onTrigger();
        }
    }

	/**
	 * Alert with a checkbox whose state is passed to every CheckListener. Each listener reads
	 * isChecked at the moment it fires. Returns true only when showAtLocation completed, and false
	 * for a null context or a failed show.
	 */
	public static boolean popGeneralAlertWindowWithNoRemind(final Context context, View parent, String title, String content, String leftButtonText, final CheckListener leftButtonListener, String rightButtonText, final CheckListener rightButtonListener, final CheckListener dismissListener) {
		if (context == null) {
			return false;
		}

		View root = LayoutInflater.from(context).inflate(R.layout.public_pop_checkbox, null);
		RelativeLayout popParent = (RelativeLayout) root.findViewById(R.id.public_pop_parent);
		LinearLayout popLayout = (LinearLayout) root.findViewById(R.id.public_pop_content_layout);
		TextView titleView = (TextView) root.findViewById(R.id.public_pop_title);
		TextView contentView = (TextView) root.findViewById(R.id.public_pop_content);
		final CheckBox noRemindCheckBox = (CheckBox) root.findViewById(R.id.public_pop_no_remind);
		TextView leftButton = (TextView) root.findViewById(R.id.public_pop_btn_left);
		TextView rightButton = (TextView) root.findViewById(R.id.public_pop_btn_right);

		final PopupWindow pop = createPopupWindow(root);

		// Backdrop closes without a listener of its own, but the dismiss hook at the end still
		// reports the checkbox state.
		popParent.setOnClickListener(v -> dismissAndNotifyFirst(pop, null, noRemindCheckBox, v));
		popLayout.setOnClickListener(null);

		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}

		if (TextUtils.isEmpty(content)) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(content);
		}

		if (TextUtils.isEmpty(leftButtonText)) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(leftButtonText);
			leftButton.setOnClickListener(v -> dismissAndNotifySecond(pop, leftButtonListener, noRemindCheckBox, v));
		}

		if (TextUtils.isEmpty(rightButtonText)) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(rightButtonText);
			rightButton.setOnClickListener(v -> dismissWithCheckThird(pop, rightButtonListener, noRemindCheckBox, v));
			if (TextUtils.isEmpty(leftButtonText)) {
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rightButton.getLayoutParams();
				param.width = ViewUtils.dp2px(context, 150.0F);
				rightButton.setLayoutParams(param);
			}
		}

		// The dismiss listener also reads the checkbox, so a caller can store a "don't remind"
		// choice however the window was closed.
		pop.setOnDismissListener(() -> notifyCheck(dismissListener, noRemindCheckBox));
		try {
			pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} catch (Throwable e) {
			Logger.e("DYJ", "Show Custom Window Exception", e);
			return false;
		}

		return true;
	}

    /**
     * Backdrop handler for the checkbox alert; the listener is null there, so it only closes.
     */
    static void dismissAndNotifyFirst(PopupWindow popupWindow, CheckListener listener, CheckBox checkBox, View view) {
        dismissPopupWindow(popupWindow);
        if (listener != null)
            listener.onTrigger(checkBox.isChecked());
    }

    /**
     * Left-button handler: close, then report the current checkbox state.
     */
    static void dismissAndNotifySecond(PopupWindow popupWindow, CheckListener listener, CheckBox checkBox, View view) {
        dismissPopupWindow(popupWindow);
        if (listener != null)
            listener.onTrigger(checkBox.isChecked());
    }

    /**
     * Right-button handler, same order as the left one.
     */
    private static void dismissWithCheckThird(PopupWindow popupWindow, CheckListener listener, CheckBox checkBox, View view) {
        dismissPopupWindow(popupWindow);
        if (listener != null)
            listener.onTrigger(checkBox.isChecked());
    }

    /**
     * Dismiss hook for the checkbox alert; the checkbox must be non-null whenever a listener is
     * given.
     */
    static void notifyCheck(CheckListener listener, CheckBox checkBox) {
        if (listener != null) {
            listener.onTrigger(checkBox.isChecked());
        }
    }

	/**
	 * Login prompt built on the image alert with no text, so the content view is hidden. The first
	 * button opens registration and the second opens login, and there is no dismiss listener.
	 */
	public static void popLoginWindow(Context context, View parent) {
		PopupUtils.popGeneralAlertWindowWithImage(context, parent, null,
			R.drawable.pop_login_image, "注册", () -> openRegister(context),
			"登录", () -> openLogin(context),
			null);
	}

    /**
     * Starts RegisterActivity with the extra "type" set to "register".
     */
    private static void openRegister(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("type", "register");
        context.startActivity(intent);
    }

    private static void openLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

	/**
	 * Course guide shown once per user. The flag key appends the user id, so for an id of 42 the
	 * key is "pref_has_shown_o2o_guide42", and another account on the same device still sees it.
	 */
	public static void popCourseGuideWindow(Context context, View parent){
		if (context == null) {
			return;
		}
		AppPreferences manager = AppPreferences.getInstance();
        UserPrefs userPrefs = UserPrefs.getInstance();
		boolean isShown = manager.getBoolean("pref_has_shown_o2o_guide" + userPrefs.getUserId());

		if(!isShown){
			View root = LayoutInflater.from(context).inflate(R.layout.pop_course_guide,null);
			RelativeLayout pop_course_guide_parent = (RelativeLayout) root.findViewById(R.id.pop_course_guide_parent);
			TextView pop_course_guide_btn_yes = (TextView) root.findViewById(R.id.pop_course_guide_btn_yes);
			TextView pop_course_guide_btn_know = (TextView) root.findViewById(R.id.pop_course_guide_btn_know);

			PopupWindow pop = createPopupWindow(root);
			// One dismiss-only listener is shared by the backdrop and the acknowledge button.
			View.OnClickListener listener = v -> dismissOnTapB(pop, v);
			pop_course_guide_parent.setOnClickListener(listener);
			pop_course_guide_btn_know.setOnClickListener(listener);
			pop_course_guide_btn_yes.setOnClickListener(v -> dismissAndOpenCourseSubmit(pop, context, v));

			try {
				pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
				// The flag is written only after showAtLocation returns; if showing throws, the
				// exception is swallowed and the guide will be tried again on the next call.
				manager.set("pref_has_shown_o2o_guide" + userPrefs.getUserId(), true);
			}catch(Exception e){}
		}
	}

    static void dismissOnTapB(PopupWindow popupWindow, View view) {
        dismissPopupWindow(popupWindow);
    }

    /**
     * Closes the guide before starting CourseSubmitInfoActivity from the given context.
     */
    private static void dismissAndOpenCourseSubmit(PopupWindow popupWindow, Context context, View view) {
        dismissPopupWindow(popupWindow);
        context.startActivity(new Intent(context, CourseSubmitInfoActivity.class));
    }

	/**
	 * Success notice that finishes the activity whenever the window closes, by tap or otherwise.
	 */
	public static void popSubmitCourseSuccessWindow(Activity activity, View parent){
		if (activity == null) {
			return;
		}

		View root = LayoutInflater.from(activity).inflate(R.layout.pop_course_submit_success, null);
		RelativeLayout popParent = (RelativeLayout) root.findViewById(R.id.pop_course_submit_success_parent);

        PopupWindow pop = createPopupWindow(root);
        pop.setOnDismissListener(activity::finish);

		popParent.setOnClickListener(v -> dismissOnTapC(pop, v));

		try {
			pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} catch(Exception e){
			Toaster.show("提交成功！我们将尽快联系您！");
		}
	}

    static void dismissOnTapC(PopupWindow popupWindow, View view) {
        dismissPopupWindow(popupWindow);
    }

    /**
     * One-time tip using the single-button alert. The flag is set right after the call whatever
     * happened, because popGeneralAlertWindow returns nothing and swallows show errors; a null
     * context also sets it.
     */
    public static void popTeacherOpeGuideWindow(Context context, View parent) {
        AppPreferences manager = AppPreferences.getInstance();
        boolean isShown = manager.getBoolean("pref_has_shown_teacher_ope_guide");
        if (!isShown) {
            PopupUtils.popGeneralAlertWindow(context, parent, null, "在“我的老师”里长按老师可将老师置顶。", null, null, "我知道了", null);
            manager.set("pref_has_shown_teacher_ope_guide", true);
        }
    }

	/**
	 * Ask guide; returns the created window so the caller can close it, or null when the guide was
	 * already seen or context is null. Unlike the other guides, the flag is written only when the
	 * user taps the backdrop, so it reappears until tapped.
	 */
	public static PopupWindow popAskGuideWindow(Context context, View parent) {
		if (context == null) {
			return null;
		}
		PopupWindow popup = null;

		AppPreferences manager = AppPreferences.getInstance();
		boolean isShown = manager.getBoolean("pref_has_shown_ask_guide");
		if (!isShown && context != null) {
			View root = LayoutInflater.from(context).inflate(R.layout.pop_main_ask_guide, null);
			RelativeLayout pop_main_ask_guide_parent = (RelativeLayout) root.findViewById(R.id.pop_main_ask_guide_parent);

			final PopupWindow pop = createPopupWindow(root);
			popup = pop;

			pop_main_ask_guide_parent.setOnClickListener(v -> dismissAndMarkAskGuide(pop, manager, v));

			try {
				// Showing is posted to the parent's message queue so it runs after the current
				// pass. The try only covers the post call itself; errors raised when the window is
				// actually shown are handled in showWindowAtCenter.
				parent.post(() -> showWindowAtCenter(pop, parent));
			} catch (Exception e) {
				Logger.e("DYJ", "Show PopupWindow Exception", e);
			}
		}
		return popup;
	}

	/**
	 * Closes the ask guide and marks it seen, so later popAskGuideWindow calls return null.
	 */
	private static void dismissAndMarkAskGuide(PopupWindow popupWindow, AppPreferences store, View view) {
		dismissPopupWindow(popupWindow);
		store.set("pref_has_shown_ask_guide", true);
	}

	/**
	 * Deferred show used by popAskGuideWindow; any exception is swallowed silently.
	 */
	static void showWindowAtCenter(PopupWindow popupWindow, View parent) {
		try {
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} catch (Exception e){}
	}

	/**
	 * Teacher action menu. isTop true labels the first button with teacher_ope_top and false with
	 * teacher_ope_untop. Nothing happens for a null context.
	 */
	public static void popTeacherOpeWindow(Context context, View parent, boolean isTop, final TeacherOpeListener listener) {
		if (context != null) {

			View root = LayoutInflater.from(context).inflate(R.layout.pop_teacher_ope, null);

			RelativeLayout popParent = (RelativeLayout) root.findViewById(R.id.pop_teacher_ope_parent);
			TextView topButton = (TextView) root.findViewById(R.id.pop_teacher_ope_top);
			TextView deleteButton = (TextView) root.findViewById(R.id.pop_teacher_ope_delete);

			// The label is the only thing isTop changes; the same onTop callback fires either way,
			// and the caller tells the two cases apart.
			topButton.setText(context.getString(isTop? R.string.teacher_ope_top : R.string.teacher_ope_untop));

			PopupWindow pop = createPopupWindow(root);

			popParent.setOnClickListener(v -> dismissOnTapD(pop, v));

			topButton.setOnClickListener(v -> dismissAndTop(pop, listener, v));
			deleteButton.setOnClickListener(v -> dismissAndDelete(pop, listener, v));

			pop.showAtLocation(parent, Gravity.CENTER, 0, 0);

		}
	}

    /**
     * Backdrop handler for the teacher menu; closes without notifying.
     */
    static void dismissOnTapD(PopupWindow popupWindow, View view) {
        dismissPopupWindow(popupWindow);
    }

    /**
     * Closes the menu, then calls onTop if a listener was given.
     */
    private static void dismissAndTop(PopupWindow popupWindow, TeacherOpeListener listener, View view) {
        dismissPopupWindow(popupWindow);
        if (listener != null) {
            listener.onTop();
        }
    }

    /**
     * Closes the menu, then calls onDelete if a listener was given.
     */
    static void dismissAndDelete(PopupWindow popupWindow, TeacherOpeListener listener, View view) {
        dismissPopupWindow(popupWindow);
        if (listener != null) {
            listener.onDelete();
        }
    }

	/**
	 * Builds a grade picker without showing it; the caller shows and closes it. The adapter starts
	 * with the user's stored grade selected. The action bar's back icon and menu are hidden and
	 * only the title is kept.
	 */
	public static PopupWindow createGradeWindow(Context context, final ChoiceListener listener) {
		if (context == null) {
			return null;
		}

		View root = LayoutInflater.from(context).inflate(R.layout.pop_user_grade, null);

		ImageView backButton = (ImageView) root.findViewById(R.id.public_ab_general_backicon);
		TextView title = (TextView) root.findViewById(R.id.public_ab_general_title);
		TextView menuButton = (TextView) root.findViewById(R.id.public_ab_general_menu);
		GridView gradeListView = (GridView) root.findViewById(R.id.grade_list);

		final List<IdNameModel> data = GradeHelper.generateDefaultGradeList();
		int userGrade = UserPrefs.getInstance().getUserGrade();
		final SingleSelectAdapter adapter = new SingleSelectAdapter(context, data, userGrade);
		gradeListView.setAdapter(adapter);

		backButton.setVisibility(View.GONE);
		title.setText("设置年级");
		menuButton.setVisibility(View.GONE);

		PopupWindow pop = createPopupWindow(root);

		// Selecting a grade does not close the window; the ChoiceListener decides what follows.
		gradeListView.setOnItemClickListener((adapterView, view, position, id) -> onGradeItemClick(adapter, listener, data, adapterView, view, position, id));

		return pop;
	}

    /**
     * Toggles the tapped cell, then reports the id of the IdNameModel at that position. listener
     * is called without a null check, so createGradeWindow needs a non-null one.
     */
    static void onGradeItemClick(SingleSelectAdapter adapter, ChoiceListener listener, List gradeList, AdapterView adapterView, View view, int position, long id) {
        adapter.toggleItem(position);
        listener.onChoose(((IdNameModel) gradeList.get(position)).getId());
    }

	/**
	 * Activity banner shown once per notice id; noticeItem must be non-null because its id is read
	 * before anything is inflated.
	 */
	public static void popActivityWindow(Activity activity, View parent, Bitmap bitmap, final Notice noticeItem) {
		if (activity == null) {
			return;
		}
		AppPreferences manager = AppPreferences.getInstance();
		boolean isShown = manager.getBoolean("pref_has_shown_activity_window" + noticeItem.getId());
		if (!isShown) {
			View root = LayoutInflater.from(activity).inflate(R.layout.pop_activity, null);
			RelativeLayout pop_activity_parent = (RelativeLayout) root.findViewById(R.id.pop_activity_parent);
			ImageView pop_activity_image = (ImageView) root.findViewById(R.id.pop_activity_image);
			ImageView pop_activity_cancel = (ImageView) root.findViewById(R.id.pop_activity_cancel);
			RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) pop_activity_image.getLayoutParams();
			// Height is the screen width minus 96 dp, scaled by 926/638. For a 1080 px screen
			// where 96 dp is 288 px, this gives 792 × 926 / 638 = 1149 px after integer division.
			// Multiplying before dividing keeps that precision.
			imageParams.height = (ViewUtils.getScreenWidthPixels(activity) - ViewUtils.dp2px(activity, 96.0F)) * 926 / 638;
			pop_activity_image.setLayoutParams(imageParams);

			pop_activity_image.setImageBitmap(bitmap);
			//图片大小(638,926)

			PopupWindow pop = createPopupWindow(root);

			// Backdrop and the cancel icon share this dismiss-only listener; tapping the image
			// itself opens the notice instead.
			View.OnClickListener listener = v -> dismissOnTapE(pop, v);
			pop_activity_parent.setOnClickListener(listener);
			pop_activity_cancel.setOnClickListener(listener);
			pop_activity_image.setOnClickListener(v -> dismissAndOpenBanner(pop, activity, noticeItem, v));

			try {
				pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
				// As with the course guide, the notice is marked seen only after a successful
				// show; a swallowed failure leaves it eligible next time.
				manager.set("pref_has_shown_activity_window" + noticeItem.getId(), true);
			} catch (Exception e){}
		}
	}

    /**
     * Dismiss-only handler for the activity banner's backdrop and cancel icon.
     */
    static void dismissOnTapE(PopupWindow popupWindow, View view) {
        dismissPopupWindow(popupWindow);
    }

    /**
     * Closes the banner, then opens the notice through BannerWebActivity.gotoBannerWebActivity.
     */
    static void dismissAndOpenBanner(PopupWindow popupWindow, Activity activity, Notice notice, View view) {
        dismissPopupWindow(popupWindow);
        BannerWebActivity.gotoBannerWebActivity(activity, notice);
    }

	/**
	 * 创建一个全屏的窗口
	 */
	public static PopupWindow createPopupWindow(View contentView) {
		// Every pop method here relies on this full-screen size, so the inflated root acts as a
		// backdrop covering the whole parent window. Focus is enabled right after construction so
		// the window receives key events such as Back.
		PopupWindow popupWindow = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT, false);
		//设置PopupWindow弹出窗体的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//设置PopupWindow弹出窗体可触摸
		popupWindow.setOutsideTouchable(true);
		// Must stay after the constructor's focusable argument of false; this call is what makes
		// the window focusable.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.pop_style_fade);
		return popupWindow;
	}

	/**
	 * 创建一个全屏的窗口，使用指定的动画样式
	 */
	public static PopupWindow createPopupWindow(View contentView, int style) {
		// Same construction with a caller-chosen animation style resource in place of
		// pop_style_fade.
		PopupWindow popupWindow = new PopupWindow(contentView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT, false);
		//设置PopupWindow弹出窗体的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//设置PopupWindow弹出窗体可触摸
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(style);
		return popupWindow;
	}

	/**
	 * 隐藏弹窗
	 */
	public static void dismissPopupWindow(PopupWindow popupWindow) {
		// Does nothing for null or already-hidden windows, so handlers can call it even after the
		// window has closed some other way.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Fills and shows a window from createCustomAlertDialog, whose layout holds the
	 * pop_general_dialog ids looked up here. Colors are resource ids resolved through getColor. A
	 * null button listener falls back to plain dismiss; a caller's listener replaces it, so that
	 * listener must close the window itself.
	 */
	public static void displayCustomAlertDialog(Context context, final PopupWindow window, View view, String text, String leftButtonText, int leftBtnColor, View.OnClickListener leftBtnListener, String rightButtonText, int rightBtnColor, View.OnClickListener rightBtnListener) {
		View root = window.getContentView();
		final View.OnClickListener listener = v -> dismissOnTapF(window, v);
		RelativeLayout popParent = (RelativeLayout) root.findViewById(R.id.pop_general_dialog_parent);
		LinearLayout popLayout = (LinearLayout) root.findViewById(R.id.pop_general_dialog_content);
		TextView textView = (TextView) root.findViewById(R.id.pop_general_dialog_text);
		TextView leftButton = (TextView) root.findViewById(R.id.pop_general_dialog_btn_left);
		TextView rightButton = (TextView) root.findViewById(R.id.pop_general_dialog_btn_right);

		popParent.setOnClickListener(listener);
		// Makes the content box consume taps so they do not reach the backdrop dismiss listener.
		popLayout.setOnClickListener(null);
		textView.setText(text);
		leftButton.setText(leftButtonText);
		leftButton.setTextColor(context.getResources().getColor(leftBtnColor));
		leftButton.setOnClickListener(leftBtnListener == null ? listener : leftBtnListener);
		rightButton.setText(rightButtonText);
		rightButton.setTextColor(context.getResources().getColor(rightBtnColor));
		rightButton.setOnClickListener(rightBtnListener != null ? rightBtnListener : listener);
		try {
			window.showAtLocation(view, Gravity.CENTER, 0, 0);
		} catch (Exception | Error e) {
			Logger.e("DYJ", "Show Window Exception", e);
		}
	}

    /**
     * Backdrop and default button handler for the custom alert; only dismisses.
     */
    static void dismissOnTapF(PopupWindow popupWindow, View view) {
        dismissPopupWindow(popupWindow);
    }

	/**
	 * Inflates pop_general_dialog into a full-screen window without showing it; pass the result to
	 * displayCustomAlertDialog.
	 */
	public static PopupWindow createCustomAlertDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return createPopupWindow(inflater.inflate(R.layout.pop_general_dialog, null));
	}

	/**
	 * Copy confirmation; the cancel button and backdrop close it, and the confirm button copies
	 * copyText. Show failures are swallowed.
	 */
	public static void popCopyWindow(Activity activity, View parent, final String copyText) {
		if (activity == null) {
			return;
		}

		View root = LayoutInflater.from(activity).inflate(R.layout.pop_copy, null);

		RelativeLayout popParent = (RelativeLayout) root.findViewById(R.id.pop_copy_parent);

		TextView cancelButton = (TextView) root.findViewById(R.id.pop_copy_cancel);
		TextView sureButton = (TextView) root.findViewById(R.id.pop_copy_sure);

		PopupWindow pop = createPopupWindow(root);

		cancelButton.setOnClickListener(v -> dismissOnTapG(pop, v));
		popParent.setOnClickListener(v -> dismissOnTapH(pop, v));
		sureButton.setOnClickListener(v -> dismissAndCopy(pop, activity, copyText, v));

		try {
			pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} catch(Exception e){}
	}

    /**
     * Cancel-button handler for the copy prompt; only dismisses.
     */
    static void dismissOnTapG(PopupWindow popupWindow, View view) {
        dismissPopupWindow(popupWindow);
    }

    /**
     * Backdrop handler for the copy prompt; only dismisses.
     */
    static void dismissOnTapH(PopupWindow popupWindow, View view) {
        dismissPopupWindow(popupWindow);
    }

    /**
     * Closes the prompt, then copies the text. API level 11 and above use ClipData with a fixed
     * label; older versions use the text-only clipboard. A toast confirms in both cases.
     */
    static void dismissAndCopy(PopupWindow popupWindow, Activity activity, String text, View view) {
        dismissPopupWindow(popupWindow);
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("im.dayi.app.student", text);
            cm.setPrimaryClip(clipData);
        } else {
            android.text.ClipboardManager cm = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        }
        Toaster.show("文字已复制！");
    }

	/**
	 * Builds a cancelable bottom sheet without showing it; the caller calls show(). Back and taps
	 * outside both cancel it, and the given show and dismiss listeners are attached as-is.
	 */
	public static Dialog createBottomDialog(Context context, View view, DialogInterface.OnShowListener showListener, DialogInterface.OnDismissListener dismissListener) {
		Dialog bottomDialog = new Dialog(context, R.style.bottomDialog);
		bottomDialog.setContentView(view);

		bottomDialog.setCancelable(true);
		bottomDialog.setCanceledOnTouchOutside(true);

		bottomDialog.setOnShowListener(showListener);
		bottomDialog.setOnDismissListener(dismissListener);

		// The window is pinned to the bottom, and its attributes get full width with height
		// wrapping the content view.
		Window window = bottomDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		return bottomDialog;
	}

	/**
	 * Callback for plain buttons and dismiss hooks, with no arguments.
	 */
	public interface TriggerListener{
		void onTrigger();
	}

	/**
	 * isChecked is the "no remind" checkbox state read at the moment the callback fires.
	 */
	public interface CheckListener{
		void onTrigger(boolean isChecked);
	}

	/**
	 * onTop fires for both the top and untop labels; onDelete fires for the delete button.
	 */
	public interface TeacherOpeListener{
		void onTop();
		void onDelete();
	}

	/**
	 * grade is the id of the selected IdNameModel from GradeHelper's default list.
	 */
	public interface ChoiceListener{
		void onChoose(int grade);
	}
	
}
