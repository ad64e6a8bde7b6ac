/*
 * Hosts the notification list fragment and drives its title bar: edit and cancel taps toggle the
 * fragment between browsing and selection mode, and select-all toggles every row's selection. The
 * fragment and adapter answer over the default EventBus: a LiveMode event swaps the normal and
 * operation title bars, and an EmptyMarkerK event refreshes the select-all label. For that reason
 * the activity registers in onCreate and unregisters in onDestroy.
 */
package im.dayi.app.student.module.msg.notification;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.params.EmptyMarkerK;
import im.dayi.app.student.manager.params.LiveMode;

public class NotificationListActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout normalLayout;
	private RelativeLayout operationLayout;
	private ImageView backButton;
	private TextView editButton;
	private TextView cancelButton;
	private TextView selectAllButton;
	private NotificationListFragment listFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);

		// initialize view
		initViews();

		listFragment = new NotificationListFragment();
		listFragment.initEmptyLayout(R.drawable.empty_teacher_result, "暂时没有通知");
		// The fragment is kept in a field because onClick and the EmptyMarkerK handler call into
		// it directly.
		getSupportFragmentManager().beginTransaction().replace(R.id.msg_list_frame, listFragment).commitAllowingStateLoss();

		EventBus.getDefault().register(this);
	}

	private void initViews() {
		normalLayout = (RelativeLayout) findViewById(R.id.msg_list_ab_normal_layout);
		operationLayout = (RelativeLayout) findViewById(R.id.msg_list_ab_ope_layout);
		backButton = (ImageView) findViewById(R.id.msg_list_ab_back);
		editButton = (TextView) findViewById(R.id.msg_list_ab_edit);
		cancelButton = (TextView) findViewById(R.id.msg_list_ab_cancel);
		selectAllButton = (TextView) findViewById(R.id.msg_list_ab_selectall);
		editButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});
	}

	private void onBackClick(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Edit and cancel share one action, since convertPageState picks the direction from
		// whether the fragment's bottom bar is showing.
		if (v == editButton || v == cancelButton) {
			listFragment.convertPageState();
		} else if (v == selectAllButton) {
			listFragment.changeAllSelection();
		}
	}

	public void onEvent(LiveMode mode) {
		switch (mode.getMode()) {
		// Mode 1 is posted when the fragment leaves selection mode, right after clearing every
		// selection, so the label goes back to its select-all text.
		case 1:
			setOperationMode(true);
			selectAllButton.setText("全选");
			break;

		case 2:
			setOperationMode(false);
			break;
		}
	}

	public void onEvent(EmptyMarkerK emKWrapper) {
		// While any row is still unselected the button offers select-all, otherwise it offers to
		// clear all; an empty list has no unselected row, so it shows the clear text.
		selectAllButton.setText(listFragment.hasUnSelectedItem() ? "全选" : "取消全选");
	}

	/**
	 * True shows the normal bar and hides the operation bar, false does the reverse, so exactly
	 * one of them is visible.
	 */
	private void setOperationMode(boolean normalMode) {
		normalLayout.setVisibility(normalMode ? View.VISIBLE : View.GONE);
		operationLayout.setVisibility(!normalMode ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
