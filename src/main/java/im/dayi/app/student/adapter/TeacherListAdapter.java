/*
 * Binds a list of Teacher objects to rows of the teacher_item layout and gives each row two
 * actions: opening AskActivity for that teacher, and toggling follow through
 * CoreApplication.apiCenter.operFollow. getView reuses rows through a ViewHolder stored as the
 * view's tag and fills it from the Teacher at that position. The follow callback updates the
 * Teacher's is_follow flag and posts a Message to mHander. The handler then either redraws the
 * whole list with notifyDataSetChanged, or on code -9 restores that row's icon and reports the
 * error. The list is kept by reference, so the caller and this adapter see the same Teacher
 * objects.
 */
package im.dayi.app.student.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.minevia.android.common.b.e;
import com.minevia.android.common.c.b_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.model.Teacher;
import im.dayi.app.student.module.question.AskActivity;

import java.util.List;

public class TeacherListAdapter extends BaseAdapter {

	/**
	 * Context used to inflate rows, look up strings and colors, and start AskActivity.
	 */
	Context mContent;

	

	/**
	 * Shared library singleton; the constructor initialises it before any getView call reaches
	 * displayImage.
	 */
	private ImageLoader imageLoader;
	/**
	 * Round display options from AppUtil, applied to every avatar.
	 */
	private DisplayImageOptions options;
	CoreApplication mApplication;
	private UserUtils mUserUtils;
	

	/**
	 * Message codes handled by mHander; these three only trigger a redraw, while -9 (network
	 * error) is handled separately.
	 */
	final int STATUS_FOLLOW_SUCCESS = 1;
	final int STATUS_UNFOLLOW_SUCCESS = 0;
	final int STATUS_FOLLOW_FAILD = -1;

	/**
	 * Backing list; getCount, getItem and getItemId index straight into it, so positions must stay
	 * below its size.
	 */
	private List<Teacher> mTeacherList;

	public TeacherListAdapter(CoreApplication mApplication, Context context,
			List<Teacher> mTeacherList, Activity mActivity) {
		this.mTeacherList = mTeacherList;
		this.mContent = context;

		// Set up the shared image loader and the round display options
		this.imageLoader = ImageLoader.getInstance();
		this.mApplication = mApplication;
		this.mActivity = mActivity;
		mUserUtils = UserUtils.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = AppUtil.roundOption();
	}

	@Override
	public int getCount() {
		return mTeacherList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTeacherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the Teacher's own id, not its position.
		return mTeacherList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Inflate and look up child views only for a fresh row; recycled rows reuse the holder
		// kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContent).inflate(
					R.layout.teacher_item, null);

			holder.teacher_pic = (ImageView) convertView
					.findViewById(R.id.teacher_pic);
			holder.teacher_name = (TextView) convertView
					.findViewById(R.id.teacher_name);
			holder.teacher_school = (TextView) convertView
					.findViewById(R.id.teacher_school);

			holder.teacher_desc = (TextView) convertView
					.findViewById(R.id.teacher_desc);

			holder.teacher_subject = (TextView) convertView
					.findViewById(R.id.teacher_subject);

			holder.order_layout = (LinearLayout) convertView
					.findViewById(R.id.teacher_order_layout);
			holder.follow_layout = (LinearLayout) convertView
					.findViewById(R.id.teacher_follow_layout);

			holder.teacher_question_image = (ImageView) convertView
					.findViewById(R.id.teacher_question_image);

			holder.teacher_follow_image = (ImageView) convertView
					.findViewById(R.id.teacher_follow_image);
			
			holder.teacher_major= (TextView) convertView
					.findViewById(R.id.teacher_major);

			holder.followpb = (ProgressBar) convertView
					.findViewById(R.id.teacher_item_follow_pb);
			
			holder.teacher_avg_score = (TextView) convertView
					.findViewById(R.id.teacher_avg_score);
			
			holder.teacher_answer_count = (TextView) convertView
					.findViewById(R.id.teacher_answer_count);
			
