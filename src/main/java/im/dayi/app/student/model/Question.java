/*
 * Models one question and builds it from a fastjson object: createFromJSON reads scalar fields and
 * 0/1 flags, then appends entries to one conversation list. The entries go in a fixed order:
 * server conversations, then the student evaluation, then the teacher evaluation, then an optional
 * recommendation entry. Teacher getters and setters pass through to a TeacherModel, and the share
 * URL, title, content and image pass through to a ShareModel. A static flag links successive
 * createFromJSON calls: a recommendation entry added in one call changes the src of one
 * teacher-bearing conversation in a later call.
 */
package im.dayi.app.student.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable, but the static mIsRecommend is not part of any object's serialized state, because
 * Java serialization skips static fields.
 */
public class Question implements Serializable {
	private static final long serialVersionUID = 6775590780041830002L;
	/**
	 * Shared by every Question and every createFromJSON call. It is set when a recommendation
	 * entry is appended. It is cleared after it forces one conversation's src to 2. Within a
	 * single call the conversation loop runs before the recommendation step, so a flag set in one
	 * call only affects the next call that parses a conversation with a teacher object.
	 */
	private static boolean mIsRecommend = false;// 是否已被推荐
	public static final int STATUS_DEFAULT = -10;  // 默认情况
	public static final int TYPE_OLD = 0;       // 老问题
	public static final int TYPE_IDEA = 1;		// 咨询
	public static final int TYPE_ANSWER = 2;	// 跟进
	public static final int STATUS_WAITING = 1;	// 等待解答中
	public static final int STATUS_DOING = 2;	// 解答中
	public static final int STATUS_TO_CHECK = 3; // 待确认
	public static final int STATUS_TO_EVALUATE = 4; // 待评价
	public static final int TYPE_QUESTION_LIST_ALL = 1;
	public static final int TYPE_QUESTION_LIST_FAV = 2;
	/**
	 * Maps subjectId to a display name. Keys 1 to 9 plus 20 are filled. A lookup with any other
	 * id, such as 10, returns null from HashMap.get.
	 */
	public static final Map<Integer, String> SUBJECT_NAME_MAP;

	static {
		SUBJECT_NAME_MAP = new HashMap<>();
		SUBJECT_NAME_MAP.put(1, "语文");
		SUBJECT_NAME_MAP.put(2, "数学");
		SUBJECT_NAME_MAP.put(3, "英语");
		SUBJECT_NAME_MAP.put(4, "物理");
		SUBJECT_NAME_MAP.put(5, "化学");
		SUBJECT_NAME_MAP.put(6, "地理");
		SUBJECT_NAME_MAP.put(7, "生物");
		SUBJECT_NAME_MAP.put(8, "历史");
		SUBJECT_NAME_MAP.put(9, "政治");
		SUBJECT_NAME_MAP.put(20, "咨询");
	}


