/*
 * Feeds a question's conversation list into a chat-style list, choosing one of eight row layouts
 * by who sent the message (src 1 versus any other value) and its content type (ctype 1 text, 2
 * picture, 4 audio, 3 video). getItemViewType and getView classify each entry by the same src and
 * ctype tests, so a view recycled for a position was built with the holder fields that position's
 * binding code uses. Clicks go through OnclickEvent, which opens the teacher page, opens the
 * picture viewer, drives the shared mp3Player, or copies text to the clipboard. The conversation
 * list is reread from mParamHolder.question on every call, so the adapter always reflects whatever
 * list that question currently holds.
 */
package im.dayi.app.student.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.a.b_2;
import com.minevia.android.common.c.w;

import im.dayi.app.student.R;
import im.dayi.app.student.activity.PhotoViewerAct;
import im.dayi.app.student.activity.QuestionDetailAct;
import im.dayi.app.student.model.QConversation;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.Teacher;
import im.dayi.app.student.module.teacher.TeacherDetailActivity;

/**
 * 问题详情对话列表适配器
 *
 */
public class QuestionDetailAdapter extends BaseAdapter {
    /** 上下文 */
    private Context mContext = null;
    /** 上下文 */
    private Activity mActivity = null;
    /** 二级参数 */
    private QuestionDetailAct.ParamHolder mParamHolder;
    /** inflater */
    private LayoutInflater mInflater = null;
    /** 图片加载 */
    private ImageLoader mImageLoader;
    /**
     * One instance is shared by every audio row's click handler; it is built in the constructor
     * with an OnPlayEvent callback.
     */
    private b_2 mp3Player;
    private DisplayImageOptions picOptions,headOptions;
    //复制
    private ClipboardManager mCmb; 
    
    /**
     * Position of the last audio row tapped; onClick compares it with the tapped row to decide
     * whether to call a() after b(). It starts at 0.
     */
    private int prePostion;
    
