/*
 * Maps one row of the QuestionChangeTeacherInfo table through ActiveAndroid, linking a user id and
 * a question id with the time of the last change. The two-argument constructor sets only the ids.
 * lastChangeTime stays 0 until setLastChangeTime is called.
 */
package im.dayi.app.student.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import im.dayi.app.student.base.model.BaseActiveModel;

@Table(name = "QuestionChangeTeacherInfo")
public class QuestionChangeTeacherInfo extends BaseActiveModel {

	/**
	 * A fixed serialVersionUID keeps Java serialization of this class compatible for as long as
	 * the value stays unchanged.
	 */
	private static final long serialVersionUID = -8242113267517136475L;

	@Column(name = "userId")
	private long userId;

	@Column(name = "questionId")
	private int questionId;

	@Column(name = "lastChangeTime")
	private long lastChangeTime;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public long getLastChangeTime() {
		return lastChangeTime;
	}

	public void setLastChangeTime(long lastChangeTime) {
		this.lastChangeTime = lastChangeTime;
	}

	public QuestionChangeTeacherInfo() {
		super();
	}

	public QuestionChangeTeacherInfo(long userId, int questionId) {
		super();
		this.userId = userId;
		this.questionId = questionId;
	}

}
