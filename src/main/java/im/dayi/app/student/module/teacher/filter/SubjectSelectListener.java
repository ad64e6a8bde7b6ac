/*
 * Callback contract for receiving the subject the user picked.
 */
package im.dayi.app.student.module.teacher.filter;

import im.dayi.app.student.model.Subject;

public interface SubjectSelectListener {

	public void onSelectSubject(Subject subject);
}
