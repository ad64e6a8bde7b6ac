/*
 * Lets the user turn sound and vibration alerts on or off, and stores each switch as a boolean
 * preference through appHelper. On start, the stored values decide which radio icon each row
 * shows. After that, each tap reads the stored value, writes its opposite and redraws the icon, so
 * the icon and the preference stay in step.
 */
package im.dayi.app.student.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

/**
 * Message alert settings page
 * 消息提醒设置页面
 * 
 */
public class NotificationSettingsActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout voiceLayout;
	private ImageView voiceIcon;
	private RelativeLayout vibrateLayout;
	private ImageView vibrateIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_notification);
		initViews();
	}

	private void initViews() {
		initTitleBar();
		showTitle("消息提醒");
		
		voiceLayout = (RelativeLayout) findViewById(R.id.settings_notification_voice_layout);
		voiceIcon = (ImageView) findViewById(R.id.settings_notification_voice);
		vibrateLayout = (RelativeLayout) findViewById(R.id.settings_notification_vibrate_layout);
		vibrateIcon = (ImageView) findViewById(R.id.settings_notification_vibrate);

		// Both the row and its icon get the listener, so a tap on either one toggles the same
		// setting.
		voiceLayout.setOnClickListener(this);
		voiceIcon.setOnClickListener(this);
		vibrateLayout.setOnClickListener(this);
		vibrateIcon.setOnClickListener(this);
		
		setVoiceChecked(appHelper.getBoolean("pref_notification_voice"));
		setVibrateChecked(appHelper.getBoolean("pref_notification_vibrate"));
	}

	@Override
	public void onClick(View v) {
		if (v == voiceLayout || v == voiceIcon) {
			toggleVoice();
		} else if (v == vibrateLayout || v == vibrateIcon) {
			toggleVibrate();
		}
	}

	private void toggleVoice() {
		// The current state comes from storage, not from the icon, so the toggle always flips the
		// saved value. For example, a stored false becomes true and the checked drawable is shown.
		boolean checked = appHelper.getBoolean("pref_notification_voice");
		appHelper.set("pref_notification_voice", !checked);
		setVoiceChecked(!checked);
	}

	private void setVoiceChecked(boolean checked) {
		// Only the image changes here; callers must write the preference first, as the toggle
		// methods do.
		voiceIcon.setImageResource(checked ? R.drawable.public_radio_checked : R.drawable.public_radio_unchecked);
	}

	private void toggleVibrate() {
		boolean checked = appHelper.getBoolean("pref_notification_vibrate");
		appHelper.set("pref_notification_vibrate", !checked);
		setVibrateChecked(!checked);
	}

	private void setVibrateChecked(boolean checked) {
		vibrateIcon.setImageResource(checked ? R.drawable.public_radio_checked : R.drawable.public_radio_unchecked);
	}

}
