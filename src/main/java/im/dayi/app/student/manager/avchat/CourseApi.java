/*
 * Sends course and whiteboard-lesson requests through HttpHelper and turns each answer into a
 * Handler message. Each method puts its arguments into a RequestParams, takes its URL from
 * inherited constants (the whiteboard ones go through whiteParamStr first), and passes an
 * anonymous CommonResponseHandler that decides what to send. The two lookups share parsingHandler,
 * which parses the data into a model class. The upload and signature calls pick a field or the raw
 * object themselves, and the two submissions leave the response to handleResponse. In every method
 * a transport failure arrives in onFailure and sends an empty failWhat.
 */
package im.dayi.app.student.manager.avchat;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.minevia.android.common.net.CommonResponse;
import com.minevia.android.common.net.CommonResponseHandler;
import com.minevia.android.common.net.HttpHelper;

import im.dayi.app.student.model.CourseModel;
import im.dayi.app.student.module.whiteboard.WhiteboardModel;

/**
 * Course and whiteboard-lesson requests. Each reports through the given Handler: successWhat with
 * the result, failWhat empty or with the server's message.
 */
public class CourseApi extends BaseApi {

    public CourseApi(Context context) {
        super(context);
    }

    /**
     * 获取课程详情
     */
    public void getCourseDetail(int courseType, int courseId, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        params.put(CourseModel.FIELD_COURSE_TYPE, courseType);
        params.put(CourseModel.FIELD_COURSE_ID, courseId);

        // A GET whose data is parsed into a CourseModel and sent as the success message's object.
        HttpHelper.get(appContext, COURSE_DETAIL_URL, params,
                parsingHandler("GetCourseDetail", CourseModel.class, handler, successWhat, failWhat));
    }

    /**
     * Sends successWhat with the response's data parsed as type, failWhat with the server's
     * message when it refuses, and an empty failWhat when the request fails.
     */
    private <T> CommonResponseHandler parsingHandler(String name, final Class<T> type, final Handler handler,
                                                     final int successWhat, final int failWhat) {
        // One handler shape serves both lookups: the caller's model class is captured as type and
        // is only used in onSuccess.
        return new CommonResponseHandler(name, true) {
            @Override
            public void onSuccess(CommonResponse response) {
                // A null response counts as failure with no message. A response the server marked
                // as failed passes its msg on to failWhat.
                if (response != null) {
                    if (response.isSucceed()) {
                        // The parsed value is sent without a null check, unlike in userSig, so a
                        // success message may carry whatever parseObject returns for empty data.
                        sendMessageWithObject(handler, successWhat, JSONObject.parseObject(response.getData(), type));
                    } else {
                        sendMessageWithObject(handler, failWhat, response.getMsg());
                    }
                } else {
                    sendEmptyMessage(handler, failWhat);
                }
            }

            @Override
            public void onFailure() {
                // The caller gets the same empty failWhat as for a null response, so it cannot
                // tell the two cases apart.
                sendEmptyMessage(handler, failWhat);
            }
        };
    }

