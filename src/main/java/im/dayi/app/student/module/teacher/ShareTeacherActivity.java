/*
 * Shows a teacher's portrait, name, college and description, lets the user pick up to three tags
 * from a grid of suggestions, and shares the question's share data to one of four platforms. The
 * question, teacher and tag pool arrive through the intent. setupTagList fills the grid with the
 * whole pool or with a random five from it. The three-slot selectedTags array is the shared state
 * read by the adapter highlighting, the bubble views and the share-start report. Picking or
 * removing a tag updates a slot and then redraws both the grid and the bubbles. When a share
 * starts, the non-empty slots are reported with the question's share record id, and a successful
 * share closes the screen.
 */
package im.dayi.app.student.module.teacher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.anchorer.lib.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.minevia.android.common.util.ImageUtils;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseShareActivity;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.popup.ShareCallback;
import im.dayi.app.student.module.popup.ShareHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 用户分享老师界面
 * 
 */
public class ShareTeacherActivity extends BaseShareActivity implements View.OnClickListener, ShareCallback {
	
	/**
	 * Read from the intent extra; bindTeacher dereferences it during onCreate, so the caller must
	 * supply it.
	 */
	private TeacherModel teacher;//当前被分享老师信息
	/**
	 * Supplies the share data for every platform button and the share record id used by the tag
	 * report.
	 */
	private Question question;//问题信息
	
	/**
	 * Each bubble shows the selectedTags slot with the same number and is hidden by setBubble
	 * while that slot is empty.
	 */
	private LinearLayout bubble1, bubble2, bubble3;
	private TextView bubble1Text, bubble2Text, bubble3Text;
	private ImageView bubble1Delete, bubble2Delete, bubble3Delete;
	
	private TagAdapter tagAdapter;
	/**
	 * Full tag pool from the intent; the grid shows all of it when it has five or fewer entries,
	 * otherwise a random five.
	 */
	private List<String> tags;	
	/**
	 * Three slots, null when empty, matched by index to bubble1..3. A middle slot can be cleared,
	 * leaving for example [A, null, C], and selectTag later fills the lowest empty slot.
	 */
	private String[] selectedTags = new String[3];
	
	private GridView tipGrid;
	private TextView tipRefresh;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private LayoutInflater inflater;
	
	private ImageView portrait;
	private TextView nameText, schoolText, desText;
	
	private RelativeLayout wechatCircleButton, wechatButton, qzoneButton, qqButton;
	
	private final static String teacherExtraKey = "teacher";
	private final static String questionExtraKey = "question";
	private final static String tagsExtraKey = "tags";
	
	//***************************************************************************************
	//****************************** Create Methods ****************************************
	//***************************************************************************************
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the layout cannot be inflated the activity closes before any extras are read or views
		// are looked up.
		try{
			setContentView(R.layout.teacher_share);
		}catch(Exception ex){
			finish();
			return;
		}
		
