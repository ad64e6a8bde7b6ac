/*
 * Runs each question request as a Runnable on the caller's Executor, so the public methods return
 * at once and the network work happens on a pool thread. Each task builds a URI, or a parameter
 * map plus optional files, passes it to e.a or f.a, reads the reply as JSON and answers through
 * the listener of type g with onStart, onError and onComplete. List and count calls hand back a
 * retcode and a Map of named values. Several single-question actions pass the parsed reply to
 * resolveNormalReturnResult instead. On failure, a message with the request URI and the user id
 * goes to MobclickAgent.reportError.
 */
package im.dayi.app.student.manager.webapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.minevia.android.common.b.e;
import com.minevia.android.common.b.g;
import com.minevia.android.common.c.i;
import com.minevia.android.common.c.j;
import com.minevia.android.common.c.t;

import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.exception.AppException;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.json.QuestionListResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class QuestionApi extends BaseApi {
    /**
     * Key for the question id. It is appended to the query string for detail, delete, favourite,
     * unfavourite and add-coin, and put into the parameter map for the form-style calls.
     */
    final String FIELD_SQID = "sqid";

	/**
	 * mContext and mUserUtils, used in every error report below, are not declared here and so come
	 * from BaseApi.
	 */
	public QuestionApi(Context context) {
		super(context);
	}

	/*
	 * 问题页面接口
	 */
	public void getStudentQuetionsByPage(Executor threadPool, g l, int page, String subject, String status) {

		// Parameters are copied into final locals so the anonymous Runnable can capture them.
		// Their values are fixed when this method is called, not when the task runs.
		final g listener = l;
		final int pageNum = page;
		final String subjectId = subject;
		final String questionStatus = status;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				// onStart is called on the pool thread, not the caller's thread, so a listener
				// that touches views must switch threads itself.
				listener.onStart();
				// Both containers are created before the try so the finally block can always hand
				// them over. After a failure they hold only what was filled before the exception,
				// which may be just retcode or nothing.
				List<QuestionListResponse> recordList = new ArrayList<QuestionListResponse>();
				Map<String, Object> data = new HashMap<String, Object>();
				// Starts empty so the catch block can still run replaceAll on it if building the
				// URI itself throws.
				String apiURI = "";

				try {
					// The token is read from the UserUtils singleton when the task runs, not taken
					// from the caller. subject and status are concatenated exactly as passed, with
					// no encoding.
					apiURI = "https://service.example/api/app/student/question_list/?appid=YOUR_APP_ID&user_token=" + UserUtils.getInstance().getUserToken() + "&page_num=" + pageNum + "&subject="
							+ subjectId + "&status=" + questionStatus;

					String quetionJson = e.a(apiURI);

					// A null parse result makes the getIntValue call below throw. That lands in
					// the catch block and gives onError(-9).
					JSONObject result = JSONObject.parseObject(quetionJson);

					// retcode is stored whatever its value, so the listener can tell a failed call
					// from an empty page. getIntValue yields 0 when the key is absent.
					data.put("retcode", result.getIntValue("retcode"));

					// Only retcode 1 fills the counts and records. Any other code ends with an
					// empty list and a map holding only retcode.
					if (result.getIntValue("retcode") == 1) {
						JSONObject recordLst = result.getJSONObject("data");

						// total_count and page_size are read as ints, defaulting to 0. The four
						// status counts below are kept as the strings the reply carries, or null
						// when missing.
						int totalCount = recordLst.getIntValue("total_count");
						int pageSize = recordLst.getIntValue("page_size");
						String tip = recordLst.getString("tip");
						String new_count = recordLst.getString("new_count");
						String answering_count = recordLst.getString("answering_count");
						String answered_count = recordLst.getString("answered_count");
						String evaluation_count = recordLst.getString("evaluation_count");

						data.put("totalCount", totalCount);
						data.put("pageSize", pageSize);
						data.put("tip", tip);
						data.put("new_count", new_count);
						data.put("answering_count", answering_count);
						data.put("answered_count", answered_count);
						data.put("evaluation_count", evaluation_count);

						// The cast through the raw Iterable lets the JSONArray be walked as
						// JSONObjects. A missing qs array gives a NullPointerException, and a
						// non-object element gives a ClassCastException. Both are caught below.
						Iterable<JSONObject> jsonRecordList = (Iterable<JSONObject>) (Iterable) recordLst.getJSONArray("qs");
						for (JSONObject record : jsonRecordList) {
							recordList.add(new QuestionListResponse(record));
						}
					}
				} catch (Exception e) {
					// The finally block still runs after this, so on failure the listener sees
					// onError(-9) first and then onComplete with the partial containers.
					listener.onError(-9);
					// the user token is masked before the URI is reported
					String message = "getStudentQuetionsByPage api exception, the apiURI is [" + apiURI.replaceAll("user_token=[^&]*", "user_token=***") + ", userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					// The token is masked before the URI is sent here. For example,
					// "...&user_token=abc&page_num=2" becomes "...&user_token=***&page_num=2",
					// because [^&]* stops at the next parameter.
					MobclickAgent.reportError(mContext, message);
				} finally {
					// Runs on success and failure alike, so every run of this task ends with
					// exactly one onComplete.
					listener.onComplete(recordList, data);
				}
			}
		};

		// Only queues the task. The caller gets results only through the listener.
		threadPool.execute(runnable);
	}

	/*
	 * 统计处理数量的统计接口
	 */
	public void getQuestionDealCount(Executor threadPool, g l, String u) {

		// Unlike the list calls, the token is taken from the caller rather than from UserUtils.
		final g listener = l;
		final String userToken = u;
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				listener.onStart();

				String apiURI = "https://service.example/api/app/student/question_deal_count/?appid=YOUR_APP_ID&user_token=" + userToken;

				Map<String, Object> data = new HashMap<String, Object>();

				try {
					String dealCountJson = e.a(apiURI);
					j.b("DYJ", "Question Deal Count Result: " + dealCountJson);

					// A null parse result is handled explicitly with onError(-9) and is not sent
					// to MobclickAgent.
					JSONObject dealCountResult = JSONObject.parseObject(dealCountJson);
					if (dealCountResult != null) {
						int retCode = dealCountResult.getIntValue("retcode");
						// On success, both counts are read from the top level of the reply, not
						// from a data object, and default to 0 when absent. The numeric retcode
						// travels as the first argument of onComplete.
						if (retCode == BaseApi.RETCODE_SUCCESS.intValue()) {
							int answeredCount = dealCountResult.getIntValue("answered_count");
							int evaluationCount = dealCountResult.getIntValue("evaluation_count");

							data.put("answered_count", answeredCount);
							data.put("evaluation_count", evaluationCount);

							listener.onComplete(Integer.valueOf(retCode), data);
						}
						else {
							// The server's own retcode is passed to onError unchanged, so callers
							// can tell it apart from the local -9.
							listener.onError(retCode);
						}
					}
					else {
						listener.onError(-9);
					}
				} catch (Exception e) {

					// Any exception ends here. Unlike the list calls, this task has no finally, so
					// onComplete is never called after an error.
					listener.onError(-9);
					// the user token is masked before the URI is reported
					String message = "getQuestionDealCount api exception, the apiURI is [" + apiURI.replaceAll("user_token=[^&]*", "user_token=***") + ", userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
				}
			}
		};

		threadPool.execute(runnable);

	}

	/*
	 * 收藏列表页面接口
	 */
	public void getQuetionsFavList(Executor threadPool, g l, int page, String subject) {

		// Same flow as getStudentQuetionsByPage, minus the status filter and the four per-status
		// counts.
		final g listener = l;
		final int pageNum = page;
		final String subjectId = subject;
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				listener.onStart();
				List<QuestionListResponse> recordList = new ArrayList<QuestionListResponse>();
				Map<String, Object> data = new HashMap<String, Object>();
				String apiURI = "";
				try {
					// The token again comes from UserUtils at run time. subject is appended
					// unencoded.
					apiURI = "https://service.example/api/app/student/favorite_list/?appid=YOUR_APP_ID&user_token=" + UserUtils.getInstance().getUserToken() + "&page_num=" + pageNum + "&subject="
							+ subjectId;
					String quetionJson = e.a(apiURI);

					JSONObject result = JSONObject.parseObject(quetionJson);

					data.put("retcode", result.getIntValue("retcode"));

					// Only retcode 1 fills totalCount, pageSize, tip and the records. Other codes
					// leave just retcode in the map.
					if (result.getIntValue("retcode") == 1) {

						JSONObject recordLst = result.getJSONObject("data");

						int totalCount = recordLst.getIntValue("total_count");
						int pageSize = recordLst.getIntValue("page_size");
						String tip = recordLst.getString("tip");

						data.put("totalCount", totalCount);
						data.put("pageSize", pageSize);
						data.put("tip", tip);

						// The same raw-cast iteration as the question list. A missing qs array or
						// a non-object element fails into the catch block.
						Iterable<JSONObject> jsonRecordList = (Iterable<JSONObject>) (Iterable) recordLst.getJSONArray("qs");
						for (JSONObject record : jsonRecordList) {
							recordList.add(new QuestionListResponse(record));
						}

					}

				} catch (Exception e) {
					// Followed by the finally block's onComplete, so failures produce onError(-9)
					// and then onComplete with partial data.
					listener.onError(-9);

					// the user token is masked before the URI is reported
					String message = "getQuetionsFavList api exception, the apiURI is [" + apiURI.replaceAll("user_token=[^&]*", "user_token=***") + ", userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
				} finally {
					// Always the last listener call of this task, whether the request worked or
					// not.
					listener.onComplete(recordList, data);
				}
			}
		};

		threadPool.execute(runnable);
	}

	/*
	 * 提问
	 */
	public void askQuestion(Executor threadPool, g l, int askType, String teacherId, int subject, String askContent, File photo1File, File photo2File, File audioFile) {

		// Final copies for the Runnable. Any of the three files may be null, meaning that
		// attachment is left out.
		final g listener = l;
		final int askType1 = askType;
		final String teacherId1 = teacherId;
		final int subject1 = subject;
		final String askContent1 = askContent;
		final File photo1File1 = photo1File;
		final File photo2File1 = photo2File;
		final File audioFile1 = audioFile;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				try {
					// onStart is inside the try, so an AppException thrown by it is reported like
					// a request failure.
					listener.onStart();

					// Request fields are added to the map from createParamMap. answer_type and
					// subject are sent as decimal strings, and text is put as given, even when
					// null.
					Map<String, String> params = createParamMap();
					params.put("answer_type", String.valueOf(askType1));
					params.put("teacherid", teacherId1);
					params.put("subject", String.valueOf(subject1));
					params.put("text", askContent1);

					// Only non-null attachments get a key. With no photos and no audio, f.a
					// receives an empty map rather than null.
					Map<String, File> files = new HashMap<String, File>();
					if (photo1File1 != null) {
						files.put("pic", photo1File1);
					}
					if (photo2File1 != null) {
						files.put("pic2", photo2File1);
					}
					if (audioFile1 != null) {
						files.put("audio", audioFile1);
					}

					String apiURI = "https://service.example/api/app/student/ios/ask/";
					String askResult = com.minevia.android.common.b.f.a(apiURI, params, files);
					j.b("DYJ", "QuestionApi -- ask Result: " + askResult);

					// Json解析
					JSONObject askResultReturn = i.b(askResult);
					// An unparseable reply ends with onError(0) and a return, so onComplete is
					// skipped and nothing is reported to MobclickAgent.
					if (askResultReturn == null) {
						listener.onError(0);
						return;
					}
					// retcode is passed on whatever its value, so onComplete also fires for
					// server-side refusals and the caller must check the code. The reply's msg
					// goes into data under "msg".
					int retCode = askResultReturn.getIntValue("retcode");
					Map<String, Object> data = new HashMap<String, Object>();

					String permission = askResultReturn.getString("msg");
					data.put("msg", permission);

					listener.onComplete(Integer.valueOf(retCode), data);
				} catch (AppException e) {
					listener.onError(0);

					String message = "askQuestion api exception, the apiURI is [https://service.example/api/app/student/ios/ask/, userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- askQuestion Exception", e);
				}
			}
		};

		threadPool.execute(runnable);
	}

	/*
	 * 获得默认问答配置
	 */
	public void getQuestionDefaultConfig(Executor threadPool) {
		// Takes no listener. The only result is the values written through pref.a, which later
		// code can read by the same keys.
		final Executor thread = threadPool;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				// createParamStr builds the request URI from this endpoint. It runs outside the
				// try, so a failure there is not caught below.
				String defaultConfigURI = createParamStr("https://service.example/api/app/student/ios/get_default_ask_teacher/");
				try {
					String defaultConfig = e.a(defaultConfigURI);
					j.b("DYJ", "GetAskConfig Result: " + defaultConfig);
					JSONObject resultJson = i.b(defaultConfig);

					// Nothing is written unless the reply parses and its retcode equals
					// BaseApi.RETCODE_SUCCESS. Every other outcome is silent.
					if (resultJson != null && resultJson.getIntValue("retcode") == BaseApi.RETCODE_SUCCESS.intValue()) {
						JSONObject data = resultJson.getJSONObject("data");
						if (data != null) {

							// 推荐教师ID
							t pref = t.a();
							// teacher_id is stored as text. A missing id becomes "0", because
							// getIntValue defaults to 0 before String.valueOf.
							pref.a("pref_ask_recommend_teacher_id", String.valueOf(data.getIntValue("teacher_id")));
							pref.a("pref_ask_recommend_teacher_name", data.getString("teacher_name"));

							JSONObject questionConfigRef = data.getJSONObject("question_ref_data");

							// Both prices are written only when question_ref_data is present, each
							// as an Integer that defaults to 0 when its key is absent.
							if (questionConfigRef != null) {
								// 价格
								pref.a("pref_ask_price_idea", Integer.valueOf(questionConfigRef.getIntValue("ASK_IDEA_COIN_AMOUNT")));
								pref.a("pref_ask_price_answer", Integer.valueOf(questionConfigRef.getIntValue("ASK_ANSWER_COIN_AMOUNT")));
							}
						}
					}
				} catch (AppException e) {
					// Failures are only reported. No caller is told, and earlier values under
					// these keys stay as they were.
					String message = "getAskConfig api exception, the apiURI is [https://service.example/api/app/student/ios/get_default_ask_teacher/, userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- getAskConfig Exception", e);
				}
			}
		};

		thread.execute(runnable);
	}

	/*
	 * 问题详情
	 */
	public void getQuestionDetail(Executor threadPool, g l, int sqid) {
		// Final copies so the Runnable can use the id and the listener.
		final int sqidId = sqid;
		final g listener = l;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Built before the try so the catch block can include the full URI in its report.
				// For sqid 42 it ends in "&sqid=42".
				String questionDetailURI = createParamStr("https://service.example/api/app/student/ios/qdetail/") + "&" + FIELD_SQID + "=" + sqidId;
				j.b("DYJ", "GetQuestionDetail: " + questionDetailURI);
				try {
					String resultStr = e.a(questionDetailURI);
					JSONObject resultJson = i.b(resultStr);

					// Any parsed reply leads to onComplete, including non-success codes. The final
					// onError(0) is reached only when parsing fails or an AppException is thrown.
					if (resultJson != null) {
						Map<String, Object> data = new HashMap<String, Object>();
						int retCode = resultJson.getIntValue("retcode");
						// If the code is success but data is missing, onComplete still fires, with
						// an empty map.
						if (retCode == BaseApi.RETCODE_SUCCESS.intValue()) {
							JSONObject dataJson = resultJson.getJSONObject("data");
							if (dataJson != null) {
								Question question = Question.createFromJSON(dataJson);
								data.put("question", question);

								// Updates the shared coin balance as a side effect of viewing a
								// question. A missing left_coins sets it to 0.
								mUserUtils.setUserCoin(dataJson.getIntValue("left_coins"));

								// Pursuit limits, prices and the coin list are saved only when
								// question_ref_data is present. Each missing int key is saved as
								// 0.
								JSONObject dataRef = dataJson.getJSONObject("question_ref_data");
								if (dataRef != null) {
									// 追问相关配置存入偏好设置
									t pref = t.a();
									pref.a("pref_ask_idea_limit", Integer.valueOf(dataRef.getIntValue("PURSUIT_IDEA_LIMIT_TIMES")));
									pref.a("pref_ask_answer_limit", Integer.valueOf(dataRef.getIntValue("PURSUIT_ANSWER_LIMIT_TIMES")));
									pref.a("pref_ask_price_idea_expire", Integer.valueOf(dataRef.getIntValue("PURSUIT_IDEA_COIN_AMOUNT")));
									pref.a("pref_ask_price_answer_expire", Integer.valueOf(dataRef.getIntValue("PURSUIT_ANSWER_COIN_AMOUNT")));
									pref.a("pref_ask_coin_list", dataRef.getString("ADD_COIN_AMOUNT_LIST"));
								}
							}
						}
						else {
							// On a non-success code only the server's msg is passed on, with no
							// question object.
							data.put("msg", resultJson.getString("msg"));
						}

						listener.onComplete(Integer.valueOf(retCode), data);

						// Leaving here keeps the trailing onError(0) from also firing after
						// onComplete.
						return;
					}
				} catch (AppException e) {
					String message = "getQuestionDetail api exception, the apiURI is [" + questionDetailURI + ", userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- getQuestionDetail Exception", e);
				}

				// Shared failure path for a null parse result and for a caught AppException, which
				// is reported first.
				listener.onError(0);
			}
		};

		threadPool.execute(runnable);
	}

	/*
	 * 删除问题
	 */
	public void deleteQuestion(Executor threadPool, g l, int sqid) {
		// Final copies for the Runnable.
		final int sqidId = sqid;
		final g listener = l;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The id travels in the query string built by createParamStr, not in a form body.
				String deleteQuestionURI = createParamStr("https://service.example/api/app/student/ios/delete_question/") + "&" + FIELD_SQID + "=" + sqidId;
				try {
					String resultStr = e.a(deleteQuestionURI);
					JSONObject resultJson = i.b(resultStr);

					// The parsed reply is handed over even when it is null. No null check happens
					// in this method.
					resolveNormalReturnResult(listener, resultJson);
				} catch (AppException e) {
					// Only AppException is handled, and the listener gets onError(0) after the
					// report.
					listener.onError(0);

					String message = "deleteQuestion api exception, the apiURI is [" + deleteQuestionURI + ", userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- deleteQuestion Exception", e);
				}
			}
		};

		threadPool.execute(runnable);
	}

	/*
	 * 更换问题指定教师
	 */
	public void changeQuestionTeacher(Executor threadPool, g l, int sqid, String teacherId) {
		// Final copies for the Runnable.
		final g listener = l;
		final int sqidId = sqid;
		final String teacherId1 = teacherId;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				try {
					// Sent as form fields through f.a, with null for the file map because there
					// are no attachments. Note the key teacher_id here versus teacherid in
					// askQuestion.
					Map<String, String> params = createParamMap();
					params.put(FIELD_SQID, String.valueOf(sqidId));
					params.put("teacher_id", teacherId1);

					String apiURI = "https://service.example/api/app/student/ios/change_question_appoint_teacher/";
					String changeResult = com.minevia.android.common.b.f.a(apiURI, params, null);

					// Json解析
					JSONObject changeResultReturn = i.b(changeResult);
					// Handed to resolveNormalReturnResult without a null check, as in the other
					// single-action calls.
					resolveNormalReturnResult(listener, changeResultReturn);
				} catch (AppException e) {
					listener.onError(0);

					String message = "changeQuestionTeacher api exception, the apiURI is [https://service.example/api/app/student/ios/change_question_appoint_teacher/, userId is [" + mUserUtils.getUserId()
							+ "]\n" + Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- changeQuestionTeacher Exception", e);
				}
			}
		};

		threadPool.execute(runnable);
	}

	/*
	 * 收藏问题接口
	 */
	public void favQuestion(Executor threadPool, g l, int sqid) {
		// Final copies for the Runnable.
		final g listener = l;
		final int sqidId = sqid;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Like delete, this puts sqid in the query string and reads the reply through e.a.
				String favQuestionURI = createParamStr("https://service.example/api/app/student/ios/add_question_favorite/") + "&" + FIELD_SQID + "=" + sqidId;
				try {
					String resultStr = e.a(favQuestionURI);
					JSONObject resultJson = i.b(resultStr);

					// The listener's outcome is decided by resolveNormalReturnResult, given the
					// possibly null parse result.
					resolveNormalReturnResult(listener, resultJson);
				} catch (AppException e) {
					listener.onError(0);

					String message = "favQuestion api exception, the apiURI is [" + favQuestionURI + ", userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- favQuestion Exception", e);
				}
			}
		};

		threadPool.execute(runnable);
	}

	/*
	 * 取消收藏问题接口
	 */
	public void unfavQuestion(Executor threadPool, g l, int sqid) {
		// Final copies for the Runnable.
		final g listener = l;
		final int sqidId = sqid;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Same query-string form as favQuestion, differing only in the endpoint.
				String unfavQuestionURI = createParamStr("https://service.example/api/app/student/ios/del_question_favorite/") + "&" + FIELD_SQID + "=" + sqidId;
				try {
					String resultStr = e.a(unfavQuestionURI);
					JSONObject resultJson = i.b(resultStr);

					resolveNormalReturnResult(listener, resultJson);
				} catch (AppException e) {
					listener.onError(0);

					String message = "unfavQuestion api exception, the apiURI is [" + unfavQuestionURI + ", userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- unfavQuestion Exception", e);
				}
			}
		};

		threadPool.execute(runnable);
	}

	/*
	 * 举报问题接口
	 */
	public void reportQuestion(Executor threadPool, g l, int sqid, String report) {
		// Final copies for the Runnable.
		final g listener = l;
		final int sqidId = sqid;
		final String report1 = report;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				try {
					Map<String, String> params = createParamMap();
					params.put(FIELD_SQID, String.valueOf(sqidId));
					// The report text is sent under content exactly as passed, possibly null.
					params.put("content", report1);

					String apiURI = "https://service.example/api/app/student/ios/report/";
					// No attachments, so the file map argument is null.
					String evaluateResult = com.minevia.android.common.b.f.a(apiURI, params, null);

					// Json解析
					JSONObject evaluateResultReturn = i.b(evaluateResult);
					resolveNormalReturnResult(listener, evaluateResultReturn);
				} catch (AppException e) {
					listener.onError(0);

					String message = "reportQuestion api exception, the apiURI is [https://service.example/api/app/student/ios/report/, userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- reportQuestion Exception", e);
				}
			}
		};

		threadPool.execute(runnable);
	}

	/*
	 * 评话接口
	 */
	public void evaluateQuestion(Executor threadPool, g l, int sqid, int score, String content) {
		// Final copies for the Runnable.
		final g listener = l;
		final int sqidId = sqid;
		final int score1 = score;
		final String content1 = content;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				try {
					Map<String, String> params = createParamMap();
					params.put(FIELD_SQID, String.valueOf(sqidId));
					// score is sent as a decimal string. This method applies no range check.
					params.put("score", String.valueOf(score1));
					params.put("remark", content1);

					String apiURI = "https://service.example/api/app/student/ios/evaluate/";
					String evaluateResult = com.minevia.android.common.b.f.a(apiURI, params, null);
					j.b("DYJ", "evaluteQuestion Result: " + evaluateResult);

					// Json解析
					JSONObject evaluateResultReturn = i.b(evaluateResult);
					// retCode starts at 0, so a reply that cannot be parsed still ends with
					// onComplete(0, empty map) rather than onError.
					int retCode = 0;
					Map<String, Object> data = new HashMap<String, Object>();
					if (evaluateResultReturn != null) {
						retCode = evaluateResultReturn.getIntValue("retcode");

						String msg = evaluateResultReturn.getString("msg");
						data.put("msg", msg);

						JSONObject dataPartInJson = evaluateResultReturn.getJSONObject("data");
						// The share fields are added only when the reply has a data object. Each
						// defaults to 0 when its key is absent.
						if (dataPartInJson != null) {
							data.put("comment_share", dataPartInJson.getIntValue("comment_share"));
							data.put("share_coins", dataPartInJson.getIntValue("share_coins"));
						}
					}

					listener.onComplete(Integer.valueOf(retCode), data);
				} catch (AppException e) {
					listener.onError(0);

					String message = "evaluateQuestion api exception, the apiURI is [https://service.example/api/app/student/ios/evaluate/, userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- evaluateQuestion Exception", e);
				}
			}
		};

		threadPool.execute(runnable);
	}

	/*
	 * 问题转回答接口
	 */
	public void changeQuestionAnswerType(Executor threadPool, g l, int sqid) {
		// Final copies for the Runnable.
		final g listener = l;
		final int sqidId = sqid;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				try {
					Map<String, String> params = createParamMap();
					// The only request field besides those from createParamMap is the question id.
					params.put(FIELD_SQID, String.valueOf(sqidId));

					String apiURI = "https://service.example/api/app/student/ios/change_question_answer_type/";
					String questionTransResult = com.minevia.android.common.b.f.a(apiURI, params, null);

					// Json解析
					JSONObject questionTransResultReturn = i.b(questionTransResult);

					resolveNormalReturnResult(listener, questionTransResultReturn);

				} catch (AppException e) {
					listener.onError(0);

					String message = "QuestionChangeToAnswerType api exception, the apiURI is [https://service.example/api/app/student/ios/change_question_answer_type/, userId is [" + mUserUtils.getUserId()
							+ "]\n" + Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- QuestionChangeToAnswerType Exception", e);
				}
			}
		};

		threadPool.execute(runnable);
	}

	/*
	 * 撤回问题接口
	 */
	public void withdrawQuestion(Executor threadPool, g l, int sqid) {
		// Final copies for the Runnable.
		final g listener = l;
		final int sqidId = sqid;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, String> params = createParamMap();
					params.put(FIELD_SQID, String.valueOf(sqidId));
					// reason is always sent as an empty string, whatever the caller wants.
					params.put("reason", "");

					String apiURI = "https://service.example/api/app/student/ios/withdraw_question/";
					String withdrawQuestionResult = com.minevia.android.common.b.f.a(apiURI, params, null);

					// Json解析
					JSONObject withdrawQuestionResultReturn = i.b(withdrawQuestionResult);

					resolveNormalReturnResult(listener, withdrawQuestionResultReturn);
				} catch (AppException e) {
					listener.onError(0);

					String message = "withdrawQuestion api exception, the apiURI is [https://service.example/api/app/student/ios/withdraw_question/, userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- withdrawQuestion Exception", e);
				}
			}
		};

		threadPool.execute(runnable);
	}

	/*
	 * 为问题追加悬赏币
	 */
	public void addCoinForQuestion(Executor threadPool, g l, int sqid, int coin) {
		// Final copies for the Runnable.
		final g listener = l;
		final int sqidId = sqid;
		final int coin1 = coin;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {

					// Built inside the try, unlike detail and delete. The report below therefore
					// uses the fixed endpoint text. For sqid 7 and coin 5 the URI ends
					// "&sqid=7&add_coins=5".
					String addCoinQuestionURI = createParamStr("https://service.example/api/app/student/ios/question_add_coin/") + "&" + FIELD_SQID + "=" + sqidId;
					addCoinQuestionURI += "&add_coins=" + coin1;

					String addCoinQuestionResult = e.a(addCoinQuestionURI);

					// Json解析
					JSONObject addCoinQuestionResultReturn = i.b(addCoinQuestionResult);

					resolveNormalReturnResult(listener, addCoinQuestionResultReturn);
				} catch (AppException e) {
					listener.onError(0);

					String message = "addCoinForQuestion api exception, the apiURI is [https://service.example/api/app/student/ios/question_add_coin/, userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- addCoinForQuestion Exception", e);
				}

			}
		};

		threadPool.execute(runnable);
	}

	/*
	 * 追问接口
	 */
	public void addToQuestion(Executor threadPool, g l, int sqid, int type, String content, File photoFile, File audioFile) {
		// Final copies for the Runnable. Either file may be null.
		final g listener = l;
		final int sqidId = sqid;
		final int type1 = type;
		final String content1 = content;
		final File audioFile1 = audioFile;
		final File photoFile1 = photoFile;

		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				try {
					Map<String, String> params = createParamMap();
					params.put(FIELD_SQID, String.valueOf(sqidId));
					params.put("answer_type", String.valueOf(type1));

					// text is added only when content is neither null nor empty, so an
					// attachment-only follow-up sends no text field.
					if (!TextUtils.isEmpty(content1)) {
						params.put("text", content1);
					}

					// At most one photo and one audio clip, each keyed only when present. With
					// none, f.a gets an empty map.
					Map<String, File> fileParams = new HashMap<String, File>();
					if (photoFile1 != null) {
						fileParams.put("pic", photoFile1);
					}

					if (audioFile1 != null) {
						fileParams.put("audio", audioFile1);
					}

					String apiURI = "https://service.example/api/app/student/ios/new_add_qc/";
					String addToQuestionResult = com.minevia.android.common.b.f.a(apiURI, params, fileParams);

					// Json解析
					JSONObject addToQuestionResultReturn = i.b(addToQuestionResult);

					resolveNormalReturnResult(listener, addToQuestionResultReturn);

				} catch (AppException e) {
					listener.onError(0);

					String message = "addToQuestion api exception, the apiURI is [https://service.example/api/app/student/ios/new_add_qc/, userId is [" + mUserUtils.getUserId() + "]\n"
							+ Log.getStackTraceString(e);
					MobclickAgent.reportError(mContext, message);
					j.e("DYJ", "QuestionApi -- addToQuestion Exception", e);
				}
			}
		};

		threadPool.execute(runnable);
	}

}