    /**
     * 提交白板课堂图片，成功时返回第一张图片的地址
     *
     * @param imgUrls JSON array of the uploaded picture names
     */
    public void whiteUploadPic(String courseType, String lessonToken, String imgUrls, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        params.put("course_type", courseType);
        params.put("lesson_token", lessonToken);
        // The picture list is posted as one string parameter holding the whole JSON array, not as
        // repeated fields.
        params.put("pics", imgUrls);

        // A POST, with the whiteboard URL passed through whiteParamStr as in the other whiteboard
        // calls.
        HttpHelper.post(appContext, whiteParamStr(WHITEBOARD_UPLOAD_PICS_URL), params, new CommonResponseHandler("WhiteUploadPic", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response != null) {
                    if (response.isSucceed()) {
                        JSONObject data = JSONObject.parseObject(response.getData());
                        // Only the url field is forwarded. When the data does not parse, a success
                        // message still goes out with a null object, so the receiver must allow
                        // null.
                        sendMessageWithObject(handler, successWhat, data != null ? data.getString("url") : null);
                    } else {
                        sendMessageWithObject(handler, failWhat, response.getMsg());
                    }
                } else {
                    sendEmptyMessage(handler, failWhat);
                }
            }

            @Override
            public void onFailure() {
                sendEmptyMessage(handler, failWhat);
            }
        });
    }

    /**
     * 获取白板课堂信息
     */
    public void whiteCourseRoom(int courseType, String lessonToken, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        // Here course_type is an int, while whiteUploadPic takes it as a String. Both are sent
        // under the same key.
        params.put("course_type", courseType);
        params.put("lesson_token", lessonToken);

        HttpHelper.get(appContext, whiteParamStr(WHITEBOARD_LESSON_URL), params,
                parsingHandler("WhiteCourseRoom", WhiteboardModel.class, handler, successWhat, failWhat));
    }

    /**
     * 获取实时音频签名，成功时返回含 uid、sig 的 JSONObject
     */
    public void userSig(final Handler handler, final int successWhat, final int failWhat) {
        // Takes no parameters, so null is passed in place of a RequestParams.
        HttpHelper.get(appContext, whiteParamStr(WHITEBOARD_SIG_URL), null, new CommonResponseHandler("UserSig", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                if (response != null) {
                    if (response.isSucceed()) {
                        JSONObject data = JSONObject.parseObject(response.getData());
                        // Unlike the lookups, a success whose data does not parse is turned into
                        // an empty failWhat, so successWhat always carries a non-null JSONObject.
                        if (data != null) {
                            sendMessageWithObject(handler, successWhat, data);
                        } else {
                            sendEmptyMessage(handler, failWhat);
                        }
                    } else {
                        sendMessageWithObject(handler, failWhat, response.getMsg());
                    }
                } else {
                    sendEmptyMessage(handler, failWhat);
                }
            }

            @Override
            public void onFailure() {
                sendEmptyMessage(handler, failWhat);
            }
        });
    }

    /**
     * 评价课程
     *
     * @param tags comma-separated tag names
     */
    public void evaluateCourse(int courseId, int courseType, int level, String content, String tags, final Handler handler, final int successWhat, final int failWhat) {
        RequestParams params = new RequestParams();
        params.put(CourseModel.FIELD_COURSE_ID, courseId);
        params.put(CourseModel.FIELD_COURSE_TYPE, courseType);
        // Level, content and tags are sent as given. No range or emptiness check is made here.
        params.put("comment_level", level);
        params.put("comment_content", content);
        params.put("comment_tags", tags);

        HttpHelper.post(appContext, EVALUATE_COURSE_URL, params, new CommonResponseHandler("EvaluateCourse", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                // The whole response, null included, is left to handleResponse; only the transport
                // failure is handled locally.
                handleResponse(response, handler, successWhat, failWhat);
            }

            @Override
            public void onFailure() {
                sendEmptyMessage(handler, failWhat);
            }
        });
    }

    /**
     * 提交一对一辅导需求
     */
    public void submitCourseRequirement(String name, int grade, String subject, String mobile, String qq, final Handler handler, final int successWhat, final int failWhat) {
        // The five fields are posted as given, with no check on any of them.
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("grade", grade);
        params.put("subject", subject);
        params.put("mobile", mobile);
        params.put("qq", qq);

        HttpHelper.post(appContext, ADD_O2O_INTENTION_URL, params, new CommonResponseHandler("SubmitCourseRequirement", true) {
            @Override
            public void onSuccess(CommonResponse response) {
                // Reports the result the same way as evaluateCourse.
                handleResponse(response, handler, successWhat, failWhat);
            }

            @Override
            public void onFailure() {
                sendEmptyMessage(handler, failWhat);
            }
        });
    }
}
