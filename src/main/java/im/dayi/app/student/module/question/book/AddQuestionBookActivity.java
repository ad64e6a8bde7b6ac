/*
 * Lets a user compose or edit a question-book entry made of text, up to two pictures, one voice
 * recording and a subject, and then send it. In add mode the entry gets a local id one above the
 * stored maximum and any saved draft is reloaded; in edit mode the entry is read from the local
 * database by id. Sending first uploads any media through PrestoreUploader, whose callbacks build
 * a media JSON and call the question service. The service replies through the main-thread handler,
 * which saves the entry, broadcasts an update and closes the screen. Recording runs a background
 * loop that shares recordState, amplitude and the entry's audio length with the UI thread.
 */
package im.dayi.app.student.module.question.book;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.FileCache;
import com.minevia.android.common.util.MediaUtil;
import com.minevia.android.common.util.PopupUtils;

import im.dayi.app.library.audio.AudioPlayer;
import im.dayi.app.library.audio.AudioRecorder;
import im.dayi.app.library.upload.UploadListener;
import im.dayi.app.library.utils.FormatUtils;
import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.library.utils.Toaster;
import im.dayi.app.library.view.ProgressDialogs;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;
import im.dayi.app.student.manager.prefs.AppConstants;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.manager.upload.PrestoreUploader;
import im.dayi.app.student.model.QuestionBook;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.camera.PicCropActivity;
import im.dayi.app.student.module.camera.PicViewActivity;
import im.dayi.app.student.module.question.ask.AudioRecordView;

import java.io.File;
import java.util.Map;

/**
 * Acts as the click listener for every view it wires, as the PrestoreUploader callback and as the
 * delete callback of AudioRecordView.
 */
public class AddQuestionBookActivity extends BaseActivity implements View.OnClickListener, UploadListener, AudioRecordView.OnRecordDeleteListener {

    /**
     * Intent extra keys read in initData and written by gotoActivity; a missing entry extra falls
     * back to ENTRY_ADD.
     */
    public static final String EXTRA_ENTRY = "entry";
    public static final String EXTRA_ID = "id";
    public static final int ENTRY_ADD = 1;
    public static final int ENTRY_EDIT = 2;

    private int entry = ENTRY_ADD;

    private RelativeLayout rootLayout;
    private EditText contentEdit;
    private ImageView firstPicView;
    private ImageView secondPicView;
    private AudioRecordView audioRecordView;
    private RelativeLayout recordLayout;
    private ImageView recordButton;
    private TextView recordTimeText;
    private TextView recordBar;
    private TextView recordBarProgress;
    private RelativeLayout subjectLayout;
    private TextView subjectText;

    private int picRequestCode;

    private PopupWindow picPopup;
    private RelativeLayout picPopupLayout;
    private TextView albumOption;
    private TextView cameraOption;

    private String cameraPicPath;

    /**
     * Static and replaced on every initData call, so the entry being edited lives on the class
     * rather than the instance; every method here reads and writes this one object.
     */
    public static QuestionBook questionBook;
    private File audioFile;

    private AudioPlayer audioPlayer;

    private AudioRecorder audioRecorder;
    /**
     * Handler message codes posted from the record thread and stop path.
     */
    private final int msgAudioReady = 1;
    private final int msgAmplitude = 2;
    private Thread recordThread;
    private int recordBarWidth;
    private double amplitude;
    /**
     * Amplitude treated as full scale: a reading of this size fills the whole record bar.
     */
    private final double maxAmplitude = 28000;
    /**
     * Base for the countdown shown next to the record bar.
     */
    private final float maxRecordSeconds = 59.99f;

    private FileCache fileCache;

    private final String keyFirstPic = "first_pic";
    private final String keySecondPic = "second_pic";
    private final String keyAudio = "audio";
    private final String keyAudioTime = "audio_time";
    private final String keyText = "text";
    private final String keySubjectId = "subject_id";

