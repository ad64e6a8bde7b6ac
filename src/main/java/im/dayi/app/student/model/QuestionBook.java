/*
 * Maps one question-book entry to the QuestionBooks table through ActiveAndroid annotations. An
 * entry holds text, optional audio and up to two pictures. generateQuestionBook builds an entry
 * from a server JSON object and also raises a stored maximum id in AppPreferences. Audio and each
 * picture can come from a remote URL or a local file path, and the *Uri getters, getPicCount and
 * getPicUriList all read those same fields. The File and Bitmap fields are not columns, so
 * initPics must run after the path fields are set before they hold anything. clearFirstPic moves
 * the second picture forward, which keeps pictures filled from the first slot.
 */
package im.dayi.app.student.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.log.Logger;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.ImageUtils;

import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.student.base.model.BaseActiveModel;

import java.io.File;
import java.util.ArrayList;

@Table(name = "QuestionBooks")
public class QuestionBook extends BaseActiveModel {

    /**
     * Values for the status column; generateQuestionBook copies the server's status number as it
     * comes, without checking it against these constants.
     */
    public static final int STATUS_GOT = 1;
    public static final int STATUS_NOT_GOT = 0;
    public static final int STATUS_DELETED = -1;

    @Column(name = "status")
    private int status;

    /**
     * Because of the REPLACE conflict action, saving an entry whose qbid already exists replaces
     * the stored row instead of failing, so re-saving a server copy overwrites the old one.
     */
    @Column(name = "qbid", index = true, unique = true, onUniqueConflicts = Column.ConflictAction.REPLACE)
    private int qbid;

    //related question id
    @Column(name = "relatedQid")
    private int relatedQid;

    @Column(name = "subjectId")
    private int subjectId;

    /**
     * The stored column is named creatTime, not createTime, so any raw query or migration must use
     * the column name as written here.
     */
    @Column(name = "creatTime")
    private String createTime;

    /**
     * getModifyTimeStr parses this as whole seconds since the epoch; other formats produce an
     * empty display string.
     */
    @Column(name = "modifyTime")
    private String modifyTime;

    @Column(name = "text")
    private String text;

    @Column(name = "viewCount")
    private int viewCount;

    @Column(name = "lastViewTime")
    private String lastViewTime;

    //audio
    @Column(name = "audioUrl")
    private String audioUrl;

    /**
     * Held as a float so increaseRecordTime can add fractional recording time, although
     * generateQuestionBook fills it from an integer field.
     */
    @Column(name = "audioLength")
    private float audioLength;

    /**
     * A local recording path; when set, getAudioUri uses it in preference to audioUrl.
     */
    @Column(name = "audioFilePath")
    private String audioFilePath;

    //first pic
    @Column(name = "firstPicUrl")
    private String firstPicUrl;

    @Column(name = "firstPicThumbUrl")
    private String firstPicThumbUrl;

    @Column(name = "firstPicWidth")
    private int firstPicWidth;

    @Column(name = "firstPicHeight")
    private int firstPicHeight;

    /**
     * Local picture path, used by getFirstPicUri and getPicCount when firstPicUrl is empty, and
     * decoded by initPics.
     */
    @Column(name = "firstPicPath")
    private String firstPicPath;

    /**
     * Not a column, so it is not stored and stays null after loading until initPics builds it from
     * firstPicPath.
     */
    private File firstPicFile;

    /**
     * Not a column either; initPics fills it with a downsampled decode of firstPicPath.
     */
    private Bitmap firstPicBitmap;

    //second pic
    @Column(name = "secondPicUrl")
    private String secondPicUrl;

    @Column(name = "secondPicThumbUrl")
    private String secondPicThumbUrl;

    @Column(name = "secondPicWidth")
    private int secondPicWidth;

    @Column(name = "secondPicHeight")
    private int secondPicHeight;

    @Column(name = "secondPicPath")
    private String secondPicPath;

    /**
     * Like firstPicFile, rebuilt only by initPics, here from secondPicPath.
     */
    private File secondPicFile;

    private Bitmap secondPicBitmap;

    public QuestionBook() {
    }

