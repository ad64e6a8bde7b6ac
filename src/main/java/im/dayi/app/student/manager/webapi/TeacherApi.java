package im.dayi.app.student.manager.webapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.a.a.b_2;
import com.a.a.e_2;
import com.umeng.a.f;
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

	public TeacherApi(Context mContext) {
		super(mContext);
	}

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

				List<Teacher> teacherList = new ArrayList<Teacher>();
				List<Notice> noticeList = new ArrayList<Notice>();

				Map<String, Object> ret = new HashMap<String, Object>();

				String home_page_api_url = "http://api.tutoring.example/api/app/student/new_index2?appid=im.dayi.app.student&user_token="
						+ userToken;

				try {
					String teacherresult = e
							.a(home_page_api_url);

					e_2 json_object = i
							.b(teacherresult);

					if (json_object != null) {
						ret.put("retcode", json_object.n("retcode"));
					}

					// 正确返回结果
					if (json_object != null
							&& json_object.n("retcode") == 1
							&& json_object.d("data") != null) {
						e_2 result = json_object.d("data");
						b_2 noticeArray = result.e("notices");
						ret.put("oneToOneUrl", result.w("one_to_one_url"));
						if (noticeArray != null && noticeArray.size() > 0) {
							for (e_2 jsonObject : (Iterable<e_2>) (Iterable) noticeArray) {
								Notice notice = new Notice(jsonObject);
								noticeList.add(notice);
							}
							ret.put("noticeList", noticeList);
						}

						b_2 jArray = result.e("teachers");

						if (jArray != null && !jArray.equals("")
								&& jArray != null && jArray.size() > 0) {
							for (e_2 jsonObject : (Iterable<e_2>) (Iterable) jArray) {
								Teacher teacher = Teacher
										.forListTeacher(jsonObject);
								teacherList.add(teacher);
							}
							ret.put("teacherList", teacherList);
						}

					}
				} catch (AppException e) {
					listener.onError(AppException.code);

					f.a(
							BaseApi.mContext,
							"getHomePageTeacherList api exception, the apiURI is ["
									+ maskUserToken(home_page_api_url) + ", userId is ["
									+ BaseApi.mUserUtils.getUserId() + "]\n"
									+ Log.getStackTraceString(e));

					return;
				}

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

				String requestURL = createParamStr("http://api.tutoring.example/api/app/student/ios/get/teacher/info/")
						+ "&teacher_id=" + teacherId;

				try {
					j.b("DYJ", "GetTeacherInfo: " + maskUserToken(requestURL));
					String api_ret = e.a(requestURL);

					Object[] ret = null;

					e_2 json = i
							.b(api_ret);
					int retCode = json.n("retcode");
					message = json.w("msg");

					if (retCode == RETCODE_SUCCESS) {
						// 如果请求成功
						TeacherModel teacher = null;
						e_2 jsonData = json.d("data");
						if (jsonData != null) {

							teacher = new TeacherModel();

							teacher.setId(String.valueOf(jsonData
									.n("teacher_id")));

							teacher.setFollowCount(jsonData.n("follow_count"));

							teacher.setFollowed(jsonData.h("is_follow"));

							teacher.setPortrait(jsonData
									.w("headimg_url"));

							teacher.setName(jsonData.w("name"));

							teacher.setExcellent(jsonData
									.h("is_quality"));

							teacher.setAnswerCount(jsonData
									.n("solve_count"));

							teacher.setOnline((jsonData
									.n("online_status") == 1));

							teacher.setSeniorMajor(jsonData
									.w("senior_major"));

							teacher.setO2oTime(jsonData
									.n("guide_duration"));

							teacher.setGoodCommentRatioStr(jsonData
									.w("good_ration"));

							teacher.setTeachStudentCount(jsonData
									.n("student_count"));

							teacher.setTeachPrice(jsonData.n("price"));

							teacher.setCollege(jsonData
									.w("college"));

							teacher.setSeniorSchool(jsonData
									.w("senior_school"));

							teacher.setMajor(jsonData.w("major"));

							teacher.setTeachExperienceStr(jsonData
									.w("experience"));

							teacher.setHometown(jsonData
									.w("hometown"));

							teacher.setExamScoreStr(jsonData
									.w("gaokao_score"));

							b_2 heachAwardArray = jsonData
									.e("honour");

							if (heachAwardArray != null) {
								for (int awardIndex = 0, awardCount = heachAwardArray
										.size(); awardIndex < awardCount; awardIndex++) {
									teacher.addAward(heachAwardArray
											.s(awardIndex));
								}
							}

							teacher.setTeachAchievement(jsonData
									.w("teach_achieve"));

							teacher.setGoodAt(jsonData.w("good_at"));

							teacher.setDes(jsonData.w("introduce"));

							b_2 commentArray = jsonData
									.e("comments");

							if (commentArray != null) {
								for (int commentIndex = 0, commentCount = commentArray
										.size(); commentIndex < commentCount; commentIndex++) {
									b_2 comment = commentArray
											.b(commentIndex);
									CommentModel commentModel = new CommentModel();
									commentModel.setStudentName(comment
											.s(0));
									commentModel.setCommentType(comment
											.s(1));
									commentModel.setDate(comment.s(2));
									commentModel.setContent(comment
											.s(3));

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

					listener.onComplete(retCode, retData);

				} catch (AppException ex) {
					listener.onError(ex.getCode());

					f.a(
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

				Map<String, String> paramMap = createParamMap();
				paramMap.put("teacher_id", teacherId);
				paramMap.put("is_follow", String.valueOf(isFollow));

				try {
					String api_result = e.a(
							"http://api.tutoring.example/api/app/student/ios/follow_teacher/", paramMap);
					j.b("DYJ", "FollowTeacher Result: " + api_result);
					e_2 jsonObject = i
							.b(api_result);
					int ret_code = jsonObject.n("retcode");
					String retMessage = jsonObject.w("msg");

					Map<String, Object> data = new HashMap<String, Object>();
					data.put("msg", retMessage);
					data.put("is_follow", isFollow);

					listener.onComplete(ret_code, data);

				} catch (AppException e) {
					listener.onError(e.getCode());

					f.a(BaseApi.mContext,
							"followTeacher api exception, the apiURI is [http://api.tutoring.example/api/app/student/ios/follow_teacher/"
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
				paramMap.put("teacher_ids", teacherIds);
				paramMap.put("action", action);

				try {
					j.b("DYJ", "BatchFollowTeachers: "
							+ "http://api.tutoring.example/api/app/student/ios/follow_teacher_new/"
							+ ", "+teacherIds+", "+action);

					String api_result = e.a(
							"http://api.tutoring.example/api/app/student/ios/follow_teacher_new/", paramMap);
					j.b("DYJ", "BatchFollowTeachers Result: " + api_result);

					e_2 jsonObject = i
							.b(api_result);
					int ret_code = jsonObject.m("retcode");

					listener.onComplete(ret_code);

				} catch (AppException e) {
					listener.onError(e.getCode());

					f.a(BaseApi.mContext,
							"followTeacher api exception, the apiURI is [http://api.tutoring.example/api/app/student/ios/follow_teacher/"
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

				String recommendTeacherListURL = createParamStr("http://api.tutoring.example/api/app/student/ios/get_recommend_teachers/");

				if(!TextUtils.isEmpty(province))
					recommendTeacherListURL += "&province="+province;

				if(!TextUtils.isEmpty(city))
					recommendTeacherListURL += "&city="+city;

				try {
					j.b("DYJ", "GetRecommendTeacherList: " + maskUserToken(recommendTeacherListURL));
					String api_ret = e.a(recommendTeacherListURL);
					e_2 json = i
							.b(api_ret);

					int retCode = json.m("retcode");

					Map<String, Object> data = new HashMap<String, Object>();

					if (retCode == RETCODE_SUCCESS) {

						b_2 dataArray = json.e("data");
						if (dataArray != null) {
							final int teacherCount = dataArray.size();
							if (teacherCount > 0) {
								List<TeacherModel> listRecommendTeacher = new ArrayList<TeacherModel>();
								for (int teacherIndex = 0; teacherIndex < teacherCount; teacherIndex++) {
									e_2 teacherJson = dataArray
											.a(teacherIndex);
									TeacherModel teacher = new TeacherModel();
									teacher.setId(String.valueOf(teacherJson
											.n("teacher_id")));
									teacher.setPortrait(teacherJson
											.w("headimg"));
									teacher.setName(teacherJson
											.w("name"));
									teacher.setExcellent(teacherJson
											.h("is_quality"));
									teacher.setHometown(teacherJson
											.w("hometown"));
									teacher.setCollege(teacherJson
											.w("college"));
									teacher.setSeniorSchool(teacherJson
											.w("senior_school"));
									teacher.setSelected(true);

									listRecommendTeacher.add(teacher);
								}

								data.put("teacher_list", listRecommendTeacher);
							}
						}
					}

					listener.onComplete(retCode, data);

				} catch (AppException e) {
					listener.onError(e.getCode());

					f.a(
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
