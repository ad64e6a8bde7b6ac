/*
 * Mutable pair of an int course id and an int course type; the only constructor requires both, the
 * setters can change them later, and neither value is validated.
 */
package im.dayi.app.student.manager.params;

public class CourseInfo {
  private int courseId;
  private int courseType;

  public int getCourseId() {
    return courseId;
  }

  public void setCourseId(int courseId) {
    this.courseId = courseId;
  }

  public int getCourseType() {
    return courseType;
  }

  public void setCourseType(int courseType) {
    this.courseType = courseType;
  }

  public CourseInfo(int courseId, int courseType) {
    this.courseId = courseId;
    this.courseType = courseType;
  }
}
