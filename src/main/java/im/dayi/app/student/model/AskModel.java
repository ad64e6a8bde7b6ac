/*
 * Holds the draft of a question being asked: a subject, up to two pictures each kept as a Bitmap
 * plus a File, a voice recording path with its accumulated length, typed text and the chosen
 * teacher. The picture slots act as an ordered pair, since removing the first shifts the second
 * forward. clear resets the draft but leaves subject and teacher null, so the value setters
 * recreate those objects before their getters can be used again.
 */
package im.dayi.app.student.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

public class AskModel {

    /**
     * Starts non-null, but clear or setSubject(null) can leave it null; hasSubject and
     * getSubjectTitle then throw, while getSubjectId returns 0.
     */
    private Subject subject = new Subject();

    private Bitmap firstBitmap;

    private File firstPicFile;

    private Bitmap secondBitmap;

    private File secondPicFile;

    // 录音地址
    private String recordPath;

    // 录音的总时间
    private float recordTime;

    // 用户输入的文字
    private String text;

    // 要提问的老师
    private TeacherModel teacher = new TeacherModel();

    /**
     * Resets pictures, recording, subject and teacher but leaves text as it is.
     */
    public void clear() {
        if (firstBitmap != null && !firstBitmap.isRecycled()) {
            firstBitmap = null;
        }
        firstPicFile = null;

        if (secondBitmap != null && !secondBitmap.isRecycled()) {
            secondBitmap = null;
        }
        secondPicFile = null;

        recordPath = null;
        recordTime = 0;
        subject = null;
        teacher = null;
    }

    /**
     * Adds to the running total instead of replacing it: adding 2.5 then 1.5 to 0 gives 4.0.
     */
    public void increaseRecordTime(float recordTime) {
        this.recordTime += recordTime;
    }

    public boolean hasRecordPath() {
        return !TextUtils.isEmpty(recordPath);
    }

    /**
     * Sets the path to "" rather than null; hasRecordPath reports no recording either way.
     */
    public void clearRecord() {
        recordPath = "";
        recordTime = 0;
    }

    public boolean hasFirstBitmap() {
        return firstBitmap != null;
    }

    public boolean hasFirstPicFile(){
        return firstPicFile != null;
    }

    public String getFirstPicPath() {
        return firstPicFile == null ? null : firstPicFile.getPath();
    }

    public boolean hasSecondBitmap() {
        return secondBitmap != null;
    }

    public boolean hasSecondPicFile(){
        return secondPicFile != null;
    }

    public String getSecondPicPath() {
        return secondPicFile == null ? null : secondPicFile.getPath();
    }

    /**
     * Removes the first picture by shifting the second into its slot: with two pictures the second
     * becomes the first and slot two empties; with only one, both slots end up empty.
     */
    public void clearFirstPic() {
        if (firstBitmap != null && !firstBitmap.isRecycled()) {
        }

        // 第二张图片前移为第一张
        firstBitmap = secondBitmap;
        firstPicFile = secondPicFile;

        secondBitmap = null;
        secondPicFile = null;
    }

    public void clearSecondPic() {
        if (secondBitmap != null && !secondBitmap.isRecycled()) {
            secondBitmap = null;
        }
        secondPicFile = null;
    }

    /**
     * Recreates the teacher if clear or setTeacher(null) left it null, then overwrites its id and
     * name.
     */
    public void setTeacherByValue(int id, String name){
        if(teacher == null){
            teacher = new TeacherModel();
        }
        teacher.setId(id);
        teacher.setName(name);
    }

    /**
     * 判断是否有选中的老师
     */
    public boolean hasSelectedTeacher() {
        return teacher != null && teacher.getId() > 0 && !TextUtils.isEmpty(teacher.getName());
    }

    /**
     * 获取选择的老师的 id, "" 时代表没有选中
     */
    public String getTeacherSubmitId() {
        // A null teacher or id 0 gives "", meaning no teacher chosen; id 25 gives "25".
        int tid = teacher == null ? 0 : teacher.getId();
        return tid == 0 ? "" : String.valueOf(tid);
    }

    /**
     * No null check here or in getTeacherName: after clear both throw until a teacher is set
     * again.
     */
    public int getTeacherId(){
        return teacher.getId();
    }

    public String getTeacherName(){
        return teacher.getName();
    }

    public void setTeacher(TeacherModel teacher) {
        this.teacher = teacher;
    }

    public TeacherModel getTeacher() {
        return teacher;
    }

    public Bitmap getFirstBitmap() {
        return firstBitmap;
    }

    public void setFirstBitmap(Bitmap firstBitmap) {
        this.firstBitmap = firstBitmap;
    }

    public File getFirstPicFile() {
        return firstPicFile;
    }

    public void setFirstPicFile(File firstPicFile) {
        this.firstPicFile = firstPicFile;
    }

    public Bitmap getSecondBitmap() {
        return secondBitmap;
    }

    public void setSecondBitmap(Bitmap secondBitmap) {
        this.secondBitmap = secondBitmap;
    }

    public File getSecondPicFile() {
        return secondPicFile;
    }

    public void setSecondPicFile(File secondPicFile) {
        this.secondPicFile = secondPicFile;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public boolean hasSubject() {
        return subject.getId() > 0 && !TextUtils.isEmpty(subject.getName());
    }

    public int getSubjectId() {
        return subject == null ? 0 : subject.getId();
    }

    public void setSubjectId(int subjectId) {
        if (subject == null) {
            subject = new Subject();
        }
        this.subject.setId(subjectId);
    }

    public String getSubjectTitle() {
        return subject.getName();
    }

    public void setSubjectTitle(String subjectTitle) {
        if (subject == null) {
            subject = new Subject();
        }
        this.subject.setName(subjectTitle);
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public float getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(float recordTime) {
        this.recordTime = recordTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
