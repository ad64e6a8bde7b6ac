/*
 * Holds the views and data for one recorded audio clip, and handles clicks on its play and delete
 * views itself. displayAudio stores the path and length and shows the block only when a path is
 * present.
 */
package im.dayi.app.student.module.question.ask;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevia.android.common.a.b_2;
import com.minevia.android.common.c.k;

/**
 * 
 * 录音封装类
 *
 */
public class RecordSet implements View.OnClickListener {
	
	public RelativeLayout parentLayout;
	public ImageView playView;
	public TextView timeView;
	public ImageView delView;
	
	public float recordLength;
	public String recordPath;
	
	private b_2 mMp3Player;
	private DeleteRecordCallback mCallback;
	
	public RecordSet(RelativeLayout parentLayout, ImageView playView, TextView timeView, ImageView delView,
			b_2 mMp3Player, DeleteRecordCallback mCallback) {
		this.parentLayout = parentLayout;
		this.playView = playView;
		this.timeView = timeView;
		this.delView = delView;
		this.mMp3Player = mMp3Player;
		this.mCallback = mCallback;
	}

	public void displayAudio(String recordPath, float recordLength) {
		this.recordPath = recordPath;
		this.recordLength = recordLength;
		// Only the path decides whether a record exists; clear() passes null to hide the block.
		// Listeners are attached only when a record is shown.
		if (hasRecord()) {
			parentLayout.setVisibility(View.VISIBLE);
			timeView.setText("时长：" + k.a(recordLength, 1) + "\"");
			playView.setOnClickListener(this);
			delView.setOnClickListener(this);
		} else {
			parentLayout.setVisibility(View.GONE);
		}
	}
	
	public void clear() {
		displayAudio(null, 0);
	}
	
	public boolean hasRecord() {
		return !TextUtils.isEmpty(recordPath);
	}
	
	public interface DeleteRecordCallback{
		void onDeleteRecord();
	}

	@Override
	public void onClick(View v) {
		if (v == playView) {
			if (!TextUtils.isEmpty(recordPath)) {
				mMp3Player.a(recordPath);
			}
		} else if (v == delView) {
			// The player is checked for null before delete uses it; playback assumes it is set.
			// Deleting does not reset recordPath or hide the views, which only clear() does.
			if (mMp3Player != null) {
				if (mMp3Player.b(recordPath)){
					mMp3Player.b();
				}
			}
			if (mCallback != null) {
				mCallback.onDeleteRecord();
			}
		}
	}

}
