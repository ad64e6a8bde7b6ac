// Stand-in for Umeng social's share media type (not served by any registry).
package com.umeng.socialize.media;

public interface UMediaObject {
}
