/*
 * Builds and sends a student's question as form fields plus attached files, turns server return
 * codes into user-facing messages, parses grade and subject JSON, and stores the outcome in the
 * local database. postQuestionConversationToServer returns a Question that carries only the server
 * retcode and reply. saveQuestionForJsonReturn takes such a server-returned Question together with
 * the locally built one, decides which of the two to store, and reports through listener callbacks
 * on the executor's thread. getBackUpQuestion later reads back the last uncommitted local
 * question. The grade helpers work on the list that parseGradeSubject produces.
 */
package im.dayi.app.student.manager.control;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.minevia.android.common.b.d_2;
import com.minevia.android.common.b.e;
import com.minevia.android.common.c.w;

import im.dayi.app.student.exception.AppException;
import im.dayi.app.student.manager.dao.QuestionDao;
import im.dayi.app.student.model.QConversation;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.json.GradeSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class QuestionCtrl {

    /**
     * Lazily created by getInstance and shared by every caller; the class keeps no other state.
     */
    private static QuestionCtrl instance = null;

    /*
     * retCode:
     * 1 成功
     * -1 金币不够，无法提问
     * -2 存库异常
     * -3 支付出错
     * -4 未知
     */
    // 金币不够，无法提问
    public static final int ASK_QUESTION_RETCODE_WALLET = -1;
    // 存库异常
    public static final int ASK_QUESTION_RETCODE_SAVE_ERROR = -2;
    // 支付错误
    public static final int ASK_QUESTION_RETCODE_PAYMENT_ERROR = -3;
    // 请求异常(未知错误)
    public static final int ASK_QUESTION_RETCODE_EXCEPTION = -4;
    // token验证未通过
    public static final int ASK_QUESTION_RETCODE_TOKEN_ERROR = -5;
    // 客户端提交错误（客户端错误）
    public static final int ASK_QUESTION_RETCODE_CLIENT_ERROR = -9;
    // 提交成功
    public static final int ASK_QUESTION_RETCODE_SUCCEED = 1;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private QuestionCtrl() {
    }

    /**
     * Synchronized so two threads calling at once cannot each see null and create separate
     * instances.
     */
    public synchronized static QuestionCtrl getInstance() {
        if (instance == null) {
            instance = new QuestionCtrl();
        }
        return instance;
    }

    /**
     * Codes not listed fall to the default success text, so 0 or any unknown value reads as
     * "submitted successfully". The save-error, exception and client-error codes all share one
     * generic "system error, please retry later" message.
     */
    public String askQuestionResultMsg(int retCode) {
        // 默认为提交成功
        String msg = "提交成功";
        switch (retCode) {
            case ASK_QUESTION_RETCODE_WALLET:
                msg = "金币不够，无法提问";
                break;
            case ASK_QUESTION_RETCODE_SAVE_ERROR:
                msg = "系统异常，请稍后重试";
                break;
            case ASK_QUESTION_RETCODE_PAYMENT_ERROR:
                msg = "支付出错误，请稍后重试";
                break;
            case ASK_QUESTION_RETCODE_EXCEPTION:
                msg = "系统异常，请稍后重试";
                break;
            case ASK_QUESTION_RETCODE_TOKEN_ERROR:
                msg = "token验证未通过";
                break;
            case ASK_QUESTION_RETCODE_CLIENT_ERROR:
                msg = "系统异常，请稍后重试";
                break;
            case ASK_QUESTION_RETCODE_SUCCEED:
                msg = "提交成功";
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * 解析数据
     *
     * @param data：json数据
     * @param hasSubArr：是否到subject
     */
    public List<GradeSubject> parseGradeSubject(String data, boolean hasSubArr) {
        // With hasSubArr true, each top-level object becomes a grade whose nested "subject" array
        // becomes its subject list. For example, a two-grade array where only the first grade has
        // a two-element "subject" array yields two entries, and only the first has two subjects
        // attached. With hasSubArr false, each object becomes one flat entry.
        List<GradeSubject> lt = new ArrayList<GradeSubject>();
        try {
            JSONArray jsonArr = JSONArray.parseArray(data);
            if (hasSubArr) {
                // The double cast requires every element to be a JSONObject; any other element
                // type throws inside the loop, and the catch below then discards the whole list.
                for (JSONObject jsonObj : (Iterable<JSONObject>) (Iterable) jsonArr) {
                    JSONArray subArr = jsonObj.getJSONArray("subject");
                    GradeSubject gradeSubject = new GradeSubject(jsonObj);
                    // A grade with a missing or empty "subject" array gets no subject list set at
                    // all.
                    if (subArr != null && subArr.size() > 0) {
                        List<GradeSubject> subLt = new ArrayList<GradeSubject>();
                        for (JSONObject subObj : (Iterable<JSONObject>) (Iterable) subArr) {
                            GradeSubject subject = new GradeSubject(subObj);
                            subLt.add(subject);
                        }
                        gradeSubject.setSubjects(subLt);

                    }
                    lt.add(gradeSubject);
                }
            } else {
                for (JSONObject object : (Iterable<JSONObject>) (Iterable) jsonArr) {
                    lt.add(new GradeSubject(object));
                }
            }

        } catch (Exception e) {
            // Any failure returns null rather than a partial list, so callers must check for null.
            lt = null;
            e.printStackTrace();
        }
        return lt;
    }

    /**
     * 获取年级列表
     */
    public List<GradeSubject> getGrades(List<GradeSubject> allSubAndGrades) {
        // Keeps the input order and drops null entries; a null input list throws, because nothing
        // guards it.
        List<GradeSubject> grades = new ArrayList<GradeSubject>();
        for (GradeSubject jsonObj : allSubAndGrades) {
            if (jsonObj != null) {
                grades.add(jsonObj);
            }
        }
        return grades;
    }

    /**
     * 根据年级ID查找到对应的年级科目
     */
    public List<GradeSubject> getSubjectsByGradeId(List<GradeSubject> allSubAndGrades, Integer gradeId) {
        // Returns null when either argument is null, when no id matches, or when the matched grade
        // carries no subject list.
        if (allSubAndGrades == null || gradeId == null) {
            return null;
        }
        for (GradeSubject jsonObj : allSubAndGrades) {
            Integer mGradeId = jsonObj.getId();
            // Compared with intValue, so ids such as 200 still match even when the two Integer
            // objects are distinct instances outside the small-value cache.
            if (jsonObj != null && mGradeId != null && mGradeId.intValue() == gradeId.intValue()) {
                return jsonObj.getSubjects();
            }

        }
        return null;
    }

    /**
     * Falls back to the first grade when gradeId is null or matches nothing; for ids [3,5,7],
     * gradeId 5 returns the second entry and 9 returns the first. An empty list throws from
     * get(0), and an entry with a null id throws when it is unboxed.
     */
    public GradeSubject setSelectedQuestion(List<GradeSubject> grades, Integer gradeId) {
        // 默认选择第一项
        GradeSubject gradeSubject = grades.get(0);
        if (gradeId != null) {
            for (GradeSubject grade : grades) {
                if (grade.getId().intValue() == gradeId.intValue()) {
                    gradeSubject = grade;
                    break;
                }
            }
        }
        return gradeSubject;
    }

    /**
     * Synchronized on the shared instance, so only one submission runs at a time.
     */
    public synchronized Question postQuestionConversationToServer(String client, Integer grade, Integer subject, Long teacherId,
                                                                  Long studentId, QConversation qConversation, String userToken) throws AppException {
        Question question = new Question();
        /*
         * Map<String, String> params: 请求参数信息集合 Map<String, File> filePaths: 请求文件信息集合
         */
        Map<String, String> params = new HashMap<String, String>();
        // params holds text form fields and filePaths holds files keyed by form field name. A null
        // studentId or subject is sent as the text "null" through String.valueOf.
        Map<String, File> filePaths = new HashMap<String, File>();
        // 请求token
        params.put("token", "");
        // 用户user_token
        params.put("user_token", userToken);
        // 用户ID
        params.put("studentid", String.valueOf(studentId));
        // 客户端
        params.put("client", client);
        // 科目
        params.put("subject", String.valueOf(subject));
        // src
        params.put("src", String.valueOf(qConversation.getSrc()));
        // 年级
        if (grade != null && grade > 0) {
            // A grade that is null or not positive leaves the "grade" field out entirely;
            // teacherid follows the same rule.
            params.put("grade", String.valueOf(grade));
        }

        // 一对一指定老师
        if (teacherId != null && teacherId > 0) {
            params.put("teacherid", String.valueOf(teacherId));
        }

        // 获取text
        String text = qConversation.getText();
        if (!w.e(text)) {
            params.put("text", text);
        }

        // 照片地址
        String picPath = qConversation.getPic();
        if (!w.e(picPath)) {
            File pic = new File(picPath);
            // A file is attached only if it exists at the path; a missing file is dropped without
            // error while the rest of the request still goes out.
            if (pic.exists()) {
                filePaths.put("pic", pic);
            }
        }

        // 第二张照片地址
        String pic2Path = qConversation.getPic2();
        if (!w.e(pic2Path)) {
            File pic_2 = new File(pic2Path);
            if (pic_2.exists()) {
                filePaths.put("pic2", pic_2);
            }
        }

        // 视频地址
        String videoPath = qConversation.getVideo();
        if (!w.e(videoPath)) {
            File video = new File(videoPath);
            if (video.exists()) {
                filePaths.put("video", video);
            }
            /*------其他辅助信息---begin--*/
            // 视频长度
            params.put("videolen", String.valueOf(qConversation.getVideoLen()));
            /*------其他辅助信息---end--*/
        }

        // 音频地址
        String audioPath = qConversation.getAudio();
        // Same handling as video: the file is attached only if it exists, while audiolen is always
        // sent once the path passes the check.
        if (!w.e(audioPath)) {
            File audio = new File(audioPath);
            if (audio.exists()) {
                filePaths.put("audio", audio);

            }
            /*------其他辅助信息---begin--*/
            // 音频长度
            params.put("audiolen", String.valueOf(qConversation.getAudioLen()));
            /*------其他辅助信息---end--*/
        }
        String result = d_2.a("https://ask-service.example/api/app/student/ask/?appid=APP_ID", params, filePaths);
        // A null result skips parsing and the method returns null.
        if (result != null) {
            try {
                JSONObject resultJsonObj = JSONObject.parseObject(result);
                // fastjson's getIntValue yields 0 when "retcode" is absent.
                // saveQuestionForJsonReturn treats that as a failure, because only 1 counts as
                // success.
                int retCode = resultJsonObj.getIntValue("retcode");
                String retReply = resultJsonObj.getString("reply");
                question.setRetCode(retCode);
                question.setRetMsg(retReply);

                // The returned Question carries only retcode and reply; every other field keeps
                // its default.
                return question;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Reached when there is no response or the JSON fails to parse.
        return null;
    }

    /**
     * 保存问题
     *
     * @param executor
     * @param listener
     * @param context
     * @param jsonReturnQuestion
     * @param uncommittedQuestion
     */
    public void saveQuestionForJsonReturn(Executor executor, final e listener,
                                          final Context context, final Question jsonReturnQuestion,
                                          final Question uncommittedQuestion) {
        // Returns without calling any listener method when either question is null.
        if (jsonReturnQuestion == null || uncommittedQuestion == null) {
            return;
        }
        // All database work and every listener callback run on the executor's thread, not the
        // caller's.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Question mQuestion = null;

                listener.onStart();
                int retCode = jsonReturnQuestion.getRetCode();
                // Only an exact code 1 stores the server's Question. Any other code stores the
                // local question instead, with its status set to the client-error code.
                if (retCode == QuestionCtrl.ASK_QUESTION_RETCODE_SUCCEED) {
                    mQuestion = jsonReturnQuestion;
                } else {
                    mQuestion = uncommittedQuestion;
                    mQuestion.setStatus(QuestionCtrl.ASK_QUESTION_RETCODE_CLIENT_ERROR);
                }
                try {
                    if (mQuestion != null) {
                        // 保存问题
                        QuestionDao questionDao = QuestionDao
                                .getInstance(context);
                        Long questionResult = questionDao
                                .saveQuestion(mQuestion);
                        // A null or non-positive id skips setting the id and saving the
                        // conversation, yet onComplete still fires with the unsaved question.
                        if (questionResult != null && questionResult > 0) {
                            // 保存成功,同步设置quesitonid
                            mQuestion.setId(questionResult);

                            // The conversation is saved under the new local id and the question's
                            // remote id.
                            QConversation qConversation = mQuestion
                                    .getqConversation();

                            if (qConversation != null) {
                                // 保存提问信息
                                questionDao.saveQConversation(questionResult,
                                        mQuestion.getRemoteId(), qConversation);
                            }
                        }
                    }
                    // 存库完成
                    listener.onComplete(mQuestion);
                } catch (Exception e) {
                    // Any exception from the DAO reports the client-error code through onError
                    // instead of calling onComplete.
                    e.printStackTrace();
                    // 存库异常
                    listener.onError(QuestionCtrl.ASK_QUESTION_RETCODE_CLIENT_ERROR);
                }

            }
        };
        executor.execute(runnable);
    }

    /**
     * 获取最后一条未提交的本地问题
     *
     * @param executor
     * @param listener
     * @param context
     */
    public void getBackUpQuestion(Executor executor, final e listener,
                                  final Context context) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                QuestionDao questionDao = QuestionDao.getInstance(context);
                List<Question> lt;
                try {
                    lt = questionDao.getUncommittedLocalQuestion();
                    // Delivers the last element of the list. An empty list throws here and a null
                    // list throws on size(); both are caught and reported as onError with the
                    // client-error code.
                    listener.onComplete(lt.get(lt.size() - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(QuestionCtrl.ASK_QUESTION_RETCODE_CLIENT_ERROR);
                }

            }
        };
        executor.execute(runnable);

    }

}
