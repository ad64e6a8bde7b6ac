/*
 * Carries one conversation entry as a serializable bean whose fields fall into groups: the student
 * side, the teacher side, a picture with its pixel size, a recording with its length and playback
 * position, and a course card. Which groups are filled depends on the entry; unset strings stay
 * null and unset numbers stay 0, since no setter checks or derives anything.
 */
package im.dayi.app.student.model;

import java.io.Serializable;

/**
 * One entry of a question's conversation. src tells who it comes from: 1 the student, 2 a teacher,
 * 4 a recommendation picture; an entry may carry text, a picture, a recording or a course card.
 * audioCurrentTime and audioTotalTime are playback state kept for the list, not server data.
 */
public class QuestionConversation implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized entries readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * An int code; nothing here limits it to the values the class comment lists, so any other
     * value passes through unchanged.
     */
    private int src;
    private String studentName;
    private String studentPortrait;
    private int teacherId;
    private String teacherName;
    private String teacherPortrait;
    private String teacherCollege;
    /**
     * Stored as given text, not parsed.
     */
    private String time;
    private String text;
    /**
     * The full picture and its thumbnail are separate links; either may be null when the entry
     * carries no picture.
     */
    private String imageUrl;
    private String imageThumbUrl;
    /**
     * Width and height stay 0 when unset, so a ratio taken from them needs a check for 0 on
     * entries without a picture.
     */
    private int imageWidth;
    private int imageHeight;
    private String audioUrl;
    /**
     * audioLength arrives with the entry; the two fields below it change during playback and live
     * on the same object so the list can show the position again when it redraws the row.
     */
    private int audioLength;
    private int audioCurrentTime;
    private int audioTotalTime;
    private String courseImage;
    private String courseTitle;
    /**
     * Price is an int while sales is kept as a string, with no conversion between them here.
     */
    private int coursePrice;
    private String courseSales;
    private String courseDesc;
    private String courseUrl;
    /**
     * false unless set; its setter is setIsAddon.
     */
    private boolean addon;

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentPortrait() {
        return studentPortrait;
    }

    public void setStudentPortrait(String studentPortrait) {
        this.studentPortrait = studentPortrait;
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

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherPortrait() {
        return teacherPortrait;
    }

    public void setTeacherPortrait(String teacherPortrait) {
        this.teacherPortrait = teacherPortrait;
    }

    public String getTeacherCollege() {
        return teacherCollege;
    }

    public void setTeacherCollege(String teacherCollege) {
        this.teacherCollege = teacherCollege;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageThumbUrl() {
        return imageThumbUrl;
    }

    public void setImageThumbUrl(String imageThumbUrl) {
        this.imageThumbUrl = imageThumbUrl;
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

    public String getCourseImage() {
        return courseImage;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public int getCoursePrice() {
        return coursePrice;
    }

    public void setCoursePrice(int coursePrice) {
        this.coursePrice = coursePrice;
    }

    public String getCourseSales() {
        return courseSales;
    }

    public void setCourseSales(String courseSales) {
        this.courseSales = courseSales;
    }

    public String getCourseDesc() {
        return courseDesc;
    }

    public void setCourseDesc(String courseDesc) {
        this.courseDesc = courseDesc;
    }

    public String getCourseUrl() {
        return courseUrl;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public boolean isAddon() {
        return addon;
    }

    public void setIsAddon(boolean addon) {
        this.addon = addon;
    }
}
