// Stand-in for Umeng social's share content for QQ (not served by any registry).
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