	/**
	 * obj must be non-null, because its methods are called straight away. fastjson's getIntValue
	 * gives 0 for a missing key and getString gives null, so absent fields leave ints at 0,
	 * strings at null and flags false.
	 */
	public static Question createFromJSON(JSONObject obj) {

		Question question = new Question();

		// An absent "sqid" yields 0, and an absent "answer_type" yields 0, which equals TYPE_OLD.
		question.setSqid(obj.getIntValue("sqid"));
		question.setToken(obj.getString("question_token"));
		question.setSubjectId(obj.getIntValue("subject"));
		question.setKeyPoint(obj.getString("knowledge_point_name"));
		question.setStatusStr(obj.getString("new_status_str"));
		question.setType(obj.getIntValue("answer_type"));
		question.setTeacherId(obj.getIntValue("teacher_id"));
		question.setTeacherName(obj.getString("teacher_name"));
		question.setTeacherPortrait(obj.getString("teacher_headimg"));
		question.setTeacherCollege(obj.getString("teacher_college"));
		// Each flag is true only when the server value is exactly 1. For example, 1 gives true,
		// while 0, 2 or an absent key give false.
		question.setCanChangeType(1 == obj.getIntValue("can_change_answer_type"));
		question.setCanChangeTeacher(1 == obj.getIntValue("can_change_teacher"));
		question.setNeedRemindAddCoin(1 == obj.getIntValue("remind_add_coin"));
		question.setCanAddCoin(1 == obj.getIntValue("can_add_coin"));
		question.setCanSupply(1 == obj.getIntValue("supplement"));
		question.setCanAddon(1 == obj.getIntValue("pursuit"));
		question.setNeedCoinWhenAddon(1 == obj.getIntValue("pursuit_need_coin"));
		question.setCanDelete(1 == obj.getIntValue("can_delete"));
		question.setIsWaitingEvaluate(1 == obj.getIntValue("waiting_comment"));
		question.setHasEvaluate(1 == obj.getIntValue("has_commented"));
		question.setCanComplaintTeacher(1 == obj.getIntValue("report"));
		question.setIsFaved(1 == obj.getIntValue("is_favorite"));
		question.setCanCancel(1 == obj.getIntValue("can_withdraw"));
		// This value is later overwritten by "need_pop_share" in the share section, so the final
		// needRemindShare comes from that key.
		question.setNeedRemindShare(1 == obj.getIntValue("question_share"));
		question.setCanCall(1 == obj.getIntValue("can_call"));
		question.setLockStatus(obj.getIntValue("lock_status"));
		question.setCanLock(1 == obj.getIntValue("can_operate_lock_status"));
		question.setOnlineTeacher(1 == obj.getIntValue("is_online_teacher"));
		question.setRecommendationFunStatus(1 == obj.getIntValue("recommendation_fun_status"));
		question.setVisitRecommendCountdown(obj.getIntValue("visit_recommend_countdown"));
		// 获取对话内容
		JSONArray conversations = obj.getJSONArray("conversations");

		// With no "conversations" array, the list holds only the evaluation and recommendation
		// entries, if any.
		if (conversations != null) {

			for (int i = 0; i < conversations.size(); ++i) {

				JSONObject conv = conversations.getJSONObject(i);
				QuestionConversation conversation = new QuestionConversation();
				// src is copied from the server here. It may be replaced below if a teacher object
				// is present and the static flag is set.
				conversation.setSrc(conv.getIntValue("src"));
				conversation.setStudentName(conv.getString("stu_name"));
				conversation.setStudentPortrait(conv.getString("stu_headimg"));
				//保存老师信息
				JSONObject sugTeacher = conv.getJSONObject("teacher");
				// Teacher id, name and portrait are set only when the nested "teacher" object
				// exists. Otherwise they keep QuestionConversation's defaults.
				if(null != sugTeacher){
					conversation.setTeacherId(sugTeacher.getIntValue("id"));
					conversation.setTeacherName(sugTeacher.getString("name"));
					conversation.setTeacherPortrait(sugTeacher.getString("headimg"));
					// Consumes the flag left by an earlier call. Only the first conversation with
					// a teacher object in this call gets src 2, because the flag is cleared at
					// once.
					if(mIsRecommend){
						conversation.setSrc(2);
						mIsRecommend = false;
					}
					
				}
				
				// These fields are copied whether or not a teacher object was present.
				conversation.setTime(conv.getString("ctime"));
				conversation.setText(conv.getString("text"));
				conversation.setImageUrl(conv.getString("pic"));
				conversation.setImageThumbUrl(conv.getString("pic_thumb"));
				conversation.setImageWidth(conv.getIntValue("thumb_width"));
				conversation.setImageHeight(conv.getIntValue("thumb_height"));
				conversation.setAudioUrl(conv.getString("audio"));
				conversation.setAudioLength(conv.getIntValue("audio_len"));
				conversation.setCourseImage(conv.getString("course_img"));
				conversation.setCourseTitle(conv.getString("course_title"));
				conversation.setCoursePrice(conv.getIntValue("course_price"));
				conversation.setCourseSales(conv.getString("course_sales"));
				conversation.setCourseDesc(conv.getString("course_desc"));
				conversation.setCourseUrl(conv.getString("course_url"));
				// Entries are appended in the server array's order, so list index i matches array
				// index i.
				question.addConversation(conversation);
			}
		}

		// 获取评论信息
		JSONObject evaluation = obj.getJSONObject("evaluation");

		// Evaluation entries always come after all server conversation entries. The student one
		// comes before the teacher one when both exist.
		if (evaluation != null) {

			JSONObject studentEvaluation = evaluation.getJSONObject("student");

			if (studentEvaluation != null) {

				QuestionConversation conv = new QuestionConversation();
				// The student evaluation entry takes src 1, the teacher evaluation entry takes src
				// 2, and the recommendation entry takes src 4.
				conv.setSrc(1);
				conv.setStudentName(studentEvaluation.getString("name"));
				conv.setStudentPortrait(studentEvaluation.getString("headimg"));
				conv.setTime(studentEvaluation.getString("ctime"));
				// The text is built from score and remark. For example, score 5 and remark "好"
				// give "评价：5分，好". A missing score gives 0, and a missing remark concatenates as
				// "null" under Java string rules.
				conv.setText("评价：" + studentEvaluation.getIntValue("score") + "分，" + studentEvaluation.getString("remark"));
				question.addConversation(conv);
			}

			JSONObject teacherEvaluation = evaluation.getJSONObject("teacher");

			if (teacherEvaluation != null) {

				QuestionConversation conv = new QuestionConversation();
				conv.setSrc(2);
				conv.setTeacherId(teacherEvaluation.getIntValue("id"));
				conv.setTeacherName(teacherEvaluation.getString("name"));
				conv.setTeacherPortrait(teacherEvaluation.getString("headimg"));
				conv.setTime(teacherEvaluation.getString("ctime"));
				// The teacher's "response" string becomes the entry text as is, with no prefix.
				conv.setText(teacherEvaluation.getString("response"));
				question.addConversation(conv);
			}
		}

		// 获取分享信息
		question.setCanShare(1 == obj.getIntValue("can_share"));
		// Runs after the earlier "question_share" assignment and replaces it.
		question.setNeedRemindShare(1 == obj.getIntValue("need_pop_share"));
		question.setShareRecordId(obj.getString("share_record_id"));
		JSONObject sharePop = obj.getJSONObject("pop");

		// The three pop texts stay null when "pop" is absent.
		if (sharePop != null) {

			question.setSharePopHintText(sharePop.getString("lead_text"));
			question.setSharePopSureText(sharePop.getString("confirm_text"));
			question.setSharePopCancelText(sharePop.getString("cancel_text"));
		}

		// When "share" is absent, shareData keeps whatever values ShareModel holds after
		// construction.
		JSONObject qShare = obj.getJSONObject("share");

		if (qShare != null) {

			// These setters write into shareData, so getShareData returns an object already
			// holding these values.
			question.setShareUrl(qShare.getString("url"));
			question.setShareTitle(qShare.getString("title"));
			question.setShareContent(qShare.getString("desc"));
			question.setShareImageUrl(qShare.getString("img"));
		}
		
		// 获取推荐信息
		if(question.isRecommendationFunStatus()){
			// Created before the URL check, so it is discarded when the picture URL is empty.
			QuestionConversation conversation = new QuestionConversation();
			String recommend_pic_url = obj.getString("recommend_pic_url");
			if(!TextUtils.isEmpty(recommend_pic_url)){
				String recommend_link_url = obj.getString("recommend_link_url");
				conversation.setImageUrl(recommend_pic_url);
				// The link URL is stored only when non-empty, so an entry can carry a picture with
				// no link.
				if(!TextUtils.isEmpty(recommend_link_url)){
					conversation.setCourseUrl(recommend_link_url);
				}
				// Setting the flag here affects the next createFromJSON call, not this one,
				// because the conversation loop has already run.
				mIsRecommend = true;
				conversation.setSrc(4);
				question.addConversation(conversation);
			}
		}

		return question;
	}