    /**
     * Sets every field, including the File and Bitmap ones that are never stored.
     */
    public QuestionBook(int status, int qbid, int relatedQid, int subjectId, String createTime, String modifyTime, String text, int viewCount, String lastViewTime, String audioUrl, float audioLength, String audioFilePath, String firstPicUrl, String firstPicThumbUrl, int firstPicWidth, int firstPicHeight, String firstPicPath, File firstPicFile, Bitmap firstPicBitmap, String secondPicUrl, String secondPicThumbUrl, int secondPicWidth, int secondPicHeight, String secondPicPath, File secondPicFile, Bitmap secondPicBitmap) {
        this.status = status;
        this.qbid = qbid;
        this.relatedQid = relatedQid;
        this.subjectId = subjectId;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
        this.text = text;
        this.viewCount = viewCount;
        this.lastViewTime = lastViewTime;
        this.audioUrl = audioUrl;
        this.audioLength = audioLength;
        this.audioFilePath = audioFilePath;
        this.firstPicUrl = firstPicUrl;
        this.firstPicThumbUrl = firstPicThumbUrl;
        this.firstPicWidth = firstPicWidth;
        this.firstPicHeight = firstPicHeight;
        this.firstPicPath = firstPicPath;
        this.firstPicFile = firstPicFile;
        this.firstPicBitmap = firstPicBitmap;
        this.secondPicUrl = secondPicUrl;
        this.secondPicThumbUrl = secondPicThumbUrl;
        this.secondPicWidth = secondPicWidth;
        this.secondPicHeight = secondPicHeight;
        this.secondPicPath = secondPicPath;
        this.secondPicFile = secondPicFile;
        this.secondPicBitmap = secondPicBitmap;
    }

    /**
     * Builds an unsaved entry from a response object: ep_id becomes qbid and the other keys fill
     * the matching fields, with int fields read by getIntValue. Local paths, files and bitmaps are
     * left unset, so only URL-based pictures and audio come from here. The stored preference only
     * ever grows: with 40 stored, ep_id 42 sets it to 42, while ep_id 38 leaves 40.
     */
    public static QuestionBook generateQuestionBook(JSONObject response) {
        QuestionBook questionBook = new QuestionBook();
        int max_id = response.getIntValue("ep_id");
        AppPreferences preferences = AppPreferences.getInstance();
        int tempValue = preferences.getInteger("pref_question_book_max_id");
        if (max_id > tempValue) {
            preferences.set("pref_question_book_max_id", max_id);
        }
        questionBook.setQbid(max_id);
        questionBook.setRelatedQid(response.getIntValue("question_id"));
        questionBook.setSubjectId(response.getIntValue("subject"));
        questionBook.setText(response.getString("text"));
        questionBook.setAudioUrl(response.getString("audio"));
        questionBook.setAudioLength(response.getIntValue("audio_len"));
        questionBook.setLastViewTime(response.getString("last_view_time"));
        questionBook.setStatus(response.getIntValue("status"));
        questionBook.setCreateTime(response.getString("create_time"));
        questionBook.setModifyTime(response.getString("modify_time"));

        JSONArray imgArray = response.getJSONArray("img");
        // imgCount decides which picture slots are filled: one element fills only the first, two
        // or more fill both, and any element past the second is ignored.
        int imgCount = JsonUtils.isEmpty(imgArray) ? 0 : imgArray.size();
        if (imgCount > 0) {
            JSONObject obj0 = imgArray.getJSONObject(0);
            String firstPicUrl = obj0.getString("img_url");
            String firstPicThumbUrl = obj0.getString("img_thumb");
            questionBook.setFirstPicUrl(firstPicUrl);
            questionBook.setFirstPicThumbUrl(firstPicThumbUrl);
            questionBook.setFirstPicWidth(obj0.getIntValue("img_w"));
            questionBook.setFirstPicHeight(obj0.getIntValue("img_h"));
        }
        if (imgCount > 1) {
            JSONObject obj1 = imgArray.getJSONObject(1);
            String secondPicUrl = obj1.getString("img_url");
            String secondPicThumbUrl = obj1.getString("img_thumb");
            questionBook.setSecondPicUrl(secondPicUrl);
            questionBook.setSecondPicThumbUrl(secondPicThumbUrl);
            questionBook.setSecondPicWidth(obj1.getIntValue("img_w"));
            questionBook.setSecondPicHeight(obj1.getIntValue("img_h"));
        }
        return questionBook;
    }

    public int getQbid() {
        return qbid;
    }

    public void setQbid(int qbid) {
        this.qbid = qbid;
    }

    public int getRelatedQid() {
        return relatedQid;
    }

