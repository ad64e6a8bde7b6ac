/*
 * Starts the ask flow. It checks the file cache for a saved question draft and asks whether to
 * open it; without a draft it shows a full-screen popup with album, camera and text options.
 * displayAskEntry first replaces CoreApplication.askModel with a fresh AskModel, so teacher values
 * set later land on an empty model. The dialog buttons and the popup's four tap targets are small
 * listener classes that call back into the package-private methods here. Each popup action first
 * dismisses the popup.
 */
package im.dayi.app.student.module.question.ask;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.util.FileCache;
import com.minevia.android.common.util.MediaUtil;
import com.minevia.android.common.util.PopupUtils;

import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.model.AskModel;
import im.dayi.app.student.module.question.ChooseSubjectActivity;

/**
 * 提问入口，用于展示提问方式弹出窗口。
 */
public class AskEntryHelper {
    /**
     * Opened once per helper under the name "DayiStudent". hasDraft reads the draft from it.
     */
    private FileCache cache;

    public AskEntryHelper(Context context) {
        this.cache = FileCache.getInstanc(context, "DayiStudent");
    }

    /**
     * 显示提问入口，如果当前有草稿遍会讲草稿内容恢复。
     *
     * @param activity
     * @param parentView
     * @param albumRequestCode
     * @param cameraRequestCode
     * @param hasTeacher
     * @param teacherId
     * @param teacherName
     */
    public void displayAskEntry(Activity activity, View parentView, int albumRequestCode, int cameraRequestCode,
                                boolean hasTeacher, int teacherId, String teacherName) {
        // This reset drops any model left from an earlier ask, on both the draft and the no-draft
        // path.
        CoreApplication.askModel = new AskModel();
        if (hasDraft()) {
            // The left button "否" (no) runs DraftRestoreTrigger, which sets the teacher on the
            // fresh model and shows the ask popup. The right button "是" (yes) runs
            // DraftGotoTrigger, which opens AskActivity with the argument 2. On the yes path the
            // teacher is passed to the activity instead of being set on the model.
            PopupUtils.popGeneralAlertWindow(activity, parentView, null, "是否打开草稿？", "否", DraftRestoreTrigger.lambdaFactory$(this, teacherId, teacherName,
                            activity, parentView, albumRequestCode, cameraRequestCode), "是", DraftGotoTrigger.lambdaFactory$(hasTeacher, activity, teacherId,
                            teacherName));
        } else {
            // With no draft, the teacher values go straight onto the fresh model before the popup
            // opens.
            CoreApplication.askModel.setTeacherByValue(teacherId, teacherName);
            showAskPopup(activity, parentView, albumRequestCode, cameraRequestCode);
        }
    }

    /**
     * 将教师相关信息记录，并且显示提问方式窗口。
     *
     * @param teacherId
     * @param teacherName
     * @param activity
     * @param parentView
     * @param albumRequestCode
     * @param cameraRequestCode
     */
    final void applyTeacherAndShow(int teacherId, String teacherName, Activity activity, View parentView,
                                         int albumRequestCode, int cameraRequestCode) {
        // This needs CoreApplication.askModel to be non-null, as displayAskEntry ensures. Called
        // on a null model, it throws NullPointerException.
        CoreApplication.askModel.setTeacherByValue(teacherId, teacherName);
        showAskPopup(activity, parentView, albumRequestCode, cameraRequestCode);
    }

    /**
     * 带教师提问，草稿中选择"是"。
     *
     * @param hasTeacher
     * @param activity
     * @param teacherId
     * @param teacherName
     */
    static void gotoAskWithTeacher(boolean hasTeacher, Activity activity, int teacherId, String teacherName) {
        // When hasTeacher is false, the teacher arguments are dropped and id 0 with a null name is
        // sent, the same no-teacher pair used elsewhere.
        if (hasTeacher) {
            AskActivity.gotoActivity(activity, 2, teacherId, teacherName);
        } else {
            AskActivity.gotoActivity(activity, 2, 0, null);
        }
    }

