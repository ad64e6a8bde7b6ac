/*
 * Stateless class whose instances carry nothing but their type.
 */
package im.dayi.app.student.manager.params;

public class EmptyMarkerK {
  public EmptyMarkerK() {
  }
}
