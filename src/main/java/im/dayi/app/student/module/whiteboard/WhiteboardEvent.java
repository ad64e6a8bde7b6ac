/*
 * Mutable EventBus payload made of an int type code plus optional fields. Which fields hold values
 * depends on the constructor used, and the rest keep Java defaults, 0 or null. The constants name
 * type codes 1 through 20, and receivers read getType first, then the fields that constructor
 * filled in.
 */
package im.dayi.app.student.module.whiteboard;

import org.json.JSONArray;

public class WhiteboardEvent {
    public final static int TYPE_MOVE_WHITEBOARD = 1;
    public final static int TYPE_CLOSE_WHITEBOARD = 2;
    public final static int TYPE_FIND_TEACHER = 3;
    public final static int TYPE_NORMAL_RECORD = 4;
    public final static int TYPE_CLASS_RECORD = 5;
    public final static int TYPE_VIDEO_LOADING = 6;
    public final static int TYPE_REGISTER = 7;
    public final static int TYPE_BINDED = 8;
    /**
     * AvRoomManager posts 9 after every context start attempt, whether it succeeded or failed, 10
     * when room entry completes and 11 after a failed IM login, each with only the type set.
     */
    public final static int TYPE_QC_START_CONTEXT = 9;
    public final static int TYPE_QC_ENTER_ROOM = 10;
    public final static int TYPE_QC_NO_LOGIN = 11;
    public final static int TYPE_QC_ENTER_ROOM_ERROR = 12;
    public final static int TYPE_QC_EXIT_ROOM = 13;
    public final static int TYPE_QC_ON_STOP = 14;
    public final static int TYPE_QC_CHANGE_MIC = 15;
    public final static int TYPE_RECON = 16;
    public final static int TYPE_RECON_DISCON = 17;
    public final static int TYPE_RECON_DISCONED = 18;
    public final static int TYPE_RECON_CONNECTED = 19;
    public final static int TYPE_RECON_CONNECTED_COMPLETE = 20;

    /**
     * Not checked against the constants, so any int can be stored, and setType can change it after
     * posting.
     */
    private int type;
    /**
     * One slot shared by two kinds of string; the event type decides how a receiver reads it. It
     * stays null unless the (type, String) constructor or the setter fills it.
     */
    private String userNameOrNewUID;
    private int time;
    private int index;
    /**
     * Shared array slot, filled by the two JSONArray constructors. Its contents are not copied, so
     * later changes to the array are visible through the getter.
     */
    private JSONArray teacherOrPageArray;
    private String pageUIDOrCurrentPage;

    public WhiteboardEvent(int type) {
        this.type = type;
    }

    public WhiteboardEvent(int type, int time) {
        this.type = type;
        this.time = time;
    }

    /**
     * For example, new WhiteboardEvent(t, 2, s) sets index to 2 and the string slot to s, leaving
     * time 0 and both other references null.
     */
    public WhiteboardEvent(int type, int index, String pageUIDOrCurrentPage) {
        this.type = type;
        this.index = index;
        this.pageUIDOrCurrentPage = pageUIDOrCurrentPage;
    }

    public WhiteboardEvent(int type, String userNameOrNewUID) {
        this.type = type;
        this.userNameOrNewUID = userNameOrNewUID;
    }

    public WhiteboardEvent(int type, JSONArray teacherOrPageArray) {
        this.type = type;
        this.teacherOrPageArray = teacherOrPageArray;
    }

    /**
     * The only constructor that fills both the array and the page string slots together.
     */
    public WhiteboardEvent(int type, JSONArray teacherOrPageArray, String pageUIDOrCurrentPage) {
        this.type = type;
        this.teacherOrPageArray = teacherOrPageArray;
        this.pageUIDOrCurrentPage = pageUIDOrCurrentPage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserNameOrNewUID() {
        return userNameOrNewUID;
    }

    public void setUserNameOrNewUID(String userNameOrNewUID) {
        this.userNameOrNewUID = userNameOrNewUID;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public JSONArray getTeacherOrPageArray() {
        return teacherOrPageArray;
    }

    public void setTeacherOrPageArray(JSONArray teacherOrPageArray) {
        this.teacherOrPageArray = teacherOrPageArray;
    }

    public String getPageUIDOrCurrentPage() {
        return pageUIDOrCurrentPage;
    }

    public void setPageUIDOrCurrentPage(String pageUIDOrCurrentPage) {
        this.pageUIDOrCurrentPage = pageUIDOrCurrentPage;
    }
}
