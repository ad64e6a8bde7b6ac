/*
 * Serializable holder of one comment, set and read through plain accessors that make no checks.
 */
package im.dayi.app.student.model;

import java.io.Serializable;

/**
 * A student's comment on a teacher.
 */
public class CommentModel implements Serializable {

    /**
     * A fixed version id, so serialized copies stay readable as long as the fields keep the same
     * shape.
     */
    private static final long serialVersionUID = 1L;

    private String studentName;
    /**
     * commentType and date are plain strings; nothing here parses or validates them.
     */
    private String commentType;
    private String date;
    private String content;

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getCommentType() {
        return commentType;
    }

    public void setCommentType(String commentType) {
        this.commentType = commentType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
