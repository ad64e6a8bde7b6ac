/*
 * Course record that fastjson fills through JSONField annotations, together with status,
 * course-type, evaluation-level and lesson-type constants and getStatusStr, which turns a status
 * code into its Chinese display label. Both constructors run init, so the comment and response tag
 * lists start empty and the add methods can append at once, while the other two lists start null.
 * Most members are plain getters and setters; the keys in the annotations, not the Java names,
 * decide which JSON fields fill them, and several differ from their field names.
 */
package im.dayi.app.student.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class CourseModel
{

    /**
     * Display labels returned by getStatusStr, one for each status code below except STATUS_NOROOM
     * and STATUS_ALL.
     */
    public static final String STATUS_INPROCESS_STR = "进行中";
    public static final String STATUS_UNSTARTED_STR = "未开始";
    public static final String STATUS_FINISHED_STR = "已完成";
    public static final String STATUS_TO_EVALUATE_STR = "待评价";
    public static final String STATUS_CANCALED_STR = "已取消";
    /**
     * Evaluation levels ordered 1 to 3 from worst to best, matching their labels.
     */
    public static final int EVALUATE_LEVEL_IDIOT = 1;//糟糕
    public static final int EVALUATE_LEVEL_WELL = 2;//良好
    public static final int EVALUATE_LEVEL_JENIUS = 3;//优秀
    /**
     * Values for courseType; the push receiver reads course_type from the same key and posts it
     * with the course id.
     */
    public static final int COURSE_TYPE_O2O = 1;
    public static final int COURSE_TYPE_COURSE = 2;
    /**
     * getStatusStr has no case for 0 or 10, so both map to "", the same value as STATUS_ALL_STR.
     */
    public static final int STATUS_NOROOM = 0;
    public static final int STATUS_CANCELED = -1; //课程已取消
    public static final int STATUS_UNSTARTED = 1; //课程未开始
    public static final int STATUS_INPROCESS = 2; //课程进行中
    public static final int STATUS_FINISHED = 3; //课程已完成
    public static final int STATUS_TO_EVALUATE = 4; //课程待评价
    public static final int STATUS_ALL = 10;
    public static final String STATUS_ALL_STR = "";
    public static final int TYPE_O2O_GOOD = 1; //O2O-精品课
    public static final int TYPE_O2O_TEACH = 2; //O2O-名师课
    public static final int TYPE_VOICE = 4; //语音课程
    /**
     * FIELD_COURSE_TYPE is the key that courseType binds to; courseId binds to id, not to
     * FIELD_COURSE_ID.
     */
    public static final String FIELD_COURSE_TYPE = "course_type";
    public static final String FIELD_COURSE_ID = "course_id";

    /**
     * Both constructors end in init, so commentTags and responseTags start as empty lists; allTags
     * and backplays stay null until set or parsed.
     */
    public CourseModel() {
        init();
    }

    /**
     * Builds an instance from just a course type and id; every other field keeps its default.
     */
    public CourseModel(int courseType, int courseId) {
        this.courseType = courseType;
        this.courseId = courseId;
        init();
    }

    private void init() {
        commentTags = new ArrayList<>();
        responseTags = new ArrayList<>();
    }


    /**
     * Bound to the JSON key id, so JSON that carries only course_id leaves it 0.
     */
    @JSONField(name = "id")
    private int courseId; //课程id
    @JSONField(name = FIELD_COURSE_TYPE)
    private int courseType; //课程类型
    /**
     * Separate from courseType: this one reads the JSON key type.
     */
    @JSONField(name = "type")
    private int type; //课程类型

    @JSONField(name = "teacher_id")
    private int teacherId;

    @JSONField(name = "teacher_name")
    private String teacherName;
    @JSONField(name = "teacher_headimg")
    private String teacherPortrait;

    @JSONField(name = "status")
    private int status; //状态

    /**
     * Bound to the key subject and held as a numeric id.
     */
    @JSONField(name = "subject")
    private int subjectId;

    /**
     * Has no annotation, so fastjson binds it by its property name, title.
     */
    private String title;

    @JSONField(name = "desc")
    private String desc;

    @JSONField(name = "date")
    private String date;

    @JSONField(name = "time")
    private String time;

    // 是否是系统默认评论
    @JSONField(name = "is_system_comment")
    private boolean isSystemComment;

    // 评论星级
    @JSONField(name = "comment_level")
    private int commentLevel;

    //是否进入课程
    @JSONField(name = "go_to_class")
    private int gotoRoom;

    // 评论
    @JSONField(name = "comment_status")
    private int commentCount;

    @JSONField(name = "comment_content")
    private String commentContent;

    @JSONField(name = "comment_time")
    private String commentTime;

    @JSONField(name = "lesson_token")
    private String lessonToken;

    @JSONField(name = "response_content")
    private String responseContent;

    @JSONField(name = "response_time")
    private String responseTime;

    /**
     * Declared as ArrayList, unlike the other lists, so its getter and setter take ArrayList too.
     */
    @JSONField(name = "comment_tags")
    private ArrayList<String> commentTags;

    @JSONField(name = "all_tags")
    private List<String> allTags;

    @JSONField(name = "course_videos")
    private List<String> backplays;

    @JSONField(name = "response_tags")
    private List<String> responseTags;

    /**
     * Filled from the class_tip key.
     */
    @JSONField(name = "class_tip")
    private String roomTip;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacher) {
        this.teacherName = teacher;
    }

    public String getTeacherPortrait() {
        return teacherPortrait;
    }

    public void setTeacherPortrait(String teacherPortrait) {
        this.teacherPortrait = teacherPortrait;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getCommentLevel() {
        return commentLevel;
    }

    public void setCommentLevel(int commentLevel) {
        this.commentLevel = commentLevel;
    }

    public boolean isSystemComment() {
        return isSystemComment;
    }

    public void setIsSystemComment(boolean isSystemComment) {
        this.isSystemComment = isSystemComment;
    }

    /**
     * gotoRoom 是否进入课程
     *
     * @return gotoRoom
     */
    public int getGotoRoom() {
        return gotoRoom;
    }

    /**
     * gotoRoom 是否进入课程
     */
    public void setGotoRoom(int gotoRoom) {
        this.gotoRoom = gotoRoom;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public ArrayList<String> getCommentTags() {
        return commentTags;
    }

    public void setCommentTags(ArrayList<String> commentTags) {
        this.commentTags = commentTags;
    }

    public String getLessonToken() {
        return lessonToken;
    }

    public void setLessonToken(String lessonToken) {
        this.lessonToken = lessonToken;
    }

    /**
     * The null check covers setCommentTags(null) or JSON that sets the list to null; init alone
     * leaves it non-null.
     */
    public void addCommentTag(String commentTag) {
        if (commentTags == null) {
            commentTags = new ArrayList<>();
        }
        commentTags.add(commentTag);
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public List<String> getResponseTags() {
        return responseTags;
    }

    public void setResponseTags(List<String> responseTags) {
        this.responseTags = responseTags;
    }

    public List<String> getAllTags() {
        return allTags;
    }

    public void setAllTags(List<String> allTags) {
        this.allTags = allTags;
    }

    /**
     * Same null check as addCommentTag, for the same reasons.
     */
    public void addResponseTag(String responseTag) {
        if (responseTags == null) {
            responseTags = new ArrayList<>();
        }
        responseTags.add(responseTag);
    }

    public List<String> getBackplays() {
        return backplays;
    }

    public void setBackplays(List<String> backplays) {
        this.backplays = backplays;
    }

    public String getRoomTip() {
        return roomTip;
    }

    public void setRoomTip(String roomTip) {
        this.roomTip = roomTip;
    }

    /**
     * Example: 2 gives "进行中", -1 gives "已取消", and a code with no case, such as 0 or 10, keeps the
     * initial "".
     */
    public static String getStatusStr(int status) {
        String statusStr = "";
        switch (status) {
            case STATUS_UNSTARTED:
                statusStr = STATUS_UNSTARTED_STR;
                break;
            case STATUS_INPROCESS:
                statusStr = STATUS_INPROCESS_STR;
                break;
            case STATUS_FINISHED:
                statusStr = STATUS_FINISHED_STR;
                break;
            case STATUS_TO_EVALUATE:
                statusStr = STATUS_TO_EVALUATE_STR;
                break;
            case STATUS_CANCELED:
                statusStr = STATUS_CANCALED_STR;
                break;
        }
        return statusStr;
    }
}
