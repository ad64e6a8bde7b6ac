/*
 * Shows a list of teachers with portrait, name, flags, school, location, description and award
 * tags. One of two modes is chosen at construction: a chat mode with a chat button per row, or a
 * default mode showing answer count and tutoring hours. In chat mode, tapping the button stores
 * that row's teacher in mSelectedTeacher. It then opens the conversation at once when
 * CoreApplication.isIMOnline is set, or else calls b_2.a and e.a with this adapter. The three
 * e.a_2 callbacks only post a message to mHandler. mHandler's callback runs on the adapter's
 * creating thread and either shows a failure text or opens the chat for mSelectedTeacher.
 */
package im.dayi.app.student.module.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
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
import com.minevia.android.common.c.z;
import com.minevia.android.common.view.b_2;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.model.ChatUserInfo;
import im.dayi.app.student.model.TeacherModel;

import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class TeacherNormalListAdapter extends BaseAdapter implements e.a_2 {
	
    Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private List<TeacherModel> mTeacherList;
    /**
     * This is set to true only through the three-argument constructor. False hides the chat button
     * and shows the count layout.
     */
    private boolean mOnlyForChat = false; // 仅用于聊天老师列表
    /**
     * These message codes are posted by the connection callbacks and switched on in mHandler.
     */
    final int MSG_IM_FAIL = 1;
	final int MSG_IM_SUCCESS = 2;
	
	/**
	 * This is written on every chat tap and read when a success message arrives. If several
	 * buttons are tapped before one connection finishes, the chat opens for the last teacher
	 * tapped.
	 */
	TeacherModel mSelectedTeacher;
    
    public TeacherNormalListAdapter(Context context, List<TeacherModel> list) {
        mContext = context;
        mImageLoader = ImageLoader.getInstance();
        mImageOptions = h.a(R.drawable.teacher_default_image, 6);
        mTeacherList = list;
    }

    public TeacherNormalListAdapter(Context context, List<TeacherModel> list, boolean forChat) {
        this(context, list);
        mOnlyForChat = forChat;
    }

    @Override
    public int getCount() {
        return mTeacherList == null ? 0 : mTeacherList.size();
    }

    @Override
    public TeacherModel getItem(int position) {
        return ((position < 0) || (position >= getCount())) ? null : mTeacherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // The item is final so the click listener created below can capture it.
        final TeacherModel item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.teacher_list_nomal, null);
            holder = new ItemHolder();
            holder.portraitView = (ImageView) convertView.findViewById(R.id.teacher_list_portrait);
            holder.nameView = (TextView) convertView.findViewById(R.id.teacher_list_name);
            holder.excellentView = (ImageView) convertView.findViewById(R.id.teacher_list_flag_excellent);
            holder.onlineView = (ImageView) convertView.findViewById(R.id.teacher_list_flag_online);
            holder.collegeView = (TextView) convertView.findViewById(R.id.teacher_list_college);
            holder.majorView = (TextView) convertView.findViewById(R.id.teacher_list_major);
            holder.locationView = (TextView) convertView.findViewById(R.id.teacher_list_location);
            holder.chatView = (ImageView) convertView.findViewById(R.id.teacher_list_chat_entry);
            holder.countLayout = (LinearLayout) convertView.findViewById(R.id.teacher_list_count_layout);
            holder.answerCountView = (TextView) convertView.findViewById(R.id.teacher_list_answer_count);
            holder.timeView = (TextView) convertView.findViewById(R.id.teacher_list_o2o_time);
            holder.timeHintView = (TextView) convertView.findViewById(R.id.teacher_list_o2o_time_hint);
            holder.desView = (TextView) convertView.findViewById(R.id.teacher_list_des);
            holder.awardLayout = (FlowLayout) convertView.findViewById(R.id.teacher_list_awards);
            holder.bottomMarginLayout = (TextView) convertView.findViewById(R.id.teacher_list_bottom_margin);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        
        final Context context = mContext;
        
        // set data
        mImageLoader.displayImage(item.getPortrait(), new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.portraitView, false), mImageOptions);
        holder.nameView.setText(item.getName());
        holder.excellentView.setVisibility(item.isExcellent() ? View.VISIBLE : View.GONE);
        holder.onlineView.setImageResource(item.isOnline() ? R.drawable.teacher_icon_online : R.drawable.teacher_icon_offline);
        holder.collegeView.setText(item.getCollege());
        holder.majorView.setText(item.getMajor());

        // Both branches set every view they touch, because a recycled row may still carry the
        // other mode's visibility or the previous teacher's values.
        if (mOnlyForChat) { // 聊天
        	holder.chatView.setVisibility(View.VISIBLE);
        	holder.countLayout.setVisibility(View.GONE);
        	
        	// A new listener is attached on every bind, so a recycled button always refers to the
        	// teacher the row now shows.
        	holder.chatView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSelectedTeacher = item;
					
					if (CoreApplication.isIMOnline){ // 已经在线
						startChat(item);
					} else {
						b_2.a(mContext, false, "初始化聊天");
						// The adapter is passed in as its e.a_2 listener. On this path the chat
						// opens only after onConnectSuccess posts MSG_IM_SUCCESS.
						e.a(TeacherNormalListAdapter.this, null);
					}
				}
			});
        } else {
        	holder.chatView.setVisibility(View.GONE);
        	holder.countLayout.setVisibility(View.VISIBLE);
        	holder.answerCountView.setText(String.valueOf(item.getAnswerCount()));
        	// Zero or negative hours hide both the value and its hint. A value of 5, for example,
        	// is shown as 5小时.
        	if (item.getO2oTime() <= 0) {
        		holder.timeView.setVisibility(View.GONE);
        		holder.timeHintView.setVisibility(View.GONE);
			} else {
				holder.timeView.setText(item.getO2oTime() + "小时");
				holder.timeView.setVisibility(View.VISIBLE);
				holder.timeHintView.setVisibility(View.VISIBLE);
			}
		}
        
        // location
        if (TextUtils.isEmpty(item.getProvince())) {
        	holder.locationView.setVisibility(View.GONE);
        } else {
        	holder.locationView.setText(item.getProvince());
        	holder.locationView.setVisibility(View.VISIBLE);
		}
        
        // des
        if (TextUtils.isEmpty(item.getDes())) {
        	holder.desView.setVisibility(View.GONE);
        } else {
        	holder.desView.setText(item.getDes());
        	holder.desView.setVisibility(View.VISIBLE);
		}
        
        // awards
        List<String> awards = item.getAwards();
        // With no awards, including a null list, the tag area is hidden and the spacer view shown.
        // When awards exist, it is the other way round.
        if (awards == null || awards.size() == 0) {
        	holder.awardLayout.setVisibility(View.GONE);
        	holder.bottomMarginLayout.setVisibility(View.VISIBLE);
        } else {
        	holder.awardLayout.setVisibility(View.VISIBLE);
        	holder.bottomMarginLayout.setVisibility(View.GONE);
        	// Tags are rebuilt on each bind. Without clearing, a recycled row would keep the
        	// previous teacher's tags and add the new ones after them.
        	holder.awardLayout.removeAllViews(); // 重置
        	
        	// The margin and padding values are computed once per bind and shared by every tag in
        	// the loop.
        	int awardMargin = z.a(context, 10.0F);
        	int awardPadding = z.a(context, 3.0F);
        	Resources resources = context.getResources();
        	for (String award : awards) {
        		// Each tag gets its own params with only right and bottom margins, which space the
        		// tags apart as the flow layout wraps them into lines.
        		FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        		layoutParams.rightMargin = awardMargin;
        		layoutParams.bottomMargin = awardMargin;
    			TextView awardView = new TextView(context);
    			awardView.setLayoutParams(layoutParams);
    			awardView.setText(award);
    			awardView.setTextColor(resources.getColor(R.color.white));
    			awardView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    			awardView.setBackgroundResource(R.drawable.teacher_field_green);
    			awardView.setPadding(awardPadding, 0, awardPadding, 0);
    			holder.awardLayout.addView(awardView);
			}
		}

        return convertView;
    }
    
    /**
     * This holder is cached in each row's tag, so its fifteen lookups run only when a row is first
     * inflated.
     */
    class ItemHolder {
        ImageView portraitView;
        ImageView excellentView;
        ImageView onlineView;
        TextView nameView;
        TextView collegeView;
        TextView majorView;
        TextView locationView;
        ImageView chatView;
        LinearLayout countLayout;
        TextView answerCountView;
        TextView timeView;
        TextView timeHintView;
        TextView desView;
        FlowLayout awardLayout;
        TextView bottomMarginLayout;
    }
    
    /**
     * 启动聊天activity
     * @param item
     */
    final void startChat(TeacherModel item) {
		// item.getId() must hold a decimal int, because Integer.parseInt throws
		// NumberFormatException for anything else.
		ChatUserInfo mBaseInfo = new ChatUserInfo(com.minevia.android.common.c.e.a(Integer.parseInt(item.getId())));
		mBaseInfo.setName(item.getName());
		mBaseInfo.setPortrait(item.getPortrait());
		e.a(mBaseInfo);
        
		String title = "和" + mBaseInfo.getName() + "老师对话中";
        String url = "rong://im.dayi.app.student/conversation/private?targetId=" + mBaseInfo.getUserId() + "&title=" + title;

        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        mContext.startActivity(intent);
    }

	@Override
	public void onGetTokenFail() {
		// Posting here instead of acting moves the work onto mHandler's thread, whichever thread
		// invokes the callback.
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
	
	/**
	 * This is built during field initialization with the callback constructor. It therefore binds
	 * to the Looper of the thread constructing the adapter, and that thread must have a Looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// This runs before the switch, so b_2.a() is called for every message, whether success
			// or failure.
			b_2.a();
			
			switch (msg.what) {
			case MSG_IM_FAIL:
				com.minevia.android.common.c.b_2.e(mContext, "初始化聊天失败，请稍后再试");
				break;
			case MSG_IM_SUCCESS:
				// The success case has no break and falls through to default, which only breaks.
				startChat(mSelectedTeacher); //初始化成功之后才能聊天
			default:
				break;
			}
			// Returning false lets Handler.handleMessage run as well; it is not overridden here,
			// so it does nothing.
			return false;
		}
	});

}
