// Stand-in for Umeng social's share content for QQ zone (not served by any registry).
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