    private UserPrefs userPrefs;

    /**
     * msgSubmitOk and requestSubject share the value 11 but travel through different channels
     * (handler messages versus activity results), so they never meet.
     */
    private final int msgSaveOk = 12;
    private final int msgSaveFail = 13;
    private final int msgSubmitOk = 11;
    private final int stateIdle = 0;
    private final int stateRecording = 1;
    private final int stateStopping = 2;
    private final int requestSubject = 11;
    private final int requestAlbum = 21;
    private final int requestCamera = 31;
    /**
     * Written on the UI thread and polled by the record thread to know when to stop looping.
     */
    private int recordState = stateIdle;

    /**
     * Created during activity construction, so its callback runs on the main thread; the service,
     * the uploader path and the record thread all report here so UI work stays on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case msgSubmitOk:
                    // The service result map must carry the keys saveQuestion reads ("qid" as an
                    // Integer and "text").
                    Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
                    saveQuestion(resultMap);
                    break;
                case msgSaveOk:
                    ProgressDialogs.hideProgressDialog();
                    // A null payload falls back to the default success text.
                    String messageTip = msg.obj == null ? "提交成功！" : msg.obj.toString();
                    Toaster.show(messageTip);
                    // After a successful send, the single draft file is removed in add mode only.
                    if (entry == ENTRY_ADD) {
                        fileCache.deleteFile("cache_question_book_draft_");
                    }
                    finish();
                    break;
                case msgSaveFail:
                    ProgressDialogs.hideProgressDialog();
                    showMessageToast(msg, "提交失败");
                    break;
                case msgAudioReady:
                    // The UI is reset first, then displayAudio shows the new recording and hides
                    // the record controls if the audio view now holds one.
                    resetRecordUi();
                    displayAudio(questionBook.getAudioFilePath(), questionBook.getAudioLength());
                    break;
                case msgAmplitude:
                    updateRecordProgress();
                    break;
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbook_add);

        // initViews must run first: initData and loadDraft use fileCache, appHelper and the views
        // it sets up.
        initViews();
        initData();
    }

    private void initViews() {
        initTitleBar();
        setupTitleBar("添加错题", true, "发送", this);
        backIcon.setOnClickListener(this);

        audioPlayer = new AudioPlayer(null);
        fileCache = FileCache.getInstanc(this, "DayiStudent");
        userPrefs = UserPrefs.getInstance();
        appHelper = AppPreferences.getInstance();

        rootLayout = (RelativeLayout) findViewById(R.id.qbook_add_parent);
        contentEdit = (EditText) findViewById(R.id.qbook_add_edittext);

        firstPicView = (ImageView) findViewById(R.id.qbook_add_pic_1);
        secondPicView = (ImageView) findViewById(R.id.qbook_add_pic_2);

        audioRecordView = new AudioRecordView(this, rootLayout, (RelativeLayout) findViewById(R.id.qbook_add_audio_layout),
                (ImageView) findViewById(R.id.qbook_add_audio_play),
                (TextView) findViewById(R.id.qbook_add_audio_time),
                (ImageView) findViewById(R.id.qbook_add_audio_delete),
                audioPlayer, this);

        recordLayout = (RelativeLayout) findViewById(R.id.qbook_add_record_layout);
        recordButton = (ImageView) findViewById(R.id.qbook_add_record);
        recordTimeText = (TextView) findViewById(R.id.qbook_add_record_time);
        recordBar = (TextView) findViewById(R.id.qbook_add_record_bar);
        recordBarProgress = (TextView) findViewById(R.id.qbook_add_record_bar_progress);

        subjectLayout = (RelativeLayout) findViewById(R.id.qbook_add_subject_layout);
        subjectText = (TextView) findViewById(R.id.qbook_add_subject);

        firstPicView.setOnClickListener(this);
        secondPicView.setOnClickListener(this);

        recordButton.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        entry = intent.getIntExtra(EXTRA_ENTRY, ENTRY_ADD);

        if (entry == ENTRY_ADD) {
            questionBook = new QuestionBook();
            // For example, a stored maximum of 41 gives the new entry the local id 42;
            // saveQuestion later replaces it with the server's id.
            questionBook.setQbid(appHelper.getInteger("pref_question_book_max_id") + 1);
            loadDraft();
        } else {
            setupTitleBar("编辑错题", true, "发送", this);
            int qbid = intent.getIntExtra(EXTRA_ID, 0);
            // The entry with this qbid must already be in the local database, since its fields are
            // read immediately after.
            questionBook = new Select().from(QuestionBook.class).where("qbid=?", String.valueOf(qbid)).executeSingle();
            Logger.d("DYJ", "编辑问题： " + questionBook.getId() + ", " + questionBook.getQbid() + ", " + questionBook.getText()
                    + ", " + questionBook.getFirstPicPath() + ", " + questionBook.getSecondPicPath() + ", " + questionBook.getAudioFilePath());
            questionBook.initPics();
            refreshViews();
        }
    }

    private void loadDraft() {
        // The draft is one fixed file, so only one draft exists at a time and each save overwrites
        // it.
        String draftStr = fileCache.readStrFromFile("cache_question_book_draft_");
        if (!TextUtils.isEmpty(draftStr)) {
            try {
                JSONObject draftJson = JsonUtils.toJSONObject(draftStr);
                if (draftJson != null) {
                    restoreDraft(draftJson);
                }
            } catch (Exception e) {
                Logger.e("DYJ", "AddQuestionBookActivity load draft Exception", e);
            }
        }
    }

    private void restoreDraft(JSONObject draftJson) {
        if (draftJson != null) {
            // Each picture is restored only when its path is set, the file exists and it decodes
            // to a bitmap; otherwise that slot stays empty.
            String picPath = draftJson.getString(keyFirstPic);
            BitmapFactory.Options options;
            Bitmap picBitmap = null;

            if (!TextUtils.isEmpty(picPath)) {
                options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                File picFile = new File(picPath);
                try {
                    picBitmap = BitmapFactory.decodeFile(picPath, options);
                } catch (Exception | Error e) {
                    Logger.e("DYJ", "AskActivity LoadDraft decodeFile Exception", e);
                    picBitmap = null;
                }

                if (picFile.exists() && picBitmap != null) {
                    questionBook.setFirstPicFile(picFile);
                    questionBook.setFirstPicBitmap(picBitmap);
                }
            }

            picPath = draftJson.getString(keySecondPic);
            if (!TextUtils.isEmpty(picPath)) {
                options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                File picFile = new File(picPath);
                try {
                    picBitmap = BitmapFactory.decodeFile(picPath, options);
                } catch (Exception | Error e) {
                    Logger.e("DYJ", "AskActivity LoadDraft decodeFile Exception", e);
                    picBitmap = null;
                }

                if (picFile.exists() && picBitmap != null) {
                    questionBook.setSecondPicFile(picFile);
                    questionBook.setSecondPicBitmap(picBitmap);
                }
            }

            // Audio path and length are restored as stored, without checking that the file still
            // exists; a missing length key reads as 0.
            String audioFilePath = draftJson.getString(keyAudio);
            float audioLength = draftJson.getFloatValue(keyAudioTime);
            questionBook.setAudioFilePath(audioFilePath);
            questionBook.setAudioLength(audioLength);

            String text = draftJson.getString(keyText);
            questionBook.setText(text);
            // getIntValue yields 0 for a missing key, and a subject is applied only if the id is
            // positive and maps to a known name.
            int subjectId = draftJson.getIntValue(keySubjectId);
            String subjectName = Subject.getSubjectNameById(subjectId);
            if (subjectId > 0 && !TextUtils.isEmpty(subjectName)) {
                questionBook.setSubjectId(subjectId);
            }
            refreshViews();
        }
    }

    private void refreshViews() {
        contentEdit.setText(questionBook.getText());
        updatePicViews();
        updateAudioView();
        updateSubjectText();
    }

    @Override
    public void onClick(View view) {
        // menuText is the title bar's action text wired by setupTitleBar with this listener; it
        // triggers sending.
        if (view == menuText) {
            onSubmitClick();
        } else if (view == backIcon) {
            onBackPressed();
        } else if (view == firstPicView) {
            onPicClick(0);
        } else if (view == secondPicView) {
            onPicClick(1);
        } else if (view == recordButton) {
            onRecordClick();
        } else if (view == subjectLayout) {
            Intent intent = new Intent(this, ChooseSubjectForQbookActivity.class);
            startActivityForResult(intent, requestSubject);
        } else if (view == cameraOption) {
            PopupUtils.dismissPopupWindow(picPopup);
            openCamera();
        } else if (view == albumOption) {
            PopupUtils.dismissPopupWindow(picPopup);
            MediaUtil.startMediaPicActivity(this, requestAlbum);
        }
    }

    private void onRecordClick() {
        // The button icon is switched before starting or stopping so it reflects the new state.
        if (recordState == stateRecording) {
            recordButton.setImageResource(R.drawable.ask_record_start);
            stopRecording();
        } else {
            recordButton.setImageResource(R.drawable.ask_record_finish);
            startRecording();
        }
    }

    private void startRecording() {
        if (recordState != stateRecording) {
            // Each recording gets a fresh save path, replacing any earlier path on the entry.
            questionBook.setAudioFilePath(MediaUtil.getAudioSavePath());
            audioRecorder = new AudioRecorder(questionBook.getAudioFilePath());
            recordState = stateRecording;
            audioRecorder.start();
            startRecordThread(handler);
        }
    }

    private void stopRecording() {
        if (recordState == stateRecording) {
            // Leaving stateRecording makes the record loop exit on its next check; msgAudioReady
            // then resets the bar and shows the finished clip.
            recordState = stateStopping;
            audioRecorder.stop();
            amplitude = 0;
            recordState = stateIdle;
            handler.sendEmptyMessage(msgAudioReady);
        }
    }

    private void startRecordThread(Handler handler) {
        // The handler is passed in so the thread reports back to the main thread.
        recordThread = new Thread(() -> recordLoop(handler));
        recordThread.start();
    }

    // Runs on the record thread: counts the recorded time and reports the amplitude every 200 ms
    void recordLoop(Handler handler) {
        // The length restarts at zero and grows by 0.2 per tick, so after ten ticks it is about
        // 2.0 seconds.
        questionBook.setAudioLength(0);
        while (recordState == stateRecording) {
            // Once the limit is reached, the loop asks the main thread to stop the recorder and
            // ends.
            if (questionBook.getAudioLength() >= AppConstants.DefaultTimeoutSeconds) {
                handler.post(this::stopRecording);
                break;
            } else {
                try {
                    Thread.sleep(200);
                    questionBook.increaseRecordTime(0.2f);
                    // State is checked again after the sleep because the UI thread may have
                    // stopped recording meanwhile, and the amplitude must not be read from a
                    // stopped recorder.
                    if (recordState == stateRecording) {
                        amplitude = audioRecorder.getAmplitude();
                        handler.sendEmptyMessage(msgAmplitude);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void updateAudioView() {
        // With no entry, the audio view is cleared instead of reading from it.
        if (questionBook == null) {
            audioRecordView.displayAudio(null, 0);
        } else {
            displayAudio(questionBook.getAudioFilePath(), questionBook.getAudioLength());
        }
    }

    private void resetRecordUi() {
        // Empties the progress bar and shows a zero countdown with the start icon.
        ViewGroup.LayoutParams layoutParams = recordBarProgress.getLayoutParams();
        layoutParams.width = 0;
        recordBarProgress.setLayoutParams(layoutParams);
        recordTimeText.setTextColor(getResources().getColor(R.color.question_ask_record));
        recordTimeText.setText("0" + '"');
        recordButton.setImageResource(R.drawable.ask_record_start);
    }

    private void updateRecordProgress() {
        measureRecordBar();
        ViewGroup.LayoutParams layoutParams = recordBarProgress.getLayoutParams();
        // For example, a 300 px bar and an amplitude of 14000 give 300 * 14000 / 28000 = 150 px.
        layoutParams.width = (int) (recordBarWidth * amplitude / maxAmplitude);
        recordBarProgress.setLayoutParams(layoutParams);

        // At 54.0 seconds recorded, 59.99 - 54.0 = 5.99 left keeps the normal colour; at 55.0,
        // 4.99 left switches to red.
        float leftSeconds = maxRecordSeconds - questionBook.getAudioLength();
        recordTimeText.setTextColor(leftSeconds > 5 ?
                getResources().getColor(R.color.question_ask_record) : getResources().getColor(R.color.question_ask_record_red));
        recordTimeText.setText(FormatUtils.formatFloat(leftSeconds, 1) + "\"");
    }

    private void displayAudio(String audioPath, float audioLength) {
        audioRecordView.displayAudio(audioPath, audioLength);
        updateRecordVisibility();
    }

    private void updateRecordVisibility() {
        // Record controls and a recorded clip are never shown together.
        if (audioRecordView.hasRecord()) {
            recordLayout.setVisibility(View.GONE);
        } else {
            recordLayout.setVisibility(View.VISIBLE);
        }
    }

    private void measureRecordBar() {
        // The bar width is kept from the last positive measurement, so a zero width before layout
        // leaves the previous value.
        if (recordBarProgress != null && recordBar.getMeasuredWidth() > 0) {
            recordBarWidth = recordBar.getMeasuredWidth();
        }
    }

    @Override
    public void onDeleteRecord() {
        // Clears the audio on the entry and in the view, then shows the record controls again.
        questionBook.clearAudio();
        audioRecordView.clear();
        updateRecordVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("DYJ", "AskActivity -- onActivityResult: " + requestCode + ", " + resultCode);
        Uri uri;
        String filePath;
        // Results other than RESULT_OK are ignored, but super is still called.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestSubject:
                    if (data != null) {
                        Subject subject = (Subject) data.getSerializableExtra("subject");
                        if (subject != null) {
                            questionBook.setSubjectId(subject.getId());
                            updateSubjectText();
                        }
                    }
                    break;
                case requestAlbum:
                    // picRequestCode, set when the popup opened, is forwarded as the crop request
                    // code so the crop result can identify which picture slot it fills.
                    filePath = MediaUtil.resolveFilePathOnActivityResult(this, data);
                    if (!TextUtils.isEmpty(filePath)) {
                        uri = Uri.fromFile(new File(filePath));
                        PicCropActivity.gotoActivity(this, uri, picRequestCode);
                    } else {
                        Toaster.show(R.string.hint_read_pic_from_album_fail);
                    }
                    break;
                case requestCamera:
                    try {
                        // cameraPicPath was stored by openCamera when the camera was launched.
                        if (!TextUtils.isEmpty(cameraPicPath)) {
                            uri = Uri.fromFile(new File(cameraPicPath));
                            PicCropActivity.gotoActivity(this, uri, picRequestCode);
                        }
                    } catch (Exception | Error e) {
                        Logger.e("DYJ", "AddQuestionBookActivity onActivityResult TAKE_PHOTO Exception", e);
                        Toaster.show(R.string.hint_read_pic_from_camera_fail);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateSubjectText() {
        String subjectName = Subject.getSubjectNameById(questionBook.getSubjectId());
        // An unknown subject id leaves the current text unchanged.
        if (!TextUtils.isEmpty(subjectName)) {
            subjectText.setText(subjectName);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen redraws the pictures from the bitmaps currently held on
        // questionBook.
        updatePicViews();
    }

    private void updatePicViews() {
        // Two bitmaps show both; none shows only the first slot as an add button; exactly one
        // shows the first bitmap with the second slot as an add button.
        if (questionBook.hasFirstPicBitmap() && questionBook.hasSecondPicBitmap()) {
            firstPicView.setImageBitmap(questionBook.getFirstPicBitmap());
            secondPicView.setVisibility(View.VISIBLE);
            secondPicView.setImageBitmap(questionBook.getSecondPicBitmap());
        } else if (!questionBook.hasFirstPicBitmap() && !questionBook.hasSecondPicBitmap()) {
            secondPicView.setVisibility(View.GONE);
            firstPicView.setImageResource(R.drawable.selector_ask_pic);
        } else {
            firstPicView.setImageBitmap(questionBook.getFirstPicBitmap());
            secondPicView.setVisibility(View.VISIBLE);
            secondPicView.setImageResource(R.drawable.selector_ask_pic);
        }
    }

    private void onPicClick(int picIndex) {
        switch (picIndex) {
            case 0:
                // A filled slot opens the viewer with 3 or 4; an empty one opens the source popup
                // with 5 or 6, which later becomes the crop request code.
                if (questionBook.hasFirstPicBitmap()) {
                    openPicViewer(3);
                } else {
                    showPicPopup(5);
                }
                break;
            case 1:
                if (questionBook.hasSecondPicBitmap()) {
                    openPicViewer(4);
                } else {
                    showPicPopup(6);
                }
                break;
        }
    }

    private void showPicPopup(int requestCode) {
        // Stored before the popup appears because the album or camera result is handled later in
        // onActivityResult.
        picRequestCode = requestCode;
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_user_modify_avatar, null);
        // A full-screen popup; the background drawable lets outside touches and back dismiss it.
        picPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
        picPopup.setBackgroundDrawable(new BitmapDrawable());
        picPopup.setOutsideTouchable(true);
        picPopup.setFocusable(true);
        picPopup.setAnimationStyle(R.style.pop_style_fade);
        picPopup.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);

        TextView titleText = (TextView) contentView.findViewById(R.id.pop_user_modify_avatar_title);
        titleText.setText("选择图片");

        picPopupLayout = (RelativeLayout) contentView.findViewById(R.id.pop_user_modify_avatar_parent);
        albumOption = (TextView) contentView.findViewById(R.id.pop_user_modify_avatar_from_album);
        cameraOption = (TextView) contentView.findViewById(R.id.pop_user_modify_avatar_from_camera);

        picPopupLayout.setOnClickListener(this);
        albumOption.setOnClickListener(this);
        cameraOption.setOnClickListener(this);
    }

    private void openCamera() {
        // The returned path is kept so onActivityResult can find the photo.
        cameraPicPath = MediaUtil.startCamera(this, requestCamera);
    }

    private void openPicViewer(int entry) {
        Intent intent = new Intent(this, PicViewActivity.class);
        intent.putExtra("entry", entry);
        startActivity(intent);
    }

    private void onSubmitClick() {
        // When not logged in, any unsaved content is first saved as a draft, then the login popup
        // is shown and nothing is sent.
        if (!userPrefs.isLogin()) {
            if (hasUnsavedContent()) {
                saveDraft();
            }
            PopupUtils.popLoginWindow(this, rootLayout);
        } else {
            String text = contentEdit.getText().toString();

            audioFile = TextUtils.isEmpty(questionBook.getAudioFilePath()) ? null : new File(questionBook.getAudioFilePath());
            // With no pictures and no audio, empty text is rejected and text must be at least 7
            // characters, so "abcdef" is refused while "abcdefg" passes on to the subject check.
            if (TextUtils.isEmpty(text) && !questionBook.hasFirstPicFile() && !questionBook.hasSecondPicFile() && audioFile == null) {
                Toaster.show("请输入内容");
            } else if (!questionBook.hasFirstPicFile() && !questionBook.hasSecondPicFile() && audioFile == null && text.length() < 7) {
                Toaster.show("文字太少，请更加详细描述您的问题");
            } else if (questionBook.getSubjectId() <= 0) {
                Toaster.show("请选择科目");
            } else {
                uploadAndSubmit(text);
            }
        }
    }

    private void uploadAndSubmit(String text) {
        ProgressDialogs.showProgressDialog(this, false, "正在提交");
        // Any media goes through the uploader, whose callbacks continue the send; text alone is
        // submitted directly with no media.
        if (questionBook.hasFirstPicFile() || questionBook.hasSecondPicFile() || audioFile != null) {
            PrestoreUploader.uploadPrestore(questionBook.getFirstPicFile(), questionBook.getSecondPicFile(), audioFile, this);
        } else {
            submitQuestion(text, null);
        }
    }

    private void saveQuestion(Map<String, Object> resultMap) {
        // The server's id replaces the local one, and the stored maximum only ever grows, so the
        // next new entry starts above it.
        int qbid = (Integer) resultMap.get("qid");
        questionBook.setQbid(qbid);
        if (qbid > appHelper.getInteger("pref_question_book_max_id")) {
            appHelper.set("pref_question_book_max_id", qbid);
        }
        questionBook.setText((String) resultMap.get("text"));
        questionBook.setAudioUrl(null);
        // The local audio path and length are kept only while the view still holds a recording.
        if (!audioRecordView.hasRecord()) {
            questionBook.setAudioFilePath(null);
            questionBook.setAudioLength(0);
        }
        Logger.d("DYJ", "Edit Question Save: " + questionBook.getId() + ", " + questionBook.getQbid()
                + "," + questionBook.getText() + "," + questionBook.getFirstPicPath() + ", " + questionBook.getSecondPicPath()
                + ", " + questionBook.getAudioUrl() + ", " + questionBook.getAudioFilePath());
        // The save, the broadcast and the success message run in this order, so listeners see the
        // saved entry before the screen closes.
        questionBook.save();
        broadcastUpdate();
        sendEmptyHandlerMessage(handler, msgSaveOk);
    }

    private void broadcastUpdate() {
        if (entry == ENTRY_ADD) {
            sendBroadcast(new Intent("action_refresh_question_book_list"));
        } else {
            // Pic files and bitmaps are cleared on the shared entry itself before it is attached,
            // so the extra carries no bitmaps; the database save has already happened.
            QuestionBook saveQuestion = questionBook;
            saveQuestion.setFirstPicFile(null);
            saveQuestion.setFirstPicBitmap(null);
            saveQuestion.setSecondPicFile(null);
            saveQuestion.setSecondPicBitmap(null);
            Intent intent = new Intent("action_update_question_book_list_item");
            intent.putExtra("question", saveQuestion);
            sendBroadcast(intent);
        }
    }

    private void submitQuestion(String text, String media) {
        // Time in whole seconds, for example 1234567 ms becomes 1234.
        long submitTime = System.currentTimeMillis() / 1000;
        try {
            // Add mode passes 0 as the first id and the local qbid as the second; edit mode swaps
            // them.
            if (entry == ENTRY_ADD) {
                CoreApplication.appServices.editQuestionBook(0, questionBook.getQbid(),
                        text, media, questionBook.getSubjectId(), submitTime,
                        handler, msgSubmitOk, msgSaveFail);
            } else {
                CoreApplication.appServices.editQuestionBook(questionBook.getQbid(), 0,
                        text, media, questionBook.getSubjectId(), submitTime,
                        handler, msgSubmitOk, msgSaveFail);
            }
        } catch (Exception e) {
            ProgressDialogs.hideProgressDialog();
            Toaster.show("提问失败，请稍后再试");
            Logger.e("DYJ", "AddQuestionBookActivity Ask Exception", e);
        }
    }

    @Override
    public void onUploadPrestoreFail() {
        handler.sendEmptyMessage(msgSaveFail);
    }

    @Override
    public void onUploadComplete(JSONArray pics, JSONArray audios) {
        boolean uploadSuccess = false;
        boolean hasPic = false;
        boolean hasAudio = false;
        hasPic = !JsonUtils.isEmpty(pics);
        hasAudio = !JsonUtils.isEmpty(audios);
        // The upload counts as successful when either array is non-empty, giving media such as
        // {"pic":[...],"audio":[...]}.
        if (hasPic || hasAudio) {
            uploadSuccess = true;
        }

        if (!uploadSuccess) {
            handler.sendEmptyMessage(msgSaveFail);
        } else {
            JSONObject mediaJson = new JSONObject();
            if (hasPic) {
                mediaJson.put("pic", pics);
            }
            if (hasAudio) {
                mediaJson.put("audio", audios);
            }
            // The text is read again from the field and trimmed at this point.
            String text = contentEdit.getText().toString().trim();
            String media = mediaJson.toString();
            submitQuestion(text, media);
        }
    }

    @Override
    public void onUploadFail() {
        handler.sendEmptyMessage(msgSaveFail);
    }

    @Override
    public void onBackPressed() {
        // With unsaved content, leaving asks whether to keep a draft; the two buttons call
        // closeWithoutSaving or saveDraftAndFinish.
        if (hasUnsavedContent()) {
            AndroidUtils.closeInputKeyboard(contentEdit);
            PopupUtils.displayCustomAlertDialog(this, PopupUtils.createCustomAlertDialog(this), rootLayout,
                    "是否保存草稿？", "取消", R.color.question_pop_text_gray,
                    this::closeWithoutSaving, "保存", R.color.question_pop_text_blue,
                    this::saveDraftAndFinish);
        } else {
            super.onBackPressed();
        }
    }

    void closeWithoutSaving(View v) {
        finish();
    }

    void saveDraftAndFinish(View v) {
        saveDraft();
        finish();
    }

    /**
     * Any picture path, audio path or non-empty text counts; a chosen subject alone does not.
     */
    private boolean hasUnsavedContent() {
        String firstPicPath = questionBook.getFirstPicPath();
        String secondPicPath = questionBook.getSecondPicPath();
        String text = contentEdit.getText().toString();
        return !TextUtils.isEmpty(firstPicPath) || !TextUtils.isEmpty(secondPicPath)
                || !TextUtils.isEmpty(questionBook.getAudioFilePath()) || !TextUtils.isEmpty(text);
    }