	/**
	 * Appends to the current conversationList. After setConversationList, appends go to the list
	 * that was passed in. A null list there would make this call throw NullPointerException.
	 */
	public void addConversation(QuestionConversation conv) {
		this.conversationList.add(conv);
	}


	/**
	 * Created at construction, so addConversation works straight after new Question().
	 */
	private List<QuestionConversation> conversationList = new ArrayList<>();

	/**
	 * createFromJSON overwrites this default with "answer_type".
	 */
	private int type = TYPE_OLD; // 0，老问题；1，咨询；2，跟进
	private int sqid;
	private int subjectId;
	private String keyPoint;
	private boolean canChangeType;
	private boolean canChangeTeacher;
	private boolean needRemindAddCoin;
	private boolean canAddCoin;
	private boolean canSupply;
	private boolean canAddon;
	private boolean needCoinWhenAddon;
	private boolean canDelete;
	private boolean isWaitingEvaluate;
	private boolean hasEvaluate;
	private boolean canComplaintTeacher;
	private boolean isFaved;
	private boolean canCancel;
	private boolean needRemindShare;
	private boolean canCall;

	/**
	 * Holds the teacher id, name, portrait and college behind the teacher getters and setters.
	 * setTeacher replaces this object, so later teacher getters read the replacement.
	 */
	private TeacherModel teacher = new TeacherModel();

