/*
 * Floating call button drawn in its own window above other screens; it can be dragged, and a tap
 * leads to the question of the current call. initView builds window layout parameters anchored to
 * the bottom-right corner. A caller must add this view to the WindowManager with
 * getFloatingLayoutParams before any drag, because each move calls updateViewLayout on it.
 * updateState and updateDuration switch the icon and show calling text or the elapsed call time.
 */
package im.dayi.app.student.module.question.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minevia.android.common.avchat.AVChatTimer;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.StringUtils;
import com.minevia.android.common.util.ViewUtils;

import de.greenrobot.event.EventBus;

import im.dayi.app.student.R;
import im.dayi.app.student.manager.params.SessionState;
import im.dayi.app.student.manager.prefs.AppManager;

public class FloatingCallView extends LinearLayout {

    private ImageView      callButton;
    private TextView       durationView;

    private WindowManager  windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * These sizes are static but are recomputed from dp by each instance's initView, so every
     * instance overwrites the same shared values.
     */
    private static int     FLOATING_SIZE_DP_MARGIN_Y;
    private static int     FLOATING_SIZE;
    private static int     MARGIN_X;
    private Context        context;

    private AppPreferences       preferences;

    public WindowManager.LayoutParams getFloatingLayoutParams() {
        return layoutParams;
    }

    private int downRawX; // 手机按下的X坐标
    private int downRawY; // 手机按下的y坐标

    private int lastRawX; // 上次触屏的X坐标
    private int lastRawY; // 上次触屏的Y坐标

    private int startX; // 拖动开始时的X坐标
    private int startY; // 拖动开始时的Y坐标

    /**
     * Returns true for every event so the view keeps receiving the MOVE and UP events of the same
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 手指按下
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                startX = layoutParams.x;
                startY = layoutParams.y;
                break;
            case MotionEvent.ACTION_MOVE: // 手指移动
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                // With RIGHT|BOTTOM gravity, x and y count inward from the right and bottom edges,
                // so the finger delta is subtracted. Example: start x is 40 and the finger moves
                // 30px right, so x becomes 10.
                layoutParams.x = startX - (lastRawX - downRawX);
                layoutParams.y = startY - (lastRawY - downRawY);
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP: // 手指离开屏幕
                // A gesture whose last recorded point stays within 5px of the press on both axes
                // counts as a tap; the UP event's own coordinates are not read.
                if (Math.abs(downRawX - lastRawX) <= 5 && Math.abs(downRawY - lastRawY) <= 5) {
                    openQuestionDetail();
                }
                break;
        }
        return true;
    }

    public FloatingCallView(Context context) {
        super(context);
        this.context = context;

        preferences = AppPreferences.getInstance();
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        initView();
    }

    /**
     * State 1 shows calling text, state 2 shows the elapsed time from the shared AVChatTimer, and
     * any other value hides the duration label.
     */
    public void updateState(int avChatState) {
        switch (avChatState) {
            case 1:
                callButton.setImageResource(R.drawable.question_btn_avchat_call_active);
                durationView.setVisibility(View.VISIBLE);
                durationView.setText("呼叫中");
                break;
            case 2:
                callButton.setImageResource(R.drawable.question_btn_avchat_call_active);
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(StringUtils.formatAudioDuration(AVChatTimer.getInstance().getCurrentTime()));
                break;
            default:
                callButton.setImageResource(R.drawable.question_btn_avchat_call);
                durationView.setVisibility(View.GONE);
                break;
        }

    }

    final void updateDurationText(long duration) {
        durationView.setText(StringUtils.formatAudioDuration(duration));
    }

    /**
     * Posts to the label's message queue, so it can be called off the UI thread; the text changes
     * when the queue runs the runnable.
     */
    public void updateDuration(final long duration) {
        durationView.post(new Runnable() {

            @Override
            public void run() {
                updateDurationText(duration);
            }
        });
    }

    private void initView() {
        FLOATING_SIZE_DP_MARGIN_Y = ViewUtils.dp2px(context, 64);
        FLOATING_SIZE = ViewUtils.dp2px(context, 50);
        MARGIN_X = ViewUtils.dp2px(context, 15);

        LayoutInflater.from(context).inflate(R.layout.avchat_floating_view, this);
        callButton = (ImageView) findViewById(R.id.avchat_call_btn);
        durationView = (TextView) findViewById(R.id.avchat_duration_view);
        layoutParams = new WindowManager.LayoutParams();

        // 定义浮动窗口Layout参数类型
        if (Build.VERSION.SDK_INT >= 19) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.width = FLOATING_SIZE;
        layoutParams.height = FLOATING_SIZE;
        // The starting offsets place the button 15dp from the right edge and 64dp above the
        // bottom.
        layoutParams.x = MARGIN_X;
        layoutParams.y = FLOATING_SIZE_DP_MARGIN_Y;

        setLayoutParams(layoutParams);
    }

    private void openQuestionDetail() {
        Activity currentActivity = AppManager.getAppManager().currentActivity();
        // If the detail screen is already on top, it receives an EventBus SessionState carrying
        // the stored call question id instead of a new screen being started.
        if (currentActivity instanceof QuestionDetailActivity) {
            SessionState sessionState = new SessionState(0);
            sessionState.setQuestionId(preferences.getInteger("pref_current_av_question_id"));
            EventBus.getDefault().post(sessionState);
        } else {
            QuestionDetailActivity.gotoQuestionDetailActivity(currentActivity,
                    preferences.getInteger("pref_current_av_question_id"), false, 2);
        }
    }

    /**
     * Only valid while this view is added to windowManager.
     */
    private void updateWindowPosition() {
        windowManager.updateViewLayout(this, layoutParams); // 刷新显示
    }
}
