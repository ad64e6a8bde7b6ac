package im.dayi.app.student.model.json;

import com.alibaba.fastjson.JSONObject;

import im.dayi.app.student.model.ShareModel;

import java.io.Serializable;

/**
 * A banner or activity notice from the home page data: poster picture, the page it opens, whether
 * that page needs a logged-in user, and what sharing it posts.
 */
public class Notice implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private String title;
    private String url;
    private String poster;
    private Integer needLogin;
    private ShareModel shareModel;

    public Notice() {
    }

    public Notice(JSONObject json) {
        id = json.getInteger("id");
        title = json.getString("title");
        url = json.getString("url");
        poster = json.getString("poster");
        needLogin = json.getInteger("need_login");
        JSONObject share = json.getJSONObject("share");
        if (share != null) {
            shareModel = share.toJavaObject(ShareModel.class);
        }
    }

    public boolean hasShareContent() {
        return shareModel != null;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPoster() {
        return poster;
    }

    public Integer getNeedLogin() {
        return needLogin;
    }

    public ShareModel getShareModel() {
        return shareModel;
    }
}
