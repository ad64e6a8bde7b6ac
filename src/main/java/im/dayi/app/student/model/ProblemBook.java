/*
 * Carries one problem-book entry as the server describes it: ids, grade, subject, difficulty, view
 * count, picture links, memo, linked question and status. The JSONObject constructor copies each
 * key straight into a boxed field, and the getters and setters expose those fields unchanged. Any
 * key the JSON lacks leaves its field null, so every getter can return null.
 */
package im.dayi.app.student.model;

import com.alibaba.fastjson.JSONObject;
import com.minevia.android.common.b.BaseModel;

import java.io.Serializable;
import java.util.Map;

public class ProblemBook extends BaseModel implements Serializable {
    /**
     * Values to compare with getStatus(); since status is an Integer that may be null, check for
     * null before unboxing, e.g. STATUS_DELETED is -1 while an absent status is null, not -1.
     */
    public static int STATUS_UNSOLVED = 0;
    public static int STATUS_BASICALLY = 1;
    public static int STATUS_SOLVED = 2;
    public static int STATUS_DELETED = -1;

    private Long id;

    private Long student_id;

    private Integer grade;

    private Integer subject;

    private String subject_name;

    private Integer difficulty;

    private Integer view_count;

    private String pic;

    private String pic_thumbnail;

    private String memo;

    private Long question_id;

    private Integer status;

    private String status_name;

    private String create_time;

    private Long question_sqid;

    /**
     * Leaves all fields null; used when the entry is built through setters.
     */
    public ProblemBook() {
        super();
    }

    /**
     * json must be non-null. Unlike OnlineUser there is no presence test or default: getLong,
     * getInteger and getString return null for a missing key, and that null is stored. create_time
     * stays a string and is not parsed into a date here.
     */
    public ProblemBook(JSONObject json) {
        super();
        this.id = json.getLong("id");
        this.student_id = json.getLong("student_id");
        this.grade = json.getInteger("grade");
        this.subject = json.getInteger("subject");
        // subject_name and status_name are stored as sent, next to the subject and status codes;
        // they are not derived from those codes here, so setters can make them disagree.
        this.subject_name = json.getString("subject_name");
        this.difficulty = json.getInteger("difficulty");
        this.view_count = json.getInteger("view_count");
        this.pic = json.getString("pic");
        this.pic_thumbnail = json.getString("pic_thumbnail");
        this.memo = json.getString("memo");
        // question_id and question_sqid come from two separate keys and are kept independently.
        this.question_id = json.getLong("question_id");
        this.status = json.getInteger("status");
        this.status_name = json.getString("status_name");
        this.create_time = json.getString("create_time");
        this.question_sqid = json.getLong("question_sqid");
    }

    /**
     * Returns null; this model offers no parameter map.
     */
    @Override
    public Map<String, String> getParams() {
        return null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStudent_id() {
        return student_id;
    }

    public void setStudent_id(Long student_id) {
        this.student_id = student_id;
    }

    public Integer getGrade() {
        return grade;
    }

    public void setGrade(Integer grade) {
        this.grade = grade;
    }

    public Integer getSubject() {
        return subject;
    }

    public void setSubject(Integer subject) {
        this.subject = subject;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Integer difficulty) {
        this.difficulty = difficulty;
    }

    public Integer getView_count() {
        return view_count;
    }

    public void setView_count(Integer view_count) {
        this.view_count = view_count;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic_thumbnail() {
        return pic_thumbnail;
    }

    public void setPic_thumbnail(String pic_thumbnail) {
        this.pic_thumbnail = pic_thumbnail;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Long getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(Long question_id) {
        this.question_id = question_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatus_name() {
        return status_name;
    }

    public void setStatus_name(String status_name) {
        this.status_name = status_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public Long getQuestion_sqid() {
        return question_sqid;
    }

    public void setQuestion_sqid(Long question_sqid) {
        this.question_sqid = question_sqid;
    }

}
