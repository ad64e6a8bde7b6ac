/*
 * Mutable holder for one TeacherModel reference; the constructor and setTeacher store the object
 * as passed, so changes made to it elsewhere show through.
 */
package im.dayi.app.student.manager.params;

import im.dayi.app.student.model.TeacherModel;

public class TeacherHolder {
  private TeacherModel teacher;

  public TeacherHolder(final TeacherModel teacher) {
    this.teacher = teacher;
  }

  public TeacherModel getTeacher() {
    return teacher;
  }

  public void setTeacher(final TeacherModel t) {
    this.teacher = t;
  }
}