			holder.teacher_experience_year = (TextView) convertView
					.findViewById(R.id.teacher_experience_year);
			holder.teacher_isOnline_point = (ImageView) convertView
                    .findViewById(R.id.teacher_isOnline_point);
			holder.teacher_isOnline = (TextView) convertView
                    .findViewById(R.id.teacher_isOnline);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the anonymous order listener below can capture this row's teacher.
		final Teacher teacher = mTeacherList.get(position);

		imageLoader.displayImage(teacher.getHeadimgThumb(), holder.teacher_pic,
				options);
		holder.teacher_name.setText(teacher.getFullname());
		
		// Only the value 1 counts as online; any other value shows the offline text, gray color
		// and gray point.
		if(teacher.getIs_online()==1) {
		    holder.teacher_isOnline.setText(mContent.getString(R.string.teacher_online));
		    holder.teacher_isOnline.setTextColor(mContent.getResources().getColor(R.color.new_teacher_detail_online_color));
	        holder.teacher_isOnline_point.setBackgroundResource(R.drawable.blue_point);
		} else {
		    holder.teacher_isOnline.setText(mContent.getString(R.string.teacher_offline));
            holder.teacher_isOnline.setTextColor(mContent.getResources().getColor(R.color.txt_gray));
            holder.teacher_isOnline_point.setBackgroundResource(R.drawable.gray_point);
		}
		holder.teacher_school.setText(teacher.getCollege());
		holder.teacher_desc.setText(teacher.getAwards());
		holder.teacher_subject.setText(teacher.getDescription());
		holder.teacher_major.setText(teacher.getMajor());
		// The average score is appended by string concatenation, while answer count and experience
		// years are passed as format arguments to getString.
		holder.teacher_avg_score.setText(mContent.getString(R.string.teacher_item_avg_score)+teacher.getAvg_score());
		holder.teacher_answer_count.setText(mContent.getString(R.string.teacher_item_answer_count, teacher.getAnswer_count()));
		holder.teacher_experience_year.setText(mContent.getString(R.string.teacher_item_experience_year, teacher.getExperience_year()));
		
