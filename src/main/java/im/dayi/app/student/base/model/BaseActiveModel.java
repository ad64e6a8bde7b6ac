/*
 * Empty base for ActiveAndroid models that also need Java serialization.
 */
package im.dayi.app.student.base.model;

import com.activeandroid.Model;

import java.io.Serializable;

public class BaseActiveModel extends Model implements Serializable {

}
