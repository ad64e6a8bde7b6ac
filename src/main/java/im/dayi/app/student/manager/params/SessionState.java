/*
 * Mutable state record: an int type with six named codes from 0 to 5, plus a room token, a dynamic
 * key, a question id, reason text and an exit flag. The no-argument constructor leaves type at 0,
 * the same as TYPE_ZERO, with null strings and zero ints; the int constructor sets only type. The
 * setters accept any value, so nothing keeps type within 0 to 5.
 */
package im.dayi.app.student.manager.params;

public class SessionState {
  public static final int TYPE_ZERO = 0;
  public static final int TYPE_ONE = 1;
  public static final int TYPE_TWO = 2;
  public static final int TYPE_THREE = 3;
  public static final int TYPE_FOUR = 4;
  public static final int TYPE_FIVE = 5;

  private int type;
  private String roomToken;
  private String dynamicKey;
  private int questionId;
  private String reason;
  private int isActiveExit = 0;//0非1主动退出

  public SessionState() {
  }

  public SessionState(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getRoomToken() {
    return roomToken;
  }

  public void setRoomToken(String roomToken) {
    this.roomToken = roomToken;
  }

  public String getDynamicKey() {
    return dynamicKey;
  }

  public void setDynamicKey(String dynamicKey) {
    this.dynamicKey = dynamicKey;
  }

  public int getQuestionId() {
    return questionId;
  }

  public void setQuestionId(int questionId) {
    this.questionId = questionId;
  }

  public String getReason() {
    return reason;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  public int getIsActiveExit() {
    return isActiveExit;
  }

  public void setIsActiveExit(int isActiveExit) {
    this.isActiveExit = isActiveExit;
  }
}
