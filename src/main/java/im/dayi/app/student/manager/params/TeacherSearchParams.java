/*
 * Search parameters made of a teacher sort order, a subject and a filter condition. Each of the
 * three constructors fills exactly one of these and leaves the other two null, so readers must
 * expect nulls unless setters have filled them in.
 */
package im.dayi.app.student.manager.params;

import im.dayi.app.student.model.Subject;
import im.dayi.app.student.model.TeacherFilterModel;
import im.dayi.app.student.model.TeacherOrderModel;

public class TeacherSearchParams {
  private TeacherOrderModel order;
  private Subject subject;
  private TeacherFilterModel condition;

  public TeacherOrderModel getOrder() {
    return order;
  }

  public void setOrder(TeacherOrderModel order) {
    this.order = order;
  }

  public Subject getSubject() {
    return subject;
  }

  public void setSubject(Subject subject) {
    this.subject = subject;
  }

  public TeacherFilterModel getCondition() {
    return condition;
  }

  public void setCondition(TeacherFilterModel condition) {
    this.condition = condition;
  }

  public TeacherSearchParams(final TeacherOrderModel order) {
    this.order = order;
  }

  /**
   * A bare null argument is ambiguous at compile time among the three one-argument constructors,
   * so it needs a cast.
   */
  public TeacherSearchParams(final Subject subject) {
    this.subject = subject;
  }

  public TeacherSearchParams(final TeacherFilterModel condition) {
    this.condition = condition;
  }
}
