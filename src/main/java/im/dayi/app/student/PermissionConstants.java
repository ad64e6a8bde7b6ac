/*
 * Permission name strings as constants, in a nested PermissionNames class; one carries this app's
 * package name.
 */
package im.dayi.app.student;

/**
 * 权限名称定义
 *
 */

public final class PermissionConstants {
    public static final class PermissionNames {
        public static final String GETUI_SERVICE_PERMISSION = "getui.permission.GetuiService.im.dayi.app.student";
        public static final String FLASHLIGHT_PERMISSION = "android.permission.FLASHLIGHT";
    }
}
