/*
 * Adds no state; both constructors pass straight to IdNameModel, so all id and name handling lives
 * there.
 */
package im.dayi.app.student.model;

import im.dayi.app.student.base.idname.IdNameModel;

public class TeacherOrderModel extends IdNameModel {

    public TeacherOrderModel() {
    }

    public TeacherOrderModel(int id, String name) {
        super(id, name);
    }
}