    /**
     * 构造方法
     * 
     * @param context 上下文
     * @param activity 上下文
     * @param ph 外部参数
     * @param cmb 剪贴板
     */
    public QuestionDetailAdapter(Context context,Activity activity,QuestionDetailAct.ParamHolder ph,ClipboardManager cmb) {
        this.mContext = context;
        this.mActivity = activity;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mParamHolder = ph;
        mp3Player = new b_2(new OnPlayEvent());
        mImageLoader = ImageLoader.getInstance();
        mCmb = cmb;
        // picOptions is used for message pictures and headOptions for teacher avatars. They differ
        // only in the argument passed to RoundedBitmapDisplayer.
        picOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0))
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        headOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(100))
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
    }

    @Override
    public int getCount() {
        // Count, item and id all read the list from the shared question at call time rather than
        // from a copy held here.
        return mParamHolder.question.getConversations().size();
    }

    @Override
    public Object getItem(int position) {
        return mParamHolder.question.getConversations().get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((QConversation) mParamHolder.question.getConversations().get(position)).getId();
    }
    
    @Override
    public int getItemViewType(int position) {  
    	// Types 0 to 3 are entries with src 1 and types 4 to 7 are all others. Within each half,
    	// ctype 1 adds 0, ctype 2 adds 1, ctype 4 adds 2, and any other ctype adds 3. For example,
    	// src 2 with ctype 4 gives type 6.
    	QConversation conversation = (QConversation) mParamHolder.question.getConversations().get(position);
    	if (conversation.getSrc() == 1){//自己
    		if (conversation.getCtype() == 1){//文字
    			return 0;
    		} else if (conversation.getCtype() == 2){//图片
    			return 1;
    		} else if (conversation.getCtype() == 4){//音频
    			return 2;
    		} else {//视频
    			return 3;
    		}
    	} else {
    		if (conversation.getCtype() == 1){//文字
    			return 4;
    		} else if (conversation.getCtype() == 2){//图片
    			return 5;
    		} else if (conversation.getCtype() == 4){//音频
    			return 6;
    		} else {//视频
    			return 7;
    		}
    	}
    }

    @Override  
    public int getViewTypeCount() {  
        // Must equal the number of distinct values getItemViewType returns (0 to 7), since
        // ListView keeps one recycle pool per type.
        return 8;  
    } 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	Question question = mParamHolder.question;
    	QConversation conversation = (QConversation) question.getConversations().get(position);
    	boolean isMyself = false;
    	if (conversation.getSrc() == 1)
			isMyself = true;
    	int ctype = conversation.getCtype();
        ViewHolder holder;
        // A new view gets only the holder fields its own layout has, and the rest stay null. The
        // binding below touches only the fields for the same src and ctype, and ListView hands
        // back only views of the same type.
        if (convertView == null) {
        	holder = new ViewHolder();
        	if (isMyself){
	        	if (ctype == 1){//文字
		            convertView = this.mInflater.inflate(R.layout.chat_list_item_text_to, null);
		            holder.tvQtext = (TextView) convertView.findViewById(R.id.tv_chat_q_text);
		            // In the sender's own text layout this id is a RelativeLayout, so it goes in
		            // tv_chat_s_layout. The other side's text layout holds it as a LinearLayout in
		            // tv_chat_q_layout.
		            holder.tv_chat_s_layout = (RelativeLayout) convertView.findViewById(R.id.tv_chat_q_layout);
	        	} else if (ctype == 2){//图片
		            convertView = this.mInflater.inflate(R.layout.chat_list_item_image_to, null);
		            holder.ivQpic = (ImageView) convertView.findViewById(R.id.iv_chat_q_pic);
	        	} else if (ctype == 4){//音频
		            convertView = this.mInflater.inflate(R.layout.chat_list_item_audio_to, null);
		            holder.layoutAudio = (RelativeLayout) convertView.findViewById(R.id.layout_audio);
		            holder.tvAudioLen = (TextView) convertView.findViewById(R.id.tv_chat_q_audio_length);
	        	} else if (ctype == 3){//视频
		            convertView = this.mInflater.inflate(R.layout.chat_list_item_video_to, null);
		            holder.tvVideoLen = (TextView) convertView.findViewById(R.id.tv_chat_q_video_length);
	        	}
        	} else {
	        	if (ctype == 1){//文字
		            convertView = this.mInflater.inflate(R.layout.chat_list_item_text_from, null);
		            holder.tvQtext = (TextView) convertView.findViewById(R.id.tv_chat_q_text);
		            holder.tv_chat_q_layout = (LinearLayout) convertView.findViewById(R.id.tv_chat_q_layout);
	        	} else if (ctype == 2){//图片
		            convertView = this.mInflater.inflate(R.layout.chat_list_item_image_from, null);
		            holder.ivQpic = (ImageView) convertView.findViewById(R.id.iv_chat_q_pic);
	        	} else if (ctype == 4){//音频
		            convertView = this.mInflater.inflate(R.layout.chat_list_item_audio_from, null);
		            holder.layoutAudio = (RelativeLayout) convertView.findViewById(R.id.layout_audio);
		            holder.tvAudioLen = (TextView) convertView.findViewById(R.id.tv_chat_q_audio_length);
	        	} else if (ctype == 3){//视频
		            convertView = this.mInflater.inflate(R.layout.chat_list_item_video_from, null);
		            holder.tvVideoLen = (TextView) convertView.findViewById(R.id.tv_chat_q_video_length);
	        	}
	        	// Only rows from the other side carry the teacher avatar and name views.
	        	holder.ivTeacherHeadImg = (ImageView) convertView.findViewById(R.id.iv_chat_teacher_headimg);
	            holder.tvTeacherNick = (TextView) convertView.findViewById(R.id.tv_chat_teacher_nick);
        	}
        	// Every one of the eight layouts has the time view, so it is looked up outside the
        	// branches.
        	holder.tvQtime = (TextView) convertView.findViewById(R.id.tv_chat_qtime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (isMyself){
        	if (ctype == 1){//文字
        		holder.tvQtext.setText(conversation.getText());
        		holder.tvQtext.setVisibility(View.VISIBLE);
        		holder.tv_chat_s_layout.setOnClickListener(new OnclickEvent(4, conversation,position));
        	} else if (ctype == 2){//图片
        		// When w.e returns false for the thumbnail, the placeholder is set first so a
        		// recycled view does not show the previous picture while loading, and then the
        		// thumbnail is loaded and made clickable. Otherwise the placeholder stays and any
        		// listener left from a previous row is removed.
        		if (!w.e(conversation.getPicThumbnail())){
        			holder.ivQpic.setImageResource(R.drawable.default_question_pic);
	        		mImageLoader.displayImage(conversation.getPicThumbnail(), holder.ivQpic, picOptions);
	        		holder.ivQpic.setVisibility(View.VISIBLE);
		            holder.ivQpic.setOnClickListener(new OnclickEvent(2, conversation, position));
        		} else {
        			holder.ivQpic.setImageResource(R.drawable.default_question_pic);
        			holder.ivQpic.setOnClickListener(null);
        		}
        	} else if (ctype == 4){//语音
        		if (conversation.getAudioLen() > 0){
        			// The length is shown followed by a double quote mark, so 12 displays as 12";
        			// zero or negative lengths clear the text instead.
        			holder.tvAudioLen.setText(conversation.getAudioLen()+"\"");
        		} else {
        			holder.tvAudioLen.setText("");
        		}
        		// The position is passed so the audio handler can tell a repeat tap on the same
        		// row from a tap on a different one.
        		holder.layoutAudio.setOnClickListener(new OnclickEvent(3, conversation, position));
        	} else if (ctype == 3){//视频
        		if (conversation.getVideoLen() > 0){
        			holder.tvVideoLen.setText(conversation.getVideoLen()+"\"");
        		} else {
        			holder.tvVideoLen.setText("");
        		}
        	}
        } else {
        	// The avatar image and name come from the question's teacher, while the avatar's click
        	// handler is given conversation.getTeacher(), which onClick casts to Teacher.
        	if (question.getTeacher() != null){
        		if (!w.e(question.getTeacher().getHeadimg())){
        			holder.ivTeacherHeadImg.setImageResource(R.drawable.default_user_image);
        			mImageLoader.displayImage(question.getTeacher().getHeadimg(), holder.ivTeacherHeadImg, headOptions);
        			holder.ivTeacherHeadImg.setOnClickListener(new OnclickEvent(1, conversation.getTeacher(), position));
        		}
        		if (!w.e(question.getTeacher().getFullname()))
        			holder.tvTeacherNick.setText(question.getTeacher().getFullname());
        	}
        	
        	if (ctype == 1){//文字
        		holder.tvQtext.setText(conversation.getText());
        		holder.tvQtext.setVisibility(View.VISIBLE);
        		holder.tv_chat_q_layout.setOnClickListener(new OnclickEvent(4, conversation,position));
        	} else if (ctype == 2){//图片
        		if (!w.e(conversation.getPicThumbnail())){
        			holder.ivQpic.setImageResource(R.drawable.default_question_pic);
	        		mImageLoader.displayImage(conversation.getPicThumbnail(), holder.ivQpic, picOptions);
	        		holder.ivQpic.setVisibility(View.VISIBLE);
	        		holder.ivQpic.setOnClickListener(new OnclickEvent(2, conversation, position));
        		} else {
        			holder.ivQpic.setImageResource(R.drawable.default_question_pic);
        			holder.ivQpic.setOnClickListener(null);
        		}
        	} else if (ctype == 4){//语音
        		if (conversation.getAudioLen() > 0){
        			holder.tvAudioLen.setText(conversation.getAudioLen()+"\"");
        		} else {
        			holder.tvAudioLen.setText("");
        		}
        		holder.layoutAudio.setOnClickListener(new OnclickEvent(3, conversation, position));
        	} else if (ctype == 3){//视频
        		if (conversation.getVideoLen() > 0){
        			holder.tvVideoLen.setText(conversation.getVideoLen()+"\"");
        		} else {
        			holder.tvVideoLen.setText("");
        		}
        	}
        }
    	// The send time is set for every row type after the type-specific binding.
    	holder.tvQtime.setText(conversation.getCtimeStr());// 发表时间
        return convertView;
    }

    /**
     * View列表项
     * 
     */
    static class ViewHolder {
        TextView tvTeacherNick; // 老师昵称
        TextView tvQtext;// 文字
        TextView tvQtime;// 发表时间
        ImageView ivTeacherHeadImg;// 老师头像img
        ImageView ivQpic;
        RelativeLayout layoutAudio;
        TextView tvAudioLen;
        TextView tvVideoLen;
        RelativeLayout tv_chat_s_layout;
        LinearLayout tv_chat_q_layout;
    }

    /**
     * targetType selects the action: 1 opens the teacher page, 2 opens the picture, 3 handles
     * audio and 4 copies text. targetObj holds the Teacher or QConversation that action casts to,
     * and postion is the tapped row.
     */
    private class OnclickEvent implements View.OnClickListener {
    	private int targetType;
    	private Object targetObj;
    	private int postion;
    	public OnclickEvent(int type,Object obj,int pos){
    		targetType = type;
    		targetObj = obj;
    		postion = pos;
    	}

        @Override
        public void onClick(View v) {
        	if (targetType == 1){//老师
        		Teacher teacher = (Teacher)targetObj;
        		// The cast requires the adapter's context to be an Activity.
        		TeacherDetailActivity.gotoTeacherDetailActivity((Activity)mContext, teacher.getId(),teacher.getFullname());
        	} else if (targetType == 2){//图片
        		QConversation conversation = (QConversation)targetObj;
        		String picPath = conversation.getPicThumbnail();
        		// Uses the full picture when w.e returns false for it, and otherwise falls back to
        		// the thumbnail.
        		if (!w.e(conversation.getPic()))
        			picPath = conversation.getPic();
        		Intent intent = new Intent();
                intent.setClass(mContext, PhotoViewerAct.class);
                intent.putExtra("mImagePath", picPath);
                mContext.startActivity(intent);
                // This is called right after startActivity so the roll animations apply to the
                // transition into the viewer.
                mActivity.overridePendingTransition(R.anim.roll_up,R.anim.roll);
			} else if (targetType == 3){//语音
				QConversation conversation = (QConversation)targetObj;
				String mp3Path = conversation.getAudio();
				if (!w.e(mp3Path)){
					// When d() is true, b() is called, and a() starts the tapped file only if this
					// row differs from the last one tapped, so a second tap on the same row calls
					// only b(). When d() is false, a() is always called. In both cases the tapped
					// row becomes prePostion.
					if (mp3Player.d()){
						mp3Player.b();
						if (prePostion != postion){
							mp3Player.a(mp3Path);
						}
					}else {
						mp3Player.a(mp3Path);
					}
					prePostion = postion;
				} else {
					com.minevia.android.common.c.b_2.e(mContext, "语音文件丢失...");
				}
			} else if (targetType == 4){//文字
				QConversation conversation = (QConversation)targetObj;
				// Tapping a text row copies its whole text to the clipboard passed to the
				// constructor and shows a confirmation.
				mCmb.setText(conversation.getText());
				com.minevia.android.common.c.b_2.e(mContext, "该内容已经复制");
			}
        }
    }
    

     /**
     * 播放声音回调类
     */
    private class OnPlayEvent extends com.minevia.android.common.a.c_2{

 		/**
 		 * Both playback callbacks are empty, so the adapter tracks no playback state beyond
 		 * prePostion.
 		 */
 		@Override
 		public void onCompletion(MediaPlayer mp) {

 		}

 		@Override
 		public void onPrepared(MediaPlayer mp) {

 		}
    	
    }
}
