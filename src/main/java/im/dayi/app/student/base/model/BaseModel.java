/*
 * Empty serializable base class for plain data models, adding no members.
 */
package im.dayi.app.student.base.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

}
