/*
 * Mutable record tying one audio clip, by its URL and the index of its chat record, to the seek
 * bar and two text views that show its progress, plus a boolean seek flag and a string tag. It
 * does no work itself: the one constructor takes all seven values, and plain getters and setters
 * read or replace each. The views are held by reference, so an instance keeps them reachable for
 * as long as it lives.
 */
package im.dayi.app.student.manager.params;

import android.widget.SeekBar;
import android.widget.TextView;

public class AudioPlayerItem {
  private int conversationIndex;//聊天记录的index
  private String audioUrl;//音频的地址
  private SeekBar seekBar;//进度条
  private TextView tvCurrentTime;//当前时间
  private TextView tvTotalTime;
  private boolean isSeek = false;
  /**
   * Free text carried alongside the other values; nothing in this class interprets it.
   */
  private String tag;

  public AudioPlayerItem(int conversationIndex, String audioUrl, SeekBar seekBar, TextView tvCurrentTime, TextView tvTotalTime, boolean isSeek, String tag) {
    this.conversationIndex = conversationIndex;
    this.audioUrl = audioUrl;
    this.seekBar = seekBar;
    this.tvCurrentTime = tvCurrentTime;
    this.tvTotalTime = tvTotalTime;
    this.isSeek = isSeek;
    this.tag = tag;
  }

  public int getConversationIndex() {
    return conversationIndex;
  }

  public void setConversationIndex(int conversationIndex) {
    this.conversationIndex = conversationIndex;
  }

  public String getAudioUrl() {
    return audioUrl;
  }

  public void setAudioUrl(String audioUrl) {
    this.audioUrl = audioUrl;
  }

  public SeekBar getSeekBar() {
    return seekBar;
  }

  public void setSeekBar(SeekBar seekBar) {
    this.seekBar = seekBar;
  }

  public TextView getTvCurrentTime() {
    return tvCurrentTime;
  }

  public void setTvCurrentTime(TextView tvCurrentTime) {
    this.tvCurrentTime = tvCurrentTime;
  }

  public TextView getTvTotalTime() {
    return tvTotalTime;
  }

  public void setTvTotalTime(TextView tvTotalTime) {
    this.tvTotalTime = tvTotalTime;
  }

  public boolean getIsSeek() {
    return isSeek;
  }

  public void setIsSeek(boolean isSeek) {
    this.isSeek = isSeek;
  }

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }
}
