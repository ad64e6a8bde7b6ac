/*
 * Controls the area that shows one recorded audio clip. displayAudio stores a path and duration
 * and shows or hides the layout. The play button hands the path to the shared AudioPlayer, and the
 * delete button opens a confirm dialog. Confirming stops this clip if it is playing and then
 * notifies the delete listener. audioPath is not cleared on confirm; calling clear does that and
 * hides the layout.
 */
package im.dayi.app.student.module.question.ask;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.util.PopupUtils;

import im.dayi.app.library.audio.AudioPlayer;
import im.dayi.app.library.utils.FormatUtils;
import im.dayi.app.student.R;

/**
 * 音频录音和录制成功后的控制。
 */
public class AudioRecordView implements View.OnClickListener {
    /**
     * These are public and overwritten by each displayAudio call. A null or empty audioPath is
     * what hasRecord treats as no recording.
     */
    public View contentView;
    public String audioPath;
    public float duration;

    public ImageView playButton;
    public RelativeLayout recordLayout;
    public TextView durationText;
    public ImageView deleteButton;

    private Context context;
    private AudioPlayer player;

    /**
     * May be null. In that case confirmDelete only dismisses the dialog and stops playback.
     */
    private OnRecordDeleteListener deleteListener;

    public AudioRecordView(Context context, View contentView, RelativeLayout recordLayout, ImageView playButton,
                           TextView durationText, ImageView deleteButton, AudioPlayer player,
                           OnRecordDeleteListener deleteListener) {
        this.context = context;
        this.contentView = contentView;
        this.recordLayout = recordLayout;
        this.playButton = playButton;
        this.durationText = durationText;
        this.deleteButton = deleteButton;
        this.player = player;
        this.deleteListener = deleteListener;
    }

    /**
     * 显示录音信息。
     *
     * @param audioPath
     * @param duration
     */
    public void displayAudio(String audioPath, float duration) {
        this.audioPath = audioPath;
        this.duration = duration;
        if (hasRecord()) {
            recordLayout.setVisibility(View.VISIBLE);
            // The duration is shown with one decimal place after the "时长：" label, followed by a
            // double-quote mark.
            durationText.setText("时长：" + FormatUtils.formatFloat(duration, 1) + "\"");
            // Listeners are set again on each call that has a record. Setting them again replaces
            // the previous ones, so repeated calls do not stack.
            playButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        } else {
            recordLayout.setVisibility(View.GONE);
        }
    }

    public void clear() {
        // A null path and zero duration make hasRecord false, so the layout is hidden. Playback is
        // not stopped here.
        displayAudio(null, 0.0F);
    }

    public boolean hasRecord() {
        return !TextUtils.isEmpty(audioPath);
    }

    @Override
    public void onClick(View view) {
        if (view == playButton) {
            // Checked again at click time because audioPath is a public field and may have changed
            // since the listener was attached.
            if (!TextUtils.isEmpty(audioPath)) {
                player.play(audioPath);
            }
        } else if (view == deleteButton) {
            // 显示弹窗
            final PopupWindow popupWindow = PopupUtils.createCustomAlertDialog(context);
            // The left button "取消" (cancel), in gray, has no action. The right button "确认删除"
            // (confirm delete), in blue, is bound through PopupClickListener to confirmDelete for
            // this view and popup.
            PopupUtils.displayCustomAlertDialog(context, popupWindow, contentView, "确认要删除该条语音吗？", "取消",
                    R.color.question_pop_text_gray, null, "确认删除", R.color.question_pop_text_blue,
                    PopupClickListener.lambdaFactory$(this, popupWindow));
        }
    }

    /**
     * 确认删除音频。
     * @param popupWindow
     * @param view
     */
    final void confirmDelete(PopupWindow popupWindow, View view) {
        PopupUtils.dismissPopupWindow(popupWindow);
        // Playback stops only when the player is on this exact path, so confirming a delete leaves
        // any other playing clip alone.
        if (player != null && player.isPlayingSpecificAudio(audioPath)) {
            player.stop();
        }
        if (deleteListener != null) {
            deleteListener.onDeleteRecord();
        }
    }

    /**
     * Callback fired after a delete is confirmed. It passes no path, so any reset of this view or
     * removal of the file is left to the receiver.
     */
    public interface OnRecordDeleteListener {
        void onDeleteRecord();
    }
}
