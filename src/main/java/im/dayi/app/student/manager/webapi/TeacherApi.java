/*
 * Wraps the student app's teacher-related endpoints. Each public method queues one Runnable on the
 * caller's Executor, so the request and parsing run on whatever thread that executor supplies, and
 * every listener callback fires from that same thread. Each task calls listener.onStart first and
 * then builds a URL or parameter map, mostly with BaseApi's createParamStr or createParamMap. It
 * passes that to e.a, hands the returned string to i.b, and copies JSON fields into model objects
 * gathered in a map. An AppException leads to onError plus a MobclickAgent report carrying the
 * user id and stack trace; any reported or logged URL with query parameters goes through
 * maskUserToken first.
 */
package im.dayi.app.student.manager.webapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.minevia.android.common.b.e;
import com.minevia.android.common.b.g;
import com.minevia.android.common.c.i;
import com.minevia.android.common.c.j;

import im.dayi.app.student.exception.AppException;
import im.dayi.app.student.model.CommentModel;
import im.dayi.app.student.model.Teacher;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.model.json.Notice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 
 * @ClassName: TeacherApi
 * @Description: 老师相关API
 *
 */
public class TeacherApi extends BaseApi {

	/**
	 * Stores the context in BaseApi; the tasks below read it back through the static
	 * BaseApi.mContext when they file error reports.
	 */
	public TeacherApi(Context mContext) {
		super(mContext);
	}

	/**
	 * Group 1 keeps the "?" or "&" and the key, and only the value up to the next "&" is replaced.
	 * For example "...?appid=x&user_token=abc&y=1" becomes "...?appid=x&user_token=***&y=1". A
	 * null URL returns null.
	 */
	private static String maskUserToken(String url) {
		return url == null ? null : url.replaceAll("([?&]user_token=)[^&]*", "$1***");
	}