    /**
     * 显示提问方式窗口。
     *
     * @param activity
     * @param parentView
     * @param albumRequestCode
     * @param cameraRequestCode
     */
    private void showAskPopup(Activity activity, View parentView, int albumRequestCode, int cameraRequestCode) {
        // The view is inflated with a null parent, so layout params on the pop_ask root are not
        // applied. The window size comes from the MATCH_PARENT values below.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_ask, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        // A background drawable, together with outside-touchable and focusable, lets a tap outside
        // the window or the back key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.pop_style_fade);
        // The listeners are attached after the window is shown. This all happens in one call on
        // the UI thread, so no click can arrive before they are set.
        popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);

        RelativeLayout askParent = (RelativeLayout)contentView.findViewById(R.id.pop_ask_parent);
        TextView askFromAlbum = (TextView)contentView.findViewById(R.id.pop_ask_from_album);
        TextView askFromCamera = (TextView)contentView.findViewById(R.id.pop_ask_from_camera);
        TextView askFromTextInput = (TextView)contentView.findViewById(R.id.pop_ask_from_text);

        // Tapping the full-screen backdrop closes the popup without choosing anything, and
        // askModel stays as prepared.
        askParent.setOnClickListener(PopupDismissClickListener.lambdaFactory$(popupWindow));
        askFromAlbum.setOnClickListener(AlbumPickClickListener.lambdaFactory$(popupWindow, activity, albumRequestCode));
        askFromCamera.setOnClickListener(CameraPickClickListener.lambdaFactory$(popupWindow, activity, cameraRequestCode));
        askFromTextInput.setOnClickListener(TextAskClickListener.lambdaFactory$(popupWindow, activity));
    }

    /**
     * 关闭弹窗回调。
     *
     * @param popupWindow
     * @param view
     */
    static void dismissPopup(PopupWindow popupWindow, View view) {
        PopupUtils.dismissPopupWindow(popupWindow);
    }

    /**
     * 从相册获取图片。
     *
     * @param popupWindow
     * @param activity
     * @param requestCode
     * @param view
     */
    static void pickFromAlbum(PopupWindow popupWindow, Activity activity, int requestCode, View view) {
        // Dismissing first means the popup is gone when the user returns from the picker.
        PopupUtils.dismissPopupWindow(popupWindow);
        MediaUtil.startMediaPicActivity(activity, requestCode);
    }

    /**
     * 照相获取图片。
     *
     * @param popupWindow
     * @param activity
     * @param requestCode
     * @param view
     */
    static void pickFromCamera(PopupWindow popupWindow, Activity activity, int requestCode, View view) {
        PopupUtils.dismissPopupWindow(popupWindow);
        // The camera path mirrors the album path: dismiss the popup, then start the camera with
        // the caller's request code.
        MediaUtil.startCamera(activity, requestCode);
    }

    /**
     * 文字提问。
     *
     * @param popupWindow
     * @param activity
     * @param view
     */
    static void openTextAsk(PopupWindow popupWindow, Activity activity, View view) {
        PopupUtils.dismissPopupWindow(popupWindow);
        // Text asking goes through subject choice in MODE_ASK. The chosen subject is then written
        // to the shared askModel before AskActivity opens.
        ChooseSubjectActivity.gotoActivity(activity, ChooseSubjectActivity.MODE_ASK);
    }

    /**
     * 检查草稿，并且判断是否有草稿内容。
     *
     * @return
     */
    public boolean hasDraft() {
        // 检查草稿，看是否有草稿内容
        String draft = cache.readStrFromFile("cache_question_draft_");
        // A draft counts only if the cached string is non-empty and parses to a non-null JSON
        // object. A parse exception is swallowed and treated as no draft, so unreadable content is
        // never offered.
        if (!TextUtils.isEmpty(draft)) {
            try {
                if (JsonUtils.toJSONObject(draft) != null) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }
}
