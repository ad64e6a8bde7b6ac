/*
 * Holds whiteboard lesson data as a plain bean: class details, creator id, teacher name and head
 * image, whiteboard host and port, and the student list, each behind a getter and setter with no
 * other logic.
 */
package im.dayi.app.student.module.whiteboard;

import im.dayi.app.student.base.model.BaseModel;

import java.util.List;

/**
 * Every field starts as null or 0 until its setter runs, and setters store the given reference
 * directly.
 */
public class WhiteboardModel extends BaseModel {

    private ClassInfo class_info;
    private String creator_id;
    private String teacher_headimg;
    private String teacher_name;
    /**
     * Host and port are both kept as strings; nothing here checks or combines them.
     */
    private String wb_host;
    private String wb_port;
    /**
     * The list passed to setStudents is stored as is, so later changes to that list show through
     * getStudents.
     */
    private List<Student> students;

    public ClassInfo getClass_info() {
        return class_info;
    }

    public void setClass_info(ClassInfo class_info) {
        this.class_info = class_info;
    }

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public String getTeacher_headimg() {
        return teacher_headimg;
    }

    public void setTeacher_headimg(String teacher_headimg) {
        this.teacher_headimg = teacher_headimg;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getWb_host() {
        return wb_host;
    }

    public void setWb_host(String wb_host) {
        this.wb_host = wb_host;
    }

    public String getWb_port() {
        return wb_port;
    }

    public void setWb_port(String wb_port) {
        this.wb_port = wb_port;
    }

    public List<Student> getStudents() {
        return students;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
    }

    /**
     * Static nested, so it can be created without a WhiteboardModel instance.
     */
    public static class ClassInfo {

        private String categoryName;
        /**
         * finishTime and totalTime are plain ints that default to 0 and are stored without checks.
         */
        private int finishTime;
        private String grade;
        private String lessonCategory;
        /**
         * lessonId is an int while lessonToken is a string; both are stored as given.
         */
        private int lessonId;
        private String lessonToken;
        private String subject;
        private String summary;
        private String timeRange;
        private int totalTime;

        /**
         * Accessor names use underscores while the fields are camelCase, so getCategory_name reads
         * categoryName; a search for either spelling finds only one of them.
         */
        public String getCategory_name() {
            return categoryName;
        }

        public void setCategory_name(String categoryName) {
            this.categoryName = categoryName;
        }

        public int getFinish_time() {
            return finishTime;
        }

        public void setFinish_time(int finishTime) {
            this.finishTime = finishTime;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getLesson_category() {
            return lessonCategory;
        }

        public void setLesson_category(String lessonCategory) {
            this.lessonCategory = lessonCategory;
        }

        public int getLesson_id() {
            return lessonId;
        }

        public void setLesson_id(int lessonId) {
            this.lessonId = lessonId;
        }

        public String getLesson_token() {
            return lessonToken;
        }

        public void setLesson_token(String lessonToken) {
            this.lessonToken = lessonToken;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getTime_range() {
            return timeRange;
        }

        public void setTime_range(String timeRange) {
            this.timeRange = timeRange;
        }

        public int getTotal_time() {
            return totalTime;
        }

        public void setTotal_time(int totalTime) {
            this.totalTime = totalTime;
        }
    }

    /**
     * Static nested, with the same underscore accessor naming as ClassInfo, e.g. getHeadimg_url
     * for headimgUrl.
     */
    public static class Student {

        private String headimgUrl;
        private String name;
        /**
         * owner is an int defaulting to 0 and is not interpreted anywhere in this class.
         */
        private int owner;
        private String uid;

        public String getHeadimg_url() {
            return headimgUrl;
        }

        public void setHeadimg_url(String headimgUrl) {
            this.headimgUrl = headimgUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getOwner() {
            return owner;
        }

        public void setOwner(int owner) {
            this.owner = owner;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
