/*
 * Adds no members to IdNameModel, giving schools their own type.
 */
package im.dayi.app.student.model;

import im.dayi.app.student.base.idname.IdNameModel;

public class School extends IdNameModel {
}
