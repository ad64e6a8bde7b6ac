package im.dayi.app.student.model;

/**
 * Name and portrait of an IM user, keyed by the IM user id ("teacher_12", "student_3").
 */
public class ChatUserInfo {

    private final String userId;
    private String name;
    private String portrait;

    public ChatUserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