	/**
	 * 获取首页老师列表接口
	 * 
	 * @param executor
	 * @param listener
	 * @param userToken
	 */
	public void getHomePageTeacherList(Executor executor,
			final g listener, final String userToken) {
		executor.execute(new Runnable() {
			@Override
			public void run() {

				listener.onStart();

				// The lists start empty, and their map keys are added only when the matching array
				// has at least one element, so callers must allow "noticeList" and "teacherList"
				// to be absent.
				List<Teacher> teacherList = new ArrayList<Teacher>();
				List<Notice> noticeList = new ArrayList<Notice>();

				Map<String, Object> ret = new HashMap<String, Object>();

				// The token is appended directly here rather than through createParamStr, so this
				// URL carries only appid and user_token.
				String home_page_api_url = "https://api.tutoring.example/api/app/student/new_index2?appid=im.dayi.app.student&user_token="
						+ userToken;

				try {
					String teacherresult = e
							.a(home_page_api_url);

					JSONObject json_object = i
							.b(teacherresult);

					// retcode is recorded whenever the body parses, including failure codes, so
					// the map passed to onComplete still shows why no data came back.
					if (json_object != null) {
						ret.put("retcode", json_object.getIntValue("retcode"));
					}

					// 正确返回结果
					if (json_object != null
							&& json_object.getIntValue("retcode") == 1
							&& json_object.getJSONObject("data") != null) {
						// The data block is read only when retcode is exactly 1 and a "data"
						// object exists; otherwise the map holds at most retcode.
						JSONObject result = json_object.getJSONObject("data");
						JSONArray noticeArray = result.getJSONArray("notices");
						// Stored even when the field is missing, in which case the value is null.
						ret.put("oneToOneUrl", result.getString("one_to_one_url"));
						if (noticeArray != null && noticeArray.size() > 0) {
							// The JSONArray is iterated through an unchecked raw cast, so each
							// element is expected to be a JSON object.
							for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) noticeArray) {
								Notice notice = new Notice(jsonObject);
								noticeList.add(notice);
							}
							ret.put("noticeList", noticeList);
						}

						JSONArray jArray = result.getJSONArray("teachers");

						if (jArray != null && !jArray.equals("")
								&& jArray != null && jArray.size() > 0) {
							for (JSONObject jsonObject : (Iterable<JSONObject>) (Iterable) jArray) {
								Teacher teacher = Teacher
										.forListTeacher(jsonObject);
								teacherList.add(teacher);
							}
							ret.put("teacherList", teacherList);
						}

					}
				} catch (AppException e) {
					listener.onError(AppException.code);

					MobclickAgent.reportError(
							BaseApi.mContext,
							"getHomePageTeacherList api exception, the apiURI is ["
									+ maskUserToken(home_page_api_url) + ", userId is ["
									+ BaseApi.mUserUtils.getUserId() + "]\n"
									+ Log.getStackTraceString(e));

					// Returning here keeps onComplete from also firing after onError.
					return;
				}

				// Unlike the other methods, this uses the single-argument onComplete and puts
				// retcode inside the map.
				listener.onComplete(ret);
			}
		});
	}

	/**
	 * 获取老师信息
	 * 
	 * @param executor
	 * @param listener
	 * @param teacherId
	 */
	public void getTeacherInfo(Executor executor,
			final g listener, final String teacherId) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String message = null;

				listener.onStart();

				// teacher_id is joined with "&", which relies on createParamStr already ending in
				// a query string.
				String requestURL = createParamStr("https://api.tutoring.example/api/app/student/ios/get/teacher/info/")
						+ "&teacher_id=" + teacherId;

				try {
					j.b("DYJ", "GetTeacherInfo: " + maskUserToken(requestURL));
					String api_ret = e.a(requestURL);

					// Stays null unless retcode equals RETCODE_SUCCESS, so the "teacher" entry
					// below is null for failures.
					Object[] ret = null;

					JSONObject json = i
							.b(api_ret);
					int retCode = json.getIntValue("retcode");
					message = json.getString("msg");

					if (retCode == RETCODE_SUCCESS) {
						// 如果请求成功
						TeacherModel teacher = null;
						JSONObject jsonData = json.getJSONObject("data");
						// A success response without "data" still completes, with a null teacher.
						if (jsonData != null) {

							teacher = new TeacherModel();

							// getIntValue yields 0 for a missing field, so an absent teacher_id
							// becomes the id "0".
							teacher.setId(String.valueOf(jsonData
									.getIntValue("teacher_id")));

							teacher.setFollowCount(jsonData.getIntValue("follow_count"));

							teacher.setFollowed(jsonData.getBooleanValue("is_follow"));

							teacher.setPortrait(jsonData
									.getString("headimg_url"));

							teacher.setName(jsonData.getString("name"));

							teacher.setExcellent(jsonData
									.getBooleanValue("is_quality"));

							teacher.setAnswerCount(jsonData
									.getIntValue("solve_count"));

							// Only an online_status of 1 counts as online; every other value,
							// including a missing one, is offline.
							teacher.setOnline((jsonData
									.getIntValue("online_status") == 1));

							teacher.setSeniorMajor(jsonData
									.getString("senior_major"));

							teacher.setO2oTime(jsonData
									.getIntValue("guide_duration"));

							teacher.setGoodCommentRatioStr(jsonData
									.getString("good_ration"));

							teacher.setTeachStudentCount(jsonData
									.getIntValue("student_count"));

							teacher.setTeachPrice(jsonData.getIntValue("price"));

							teacher.setCollege(jsonData
									.getString("college"));

							teacher.setSeniorSchool(jsonData
									.getString("senior_school"));

							teacher.setMajor(jsonData.getString("major"));

							teacher.setTeachExperienceStr(jsonData
									.getString("experience"));

							teacher.setHometown(jsonData
									.getString("hometown"));

							teacher.setExamScoreStr(jsonData
									.getString("gaokao_score"));

							JSONArray heachAwardArray = jsonData
									.getJSONArray("honour");

							if (heachAwardArray != null) {
								// Awards are added in array order, with one string per element.
								for (int awardIndex = 0, awardCount = heachAwardArray
										.size(); awardIndex < awardCount; awardIndex++) {
									teacher.addAward(heachAwardArray
											.getString(awardIndex));
								}
							}

							teacher.setTeachAchievement(jsonData
									.getString("teach_achieve"));

							teacher.setGoodAt(jsonData.getString("good_at"));

							teacher.setDes(jsonData.getString("introduce"));

							JSONArray commentArray = jsonData
									.getJSONArray("comments");

							if (commentArray != null) {
								for (int commentIndex = 0, commentCount = commentArray
										.size(); commentIndex < commentCount; commentIndex++) {
									// Each comment is a positional array: index 0 is the student
									// name, 1 the comment type, 2 the date and 3 the content.
									JSONArray comment = commentArray
											.getJSONArray(commentIndex);
									CommentModel commentModel = new CommentModel();
									commentModel.setStudentName(comment
											.getString(0));
									commentModel.setCommentType(comment
											.getString(1));
									commentModel.setDate(comment.getString(2));
									commentModel.setContent(comment
											.getString(3));

									teacher.addComment(commentModel);
								}
							}
						}

						ret = new Object[2];
						ret[0] = teacher;
					}

					Map<String, Object> retData = new HashMap<String, Object>();
					retData.put("teacher", ret != null ? ret[0] : null);
					retData.put("msg", message);

					// Called for success and for server failures alike, with the server's msg, so
					// the caller must branch on retCode.
					listener.onComplete(retCode, retData);

				} catch (AppException ex) {
					// The exception's own code is forwarded, and no onComplete follows.
					listener.onError(ex.getCode());

					MobclickAgent.reportError(
							BaseApi.mContext,
							"getTeacherInfo api exception, the apiURI is ["
									+ maskUserToken(requestURL) + ", userId is ["
									+ BaseApi.mUserUtils.getUserId() + "]\n"
									+ Log.getStackTraceString(ex));
				}
			}
		});
	}

	/**
	 * 关注老师
	 * 
	 * @param executor
	 * @param listener
	 * @param teacherId
	 * @param isFollow
	 */
	public void followTeacher(Executor executor,
			final g listener, final String teacherId,
			final int isFollow) {
		executor.execute(new Runnable() {
			@Override
			public void run() {

				listener.onStart();

				// The shared base parameters come first, then the teacher id and the 0/1-style
				// follow flag as strings.
				Map<String, String> paramMap = createParamMap();
				paramMap.put("teacher_id", teacherId);
				paramMap.put("is_follow", String.valueOf(isFollow));

				try {
					// This call passes a parameter map instead of a URL with a query string.
					String api_result = e.a(
							"https://api.tutoring.example/api/app/student/ios/follow_teacher/", paramMap);
					j.b("DYJ", "FollowTeacher Result: " + api_result);
					JSONObject jsonObject = i
							.b(api_result);
					int ret_code = jsonObject.getIntValue("retcode");
					String retMessage = jsonObject.getString("msg");

					Map<String, Object> data = new HashMap<String, Object>();
					data.put("msg", retMessage);
					// This echoes the requested isFollow value rather than a value read from the
					// response, so the caller knows which action this result belongs to.
					data.put("is_follow", isFollow);

					listener.onComplete(ret_code, data);

				} catch (AppException e) {
					listener.onError(e.getCode());

					MobclickAgent.reportError(BaseApi.mContext,
							"followTeacher api exception, the apiURI is [https://api.tutoring.example/api/app/student/ios/follow_teacher/"
									+ ", userId is ["
									+ BaseApi.mUserUtils.getUserId() + "]\n"
									+ Log.getStackTraceString(e));
				}
			}

		});
	}

	/**
	 * 批量关注/取消关注老师
	 *
	 * @param executor
	 * @param listener
	 */
	public void batchFollowTeacher(Executor executor,
	                               final g listener, final String teacherIds, final String action) {
		executor.execute(new Runnable() {
			@Override
			public void run() {

				listener.onStart();

				Map<String, String> paramMap = createParamMap();
				// teacherIds is sent as a single string exactly as the caller formatted it.
				paramMap.put("teacher_ids", teacherIds);
				paramMap.put("action", action);

				try {
					j.b("DYJ", "BatchFollowTeachers: "
							+ "https://api.tutoring.example/api/app/student/ios/follow_teacher_new/"
							+ ", "+teacherIds+", "+action);

					String api_result = e.a(
							"https://api.tutoring.example/api/app/student/ios/follow_teacher_new/", paramMap);
					j.b("DYJ", "BatchFollowTeachers Result: " + api_result);

					JSONObject jsonObject = i
							.b(api_result);
					int ret_code = jsonObject.getInteger("retcode");

					// Only the return code reaches the listener, and nothing from the response
					// body.
					listener.onComplete(ret_code);

				} catch (AppException e) {
					listener.onError(e.getCode());

					MobclickAgent.reportError(BaseApi.mContext,
							"followTeacher api exception, the apiURI is [https://api.tutoring.example/api/app/student/ios/follow_teacher/"
									+ ", userId is ["
									+ BaseApi.mUserUtils.getUserId() + "]\n"
									+ Log.getStackTraceString(e));
				}
			}

		});
	}

	/**
	 * 获取注册完成后推荐老师列表
	 *
	 * @param threadExecutor
	 * @param listener
	 */
	public void getRegisterRecommendTeacherList(Executor threadExecutor,
	                                            final g listener, final String province, final String city) {
		threadExecutor.execute(new Runnable() {
			@Override
			public void run() {

				listener.onStart();

				String recommendTeacherListURL = createParamStr("https://api.tutoring.example/api/app/student/ios/get_recommend_teachers/");

				// Province and city are appended only when they are non-empty; otherwise the
				// server receives just the base parameters.
				if(!TextUtils.isEmpty(province))
					recommendTeacherListURL += "&province="+province;

				if(!TextUtils.isEmpty(city))
					recommendTeacherListURL += "&city="+city;

				try {
					j.b("DYJ", "GetRecommendTeacherList: " + maskUserToken(recommendTeacherListURL));
					String api_ret = e.a(recommendTeacherListURL);
					JSONObject json = i
							.b(api_ret);

					int retCode = json.getInteger("retcode");

					Map<String, Object> data = new HashMap<String, Object>();

					// "teacher_list" is present only on success with a non-empty "data" array, so
					// callers must handle the key being missing.
					if (retCode == RETCODE_SUCCESS) {

						JSONArray dataArray = json.getJSONArray("data");
						if (dataArray != null) {
							final int teacherCount = dataArray.size();
							if (teacherCount > 0) {
								List<TeacherModel> listRecommendTeacher = new ArrayList<TeacherModel>();
								for (int teacherIndex = 0; teacherIndex < teacherCount; teacherIndex++) {
									JSONObject teacherJson = dataArray
											.getJSONObject(teacherIndex);
									TeacherModel teacher = new TeacherModel();
									teacher.setId(String.valueOf(teacherJson
											.getIntValue("teacher_id")));
									// The portrait key here is "headimg", not the "headimg_url"
									// read in getTeacherInfo.
									teacher.setPortrait(teacherJson
											.getString("headimg"));
									teacher.setName(teacherJson
											.getString("name"));
									teacher.setExcellent(teacherJson
											.getBooleanValue("is_quality"));
									teacher.setHometown(teacherJson
											.getString("hometown"));
									teacher.setCollege(teacherJson
											.getString("college"));
									teacher.setSeniorSchool(teacherJson
											.getString("senior_school"));
									// Every recommended teacher starts out marked as selected.
									teacher.setSelected(true);

									listRecommendTeacher.add(teacher);
								}

								data.put("teacher_list", listRecommendTeacher);
							}
						}
					}

					// As in getTeacherInfo, both success and failure codes go to onComplete with
					// the possibly empty map.
					listener.onComplete(retCode, data);

				} catch (AppException e) {
					listener.onError(e.getCode());

					MobclickAgent.reportError(
							BaseApi.mContext,
							"getRegisterRecommendTeacher api exception, the apiURI is ["
									+ maskUserToken(recommendTeacherListURL)
									+ ", userId is ["
									+ BaseApi.mUserUtils.getUserId() + "]\n"
									+ Log.getStackTraceString(e));
				}
			}
		});
	}

}