	private String token;
	private String time;
	private String statusStr;
	/**
	 * createFromJSON sets only statusStr, so this stays 0 unless setStatus is called.
	 */
	private int status;
	private int count;

	private boolean hasOpposed; // 是否提过异议
	private int opposeCount;
	private int favCount;		  // 关注（收藏）数量

	private boolean isOnlineTeacher;// 是否为在线老师

	private boolean recommendationFunStatus;// 是否开启推荐功能
	private int visitRecommendCountdown;// 访问后台间隔时间
	
	
	private boolean isMyQuestion; // 此问题是否为本人问题
	
	private String text;
	private int imageWidth;
	private int imageHeight;
	private String imageUrl;
	private String audioUrl;
	private int audioLength;
	
	private String sharePopHintText;
	private String sharePopSureText;
	private String sharePopCancelText;

	private boolean canShare;
	private String shareRecordId;
	/**
	 * Backs getShareUrl, getShareTitle, getShareContent and getShareImageUrl. getShareData returns
	 * this same object.
	 */
	private ShareModel shareData = new ShareModel();
	
	private int lockStatus;
	private boolean canLock;
	
	// 音频当前时间
	private int audioCurrentTime;
	// 音频总时间
	private int audioTotalTime;
	
	public boolean isRecommendationFunStatus() {
		return recommendationFunStatus;
	}

	public void setRecommendationFunStatus(boolean recommendationFunStatus) {
		this.recommendationFunStatus = recommendationFunStatus;
	}

	public int getVisitRecommendCountdown() {
		return visitRecommendCountdown;
	}

	public void setVisitRecommendCountdown(int visitRecommendCountdown) {
		this.visitRecommendCountdown = visitRecommendCountdown;
	}

	public boolean isOnlineTeacher() {
		return isOnlineTeacher;
	}

	public void setOnlineTeacher(boolean isOnlineTeacher) {
		this.isOnlineTeacher = isOnlineTeacher;
	}

	public int getSqid() {
		return sqid;
	}

