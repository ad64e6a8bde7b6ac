/*
 * Receives the update check's JSON through fastjson, each field bound to its snake_case key by
 * @JSONField; a key absent from the response leaves its field at null or 0.
 */
package im.dayi.app.student.model.json;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The latest released version of the app, as the update check returns it. enforce is 1 when the
 * update must be installed.
 */
public class ApkVersionInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @JSONField(name = "version_code")
    private int versionCode;

    @JSONField(name = "version_name")
    private String versionName;

    @JSONField(name = "download_url")
    private String downloadUrl;

    @JSONField(name = "change_logs")
    private String changeLogs;

    /**
     * An int rather than a boolean; a missing key leaves 0, which is not 1 and so reads as an
     * update that need not be installed.
     */
    @JSONField(name = "enforce")
    private int enforce;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getChangeLogs() {
        return changeLogs;
    }

    public void setChangeLogs(String changeLogs) {
        this.changeLogs = changeLogs;
    }

    public int getEnforce() {
        return enforce;
    }

    public void setEnforce(int enforce) {
        this.enforce = enforce;
    }
}