    /**
     * Stores paths rather than image data, so restoring depends on the files still existing.
     */
    private void saveDraft() {
        JSONObject draftJson = new JSONObject();
        String text = contentEdit.getText().toString();
        draftJson.put(keyText, text);

        draftJson.put(keyFirstPic, questionBook.getFirstPicPath());
        draftJson.put(keySecondPic, questionBook.getSecondPicPath());
        draftJson.put(keyAudio, questionBook.getAudioFilePath());
        draftJson.put(keyAudioTime, questionBook.getAudioLength());
        // The subject id is written only when positive; restoreDraft then reads a missing key as 0
        // and skips it.
        if (questionBook.getSubjectId() > 0) {
            draftJson.put(keySubjectId, questionBook.getSubjectId());
        }

        fileCache.writeStrToFile(draftJson.toString(), "cache_question_book_draft_");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        stopRecording();
    }

    /**
     * Does nothing for a null activity; qbid is read only in edit mode.
     */
    public static void gotoActivity(Activity activity, int entry, int qbid) {
        if (activity != null) {
            Intent intent = new Intent(activity, AddQuestionBookActivity.class);
            intent.putExtra(AddQuestionBookActivity.EXTRA_ENTRY, entry);
            intent.putExtra(AddQuestionBookActivity.EXTRA_ID, qbid);
            activity.startActivity(intent);
        }
    }
}