		// is_follow 1 uses followStatus, which draws teacher_small_followed_btn_bg; any other
		// value uses followedStatus, which draws teacher_small_follow_btn_bg. Both hide the
		// spinner, so a redraw after a request always clears it.
		if (teacher.getIs_follow() == 1) {
			followStatus(holder);
		} else {
			followedStatus(holder);
		}
		// A new listener is bound on every call, so a recycled row always acts on the teacher
		// currently shown in it.
		holder.follow_layout.setOnClickListener(new OnClickEvent(holder,
				teacher, position));
		holder.order_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContent, AskActivity.class);
				// The ask screen receives the teacher's user id, not the id that getItemId
				// returns.
				mIntent.putExtra("teacher_id", teacher.getUserId());
				mIntent.putExtra("teacher_name", teacher.getFullname());
				mContent.startActivity(mIntent);

				/* 开启扇入场景切换动画 */
				mActivity.overridePendingTransition(R.anim.roll_up, R.anim.roll);
			}
		});

		return convertView;
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that built the adapter; the API
	 * callbacks post here, so view changes happen on that thread.
	 */
	Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case STATUS_FOLLOW_SUCCESS:
				// The redraw runs getView again, which reads the updated is_follow, picks the
				// matching background and hides the spinner.
				notifyDataSetChanged();
				break;
			case STATUS_UNFOLLOW_SUCCESS:
				notifyDataSetChanged();
				break;
			case STATUS_FOLLOW_FAILD:
				notifyDataSetChanged();
				break;
			// network error reported by the follow request
			case -9:
				// obj is the holder captured at click time; if the row was recycled since then, it
				// is the holder of whichever row now uses that view.
				ViewHolder holder3 = (ViewHolder) msg.obj;
				holder3.followpb.setVisibility(View.GONE);
				holder3.teacher_follow_image.setVisibility(View.VISIBLE);
				b_2.e(
						mApplication,
						mApplication
								.getString(R.string.network_connection_error));
				break;
			}
		}

	};

	/**
	 * Click handler for a row's follow area; it keeps the row's holder and teacher so the async
	 * callback can update both.
	 */
	class OnClickEvent implements View.OnClickListener {

		Teacher mTeacher;
		Integer mNum;
		ViewHolder holder;

		public OnClickEvent(ViewHolder holder, Teacher teacher, Integer num) {
			this.holder = holder;
			this.mTeacher = teacher;
			this.mNum = num;

		}

		@Override
		public void onClick(View v) {

			// A user who is not logged in only gets the teacher_follow_warning toast, and no
			// request is sent.
			if (mUserUtils.isLogin()) {
				// Swap the follow icon for the spinner until the handler redraws the row or
				// restores it on error.
				holder.teacher_follow_image.setVisibility(View.GONE);
				holder.followpb.setVisibility(View.VISIBLE);
				// The request carries the teacher's user id, the stored token and the current
				// is_follow value.
				CoreApplication.apiCenter.operFollow(new e() {
					@Override
					public void onStart() {

					}

					@Override
					public void onError(int errorCode) {

						Message msg = new Message();
						msg.what = -9;

						msg.obj = holder;
						mHander.sendMessage(msg);

					}

					@Override
					public void onComplete(Object response) {
						// The response is read as a String; Integer.valueOf throws
						// NumberFormatException if that string is not numeric.
						String is_follow = (String) response;
						Message msg = new Message();

						if (is_follow != null) {

							// "1" marks the teacher as followed; any other number, such as "0",
							// marks them as not followed.
							if (Integer.valueOf(is_follow) == 1) {
								mTeacher.setIs_follow(1);
								msg.what = STATUS_FOLLOW_SUCCESS;

								msg.obj = holder;
								// The redraw is delayed by 1000 ms, so the spinner stays visible
								// for about a second after a successful reply.
								mHander.sendMessageDelayed(msg, 1000);
							} else {
								mTeacher.setIs_follow(0);
								msg.what = STATUS_UNFOLLOW_SUCCESS;

								msg.obj = holder;
								mHander.sendMessageDelayed(msg, 1000);
							}

						} else {
							// A null response leaves is_follow unchanged and redraws at once, so
							// the previous icon comes back.
							msg.what = STATUS_FOLLOW_FAILD;

							msg.obj = holder;
							mHander.sendMessage(msg);
						}

					}
				}, mTeacher.getUserId(), mUserUtils.getUserToken(),
						mTeacher.getIs_follow(), mApplication);
			} else {
				AppUtil.toastMessage(mContent, mContent
						.getString(R.string.teacher_follow_warning));
			}

		}
	}

	/**
	 * Shows the followed background and hides the spinner; it is used when is_follow is 1.
	 */
	public void followStatus(ViewHolder holder) {
		holder.followpb.setVisibility(View.GONE);
		holder.teacher_follow_image
				.setBackgroundResource(R.drawable.teacher_small_followed_btn_bg);
		holder.teacher_follow_image.setVisibility(View.VISIBLE);

	}

	/**
	 * Shows the follow background and hides the spinner; it is used when is_follow is not 1.
	 */
	public void followedStatus(ViewHolder holder) {
		holder.followpb.setVisibility(View.GONE);
		holder.teacher_follow_image
				.setBackgroundResource(R.drawable.teacher_small_follow_btn_bg);
		holder.teacher_follow_image.setVisibility(View.VISIBLE);
	}

	/**
	 * Used only to set the roll_up/roll transition after starting AskActivity.
	 */
	Activity mActivity;

	/**
	 * Caches a row's child views; it is stored as the row's tag and filled once per inflated row.
	 */
	class ViewHolder {
		private ImageView teacher_pic;
		private TextView teacher_name;
		private TextView teacher_isOnline;
		private ImageView teacher_isOnline_point;
		private TextView teacher_school;
		private TextView teacher_desc;
		private TextView teacher_subject;
		private ImageView teacher_follow;
		private TextView teacher_avg_score,teacher_experience_year;
		private TextView teacher_answer_count;
		private ImageView teacher_question_image;
		ImageView teacher_follow_image;
		private TextView teacher_major;
		private LinearLayout order_layout, follow_layout;
		ProgressBar followpb;

		private ViewHolder() {}
	}
}
