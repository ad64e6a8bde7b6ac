/*
 * A custom IM message type registered under the dayi:recommendCourse tag and built on
 * RichContentMessage. The byte constructor lets the parent decode the payload, then reparses the
 * same bytes as UTF-8 JSON to attach sender info from a user object. The Parcel constructor and
 * CREATOR rebuild the message from a Parcel.
 */
package im.dayi.app.student.module.im.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.anchorer.lib.util.Logger;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.UserInfo;
import io.rong.message.RichContentMessage;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 推荐课程消息
 *
 */
@MessageTag(value = "dayi:recommendCourse", flag = 3)
public class RecommendCourseMessage extends RichContentMessage {

    public static final Parcelable.Creator<RecommendCourseMessage> CREATOR = new Parcelable.Creator<RecommendCourseMessage>() {

        public RecommendCourseMessage createFromParcel(Parcel source) {
            return new RecommendCourseMessage(source);
        }

        public RecommendCourseMessage[] newArray(int size) {
            return new RecommendCourseMessage[size];
        }
    };

    public RecommendCourseMessage() {}

    public RecommendCourseMessage(byte[] data) {
        super(data);

        // If UTF-8 decoding fails, jsonStr stays null. The JSONObject constructor then throws, and
        // the catch below logs it without setting any user info.
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e("DYJ", "RecommendCourseMessage constructor Exception", e);
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            // A payload without a user key sets no user info here.
            if (jsonObj.has("user")) {
                UserInfo userInfo = parseJsonToUserInfo(jsonObj.optJSONObject("user"));
                setUserInfo(userInfo);
            }
        } catch (Exception e) {
            Logger.e("DYJ", "RecommendCourseMessage constructor Exception", e);
        }
    }

    public RecommendCourseMessage(Parcel in) {
        super(in);
    }

}