		// Order matters: extras first because bindTeacher uses teacher and tags, then views, then
		// binding.
		readIntentExtras();
		initViews();
		bindTeacher();
		
	}
	
	//读取Intent中保存的数据
	@SuppressWarnings("unchecked")
	private void readIntentExtras(){
		Intent intent = getIntent();
		question = (Question)intent.getSerializableExtra(questionExtraKey);
	    teacher = (TeacherModel)intent.getSerializableExtra(teacherExtraKey);
	    // Uses the same key that gotoActivity uses with putStringArrayListExtra.
	    tags = (List<String>)intent.getStringArrayListExtra(tagsExtraKey);
	}
	
	//初始化界面
	private void initViews(){
		imageLoader = ImageLoader.getInstance();
		// Display options built with the default user image; used when loading the portrait in
		// bindTeacher.
		displayOptions = ImageUtils.getDisplayImageOptions(R.drawable.default_user_image, 150);
		inflater = LayoutInflater.from(this);
		
		initTitleBar();
		// The title bar's menu text acts as cancel; onClick finishes when menuText is the clicked
		// view.
		setupTitleBar("分享老师", true, "取消", this);
		
		portrait = (ImageView)findViewById(R.id.teacher_share_portrait);
		nameText = (TextView)findViewById(R.id.teacher_share_name);
		schoolText = (TextView)findViewById(R.id.teacher_share_school);
		desText = (TextView)findViewById(R.id.teacher_share_text);
		
		bubble1 = (LinearLayout)findViewById(R.id.teacher_share_bubble_1);
		bubble2 = (LinearLayout)findViewById(R.id.teacher_share_bubble_2);
		bubble3 = (LinearLayout)findViewById(R.id.teacher_share_bubble_3);
		bubble1Text = (TextView)findViewById(R.id.teacher_share_bubble_1_text);
		bubble2Text = (TextView)findViewById(R.id.teacher_share_bubble_2_text);
		bubble3Text = (TextView)findViewById(R.id.teacher_share_bubble_3_text);
		bubble1Delete = (ImageView)findViewById(R.id.teacher_share_bubble_1_delete);
		bubble2Delete = (ImageView)findViewById(R.id.teacher_share_bubble_2_delete);
		bubble3Delete = (ImageView)findViewById(R.id.teacher_share_bubble_3_delete);
		
		tipGrid = (GridView)findViewById(R.id.teacher_share_tip_grid);
		tipRefresh = (TextView)findViewById(R.id.teacher_share_tip_refresh);
		
		wechatCircleButton = (RelativeLayout)findViewById(R.id.teacher_share_platform_wechat_circle);
		wechatButton = (RelativeLayout)findViewById(R.id.teacher_share_platform_wechat);
		qzoneButton = (RelativeLayout)findViewById(R.id.teacher_share_platform_qzone);
		qqButton = (RelativeLayout)findViewById(R.id.teacher_share_platform_qq);
		
		// Every clickable view routes to the single onClick below, which tells them apart by
		// identity.
		bubble1Delete.setOnClickListener(this);
		bubble2Delete.setOnClickListener(this);
		bubble3Delete.setOnClickListener(this);
		tipRefresh.setOnClickListener(this);
		wechatCircleButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		qzoneButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
	}
	
	//设置老师基本信息
	private void bindTeacher(){
		imageLoader.displayImage(teacher.getPortrait(), portrait, displayOptions);
		nameText.setText(teacher.getName());
		schoolText.setText(teacher.getCollege());
		desText.setText(teacher.getDes());
		
		// setupTagList also creates tagAdapter, which the bubble delete branches in onClick rely
		// on.
		setupTagList();
	}
	
	//***************************************************************************************
	//****************************** Listener Methods ***************************************
	//***************************************************************************************
	
	//点击事件处理
	@Override
	public void onClick(View v) {
		if (v == tipRefresh){
			// With more than five tags, refresh draws a new random five; selections stay in their
			// slots even when they are not in the new sample.
			setupTagList();
		}else if (v == bubble1Delete){
			// Clears only this slot, so the other bubbles keep their positions; notifying the
			// adapter removes the highlight in the grid.
			selectedTags[0] = null;
			refreshBubbles();
			tagAdapter.notifyDataSetChanged();
		}else if (v == bubble2Delete){
			selectedTags[1] = null;
			refreshBubbles();
			tagAdapter.notifyDataSetChanged();
		}else if (v == bubble3Delete){
			selectedTags[2] = null;
			refreshBubbles();
			tagAdapter.notifyDataSetChanged();
		}else if (v == wechatCircleButton){
			// All four platforms share the same question share data, and this activity is passed
			// as the ShareCallback so onShareStart and onShareSuccess below are run.
			ShareHelper.share(socialService, this, SHARE_MEDIA.WEIXIN_CIRCLE, question.getShareData(), this);
		}else if (v == wechatButton){
			ShareHelper.share(socialService, this, SHARE_MEDIA.WEIXIN, question.getShareData(), this);
		}else if (v == qzoneButton){
			ShareHelper.share(socialService, this, SHARE_MEDIA.QZONE, question.getShareData(), this);
		}else if (v == qqButton){
			ShareHelper.share(socialService, this, SHARE_MEDIA.QQ, question.getShareData(), this);
		}else if (v == menuText){
			finish();
		}
	}
	
	//***************************************************************************************
	//***************************** Adapter Methods *****************************************
	//***************************************************************************************
	
	//标签列表
	class TagAdapter extends BaseAdapter{
		
		/**
		 * Either the full pool or the random subset built in setupTagList.
		 */
		private List<String> tags;
		
		public TagAdapter(List<String> tags){
			this.tags = tags;
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public String getItem(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used; every row returns 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String tag = getItem(position);
			TextView textView = null;
			
			// Row reuse: the inflated TextView is stored as the view's tag, so recycled rows skip
			// findViewById.
			if (convertView == null){
				convertView = inflater.inflate(R.layout.teacher_share_tag, null);
				textView = (TextView)convertView.findViewById(R.id.teacher_share_tag);
				convertView.setTag(textView);
			}else{
				textView = (TextView) convertView.getTag();
			}
			
			textView.setText(tag);
			
			// A tag counts as selected if it equals any slot; equals against a null slot is false,
			// so empty slots never match.
			if (tag.equals(selectedTags[0]) || tag.equals(selectedTags[1]) || tag.equals(selectedTags[2])){
				textView.setBackgroundResource(R.drawable.teacher_share_tip_active);
				// The click listener is replaced on every bind, so a recycled row never keeps the
				// action of the tag it showed before.
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deselectTag(tag, v);
					}
				});
			}else{
				textView.setBackgroundResource(R.drawable.teacher_share_tip);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectTag(tag, v);
					}
				});
			}
			
			return convertView;
		}
		
		//选中标签
		final void selectTag(String tag, View v){
			// Counts filled slots; once three are filled the new tag is refused with a toast and
			// nothing changes.
			int count = 0;
			if (!TextUtils.isEmpty(selectedTags[0])){
				count++;
			}
			if (!TextUtils.isEmpty(selectedTags[1])){
				count++;
			}
			if (!TextUtils.isEmpty(selectedTags[2])){
				count++;
			}
			
			if (count < 3){
				// Fills the lowest empty slot: with [A, null, C] the new tag goes to slot 1, so
				// bubble order follows slot order rather than pick order.
				if (TextUtils.isEmpty(selectedTags[0])){
					selectedTags[0] = tag;
				}else if (TextUtils.isEmpty(selectedTags[1])){
					selectedTags[1] = tag;
				}else{
					selectedTags[2] = tag;
				}
				
				notifyDataSetChanged();
				refreshBubbles();
			}else{
				Toaster.show("最多选择3个标签");
			}
		}
		
		//取消选中的标签
		final void deselectTag(String tag, View v){
			// Only reached from a highlighted row, so the tag matches some slot; when it is
			// neither slot 0 nor slot 1 the final branch clears slot 2.
			if (tag.equals(selectedTags[0])){
				selectedTags[0] = null;
			}else if (tag.equals(selectedTags[1])){
				selectedTags[1] = null;
			}else{
				selectedTags[2] = null;
			}
			
			notifyDataSetChanged();
			refreshBubbles();
		}
		
		
	}
	
	//***************************************************************************************
	//***************************** Share Callback Methods **********************************
	//***************************************************************************************
	
	//上报分享的标签
	@Override
	public void onShareStart(SHARE_MEDIA media) {
		// The report is built when the share starts, not on success, from the non-empty slots in
		// slot order; [null, "B", null] becomes ["B"].
		JSONArray tagJson = new JSONArray();
		
		if (!TextUtils.isEmpty(selectedTags[0])){
			tagJson.add(selectedTags[0]);
		}
		
		if (!TextUtils.isEmpty(selectedTags[1])){
			tagJson.add(selectedTags[1]);
		}
		
		if (!TextUtils.isEmpty(selectedTags[2])){
			tagJson.add(selectedTags[2]);
		}
		
		Logger.d("DYJ", "Report Teacher Share: " + tagJson.toString());
		// The question's share record id ties the reported tags to this share.
		CoreApplication.appServices.shareSuccessReport(question.getShareRecordId(), tagJson.toString());
	}

	//分享成功后关闭界面
	@Override
	public void onShareSuccess(SHARE_MEDIA media) {
		finish();
	}

	@Override
	public void onShareFail() {
		
	}

	//***************************************************************************************
	//********************************* Common Methods **************************************
	//***************************************************************************************
	
	//生成5个不重复的随机数
	private List<Integer> pickRandomIndices(int bound){
		// Draws until five distinct indices in [0, bound) are collected. The loop can only end
		// when bound is at least five, which setupTagList ensures by calling this only for more
		// than five tags.
		List<Integer> randomIndices = new ArrayList<Integer>();
		Random random = new Random();
		
		while(randomIndices.size() < 5){
			int randomValue = random.nextInt(bound);
			
			if (!randomIndices.contains(randomValue)){
				randomIndices.add(randomValue);
			}
		}
		
		return randomIndices;
	}
	
	//刷新标签泡泡显示
	private void refreshBubbles(){
		setBubble(selectedTags[0], bubble1, bubble1Text);
		setBubble(selectedTags[1], bubble2, bubble2Text);
		setBubble(selectedTags[2], bubble3, bubble3Text);
	}
	
	//填充选择中的标签泡泡
	private void setBubble(String tag, LinearLayout bubble, TextView tagText){
		// A null or empty slot hides its bubble; otherwise the bubble is shown with the tag text.
		if (TextUtils.isEmpty(tag)){
			bubble.setVisibility(View.GONE);
		}else{
			bubble.setVisibility(View.VISIBLE);
			tagText.setText(tag);
		}
	}
	
	//配置标签显示列表
	private void setupTagList(){
		// Five or fewer tags are all shown in their given order.
		if (tags.size() <= 5){
			tagAdapter = new TagAdapter(tags);
			tipGrid.setAdapter(tagAdapter);
		}else{
			// For example, with 8 tags this might yield positions [6, 0, 3, 7, 1], which gives
			// those tags in that order.
			List<Integer> randomPositions = pickRandomIndices(tags.size());
			List<String> randomTags = new ArrayList<String>();
			
			for (int position : randomPositions){
				randomTags.add(tags.get(position));
			}
			
			// A new adapter replaces the old one each time, so the row click handlers act on the
			// current subset.
			tagAdapter = new TagAdapter(randomTags);
			tipGrid.setAdapter(tagAdapter);
		}
	}
	
	//启动Activity
	public static void gotoActivity(Activity srcActivity, Question question, TeacherModel teacher, ArrayList<String> tags){
		// A null source activity makes the call do nothing.
		if (srcActivity != null){
			Intent intent = new Intent(srcActivity, ShareTeacherActivity.class);
			intent.putExtra(questionExtraKey, question);
			intent.putExtra(teacherExtraKey, teacher);
			// Keys match the ones read in readIntentExtras.
			intent.putStringArrayListExtra(tagsExtraKey, tags);
			srcActivity.startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
