/*
 * Holds one recommended app read from a JSON object. generateAppModel fills the fields, and the
 * getters only read them.
 */
package im.dayi.app.student.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A recommended app: icon, name, description and where to download it.
 */
public class AppModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String iconUrl;
    private String title;
    private String desc;
    private String downloadUrl;

    /**
     * Copies the icon, title, desc and download_url keys. An absent key leaves its field null, and
     * a null json throws.
     */
    public static AppModel generateAppModel(JSONObject json) {
        AppModel model = new AppModel();
        model.iconUrl = json.getString("icon");
        model.title = json.getString("title");
        model.desc = json.getString("desc");
        model.downloadUrl = json.getString("download_url");
        return model;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
