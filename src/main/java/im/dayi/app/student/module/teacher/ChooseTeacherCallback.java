/*
 * Implemented by hosts that receive the teacher a list fragment picks.
 */
package im.dayi.app.student.module.teacher;

import im.dayi.app.student.model.TeacherModel;

/**
 * <p>Title:Dayi</p>
 * <p>Description:选择老师回调</p>
 */
public interface ChooseTeacherCallback {

    public void onChooseTeacher(TeacherModel teacher);

}
