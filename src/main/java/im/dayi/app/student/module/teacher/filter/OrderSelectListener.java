/*
 * Callback contract for receiving the teacher ordering the user picked.
 */
package im.dayi.app.student.module.teacher.filter;

import im.dayi.app.student.model.TeacherOrderModel;

public interface OrderSelectListener {

	public void onSelectOrder(TeacherOrderModel order);
}
