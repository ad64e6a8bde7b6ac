/*
 * Maps a server share object onto four string fields through fastjson; the Java names differ from
 * the JSON keys, so the annotations, not the field names, decide what a parse fills.
 */
package im.dayi.app.student.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * What a share posts: title, text, picture and link. The JSON names are those of the server's
 * "share" objects.
 */
public class ShareModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @JSONField(name = "title")
    private String title;
    /**
     * The JSON key desc fills content; changing the key here would leave content null for every
     * parsed share.
     */
    @JSONField(name = "desc")
    private String content;
    @JSONField(name = "img")
    private String imageUrl;
    @JSONField(name = "url")
    private String targetUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
