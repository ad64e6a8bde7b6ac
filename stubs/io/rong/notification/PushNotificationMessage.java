// Stand-in for the RongCloud push notification message (not served by any registry); no push
// arrives in this build.
package io.rong.notification;

public class PushNotificationMessage {
}