	public void setSqid(int sqid) {
		this.sqid = sqid;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getKeyPoint() {
		return keyPoint;
	}

	public void setKeyPoint(String keyPoint) {
		this.keyPoint = keyPoint;
	}

	public boolean isCanChangeType() {
		return canChangeType;
	}

	public void setCanChangeType(boolean canChangeType) {
		this.canChangeType = canChangeType;
	}

	public boolean isCanChangeTeacher() {
		return canChangeTeacher;
	}

	public void setCanChangeTeacher(boolean canChangeTeacher) {
		this.canChangeTeacher = canChangeTeacher;
	}

	public boolean isNeedRemindAddCoin() {
		return needRemindAddCoin;
	}

	public void setNeedRemindAddCoin(boolean needRemindAddCoin) {
		this.needRemindAddCoin = needRemindAddCoin;
	}

	public boolean isCanAddCoin() {
		return canAddCoin;
	}

	public void setCanAddCoin(boolean canAddCoin) {
		this.canAddCoin = canAddCoin;
	}

	public boolean isCanSupply() {
		return canSupply;
	}

	public void setCanSupply(boolean canSupply) {
		this.canSupply = canSupply;
	}

	public boolean isCanAddon() {
		return canAddon;
	}

	public void setCanAddon(boolean canAddon) {
		this.canAddon = canAddon;
	}

	public boolean isNeedCoinWhenAddon() {
		return needCoinWhenAddon;
	}

	public void setNeedCoinWhenAddon(boolean needCoinWhenAddon) {
		this.needCoinWhenAddon = needCoinWhenAddon;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public boolean isWaitingEvaluate() {
		return isWaitingEvaluate;
	}

	public void setIsWaitingEvaluate(boolean isWaitingEvaluate) {
		this.isWaitingEvaluate = isWaitingEvaluate;
	}

	public boolean isHasEvaluate() {
		return hasEvaluate;
	}

	public void setHasEvaluate(boolean hasEvaluate) {
		this.hasEvaluate = hasEvaluate;
	}

	public boolean isCanComplaintTeacher() {
		return canComplaintTeacher;
	}

	public void setCanComplaintTeacher(boolean canComplaintTeacher) {
		this.canComplaintTeacher = canComplaintTeacher;
	}

	public boolean isFaved() {
		return isFaved;
	}

	public void setIsFaved(boolean isFaved) {
		this.isFaved = isFaved;
	}

	public boolean isCanCancel() {
		return canCancel;
	}

	public void setCanCancel(boolean canCancel) {
		this.canCancel = canCancel;
	}

	public boolean isNeedRemindShare() {
		return needRemindShare;
	}

	public void setNeedRemindShare(boolean needRemindShare) {
		this.needRemindShare = needRemindShare;
	}

	public boolean isCanCall() {
		return canCall;
	}

	public void setCanCall(boolean canCall) {
		this.canCall = canCall;
	}

	public List<QuestionConversation> getConversationList() {
		return conversationList;
	}

	public void setConversationList(List<QuestionConversation> conversationList) {
		this.conversationList = conversationList;
	}

	/**
	 * Each teacher getter reads the current teacher object. After setTeacher(null), these getters
	 * throw NullPointerException.
	 */
	public String getTeacherName() {
		return teacher.getName();
	}

	public void setTeacherName(String teacherName) {
		teacher.setName(teacherName);
	}

	public String getTeacherPortrait() {
		return teacher.getPortrait();
	}

	public void setTeacherPortrait(String teacherPortrait) {
		teacher.setPortrait(teacherPortrait);
	}

	public int getTeacherId() {
		return teacher.getId();
	}

	public void setTeacherId(int teacherId) {
		teacher.setId(teacherId);
	}

	public String getTeacherCollege() {
		return teacher.getCollege();
	}

	public void setTeacherCollege(String teacherCollege) {
		teacher.setCollege(teacherCollege);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}
	
	/**
	 * The result comes from TeacherModel.equals called on the held teacher object. It compares
	 * against whatever object setTeacher last stored.
	 */
	public boolean isSameTeacher(TeacherModel teacher) {
		
		return this.teacher.equals(teacher);
	}
	
	/**
	 * Replaces the delegate object, so any values set earlier through setTeacherName and similar
	 * setters are no longer visible here.
	 */
	public void setTeacher(TeacherModel teacher) {
		
		this.teacher = teacher;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public int getAudioLength() {
		return audioLength;
	}

	public void setAudioLength(int audioLength) {
		this.audioLength = audioLength;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getShareRecordId() {
		return shareRecordId;
	}

	public void setShareRecordId(String shareRecordId) {
		this.shareRecordId = shareRecordId;
	}

	public String getSharePopHintText() {
		return sharePopHintText;
	}

	public void setSharePopHintText(String sharePopHintText) {
		this.sharePopHintText = sharePopHintText;
	}

	public String getSharePopSureText() {
		return sharePopSureText;
	}

	public void setSharePopSureText(String sharePopSureText) {
		this.sharePopSureText = sharePopSureText;
	}

	public String getSharePopCancelText() {
		return sharePopCancelText;
	}

	public void setSharePopCancelText(String sharePopCancelText) {
		this.sharePopCancelText = sharePopCancelText;
	}

	public String getShareUrl() {
		return shareData.getTargetUrl();
	}

	public void setShareUrl(String shareUrl) {
		shareData.setTargetUrl(shareUrl);
	}

	public String getShareTitle() {
		return shareData.getTitle();
	}

	public void setShareTitle(String shareTitle) {
		shareData.setTitle(shareTitle);
	}

	public String getShareContent() {
		return shareData.getContent();
	}

	public void setShareContent(String shareContent) {
		shareData.setContent(shareContent);
	}

	public String getShareImageUrl() {
		return shareData.getImageUrl();
	}

	public void setShareImageUrl(String shareImageUrl) {
		shareData.setImageUrl(shareImageUrl);
	}

	/**
	 * Returns the live object rather than a copy, so changes made through it appear in the share
	 * getters.
	 */
	public ShareModel getShareData() {
		return shareData;
	}

	public boolean isCanShare() {
		return canShare;
	}

	public void setCanShare(boolean canShare) {
		this.canShare = canShare;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isHasOpposed() {
		return hasOpposed;
	}

	public void setHasOpposed(boolean hasOpposed) {
		this.hasOpposed = hasOpposed;
	}

	public int getOpposeCount() {
		return opposeCount;
	}

	public void setOpposeCount(int opposeCount) {
		this.opposeCount = opposeCount;
	}

	/**
	 * There is no upper bound. The counter simply grows by one on each call.
	 */
	public void incOpposeCount() {
		++this.opposeCount;
	}

	/**
	 * Stops at zero. For example, a count of 1 becomes 0, and a further call leaves it at 0.
	 */
	public void decOpposeCount() {
		if (this.opposeCount > 0) {
			--this.opposeCount;
		}
	}

	public int getFavCount() {
		return favCount;
	}

	public void setFavCount(int favCount) {
		this.favCount = favCount;
	}

	/**
	 * There is no upper bound. The counter simply grows by one on each call.
	 */
	public void incFavCount() {
		++this.favCount;
	}

	/**
	 * Stops at zero, like decOpposeCount: 0 stays 0, and 3 becomes 2.
	 */
	public void decFavCount() {
		if (this.favCount > 0) {
			--this.favCount;
		}
	}

	public boolean isMyQuestion() {
		return isMyQuestion;
	}

	/**
	 * createFromJSON never sets this field, so it is false until a caller sets it.
	 */
	public void setIsMyQuestion(boolean isMyQuestion) {
		this.isMyQuestion = isMyQuestion;
	}

	public int getLockStatus() {
		return lockStatus;
	}

	/**
	 * createFromJSON stores "lock_status" here as a raw int. canLock is stored separately from
	 * "can_operate_lock_status".
	 */
	public void setLockStatus(int lockStatus) {
		this.lockStatus = lockStatus;
	}

	public boolean isCanLock() {
		return canLock;
	}

	public void setCanLock(boolean canLock) {
		this.canLock = canLock;
	}

	public int getAudioCurrentTime() {
		return audioCurrentTime;
	}

	public void setAudioCurrentTime(int audioCurrentTime) {
		this.audioCurrentTime = audioCurrentTime;
	}

	public int getAudioTotalTime() {
		return audioTotalTime;
	}

	public void setAudioTotalTime(int audioTotalTime) {
		this.audioTotalTime = audioTotalTime;
	}
	
}
