/*
 * Holds permission name strings as constants: one scoped to this app's package and one platform
 * permission.
 */
package im.dayi.app.student;

/**
  *  Automatically generated file. DO NOT MODIFY
  */
public  final class Manifest { 
  
  public static final class permission {
    public static final String student="getui.permission.GetuiService.im.dayi.app.student";
    public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
  } 
}
