/*
 * Holds one message-list notification as a serializable bean with plain getters and setters;
 * nothing is checked or derived here, so every field keeps its Java default (0, null or false)
 * until a setter fills it.
 */
package im.dayi.app.student.model;

import java.io.Serializable;

/**
 * One notification of the message list: who sent it, what it says, what it opens (category with
 * targetId, or a web page), whether it was read, and whether it is selected while editing.
 */
public class NotificationModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int teacherId;
    private int category;
    private String title;
    private String portrait;
    private String content;
    /**
     * A primitive, so an unset target reads as 0 and cannot be told apart from a real id 0 by this
     * field alone.
     */
    private int targetId;
    private String webTitle;
    private String webUrl;
    /**
     * Starts false, so a notification counts as unread until setRead(true) is called.
     */
    private boolean read;
    private boolean selected;
    /**
     * Kept as the text it was given; nothing here parses or formats it.
     */
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
