/*
 * Declares a public class in the core package with no fields, constructors or methods of its own.
 */
package im.dayi.app.student.core;

public class SKAlipayKeys {
}
