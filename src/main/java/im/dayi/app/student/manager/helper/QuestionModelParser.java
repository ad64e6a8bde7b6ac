/*
 * Turns server JSON objects for recommended questions into Question models. The detail parser
 * first runs the basic parser on the same object, so both share the id, text and thumbnail fields,
 * and then adds vote, favourite and share data plus a list of conversation entries.
 */
package im.dayi.app.student.manager.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.QuestionConversation;

public class QuestionModelParser {

    /*读取JSONObject的value时应注意value是否会为null*/

    public static Question generateRecommendQuestionModel(JSONObject object) {
        // With fastjson, getIntValue gives 0 for a missing key and getString gives null, so absent
        // fields become 0 or null on the model rather than failing.
        Question question = new Question();
        question.setSqid(object.getIntValue("question_id"));
        question.setToken(object.getString("question_token"));
        question.setCount(object.getIntValue("browse_times"));
        question.setKeyPoint(object.getString("knowledge_point_name"));
        question.setText(object.getString("text"));
        question.setImageUrl(object.getString("pic_thumb"));
        question.setImageWidth(object.getIntValue("thumb_width"));
        question.setImageHeight(object.getIntValue("thumb_height"));
        return question;
    }

    /**
     * 解析推荐问题详情数据
     */
    public static Question generateRecommendQuestionDetailModel(JSONObject object) {
        // Reusing the basic parser keeps list items and detail pages filled from the same keys.
        Question question = generateRecommendQuestionModel(object);
        // Flags are true only when the value is exactly 1; 0, a missing key or any other number
        // counts as false.
        question.setHasOpposed(object.getIntValue("has_tread") == 1);
        question.setIsFaved(object.getIntValue("has_enshrined") == 1);
        question.setOpposeCount(object.getIntValue("tread_times"));
        question.setFavCount(object.getIntValue("enshrine_times"));
        question.setShareTitle(object.getString("share_title"));
        question.setShareContent(object.getString("share_desc"));
        question.setShareImageUrl(object.getString("share_img"));
        question.setShareUrl(object.getString("share_url"));
        JSONArray conversations = object.getJSONArray("conversations");
        // When the key is absent, the question is returned with no conversations added.
        if (conversations != null) {
            int conversationCount = conversations.size();
            for (int i = 0; i < conversationCount; i++) {
                JSONObject conObj = conversations.getJSONObject(i);
                QuestionConversation con = new QuestionConversation();
                con.setSrc(conObj.getIntValue("src"));
                con.setTeacherId(conObj.getIntValue("teacher_id"));
                con.setTeacherName(conObj.getString("teacher_name"));
                con.setTeacherPortrait(conObj.getString("teacher_headimg"));
                con.setTeacherCollege(conObj.getString("teacher_college"));
                con.setTime(conObj.getString("ctime"));
                con.setText(conObj.getString("text"));
                con.setImageUrl(conObj.getString("pic"));
                con.setImageThumbUrl(conObj.getString("pic_thumb"));
                con.setImageWidth(conObj.getIntValue("thumb_width"));
                con.setImageHeight(conObj.getIntValue("thumb_height"));
                con.setAudioUrl(conObj.getString("audio"));
                con.setAudioLength(conObj.getIntValue("audio_len"));
                // is_pursuit follows the same exactly-1 rule as the other flags.
                con.setIsAddon(conObj.getIntValue("is_pursuit") == 1);
                // Entries are appended in array order, so the server's ordering is kept.
                question.addConversation(con);
            }
        }
        return question;
    }
}
