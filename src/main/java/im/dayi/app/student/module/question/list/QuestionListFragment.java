/*
 * Loads a paged list of either the student's own questions or favorites from a web API into
 * QuestionListAdapter. It caches the raw first page for each user when no filter is set, and
 * reports per-subject counts through SubjectListCallback. It also owns one MediaPlayer shared by
 * all rows: rows post AudioPlayerItem events that carry their seek bar and time labels, and
 * onEvent chooses between start, resume, pause and seek. playState goes from idle to preparing to
 * playing, switches between playing and paused, and returns to idle on completion, error or
 * clearPlaybackState. While playing, a Handler message loop updates the row's bar every 300 ms.
 * After each state change, refreshAdapterPlayState pushes the URL and playing flag into the
 * adapter and redraws it.
 */
package im.dayi.app.student.module.question.list;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.StringUtils;

import de.greenrobot.event.EventBus;
import im.dayi.app.student.R;
import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.manager.params.AudioPlayerItem;
import im.dayi.app.student.manager.params.EmptyMarkerR;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.module.teacher.filter.RandomTagProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class QuestionListFragment extends BaseListFragment<Question> implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, ListItemClickListener {

    /**
     * Values of playState. The progress loop runs only outside IDLE and PAUSED.
     */
    private static final int STATE_IDLE = 0;  
    private static final int STATE_PREPARING = 1;  
    private static final int STATE_PLAYING = 2;  
    private static final int STATE_PAUSED = 3;
    /**
     * What code of the self-rescheduling progress-update message.
     */
    private static final int MSG_PROGRESS = 1;

    public static interface SubjectListCallback {
        public void onGetSubjectList(List<Subject> subjectList);
    }

    private SubjectListCallback callback;
    /**
     * 1 selects the own-question list and cache key, and any other value selects favorites. It is
     * read from the "type" argument.
     */
    private int listType = 1;
    /**
     * The cache is written only while subjectId is 100 and status is the default.
     */
    private int subjectId = 100;
    private int status = RandomTagProvider.getDefaultQuestionStatus();

    private UserPrefs userManager;
    private AppPreferences preferences;
    private QuestionListAdapter adapter;
    private List<Question> questions;
    private MediaPlayer mediaPlayer;
    private int playState;
    /**
     * True when the last AudioPlayerItem came from releasing a seek bar. It makes pause and resume
     * seek to the bar's progress.
     */
    private boolean seeking = false;
    private String audioUrl;
    /**
     * Index into questions whose stored audio times are updated during playback.
     */
    private int playingIndex;
    /**
     * Views of the row that posted the last event. They are replaced on every AudioPlayerItem.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;

    public QuestionListFragment() {

    }

    @SuppressWarnings("deprecation")
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    updateProgress();
                    break;
            }
            return false;
        }
    });


    public void setCallback(SubjectListCallback cb) {
        callback = cb;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The player is created before the list and event setup, so it exists before any row event
        // arrives.
        initMediaPlayer();

        userManager = UserPrefs.getInstance();

        Bundle args = getArguments();
        if (args != null) {
            listType = args.getInt("type", 1);
        }

        initInterface(this);
        ((ListView) listView.getRefreshableView()).setDivider(null);
        ((ListView) listView.getRefreshableView()).setDividerHeight(0);
        ((ListView) listView.getRefreshableView()).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.initEmptyLayout(R.drawable.public_empty, "还没有问题哦");
        // The cache key combines the list type and user id. It matches the key used when writing
        // in getListDataFromJson.
        this.getDataFromCache(listType == 1 ? "cache_my_question" + userManager.getUserId() : "cache_my_fav" + userManager.getUserId());
        // Registered last, so event handlers only run once the adapter and player exist.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        // The player is released and the progress loop cleared before the fragment is torn down,
        // and events are unregistered after that.
        releasePlayer();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initMediaPlayer() {
        preferences = AppPreferences.getInstance();
        // The pref_voice_earphone preference picks the voice-call stream when set and the music
        // stream otherwise. It is set here, before any data source.
        boolean voiceEarphonePref = preferences.getBoolean("pref_voice_earphone");

        mediaPlayer = new MediaPlayer();
        if (voiceEarphonePref) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
    }

    private void stopPlayback() {
        // seeking is cleared first, so pausePlayback really pauses instead of seeking. Then the
        // URL and state are cleared.
        seeking = false;
        pausePlayback();
        clearPlaybackState();
    }

    @Override
    public BaseAdapter generateListViewAdapter() {
        // The adapter shares the base class's list object, so indexes into questions match adapter
        // positions.
        questions = this.getListData();
        adapter = new QuestionListAdapter(this.getActivity(), questions);
        return adapter;
    }

    @Override
    public String generateWebRequestUrl(int pageNum, int pageSize) {
        String webUrl = listType == 1 ? "https://service.example/api/app/student/ios/question_list/" : "https://service.example/api/app/student/ios/favorite_list/";
        webUrl += "?subject=" + subjectId;
        webUrl += "&status=" + status;
        webUrl += "&page_num=" + pageNum;
        Logger.d("DYJ", "GetQuestionList: " + webUrl);
        return webUrl;
    }

    @Override
    public boolean getListDataFromJson(JSONObject jsonObject, boolean needRefresh, boolean needClear) throws Exception {
        boolean retval = false;
        int retcode = jsonObject.getIntValue("retcode");
        if (retcode == BaseApi.RETCODE_SUCCESS) {
            this.setTempListData(needClear);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            if (dataObject != null) {
                this.setPageSize(dataObject.getIntValue("page_size"));
                // Subject parsing has its own try block, so a bad key that fails parseInt loses
                // only the subject list and not the questions.
                try { // to get subject_list
                    List<Subject> subjects = new ArrayList<Subject>();
                    JSONObject subjectObj = dataObject.getJSONObject("subject_qcount_dict");
                    if (subjectObj != null) {
                        // Keys are subject ids as strings and values are counts. For example,
                        // {"2": 5} gives subject 2 with count 5.
                        if (callback != null) {// parse subject list
                            Set<String> subjectList = subjectObj.keySet();
                            if (subjectList != null && subjectList.size() > 0) {
                                for (String key : subjectList) {
                                    int subId = Integer.parseInt(key);
                                    Subject subject = new Subject();
                                    subject.setId(subId);
                                    subject.setName(Subject.getSubjectNameById(subId));
                                    subject.setCount(subjectObj.getIntValue(key));
                                    subjects.add(subject);
                                }
                            }
                        }
                    }
                    // The callback gets an empty list when the dictionary is missing.
                    if (callback != null) {
                        callback.onGetSubjectList(subjects);
                    }
                } catch (Exception e) {
                    Logger.e("DYJ", "Resolve Subject Exception", e);
                }

                JSONArray resultArray = dataObject.getJSONArray("qs");
                if (resultArray != null) {
                    int len = resultArray.size();
                    for (int i = 0; i < len; i++) {
                        JSONObject item = resultArray.getJSONObject(i);
                        Question question = new Question();
                        question.setSqid(item.getIntValue("sqid"));
                        question.setToken(item.getString("question_token"));
                        // Integer flags from the server become true only when equal to 1.
                        question.setIsMyQuestion(item.getIntValue("self_question") == 1);
                        question.setTime(item.getString("opt_time"));
                        question.setSubjectId(item.getIntValue("subject"));
                        question.setStatus(item.getIntValue("status"));
                        question.setStatusStr(item.getString("new_status_str"));
                        question.setIsWaitingEvaluate(item.getIntValue("waiting_comment") == 1);
                        JSONObject teacherObj = item.getJSONObject("teacher");
                        if (teacherObj != null) {
                            question.setTeacherId(teacherObj.getIntValue("id"));
                            question.setTeacherName(teacherObj.getString("name"));
                            question.setTeacherPortrait(teacherObj.getString("headimg"));
                        }

                        question.setImageUrl(item.getString("poster_thumbnail"));
                        question.setImageWidth(item.getIntValue("thumbnail_width"));
                        question.setImageHeight(item.getIntValue("thumbnail_height"));

                        question.setAudioUrl(item.getString("audio_url"));
                        question.setAudioLength(item.getIntValue("audio_len"));

                        question.setText(item.getString("sample_text"));
                        this.addItemToTempListData(question);
                    }
                    // The number of items on this page is handed to the base paging logic, and 0
                    // when there is no array.
                    this.setCurrentLastPageSize(len);
                } else {
                    this.setCurrentLastPageSize(0);
                }
                // Only a refresh with the default subject and status writes the whole raw JSON, so
                // the cache always shows the unfiltered first page.
                if (needRefresh && subjectId == 100 && status == RandomTagProvider.getDefaultQuestionStatus()) {
                    cache.writeStrToFile(jsonObject.toString(),
                            listType == 1 ? "cache_my_question" + userManager.getUserId() : "cache_my_fav" + userManager.getUserId());
                }
                retval = this.getTempListData().size() <= 0 ? false : true;
            }
        }
        return retval;
    }

    @Override
    public void onListViewItemClick(int position) {

    }

    /**
     * Playback stops before the refresh so the progress loop does not keep updating a row or index
     * of the list being replaced.
     */
    public void updateQuestionList(int subjectId, int status) {
        this.subjectId = subjectId;
        this.status = status;
        this.needRefresh = true;
        stopPlayback();
        startRefresh();
    }

    public QuestionListAdapter getQuestionListAdapter() {
        return (QuestionListAdapter) this.getListAdapter();
    }

    /**
     * Only events tagged with this class's simple name are handled, and empty URLs are ignored. A
     * new URL starts playback. The same URL resumes when paused, and when playing it pauses, or
     * seeks if the event came from a seek bar. The same URL while preparing does nothing.
     */
    public void onEvent(AudioPlayerItem playerItem) {
        if (playerItem.getTag().equals(QuestionListFragment.class.getSimpleName())) {
            playingIndex = playerItem.getConversationIndex();
            String url = playerItem.getAudioUrl();
            seekBar = playerItem.getSeekBar();
            currentTimeView = playerItem.getTvCurrentTime();
            totalTimeView = playerItem.getTvTotalTime();
            seeking = playerItem.getIsSeek();
            if (!StringUtils.isEmpty(url)) {
                if (!url.equals(audioUrl)) {
                    audioUrl = url;
                    startPlayback();
                } else if (playState == STATE_PAUSED) {
                    resumePlayback();
                } else if (playState == STATE_PLAYING) {
                    pausePlayback();
                }
            }
        }
    }

    public void onEvent(EmptyMarkerR emptyMarker) {
        // Stops pending progress updates while the user drags a seek bar.
        handler.removeMessages(MSG_PROGRESS);
    }

    /**
     * reset returns the player to idle so a new source can be set. prepareAsync returns at once
     * and playback begins in onPrepared.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            playState = STATE_PREPARING;
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(audioUrl);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                Logger.e("DYJ", "start player error, Exception: ", e);
                // On failure the URL is cleared, so an event for the same URL tries a fresh start
                // instead of resume or pause.
                audioUrl = null;
                playState = STATE_IDLE;
            }
        }
    }

    private void resumePlayback() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
                playState = STATE_PLAYING;
                // When resuming from a seek, playback jumps to the bar's position right after
                // start.
                if (seeking && seekBar != null) mediaPlayer.seekTo(seekBar.getProgress());
                handler.sendEmptyMessage(MSG_PROGRESS);
                refreshAdapterPlayState();
            } catch (Exception e) {
                Logger.e("DYJ", "resume player error, Exception: ", e);
            }
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null) {
            try {
                // In seek mode nothing is paused: the player jumps to the bar's position, the
                // progress loop restarts, and playState stays as it was.
                if (seeking) {
                    if (seekBar != null) {
                        mediaPlayer.seekTo(seekBar.getProgress());
                        handler.sendEmptyMessage(MSG_PROGRESS);
                    }
                } else {
                    // pause is called only while actually playing, so calling this while idle or
                    // preparing leaves the state unchanged.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playState = STATE_PAUSED;
                    }
                }
                refreshAdapterPlayState();
            } catch (Exception e) {
                Logger.e("DYJ", "pause player error, Exception: ", e);
            }
        }
    }

    private void clearPlaybackState() {
        // Clearing the URL makes the next event for any URL, even the same one, start again from
        // the beginning.
        audioUrl = null;
        seekBar = null;
        playState = STATE_IDLE;
        handler.removeMessages(MSG_PROGRESS);
        refreshAdapterPlayState();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                playState = STATE_IDLE;
                handler.removeMessages(MSG_PROGRESS);
                // The player is nulled so later calls skip it through their null checks.
                mediaPlayer = null;
                seekBar = null;
            } catch (Exception e) {
                Logger.e("DYJ", "release player error, Exception: ", e);
            }
        }
    }

    /**
     * Needs the adapter to exist. Every playback change ends here so the row icons follow
     * playState.
     */
    private void refreshAdapterPlayState() {
        adapter.setPlayingAudioUrl(audioUrl);
        adapter.setIsPlaying(playState == STATE_PLAYING);
        adapter.notifyDataSetChanged();
    }

    private void updateProgress() {
        // Pending messages are removed first, so only one update loop runs at a time.
        handler.removeMessages(MSG_PROGRESS);
        // Rescheduling stops by itself once the state is IDLE or PAUSED or the seek bar is
        // cleared.
        if (mediaPlayer != null && seekBar != null && playState != STATE_IDLE && playState != STATE_PAUSED) {
            int position = mediaPlayer.getCurrentPosition();
            // The position is written into the Question so a rebound or recycled row shows the
            // current time.
            questions.get(playingIndex).setAudioCurrentTime(position);
            currentTimeView.setText(StringUtils.formatAudioDuration(position));
            seekBar.setProgress(position);
            handler.sendEmptyMessageDelayed(MSG_PROGRESS, 300);
        }
    }

    @Override
    public void onStop() {
        // seeking is cleared so this is a real pause. The state stays PAUSED, so a later tap on
        // the same row resumes.
        seeking = false;
        pausePlayback();
        super.onStop();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        clearPlaybackState();
        playState = STATE_IDLE;
        questions.get(playingIndex).setAudioCurrentTime(0);
        if (currentTimeView != null) currentTimeView.setText(StringUtils.formatAudioDuration(0));
        if (seekBar != null) seekBar.setProgress(0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        clearPlaybackState();
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Acts only if still preparing, so a prepare that finishes after the state has changed
        // does not start playback.
        if (playState == STATE_PREPARING) {
            playState = STATE_PLAYING;
            mediaPlayer.start();
            int duration = mediaPlayer.getDuration();
            // The real duration in milliseconds is stored in the Question, and the adapter prefers
            // it over the server length when rebinding.
            questions.get(playingIndex).setAudioTotalTime(duration);
            totalTimeView.setText(StringUtils.formatAudioDuration(duration));
            seekBar.setMax(duration);
            if (seeking && seekBar != null) mp.seekTo(seekBar.getProgress());
            handler.sendEmptyMessage(MSG_PROGRESS);
            refreshAdapterPlayState();
        }
    }

}
