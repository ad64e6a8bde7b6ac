/*
 * Binds teachers to rows that show a portrait, a name, an excellent flag and an online or offline
 * icon, plus an optional chat button and ask button. Ask opens the question screen at once. Chat
 * opens a private conversation at once when CoreApplication.isIMOnline is set; otherwise it starts
 * a connection with this adapter as the listener. The connection callbacks post messages to
 * mHandler, which opens the chat for mSelectedTeacher or shows an error, so the click and the
 * later result share the selection only through that field.
 */
package im.dayi.app.student.module.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.c.e;
import com.minevia.android.common.c.h;
import com.minevia.android.common.view.b_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.model.ChatUserInfo;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.question.ask.AskActivity;

import java.util.List;

public class TeacherSimpleListAdapter extends BaseAdapter implements e.a_2 {
	Context mContext;
	private DisplayImageOptions mImageOptions;
	private ImageLoader mImageLoader;
	private List<TeacherModel> mTeacherList;
	/**
	 * The teacher whose chat or ask button was tapped last. The success message reads this field
	 * rather than a particular row, so if two chat buttons are tapped before a connection answers,
	 * the later tap is the one used.
	 */
	TeacherModel mSelectedTeacher;
	
	final int MSG_IM_FAIL = 1;
	final int MSG_IM_SUCCESS = 2;

	/**
	 * Built without a Looper argument, so messages run on the thread that created the adapter,
	 * whatever thread the callbacks below run on. Returning false lets Handler.handleMessage run
	 * afterwards as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 取消进度条
			b_2.a();
			switch (msg.what) {
			// 初始化聊天失败
			case MSG_IM_FAIL: {
				com.minevia.android.common.c.b_2.e(mContext, "初始化聊天失败，请稍后再试");
				break;
			}
			case MSG_IM_SUCCESS: {
				startChat(mSelectedTeacher);
				break;
			}
			default:
				break;
			}
			return false;

		}
	});

	/**
	 * Token failure and connect failure both send MSG_IM_FAIL, so the user sees the same error for
	 * either.
	 */
	@Override
	public void onGetTokenFail() {
		mHandler.sendEmptyMessage(MSG_IM_FAIL);
	}

	@Override
	public void onConnectSuccess() {
		mHandler.sendEmptyMessage(MSG_IM_SUCCESS);
	}

	@Override
	public void onConnectFail() {
		mHandler.sendEmptyMessage(MSG_IM_FAIL);
	}
	
	private boolean mDisplayOperations;

	/**
	 * displayOperations is copied once, and nothing here changes it later, so it fixes for the
	 * adapter's lifetime whether rows show the buttons.
	 */
	public TeacherSimpleListAdapter(Context context, List<TeacherModel> list, boolean displayOperations) {
		mContext = context;
		mImageLoader = ImageLoader.getInstance();
		mImageOptions = h.a(R.drawable.teacher_default_image, 6);
		mTeacherList = list;
		mDisplayOperations = displayOperations;
	}

	@Override
	public int getCount() {
		return mTeacherList == null ? 0 : mTeacherList.size();
	}

	@Override
	public TeacherModel getItem(int position) {
		// An out-of-range position gives null instead of throwing.
		return position >= 0 && position < getCount() ? mTeacherList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TeacherModel item = getItem(position);

		ItemHolder holder;
		// A row is inflated once and its child views are cached in an ItemHolder stored as its
		// tag. Recycled rows reuse that holder, so every field below must be set on each bind, or
		// a row would keep the previous teacher's data.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.teacher_list_simple, null);

			holder = new ItemHolder();
			holder.portraitView = (ImageView) convertView.findViewById(R.id.teacher_list_simple_portrait);
			holder.nameView = (TextView) convertView.findViewById(R.id.teacher_list_simple_name);
			holder.onlineFlagView = (ImageView) convertView.findViewById(R.id.teacher_list_simple_flag_online);
			holder.niceFlagView = (ImageView) convertView.findViewById(R.id.teacher_list_simple_flag_excellent);
			holder.opeLayout = (LinearLayout) convertView.findViewById(R.id.teacher_list_simple_ope_layout);
			holder.chatView = (ImageView) convertView.findViewById(R.id.teacher_list_simple_ope_chat);
			holder.askView = (ImageView) convertView.findViewById(R.id.teacher_list_simple_ope_ask);

			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		mImageLoader.displayImage(item.getPortrait(), new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.portraitView, false), mImageOptions);
		holder.nameView.setText(item.getName());
		holder.niceFlagView.setVisibility(item.isExcellent() ? View.VISIBLE : View.GONE);
		holder.onlineFlagView.setImageResource(item.isOnline() ? R.drawable.teacher_icon_online : R.drawable.teacher_icon_offline);
		
		if (mDisplayOperations) {
			holder.opeLayout.setVisibility(View.VISIBLE);
			// Listeners are attached again on every bind because each one captures this row's
			// item. A recycled row that kept its old listener would act on the wrong teacher.
			holder.chatView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedTeacher = item;
					if (CoreApplication.isIMOnline) {
						startChat(item);
					} else {
						b_2.a(mContext, false, "初始化聊天");

						// Connect to the chat server
						e.a(TeacherSimpleListAdapter.this, null);
					}
				}
			});
			holder.askView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSelectedTeacher = item;
					askQuestion(item);
				}
			});
		} else {
			// Old listeners stay attached, but their container is GONE, so they cannot be tapped.
			holder.opeLayout.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException if the id is not a decimal integer. The chat
	 * opens through an implicit intent that carries only a data URL. For a teacher named A, the
	 * title is 和A老师对话中, and the URL ends in &title= followed by that title.
	 */
	final void startChat(TeacherModel teacher) {
		// 保存信息
		ChatUserInfo info = new ChatUserInfo(e.a(Integer.parseInt(teacher.getId())));
		info.setName(teacher.getName());
		info.setPortrait(teacher.getPortrait());
		e.a(info);
		
		String title = "和" + info.getName() + "老师对话中";
		String url = "rong://im.dayi.app.student/conversation/private?targetId=" + info.getUserId() + "&title=" + title;

		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		mContext.startActivity(intent);
	}
	
	/**
	 * Shows a toast naming the teacher, then opens AskActivity with the id and name as String
	 * extras under teacher_id and teacher_name.
	 */
	final void askQuestion(TeacherModel teacher) {
		AppUtil.toastMessage(mContext, mContext.getString(R.string.this_question_will_be_answered_by_the_teacher, teacher.getName()));
		
		Intent intent = new Intent(mContext, AskActivity.class);
		intent.putExtra("teacher_id", teacher.getId());
		intent.putExtra("teacher_name", teacher.getName());
		mContext.startActivity(intent);
	}

	class ItemHolder {
		ImageView portraitView;
		TextView nameView;
		ImageView onlineFlagView;
		ImageView niceFlagView;
		LinearLayout opeLayout;
		ImageView chatView;
		ImageView askView;
	}
}
