/*
 * Wraps five teacher-related HTTP endpoints. Each public method builds request parameters, starts
 * an asynchronous GET or POST through HttpHelper, and reports the outcome to the caller's Handler
 * using the caller's own successWhat and failWhat codes. Success messages carry a parsed model, a
 * list, or nothing. Failure messages carry the server's message text when the server answered with
 * a non-success result, and carry nothing otherwise. Every onFailure callback sends an empty
 * failWhat message. Callers must therefore be ready for a failWhat message with or without an
 * object.
 */
package im.dayi.app.student.manager.avchat;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.minevia.android.common.net.CommonResponse;
import com.minevia.android.common.net.CommonResponseHandler;
import com.minevia.android.common.net.HttpHelper;

import im.dayi.app.student.model.ShareModel;
import im.dayi.app.student.model.TeacherModel;

import java.util.ArrayList;
import java.util.List;

public class TeacherManager extends BaseApi {

    public TeacherManager(Context appContext) {
        super(appContext);
    }

    /**
     * 批量关注老师
     */
    public void batchFollowTeacher(String teacherIds, String action, final Handler handler, final int successWhat, final int failWhat) {
        // teacherIds is sent as one string field, so the caller must join several ids into
        // whatever form the server expects.
        RequestParams params = new RequestParams();
        params.put("teacher_ids", teacherIds);
        params.put("action", action);

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/follow_teacher_new/", params, new CommonResponseHandler("BatchFollowTeacher", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                // Unlike the other methods, this one hands the success or failure decision, and
                // any payload, to the base class's handleResponse.
                TeacherManager.this.handleResponse(response, handler, successWhat, failWhat);
            }

            @Override
            public void onFailure() {
                TeacherManager.this.sendEmptyMessage(handler, failWhat);
            }
        });
    }

    /**
     * 注册后获取推荐老师列表
     */
    public void getRegisterRecommendTeacherList(String province, String city, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        params.put("province", province);
        params.put("city", city);

        HttpHelper.get(appContext, "https://api.example/api/app/student/ios/get_recommend_teachers/", params, new CommonResponseHandler("GetRegisterRecommendTeacher", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                // A null response and a non-success response are treated the same here. Both send
                // failWhat with no message text, while the later lookups forward getMsg().
                if (response != null && response.isSucceed()) {
                    List<TeacherModel> teacherList = new ArrayList<TeacherModel>();

                    // A null or empty data array still counts as success. For example, data "[]"
                    // sends successWhat carrying an empty list of size 0.
                    JSONArray dataArray = JSONArray.parseArray(response.getData());
                    if (dataArray != null && dataArray.size() > 0) {
                        for (int i = 0; i < dataArray.size(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);
                            TeacherModel teacherModel = new TeacherModel();
                            // Each field is mapped by hand from the server's key names. Missing
                            // "teacher_id" or "is_quality" keys become 0 and false through
                            // fastjson's getIntValue and getBooleanValue.
                            teacherModel.setId(dataObj.getIntValue("teacher_id"));
                            teacherModel.setPortrait(dataObj.getString("headimg"));
                            teacherModel.setName(dataObj.getString("name"));
                            teacherModel.setExcellent(dataObj.getBooleanValue("is_quality"));
                            teacherModel.setHometown(dataObj.getString("hometown"));
                            teacherModel.setCollege(dataObj.getString("college"));
                            teacherModel.setSeniorSchool(dataObj.getString("senior_school"));

                            // Every recommended teacher starts out selected, so the receiver gets
                            // a list in which all entries are already chosen.
                            teacherModel.setSelected(true);//默认全部选中

                            teacherList.add(teacherModel);
                        }
                    }
                    // The list is passed as the message object, so the successWhat handler should
                    // expect a List of TeacherModel.
                    TeacherManager.this.sendMessageWithObject(handler, successWhat, teacherList);
                } else {
                    TeacherManager.this.sendEmptyMessage(handler, failWhat);
                }
            }

            @Override
            public void onFailure() {
                TeacherManager.this.sendEmptyMessage(handler, failWhat);
            }
        });
    }

    /**
     * 获取老师分享信息
     */
    public void getTeacherShareInfo(int teacherId, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        params.put("teacher_id", teacherId);

        HttpHelper.get(appContext, "https://api.example/api/app/student/ios/get_teacher_share_info/", params, new CommonResponseHandler("GetTeacherShareInfo", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response != null) {
                    if (response.isSucceed()) {
                        // The share payload is nested under the "share" key. It is parsed in two
                        // steps: first the data object, then that key's string into ShareModel.
                        JSONObject dataObj = JSONObject.parseObject(response.getData());
                        ShareModel shareModel = JSONObject.parseObject(dataObj.getString("share"), ShareModel.class);
                        TeacherManager.this.sendMessageWithObject(handler, successWhat, shareModel);
                    } else {
                        // On a server-side failure the message object is the server's text. On a
                        // null response or transport failure there is no object, so the failWhat
                        // handler must check for both cases.
                        TeacherManager.this.sendMessageWithObject(handler, failWhat, response.getMsg());
                    }
                } else {
                    TeacherManager.this.sendEmptyMessage(handler, failWhat);
                }
            }

            @Override
            public void onFailure() {
                TeacherManager.this.sendEmptyMessage(handler, failWhat);
            }
        });
    }

    /**
     * 操作关注/教过的老师
     */
    public void opeTeacher(int teacherId, int opType, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        params.put("teacher_id", teacherId);
        // opType is sent as a plain integer. What each value does is decided by the server, not by
        // this class.
        params.put("op_type", opType);

        HttpHelper.post(appContext, "https://api.example/api/app/student/ios/operate_follow_teach_teacher/", params, new CommonResponseHandler("Operate Teacher", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response != null) {
                    if (response.isSucceed()) {
                        // Success carries no payload; only the message code tells the caller the
                        // operation went through.
                        TeacherManager.this.sendEmptyMessage(handler, successWhat);
                    } else {
                        TeacherManager.this.sendMessageWithObject(handler, failWhat, response.getMsg());
                    }
                } else {
                    TeacherManager.this.sendEmptyMessage(handler, failWhat);
                }
            }

            @Override
            public void onFailure() {
                TeacherManager.this.sendEmptyMessage(handler, failWhat);
            }
        });
    }

    /**
     * 获取老师信息
     */
    public void getTeacherInfo(int teacherId, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        params.put("teacher_id", teacherId);

        HttpHelper.get(appContext, "https://api.example/api/app/student/ios/get/teacher/info/", params, new CommonResponseHandler("Get Teacher Info", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response != null) {
                    if (response.isSucceed()) {
                        // The whole data object is bound onto TeacherModel by field name. This
                        // differs from the recommendation list, which copies each key by hand.
                        TeacherModel teacherModel = JSONObject.parseObject(response.getData(), TeacherModel.class);
                        TeacherManager.this.sendMessageWithObject(handler, successWhat, teacherModel);
                    } else {
                        // As in the other lookups, a non-success reply forwards the server's
                        // message string with failWhat.
                        TeacherManager.this.sendMessageWithObject(handler, failWhat, response.getMsg());
                    }
                } else {
                    TeacherManager.this.sendEmptyMessage(handler, failWhat);
                }
            }

            @Override
            public void onFailure() {
                // A transport failure sends the same failWhat code as a server rejection, but with
                // no message object.
                TeacherManager.this.sendEmptyMessage(handler, failWhat);
            }
        });
    }

}