    public void setRelatedQid(int relatedQid) {
        this.relatedQid = relatedQid;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAudioUri() {
        return !TextUtils.isEmpty(audioFilePath) ? ("file://" + audioFilePath) : audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public float getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(float audioLength) {
        this.audioLength = audioLength;
    }

    /**
     * Adds to the running length; for example 3.5 plus 2.0 gives 5.5.
     */
    public void increaseRecordTime(float time) {
        this.audioLength += time;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public void setAudioFilePath(String audioFilePath) {
        this.audioFilePath = audioFilePath;
    }

    /**
     * Resets only the local recording; audioUrl is kept, so if a remote URL exists hasAudio stays
     * true and getAudioUri returns that URL.
     */
    public void clearAudio() {
        this.audioLength = 0;
        this.audioFilePath = "";
    }

    public boolean hasAudio() {
        return !TextUtils.isEmpty(audioUrl) || !TextUtils.isEmpty(audioFilePath);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * Turns the seconds since modifyTime into a relative label by integer division: under 60
     * seconds gives the first label, under 3600 gives minutes, under 86400 hours, otherwise days.
     * For example 150 seconds gives 150 / 60 = 2, so "2分钟 前", and 7200 seconds gives "2小时 前". A
     * modifyTime in the future gives a negative difference and also gets the first label. Empty or
     * non-numeric input returns "", because the parse exception is swallowed.
     */
    public String getModifyTimeStr() {
        String result = "";
        if (TextUtils.isEmpty(modifyTime)) return result;
        try {
            long modifySecond = Long.parseLong(modifyTime);
            long nowSecond = System.currentTimeMillis() / 1000;
            long second = nowSecond - modifySecond;
            if (second < 60) {
                result = "刚刚";
            } else if (second < 3600) {
                result = (second / 60) + "分钟" + " 前";
            } else if (second < 86400) {
                result = (second / 3600) + "小时" + " 前";
            } else {
                result = (second / 86400) + "天" + " 前";
            }
        } catch (Exception e) {
        }
        return result;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getLastViewTime() {
        return lastViewTime;
    }

    public void setLastViewTime(String lastViewTime) {
        this.lastViewTime = lastViewTime;
    }

    public String getFirstPicUrl() {
        return firstPicUrl;
    }

    /**
     * Unlike audio, the remote URL wins here and the local path is used only when the URL is
     * empty; callers should check getPicCount first, as getPicUriList does.
     */
    public String getFirstPicUri() {
        return !TextUtils.isEmpty(firstPicUrl) ? firstPicUrl : "file://" + firstPicPath;
    }

    /**
     * With no thumbnail URL, the full-size local file stands in as the thumbnail.
     */
    public String getFirstPicThumbUri() {
        return !TextUtils.isEmpty(firstPicThumbUrl) ? firstPicThumbUrl : "file://" + firstPicPath;
    }

    public void setFirstPicUrl(String firstPicUrl) {
        this.firstPicUrl = firstPicUrl;
    }

    public String getFirstPicThumbUrl() {
        return firstPicThumbUrl;
    }

    public void setFirstPicThumbUrl(String firstPicThumbUrl) {
        this.firstPicThumbUrl = firstPicThumbUrl;
    }

    public int getFirstPicWidth() {
        return firstPicWidth;
    }

    public void setFirstPicWidth(int firstPicWidth) {
        this.firstPicWidth = firstPicWidth;
    }

    public int getFirstPicHeight() {
        return firstPicHeight;
    }

    public void setFirstPicHeight(int firstPicHeight) {
        this.firstPicHeight = firstPicHeight;
    }

    public String getFirstPicPath() {
        return firstPicPath;
    }

    public void setFirstPicPath(String firstPicPath) {
        this.firstPicPath = firstPicPath;
    }

    public File getFirstPicFile() {
        return firstPicFile;
    }

    public void setFirstPicFile(File firstPicFile) {
        this.firstPicFile = firstPicFile;
    }

    public Bitmap getFirstPicBitmap() {
        return firstPicBitmap;
    }

    public void setFirstPicBitmap(Bitmap firstPicBitmap) {
        this.firstPicBitmap = firstPicBitmap;
    }

    public String getSecondPicUrl() {
        return secondPicUrl;
    }

    public String getSecondPicUri() {
        return !TextUtils.isEmpty(secondPicUrl) ? secondPicUrl : "file://" + secondPicPath;
    }

    public void setSecondPicUrl(String secondPicUrl) {
        this.secondPicUrl = secondPicUrl;
    }

    public String getSecondPicThumbUrl() {
        return secondPicThumbUrl;
    }

    public void setSecondPicThumbUrl(String secondPicThumbUrl) {
        this.secondPicThumbUrl = secondPicThumbUrl;
    }

    public int getSecondPicWidth() {
        return secondPicWidth;
    }

    public void setSecondPicWidth(int secondPicWidth) {
        this.secondPicWidth = secondPicWidth;
    }

    public int getSecondPicHeight() {
        return secondPicHeight;
    }

    public void setSecondPicHeight(int secondPicHeight) {
        this.secondPicHeight = secondPicHeight;
    }

    public String getSecondPicPath() {
        return secondPicPath;
    }

    public void setSecondPicPath(String secondPicPath) {
        this.secondPicPath = secondPicPath;
    }

    public File getSecondPicFile() {
        return secondPicFile;
    }

    public void setSecondPicFile(File secondPicFile) {
        this.secondPicFile = secondPicFile;
    }

    public Bitmap getSecondPicBitmap() {
        return secondPicBitmap;
    }

    public void setSecondPicBitmap(Bitmap secondPicBitmap) {
        this.secondPicBitmap = secondPicBitmap;
    }

    /**
     * Returns zero, one or two URIs in slot order, using getPicCount to decide how many slots to
     * read.
     */
    public ArrayList<String> getPicUriList() {
        ArrayList<String> picList = new ArrayList<>();
        int picCount = getPicCount();
        if (picCount > 0) {
            picList.add(getFirstPicUri());
        }
        if (picCount > 1) {
            picList.add(getSecondPicUri());
        }
        return picList;
    }

    /**
     * A slot counts when either its URL or its path is non-empty. The second slot is checked only
     * after the first is present, so a picture held in the second slot alone counts as zero;
     * clearFirstPic keeps the slots filled from the front for this reason.
     */
    public int getPicCount() {
        if (TextUtils.isEmpty(firstPicUrl) && TextUtils.isEmpty(firstPicPath)) {
            return 0;
        }
        if (TextUtils.isEmpty(secondPicUrl) && TextUtils.isEmpty(secondPicPath)) {
            return 1;
        }
        return 2;
    }

    /**
     * These four checks report only in-memory state, so they are false for an entry loaded from
     * the table until initPics has run.
     */
    public boolean hasFirstPicBitmap() {
        return firstPicBitmap != null;
    }

    public boolean hasSecondPicBitmap() {
        return secondPicBitmap != null;
    }

    public boolean hasFirstPicFile() {
        return firstPicFile != null;
    }

    public boolean hasSecondPicFile() {
        return secondPicFile != null;
    }

    /**
     * Shifts the second picture's URL, thumbnail, bitmap, file and path into the first slot and
     * then empties the second. With only one picture, this leaves both slots empty.
     */
    public void clearFirstPic() {
        firstPicUrl = secondPicUrl;
        firstPicThumbUrl = secondPicThumbUrl;
        firstPicBitmap = secondPicBitmap;
        firstPicFile = secondPicFile;
        firstPicPath = secondPicPath;
        clearSecondPic();
    }

    public void clearSecondPic() {
        secondPicUrl = null;
        secondPicThumbUrl = null;
        secondPicBitmap = null;
        secondPicFile = null;
        secondPicPath = null;
    }

    /**
     * Call after the path fields are set, since only the paths are read; a slot with an empty path
     * is left untouched.
     */
    public void initPics() {
        initPic(0);
        initPic(1);
    }

    /**
     * Decodes in two passes: the first pass reads only the image bounds, then ImageUtils turns
     * those bounds and a 600 by 480 target into a sample size, and the second pass decodes at that
     * reduced size. The File field is assigned before decoding, so it is set even when decoding
     * fails.
     */
    private void initPic(int index) {
        String path = index == 0 ? firstPicPath : secondPicPath;
        if (!TextUtils.isEmpty(path)) {
            if (index == 0) {
                firstPicFile = new File(path);
            } else {
                secondPicFile = new File(path);
            }
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the width and height into options without allocating pixels, so the
                // sample size can be chosen before any full bitmap exists.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int sampleSize = ImageUtils.calculateInSampleSize(options.outWidth, options.outHeight, 600, 480);
                final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = sampleSize;
                decodeOptions.inJustDecodeBounds = false;
                if (index == 0) {
                    firstPicBitmap = BitmapFactory.decodeFile(path, decodeOptions);
                } else {
                    secondPicBitmap = BitmapFactory.decodeFile(path, decodeOptions);
                }
            } catch (Exception | Error e) {
                // Error is caught together with Exception, so a decode that runs out of memory is
                // logged and the bitmap keeps its previous value instead of ending the app.
                Logger.e("DYJ", "QuestionBook Init Bitmap Error", e);
            }
        }
    }
}
