/*
 * Models one message in a question's conversation, with a content type, a sender source and text,
 * picture, video or audio payloads. Objects come from a server JSON object (getFromJSONObject),
 * from a local database row (the Cursor constructor), or from the split helper, which turns one
 * JSON message into several single-content messages by parsing the same JSON again for each part.
 * The list helpers apply either parser to every element of a JSON array. currentTimeMill and index
 * are set only through setters, and getPostionFromQConversationsByCurrentTimeMill looks messages
 * up by currentTimeMill.
 */
package im.dayi.app.student.model;

import android.database.Cursor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.minevia.android.common.c.TimeUtils;
import com.minevia.android.common.c.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QConversation implements Serializable {

    /**
     * Values for ctype. The split helper assigns only CTYPE_TEXT, CTYPE_PIC, CTYPE_AUDIO and
     * CTYPE_VIDEO; CTYPE_MSG is never set by code in this class.
     */
    public static final int CTYPE_TEXT = 1;
    public static final int CTYPE_PIC = 2;
    public static final int CTYPE_VIDEO = 3;
    public static final int CTYPE_AUDIO = 4;
    public static final int CTYPE_MSG = 5;

    /**
     * Values compared against src; src is an Integer and may be null after JSON parsing.
     */
    public static final int SRC_FROM_STUDENT = 1;
    public static final int SRC_FROM_TEACHER = 2;
    public static final int SRC_FROM_SYSTEM = 3;

    /**
     * Compared against postState, which only the Cursor constructor and setPostState fill.
     */
    public static final int POST_STATE_UNCOMMIT = -1;

    /**
     * Filled from the JSON id key only; the Cursor constructor leaves it null and stores the row's
     * remote_id in remoteId instead.
     */
    private Long id;

    private Long remoteId;

    private Long questionId;

    private Long qid;

    private Integer src;

    /**
     * Seconds since the epoch: getCtimeDate multiplies by 1000 to get milliseconds. 0 means unset
     * and yields an empty string from getCtimeStr.
     */
    private long ctime;

    private Long studentId;

    private Long teacherId;

    private Integer ctype;

    private String text;

    private String pic;

    private String picThumbnail;

    private String pic2;

    private String picThumbnail2;

    private String video;

    private String videoPoster;

    private int videoLen;

    private String audio;

    private int audioLen;

    private Integer status;

    private Teacher teacher;

    private Integer postState;

    /**
     * Set only through setCurrentTimeMill; both parsers leave it 0, so searching for 0 matches the
     * first such message.
     */
    private long currentTimeMill;

    private int index;

    public QConversation() {
        super();
    }

    /**
     * The cursor must be positioned on a row holding every column named below. Column names differ
     * from the JSON keys in places, e.g. pic_thumbnail here versus pic_thumb in getFromJSONObject.
     * id and teacher are not read and stay null.
     */
    public QConversation(Cursor cursor) {
        remoteId = cursor.getLong(cursor.getColumnIndex("remote_id"));
        questionId = cursor.getLong(cursor.getColumnIndex("question_id"));
        qid = cursor.getLong(cursor.getColumnIndex("q_id"));
        src = cursor.getInt(cursor.getColumnIndex("src"));
        ctime = cursor.getLong(cursor.getColumnIndex("ctime"));
        studentId = cursor.getLong(cursor.getColumnIndex("student_id"));
        teacherId = cursor.getLong(cursor.getColumnIndex("teacher_id"));
        ctype = cursor.getInt(cursor.getColumnIndex("ctype"));
        text = cursor.getString(cursor.getColumnIndex("text"));
        pic = cursor.getString(cursor.getColumnIndex("pic"));
        picThumbnail = cursor.getString(cursor.getColumnIndex("pic_thumbnail"));
        pic2 = cursor.getString(cursor.getColumnIndex("pic2"));
        picThumbnail2 = cursor.getString(cursor.getColumnIndex("pic_thumbnail2"));
        video = cursor.getString(cursor.getColumnIndex("video"));
        videoPoster = cursor.getString(cursor.getColumnIndex("video_poster"));
        videoLen = cursor.getInt(cursor.getColumnIndex("video_len"));
        audio = cursor.getString(cursor.getColumnIndex("audio"));
        audioLen = cursor.getInt(cursor.getColumnIndex("audio_len"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        postState = cursor.getInt(cursor.getColumnIndex("post_state"));
    }

    public Date getCtimeDate() {
        // Example: ctime 1 gives new Date(1000), one second after the epoch. The product is
        // computed in long, so it does not overflow int.
        return new Date(ctime * 1000);
    }

    public String getCtimeStr() {
        // Only a positive ctime is formatted with TimeUtils.a; 0 or a negative value gives an
        // empty string.
        return ctime > 0 ? TimeUtils.a(ctime) : "";
    }

    /**
     * 按 text、pic、pic2、audio、video 的顺序拆分成多条会话，每条只保留一种内容
     */
    public static ArrayList<QConversation> getSplitConversationsFromJSONObject(
            JSONObject jq) {
        // A null input returns null, not an empty list; a JSON message with no part present yields
        // an empty list.
        ArrayList<QConversation> qcs = null;
        if (null == jq) {
            return null;
        } else {
            qcs = new ArrayList<QConversation>();
        }
        // A part counts as present when it is non-null and StringUtils.e returns false for it. All
        // five flags come from this first parse, before any field is cleared below.
        QConversation qc = QConversation.getFromJSONObject(jq);
        boolean hasText = null != qc.getText()
                && !StringUtils.e(qc.getText());
        boolean hasPic = null != qc.getPic()
                && !StringUtils.e(qc.getPic());
        boolean hasPic2 = null != qc.getPic2()
                && !StringUtils.e(qc.getPic2());
        boolean hasVideo = null != qc.getVideo()
                && !StringUtils.e(qc.getVideo());
        boolean hasAudio = null != qc.getAudio()
                && !StringUtils.e(qc.getAudio());
        // The first item reuses this parse; every later branch parses jq again, so clearing fields
        // on one item never touches another. Each branch overwrites the ctype from JSON. Example:
        // text plus pic2 only gives two items, a CTYPE_TEXT one and a CTYPE_PIC one whose pic
        // holds the pic2 value.
        if (hasText) {
            qc.setCtype(CTYPE_TEXT);
            qc.setPic(null);
            qc.setVideo(null);
            qc.setAudio(null);
            qcs.add(qc);
        }

        if (hasPic) {
            qc = QConversation.getFromJSONObject(jq);
            qc.setCtype(CTYPE_PIC);
            qc.setText(null);
            qc.setVideo(null);
            qc.setAudio(null);
            qcs.add(qc);
        }

        // pic2 also gets CTYPE_PIC. pic and its thumbnail are replaced by pic2 and its thumbnail,
        // so this copy shows the second picture.
        if (hasPic2) {
            qc = QConversation.getFromJSONObject(jq);
            qc.setCtype(CTYPE_PIC);
            qc.setPic(qc.getPic2());
            qc.setPicThumbnail(qc.getPicThumbnail2());
            qc.setText(null);
            qc.setVideo(null);
            qc.setAudio(null);
            qcs.add(qc);
        }

        // Only the main payload fields are cleared; videoLen, audioLen, videoPoster, the
        // thumbnails and pic2 stay on every item as parsed.
        if (hasAudio) {
            qc = QConversation.getFromJSONObject(jq);
            qc.setCtype(CTYPE_AUDIO);
            qc.setText(null);
            qc.setPic(null);
            qc.setVideo(null);
            qcs.add(qc);
        }

        if (hasVideo) {
            qc = QConversation.getFromJSONObject(jq);
            qc.setCtype(CTYPE_VIDEO);
            qc.setText(null);
            qc.setPic(null);
            qc.setAudio(null);
            qcs.add(qc);
        }

        return qcs;

    }

    /**
     * Returns null for null input. Boxed fields use getLong, getInteger and getString, so a
     * missing key stores null; ctime, videolen and audiolen use getLongValue and getIntValue, so a
     * missing key gives 0. remoteId, qid, teacherId and postState are not read from JSON.
     */
    public static QConversation getFromJSONObject(JSONObject jq) {
        if (null == jq) {
            return null;
        }
        QConversation qc = new QConversation();
        qc.setId(jq.getLong("id"));
        qc.setQuestionId(jq.getLong("question_id"));
        qc.setSrc(jq.getInteger("src"));
        qc.setStudentId(jq.getLong("student_id"));
        qc.setCtime(jq.getLongValue("ctime"));
        qc.setCtype(jq.getInteger("ctype"));
        qc.setText(jq.getString("text"));
        qc.setPic(jq.getString("pic"));
        qc.setPicThumbnail(jq.getString("pic_thumb"));
        qc.setPic2(jq.getString("pic2"));
        qc.setPicThumbnail2(jq.getString("pic_thumb2"));
        qc.setVideo(jq.getString("video"));
        qc.setVideoPoster(jq.getString("video_poster"));
        qc.setVideoLen(jq.getIntValue("videolen"));
        qc.setAudio(jq.getString("audio"));
        qc.setAudioLen(jq.getIntValue("audiolen"));
        qc.setStatus(jq.getInteger("status"));
        // The nested teacher object is passed as is, null included, to
        // Teacher.getBriefFromJSONObject.
        qc.setTeacher(Teacher.getBriefFromJSONObject(jq.getJSONObject("teacher")));
        return qc;

    }

    /**
     * Flattens: each array element is split, so the result can be longer than the array, e.g. one
     * element with text and pic gives two items. A null array gives an empty list, and every
     * element must be a JSONObject for the cast.
     */
    public static ArrayList<QConversation> getSplitListFromJSONArray(
            JSONArray jqs) {
        ArrayList<QConversation> list = new ArrayList<QConversation>();
        if (null != jqs) {
            for (Object jq : jqs) {
                list.addAll(QConversation.getSplitConversationsFromJSONObject((JSONObject) jq));
            }
        }
        return list;
    }

    /**
     * One item per element with no splitting, so ctype stays as the JSON sent it. A null array
     * gives an empty list.
     */
    public static ArrayList<QConversation> getListFromJSONArray(JSONArray jqs) {
        ArrayList<QConversation> list = new ArrayList<QConversation>();
        if (null != jqs) {
            for (Object jq : jqs) {
                list.add(QConversation.getFromJSONObject((JSONObject) jq));
            }
        }
        return list;
    }

    /**
     * Linear scan returning the index of the first message whose currentTimeMill equals mill, or
     * -1 for a null or empty list or no match.
     */
    public static int getPostionFromQConversationsByCurrentTimeMill(
            List<QConversation> list, long mill) {
        if (null == list || list.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            QConversation qc = list.get(i);
            if (qc.getCurrentTimeMill() == mill) {
                return i;
            }
        }
        return -1;
    }

    public Long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public Integer getSrc() {
        return src;
    }

    public void setSrc(Integer src) {
        this.src = src;
    }

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public Integer getCtype() {
        return ctype;
    }

    public void setCtype(Integer ctype) {
        this.ctype = ctype;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public String getPicThumbnail() {
        return picThumbnail;
    }

    public void setPicThumbnail(String picThumbnail) {
        this.picThumbnail = picThumbnail;
    }

    public String getVideoPoster() {
        return videoPoster;
    }

    public void setVideoPoster(String videoPoster) {
        this.videoPoster = videoPoster;
    }

    public int getAudioLen() {
        return audioLen;
    }

    public void setAudioLen(int audioLen) {
        this.audioLen = audioLen;
    }

    public int getVideoLen() {
        return videoLen;
    }

    public void setVideoLen(int videoLen) {
        this.videoLen = videoLen;
    }

    public Integer getPostState() {
        return postState;
    }

    public void setPostState(Integer postState) {
        this.postState = postState;
    }

    public long getCurrentTimeMill() {
        return currentTimeMill;
    }

    public void setCurrentTimeMill(long currentTimeMill) {
        this.currentTimeMill = currentTimeMill;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public Long getQid() {
        return qid;
    }

    public void setQid(Long qid) {
        this.qid = qid;
    }

    public Long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getPicThumbnail2() {
        return picThumbnail2;
    }

    public void setPicThumbnail2(String picThumbnail2) {
        this.picThumbnail2 = picThumbnail2;
    }

}
