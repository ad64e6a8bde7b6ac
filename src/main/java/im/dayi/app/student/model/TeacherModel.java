/*
 * Holds one teacher's profile for the student app. It is filled either by fastjson binding through
 * the @JSONField names or by generateTeacherModelFromJson, which reads a different set of keys.
 * The factory turns 0/1 integer flags into booleans and feeds subjects and tags through the lazy
 * add methods, so those collections stay null until their first entry. getSubjects joins the
 * stored subjects into one display string, and equals and hashCode identify a teacher by id plus
 * name. setStatusFlagImage and TeacherTagModel turn the stored status and tag category codes into
 * drawables.
 */
package im.dayi.app.student.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.student.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeacherModel implements Serializable {

    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * These are the only codes setStatusFlagImage draws an icon for; offline is -1, so an unset
     * status of 0 matches none of them.
     */
    public static final int STATUS_AVAILABLE = 1;
    public static final int STATUS_BUSY = 2;
    public static final int STATUS_OFFLINE = -1;

    public static final int TYPE_ANSWER = 1;        //答疑
    public static final int TYPE_TEACH = 2;         //辅导老师

    public final static int EXPERIENCE_Y1 = 1; // 大一
    public final static int EXPERIENCE_Y2 = 2; // 大二
    public final static int EXPERIENCE_Y3 = 3; // 大三
    public final static int EXPERIENCE_Y4 = 4; // 大四

    public final static int BRANCH_SCIENCE = 1; // 理科
    public final static int BRANCH_ART = 2; // 文科

    /**
     * These names guide only fastjson's own binding of this class; generateTeacherModelFromJson
     * ignores them and reads keys such as "id" and "headimg_thumb" instead.
     */
    @JSONField(name = "teacher_id")
    private int id;

    @JSONField(name = "headimg_thumbnail_url")
    private String portrait;

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "solve_count")
    private int answerCount;

    @JSONField(name = "college")
    private String college;

    @JSONField(name = "major")
    private String major;

    @JSONField(name = "hometown")
    private String hometown;
    private int gender;

    private int experience;
    private int branch;

    private String des;
    private String province;

    private boolean isExcellent;
    private boolean isOnline;
    private boolean isVerified;
    private boolean isTeach;
    /**
     * Filled from "answer_status" by the factory and expected to hold a STATUS_* code; any other
     * value makes setStatusFlagImage hide the flag.
     */
    private int status;

    private int type;

    /**
     * subjects, awards, comments and tags start null and are created by their first add call, so
     * getAwards, getComments and getTags return null until then and callers must check.
     */
    private List<String> subjects;
    private List<String> awards;
    private List<CommentModel> comments;

    private List<TeacherTagModel> tags;
    private String seniorSchool;
    private String seniorMajor;
    private String goodCommentRatioStr;
    private String teachExperienceStr;
    private String examScoreStr;
    private String teachAchievement;
    private String goodAt;

    private int o2oTime;  //1对1时长

    private boolean isOnTop;    //是否置顶
    private boolean isFollowed; //是否已关注
    /**
     * isOnTop comes from "is_special" in the factory, while isFollowed and isSelected are never
     * set there and change only through their setters.
     */
    private boolean isSelected; //是否已选择

    private int followCount;
    private int teachStudentCount;
    private int teachPrice;

    /**
     * A flag becomes true only when its key holds exactly 1, so 2 or -1 also read as false.
     * fastjson's getIntValue yields 0 for a missing key, so an absent flag is false and an absent
     * count or price is 0, while absent strings stay null. Fields such as hometown, gender, awards
     * and comments are not read here and keep their defaults.
     */
    public static TeacherModel generateTeacherModelFromJson(JSONObject json) {
        TeacherModel teacher = new TeacherModel();
        teacher.setId(json.getIntValue("id"));
        teacher.setPortrait(json.getString("headimg_thumb"));
        teacher.setName(json.getString("name"));
        teacher.setIsVerified(json.getIntValue("is_certified") == 1);
        teacher.setExcellent(json.getIntValue("is_high_quality") == 1);
        teacher.setOnline(json.getIntValue("is_online") == 1);
        teacher.setIsTeach(json.getIntValue("is_online_teacher") == 1);
        teacher.setIsOnTop(json.getIntValue("is_special") == 1);
        teacher.setTeachPrice(json.getIntValue("goods_price"));
        teacher.setStatus(json.getIntValue("answer_status"));
        teacher.setAnswerCount(json.getIntValue("answer_count"));
        teacher.setO2oTime(json.getIntValue("o2o_time_length"));  //1对1时长
        teacher.setCollege(json.getString("college"));
        teacher.setMajor(json.getString("major"));
        teacher.setProvince(json.getString("province_name"));
        teacher.setDes(json.getString("description"));

        // Subjects are appended in array order, which getSubjects keeps when joining; when
        // JsonUtils.isEmpty reports the array empty, subjects stays null.
        JSONArray subjectArray = json.getJSONArray("subject_names");
        if (!JsonUtils.isEmpty(subjectArray)) {
            int size = subjectArray.size();
            for (int i = 0; i < size; i++) {
                teacher.addSubject(subjectArray.getString(i));
            }
        }

        // Each tag's "category" becomes the TeacherTagModel colorId that getTagBgRes maps to a
        // background; a missing category gives 0, which falls back to the "other" background.
        JSONArray tagArray = json.getJSONArray("tags");
        if (!JsonUtils.isEmpty(tagArray)) {
            JSONObject tagJson;
            int size = tagArray.size();
            for (int i = 0; i < size; i++) {
                tagJson = tagArray.getJSONObject(i);
                teacher.addTag(new TeacherTagModel(tagJson.getIntValue("category"), tagJson
                        .getString("content")));
            }
        }

        return teacher;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExcellent() {
        return this.isExcellent;
    }

    public void setExcellent(boolean isExcellent) {
        this.isExcellent = isExcellent;
    }

    public boolean isOnTop() {
        return isOnTop;
    }

    public void setIsOnTop(boolean isOnTop) {
        this.isOnTop = isOnTop;
    }

    public boolean isOnline() {
        return this.isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getO2oTime() {
        return o2oTime;
    }

    public void setO2oTime(int o2oTime) {
        this.o2oTime = o2oTime;
    }


    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * Returns the stored list itself, so changes to it show up in this model, or null before any
     * addAward call.
     */
    public List<String> getAwards() {
        return awards;
    }

    /**
     * Creates the list on first use; duplicates and null entries are appended as given.
     */
    public void addAward(String award) {
        if (awards == null) {
            awards = new ArrayList<>();
        }

        awards.add(award);
    }

    public void addTag(TeacherTagModel tag) {
        if (tags == null) {
            tags = new ArrayList<>();
        }

        this.tags.add(tag);
    }

    public void addSubject(String subject) {
        if (subjects == null) {
            subjects = new ArrayList<>();
        }

        subjects.add(subject);
    }

    public String getSeniorSchool() {
        return seniorSchool;
    }

    public void setSeniorSchool(String seniorSchool) {
        this.seniorSchool = seniorSchool;
    }

    public String getSeniorMajor() {
        return seniorMajor;
    }

    public void setSeniorMajor(String seniorMajor) {
        this.seniorMajor = seniorMajor;
    }

    public String getGoodCommentRatioStr() {
        return goodCommentRatioStr;
    }

    public void setGoodCommentRatioStr(String goodCommentRatioStr) {
        this.goodCommentRatioStr = goodCommentRatioStr;
    }

    public String getTeachExperienceStr() {
        return teachExperienceStr;
    }

    public void setTeachExperienceStr(String teachExperienceStr) {
        this.teachExperienceStr = teachExperienceStr;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getExamScoreStr() {
        return examScoreStr;
    }

    public void setExamScoreStr(String examScoreStr) {
        this.examScoreStr = examScoreStr;
    }

    public String getTeachAchievement() {
        return teachAchievement;
    }

    public void setTeachAchievement(String teachAchievement) {
        this.teachAchievement = teachAchievement;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }


    public int getTeachStudentCount() {
        return teachStudentCount;
    }

    public void setTeachStudentCount(int teachStudentCount) {
        this.teachStudentCount = teachStudentCount;
    }

    /**
     * Copied unchanged from "goods_price" by the factory; no unit conversion happens in this
     * class.
     */
    public int getTeachPrice() {
        return teachPrice;
    }

    public void setTeachPrice(int teachPrice) {
        this.teachPrice = teachPrice;
    }

    public List<CommentModel> getComments() {
        return comments;
    }

    public void addComment(CommentModel comment) {
        if (comments == null) {
            comments = new ArrayList<>();
        }

        comments.add(comment);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVerified() {
        return this.isVerified;
    }

    public void setIsVerified(boolean verified) {
        this.isVerified = verified;
    }

    /**
     * Set by the factory from "is_online_teacher", separately from isOnline, which comes from
     * "is_online".
     */
    public boolean isTeach() {
        return this.isTeach;
    }

    public void setIsTeach(boolean isTeach) {
        this.isTeach = isTeach;
    }

    /**
     * Joins subjects in insertion order with " / ": ["Math", "Physics"] gives "Math / Physics",
     * and a single subject comes back alone. A null or empty list gives "" rather than null, so
     * callers can display the result directly.
     */
    public String getSubjects() {
        String subject = "";
        boolean isFirstSubject = true;
        if (subjects != null && subjects.size() > 0) {
            for (String sub : subjects) {
                if (isFirstSubject) {
                    subject += sub;
                    isFirstSubject = false;
                } else {
                    subject += " / " + sub;
                }
            }
        }

        return subject;
    }

    public List<TeacherTagModel> getTags() {
        return tags;
    }


    @Override
    public boolean equals(Object o) {
        // The argument decides which rule applies. If it has a nonzero id and a non-empty name,
        // both must match this teacher's id and name, so id 7 "Li" equals id 7 "Li" but not id 7
        // "Wang". Otherwise it equals this teacher only when this one also has id 0 and a null or
        // empty name.
        if (o == null
                || !(o instanceof TeacherModel)) {
            return false;
        }

        TeacherModel teacher = (TeacherModel) o;
        int id = teacher.getId();
        String name = teacher.getName();
        if (id != 0
                && !TextUtils.isEmpty(name)) {
            return (id == this.id
                    && name.equals(this.name));
        } else {
            return (this.id == 0
                    && TextUtils.isEmpty(this.name));
        }
    }

    /**
     * Teachers lacking an id or a name all share one hash, since a blank teacher equals any of them.
     */
    @Override
    public int hashCode() {
        // Complete teachers mix id and name the same way equals compares them, so equal teachers
        // share a hash: id 5 with name "A" gives 31 * 5 + 65 = 220.
        if (id != 0
                && !TextUtils.isEmpty(name)) {
            return 31 * id + name.hashCode();
        }
        return 0;
    }

    /**
     * Takes the raw status code rather than a model. It makes the view VISIBLE first, so a view
     * hidden by an earlier unknown code shows again. Any code other than 1, 2 or -1, including 0
     * for an unset status, hides it with GONE, which also removes its layout space.
     */
    public static void setStatusFlagImage(int onlineStatus, ImageView flagImage) {
        flagImage.setVisibility(View.VISIBLE);
        switch (onlineStatus) {
            case STATUS_AVAILABLE:
                flagImage.setImageResource(R.drawable.teacher_icon_online);
                break;
            case STATUS_BUSY:
                flagImage.setImageResource(R.drawable.teacher_icon_busy);
                break;
            case STATUS_OFFLINE:
                flagImage.setImageResource(R.drawable.teacher_icon_offline);
                break;
            default:
                flagImage.setVisibility(View.GONE);
                break;
        }
    }
}
