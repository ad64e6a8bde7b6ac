/*
 * Mutable request naming one question by id, with a force-refresh flag.
 */
package im.dayi.app.student.manager.params;

public class QuestionRequest {
  private int questionId;
  /**
   * Starts false, so the one-argument constructor yields a request without a forced refresh; only
   * the two-argument constructor or setForceRefresh can turn it on.
   */
  private boolean forceRefresh = false;

  public QuestionRequest(final int questionId) {
    this.questionId = questionId;
  }

  public QuestionRequest(final int questionId, final boolean forceRefresh) {
    this.forceRefresh = forceRefresh;
    this.questionId = questionId;
  }

  public int getQuestionId() {
    return questionId;
  }

  public void setQuestionId(int questionId) {
    this.questionId = questionId;
  }

  public boolean isForceRefresh() {
    return forceRefresh;
  }

  public void setForceRefresh(boolean forceRefresh) {
    this.forceRefresh = forceRefresh;
  }
}
