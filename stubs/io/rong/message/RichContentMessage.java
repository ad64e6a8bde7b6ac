// Stand-in for the RongCloud rich content message (not served by any registry): the base of the
// app's custom message: a title, a text and a picture, with the sender's user info. No message is
// delivered in this build.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

public class RichContentMessage extends MessageContent {
    private String title;
    private String content;
    private String imgUrl;
    private UserInfo userInfo;

    public RichContentMessage() {
    }

    /**
     * Built from a received JSON payload; subclasses read what else they need from it.
     */
    public RichContentMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            title = json.optString("title");
            content = json.optString("content");
            imgUrl = json.optString("imageUri");
        } catch (Exception e) {
            // an unreadable payload leaves the message empty
        }
    }

    public RichContentMessage(Parcel in) {
        title = in.readString();
        content = in.readString();
        imgUrl = in.readString();
        if (in.readInt() == 1) {
            String portrait = in.readString();
            userInfo = new UserInfo(in.readString(), in.readString(),
                    TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    protected UserInfo parseJsonToUserInfo(JSONObject json) {
        String portrait = json.optString("portrait");
        return new UserInfo(json.optString("id"), json.optString("name"),
                TextUtils.isEmpty(portrait) ? null : Uri.parse(portrait));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgUrl);
        if (userInfo == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            Uri portrait = userInfo.getPortraitUri();
            dest.writeString(portrait == null ? null : portrait.toString());
            dest.writeString(userInfo.getUserId());
            dest.writeString(userInfo.getName());
        }
    }
}
