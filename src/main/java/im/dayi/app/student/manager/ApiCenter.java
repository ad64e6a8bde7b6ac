/*
 * Single entry point for the app's web requests. The constructor builds one client per API area
 * from the given Context, plus one fixed pool of three threads. Apart from initAppData, each
 * method only forwards its arguments, together with that pool, to one client. Where a listener is
 * passed, results come back through it. Because every client gets the same pool, at most three
 * requests run at once and the rest wait in the pool's queue.
 */
package im.dayi.app.student.manager;

import android.app.Activity;
import android.content.Context;

import com.minevia.android.common.b.g;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.manager.webapi.ApkUpdateApi;
import im.dayi.app.student.manager.webapi.ErrorReportApi;
import im.dayi.app.student.manager.webapi.MsgApi;
import im.dayi.app.student.manager.webapi.ProblemBookApi;
import im.dayi.app.student.manager.webapi.QuestionApi;
import im.dayi.app.student.manager.webapi.TeacherApi;
import im.dayi.app.student.manager.webapi.UserApi;
import im.dayi.app.student.model.ProblemBook;
import im.dayi.app.student.model.json.GradeSubject;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * WebApi 调用入口
 */
public class ApiCenter {

    /**
     * Public client fields, each created once in the constructor and shared by every call on this
     * instance.
     */
    public UserApi userApi;
    public TeacherApi teacherApi;
    public QuestionApi questionApi;
    public ApkUpdateApi apkUpdateApi;
    public ErrorReportApi errorReportApi;
    public ProblemBookApi problemBookApi;
    public MsgApi msgApi;// 消息对象
    /**
     * Created by Executors.newFixedThreadPool(3), so a fourth concurrent request waits in the
     * pool's unbounded queue until a thread frees up.
     */
    public Executor mPool;

    /**
     * ApkUpdateApi and ErrorReportApi are built without the Context; the other clients receive it.
     */
    public ApiCenter(Context context) {
        this.mPool = Executors.newFixedThreadPool(3);
        apkUpdateApi = new ApkUpdateApi();
        teacherApi = new TeacherApi(context);
        questionApi = new QuestionApi(context);
        userApi = new UserApi(context);
        errorReportApi = new ErrorReportApi();
        problemBookApi = new ProblemBookApi(context);
        msgApi = new MsgApi(context); // 消息对象
    }

    public void initAppData() {
        // Fills the static CoreApplication.subjects from GradeSubject.getSubejcts() on the calling
        // thread, without using the pool.
        CoreApplication.subjects = GradeSubject.getSubejcts();
    }

    /**
     * 获取APP最新的版本信息
     *
     * @param listener
     * @param ctx
     */
    public void getLatestReleaseVersionInfo(g listener, final String packageName, final CoreApplication ctx) {
        apkUpdateApi.getLatestReleaseVersionInfo(mPool, listener, packageName, ctx);
    }

    /**
     * 查询自己的问题列表
     *
     * @param listener
     * @param from
     * @param sessionId
     */
    public void getMyQuestions(g listener, final int from, final String sessionId, final String lastValue) {
        // The paging values from and lastValue go unchanged to
        // questionApi.getStudentQuetionsByPage; this class does not interpret them.
        questionApi.getStudentQuetionsByPage(mPool, listener, from, sessionId, lastValue);
    }

    /**
     * 查询收藏的问题列表
     *
     * @param listener
     * @param type
     * @param sessionId
     */
    public void getQuetionsFavList(g listener, final int type, final String sessionId) {
        questionApi.getQuetionsFavList(mPool, listener, type, sessionId);
    }

    /**
     * 获取待处理问题数量
     */
    public void getQuestionDealCount(g listener, final String sessionId) {
        // The session id always comes from the caller; this class stores no session state.
        questionApi.getQuestionDealCount(mPool, listener, sessionId);
    }

    /**
     * 更新channelID和UserID
     *
     * @param listener
     * @param sessionId
     * @param channelId
     * @param userId
     */
    public void updateChannelIDandUserID(g listener, final String sessionId, final String channelId,
            final String userId, final String type) {
        // The four string values go to userApi in the same order they are received.
        userApi.updateChannelIDandUserID(mPool, listener, sessionId, channelId, userId, type);
    }

    /**
     * 注销登录
     */
    public void logout(g listener, final String sessionId, CoreApplication appContext) {
        // Unlike most user calls, logout also hands the application object to the client.
        userApi.logout(mPool, listener, sessionId, appContext);
    }

    /**
     * 投诉反馈
     */
    public void feedback(g listener, final String sessionId, final String content, CoreApplication appContext) {
        userApi.feedback(mPool, listener, sessionId, content, appContext);
    }

    /**
     * 交易记录
     */
    public void getbilllist(g listener, final String sessionId) {
        userApi.getbilllist(mPool, listener, sessionId);
    }

    /**
     * APP 崩溃日志上传
     */
    public void syncErrorReport(g listener, Activity context, Throwable ex) {
        // Called by AppException's crash handler. The upload shares the three-thread pool with
        // ordinary requests, so it may wait behind them.
        errorReportApi.syncErrorReport(mPool, listener, context, ex);
    }

    /**
     * 增值套餐列表
     */
    public void getPlanList(g listener, String sessionId, CoreApplication appContext) {
        userApi.getPlanList(mPool, listener, sessionId, appContext);
    }

    /**
     * 增值支付回调
     */
    public void alipayReturn(g listener, String sessionId, String outTradeNo, CoreApplication appContext) {
        // The outTradeNo string is passed to userApi.alipayReturn unchanged, along with the
        // session and application.
        userApi.alipayReturn(mPool, listener, sessionId, outTradeNo, appContext);
    }

    /**
     * 获取问题库列表
     */
    public void getProblemBookList(g listener, String sessionId, String gradeId, String subjectId, String page,
            CoreApplication appContext) {
        // The page value is a String here and is passed through as is.
        problemBookApi.getProblemBookList(mPool, listener, sessionId, gradeId, subjectId, page, appContext);
    }

    /**
     * 新增问题库
     */
    public void newProblemBook(g listener, String sessionId, ProblemBook problemBook, CoreApplication appContext) {
        problemBookApi.newProblemBook(mPool, listener, sessionId, problemBook, appContext);
    }

    /**
     * 问题详情
     */
    public void getProblemBook(g listener, String sessionId, long id, CoreApplication appContext) {
        // The problem id is a long, unlike the int ids used by the question methods below.
        problemBookApi.getProblemBook(mPool, listener, sessionId, id, appContext);
    }

    /**
     * 问题库状态变更
     */
    public void problemBookStatusChange(g listener, String sessionId, long id, int status, CoreApplication appContext) {
        problemBookApi.problemBookStatusChange(mPool, listener, sessionId, id, status, appContext);
    }

    /**
     * 问题转提问
     */
    public void problemToQuestion(g listener, String sessionId, long ploblemId, String questionId,
            CoreApplication appContext) {
        // Takes the problem id as a long but the question id as a String.
        problemBookApi.problemToQuestion(mPool, listener, sessionId, ploblemId, questionId, appContext);
    }

    /**
     * 问题学科统计列表
     */
    public void problemSubjectStat(g listener, final String sessionId) {
        // The only problem-book call here that passes no application object.
        problemBookApi.problemSubjectStat(mPool, listener, sessionId);
    }

    /**
     * 修改问题备注
     */
    public void problemChangeMemo(g listener, String sessionId, Long id, String memo, CoreApplication appContext) {
        // The id is a boxed Long, passed to the client as is.
        problemBookApi.problemChangeMemo(mPool, listener, sessionId, id, memo, appContext);
    }

    /**
     * user login
     */
    public void userLogin(g listener, final String account, final String password) {
        userApi.userLogin(mPool, listener, account, password);
    }

    /**
     * thirdPartConnectLogin
     */
    public void thirdPartConnectLogin(g listener, final int type, final String unionid, final String openid,
            final String client_id, final double latitude, final double longitude, final String city,
            final String avatar) {
        // All eight login values, including coordinates and avatar, go to the client in the order
        // received.
        userApi.thirdPartConnectLogin(mPool, listener, type, unionid, openid, client_id, latitude, longitude, city,
                avatar);
    }

    /**
     * send verify code
     */
    public void sendVerifyCode(g listener, final String phoneNumber, final String type) {

        userApi.sendVerifyCode(mPool, listener, phoneNumber, type);
    }

    /**
     * user register
     */
    public void userRegister(g listener, final String phoneNumber, final String password, final String verifyCode,
            final int gender, final String city, final double latitude, final double longitude, final String SchoolName,
            final String grade) {
        // The nine registration values are forwarded in the same order.
        userApi.userRegister(mPool, listener, phoneNumber, password, verifyCode, gender, city, latitude, longitude,
                SchoolName, grade);
    }

    /**
     * forget password
     */
    public void forgetPassword(g listener, final String phoneNumber, final String password, final String verifyCode) {
        // Takes no session value; the phone number and verify code are forwarded with the new
        // password.
        userApi.forgetPassword(mPool, listener, phoneNumber, password, verifyCode);
    }

    /**
     * bind phone number
     */
    public void bindPhone(g listener, final String sessionId, final String phoneNumber, final String verifyCode,
            final String password) {
        // bindPhone orders verifyCode before password, unlike forgetPassword; both are forwarded
        // in the order received.
        userApi.bindPhone(mPool, listener, sessionId, phoneNumber, verifyCode, password);
    }

    /**
     * get user info
     */
    public void getUserInfo(g listener) {
        // Maps to userApi.userInfo and passes no session value, unlike the session-based calls
        // above.
        userApi.userInfo(mPool, listener);
    }

    /**
     * upload user avatar
     */
    public void uploadUserAvatar(g listener, final File avatar) {
        // Like getUserInfo, this passes no session value, and the same holds for modifyNick and
        // changePassword.
        userApi.uploadUserAvatar(mPool, listener, avatar);
    }

    /**
     * modify nick
     */
    public void modifyNick(g listener, final String nick) {
        userApi.modifyNick(mPool, listener, nick);
    }

    /**
     * modify password
     */
    public void changePassword(g listener, final String oldPassword, final String newPassword) {
        userApi.changePassword(mPool, listener, oldPassword, newPassword);
    }

    /**
     * modify City School Grade
     */
    public void modifyPlaceSchoolGrade(g listener, final int citId, final int schoolId, final int subjectId) {
        // The three ids are forwarded in the order received.
        userApi.modifyPlaceSchoolGrade(mPool, listener, citId, schoolId, subjectId);
    }

    /**
     * get City School Grade
     */
    public void getSchool(g listener, final int type, final String int1, final String name,
            final String sessionKey) {
        // The parameter named int1 is a String and is forwarded unchanged with type, name and
        // sessionKey.
        userApi.getSchool(mPool, listener, type, int1, name, sessionKey);
    }

    public void getEnforceLoginFlag(g listener) {
        // Only the pool and listener are forwarded.
        userApi.getEnforceLoginFlag(mPool, listener);
    }

    /***
     * 获取IM 的token
     *
     * @param listener
     */
    public void getIMToken(g listener, boolean force) {
        // force is passed through unchanged; this class keeps no token.
        userApi.getIMToken(mPool, listener, force);
    }

    /***
     * 获取学生 交易记录
     *
     * @param listener
     * @param pageNo
     */
    public void getCoinLog(g listener, int pageNo) {
        // pageNo is forwarded unchanged; no paging state is kept here.
        userApi.getCoinLog(mPool, listener, pageNo);
    }

    /**
     * The total unread message count gains interface
     */
    public void getUnreadMsgCount() {
        // Passes no listener, so any result handling is left to MsgApi.
        msgApi.getUnreadMsgCount(mPool);
    }

    /**
     * 上报通知已读
     *
     * @param listener
     * @param sessionKey
     */
    public void reportNotificationRead(g listener, String sessionKey) {
        msgApi.reportNotificationRead(mPool, listener, sessionKey);
    }

    /**
     * 提问
     *
     * @param listener
     * @param subject
     * @param sessionKey
     * @param grade
     * @param content
     * @param image1
     * @param image2
     * @param image3
     */
    public void askQuestion(g listener, int subject, String sessionKey, int grade, String content,
            File image1, File image2, File image3) {
        // The text and all three image files are forwarded together with subject and grade.
        questionApi.askQuestion(mPool, listener, subject, sessionKey, grade, content, image1, image2, image3);
    }

    /**
     * 获取提问默认配置
     */
    public void getQuestionDefaultConfig() {
        // Passes no listener, so any result handling is left to the question client.
        questionApi.getQuestionDefaultConfig(mPool);
    }

    /**
     * 获取问题详情
     *
     * @param listener
     * @param questionId
     */
    public void getQuestionDetail(g listener, int questionId) {
        // Question ids are ints throughout these question calls.
        questionApi.getQuestionDetail(mPool, listener, questionId);
    }

    /**
     * 删除问题
     *
     * @param listener
     * @param id
     */
    public void deleteQuestion(g listener, int id) {
        questionApi.deleteQuestion(mPool, listener, id);
    }

    /**
     * 换老师
     *
     * @param listener
     * @param questionId
     * @param teacherId
     */
    public void changeQuestionTeacher(g listener, int questionId, String teacherId) {
        questionApi.changeQuestionTeacher(mPool, listener, questionId, teacherId);
    }

    /**
     * 收藏问题
     *
     * @param listener
     * @param questionId
     */
    public void favQuestion(g listener, int questionId) {
        questionApi.favQuestion(mPool, listener, questionId);
    }

    /**
     * 取消收藏问题
     *
     * @param listener
     * @param collectionId
     */
    public void unfavQuestion(g listener, int collectionId) {
        // Takes a collection id, not the question id used by favQuestion.
        questionApi.unfavQuestion(mPool, listener, collectionId);
    }

    /**
     * 举报问题
     *
     * @param listener
     * @param questionId
     * @param content
     */
    public void reportQuestion(g listener, int questionId, String content) {
        questionApi.reportQuestion(mPool, listener, questionId, content);
    }

    /**
     * 评定问题
     *
     * @param listener
     * @param questionId
     * @param evaluateScore
     * @param evaluateRemark
     */
    public void evaluateQuestion(g listener, int questionId, int evaluateScore,
            String evaluateRemark) {
        // Score and remark are forwarded unchanged; no range check is made here.
        questionApi.evaluateQuestion(mPool, listener, questionId, evaluateScore, evaluateRemark);
    }

    /**
     * 已解决
     *
     * @param listener
     * @param questionId
     */
    public void changeQuestionAnswerType(g listener, int questionId) {
        questionApi.changeQuestionAnswerType(mPool, listener, questionId);
    }

    /**
     * 撤销当前提问
     *
     * @param listener
     * @param questionId
     */
    public void withdrawQuestion(g listener, int questionId) {
        questionApi.withdrawQuestion(mPool, listener, questionId);
    }

    /**
     * 追加金币
     *
     * @param listener
     * @param questionId
     * @param coin
     */
    public void addCoinForQuestion(g listener, int questionId, int coin) {
        questionApi.addCoinForQuestion(mPool, listener, questionId, coin);
    }

    /**
     * 追加问题内容
     *
     * @param listener
     * @param questionId
     * @param grade
     * @param content
     * @param image1
     * @param image2
     */
    public void addToQuestion(g listener, int questionId, int grade,
            String content, File image1, File image2) {
        // Accepts two image files, one fewer than askQuestion.
        questionApi.addToQuestion(mPool, listener, questionId, grade, content, image1, image2);
    }

    /**
     * 举报群聊
     *
     * @param classId
     */
    public void reportChat(int classId) {
        // Passes only the class id, with no listener.
        msgApi.reportChat(mPool, classId);
    }

    /***
     * 获取老师个人信息
     *
     * @param listener
     * @param teacherId
     */
    public void getTeacherInfo(g listener, String teacherId) {
        teacherApi.getTeacherInfo(mPool, listener, teacherId);
    }

    /***
     * 关注老师
     *
     * @param listener sessionId infoId
     */
    public void followTeacher(g listener, final String sessionId, final int infoId) {
        // followTeacher takes a sessionId and an int id, while batchFollowTeacher takes a
        // sessionKey and a string of teacher ids.
        teacherApi.followTeacher(mPool, listener, sessionId, infoId);
    }

    /**
     * 批量关注老师
     *
     * @param listener sessionKey teacherIds
     */
    public void batchFollowTeacher(g listener, final String sessionKey, final String teacherIds) {
        teacherApi.batchFollowTeacher(mPool, listener, sessionKey, teacherIds);
    }

    /**
     * 获取注册时推荐老师列表
     */
    public void getRegisterRecommendTeacherList(g listener, final String sessionKey,
            final String gradeId) {
        // gradeId is a String here, forwarded unchanged.
        teacherApi.getRegisterRecommendTeacherList(mPool, listener, sessionKey, gradeId);
    }

    /**
     * 获取我的钱包
     *
     * @param listener
     */
    public void getWalletInfo(g listener) {
        userApi.getWalletInfo(mPool, listener);
    }

    /***
     * 获取分享金币数据
     *
     * @param type
     * @param listener
     */
    public void getShareCoin(int type, g listener) {
        // The listener comes after type here and is forwarded in that order, unlike the
        // listener-first methods elsewhere.
        userApi.getShareCoin(mPool, type, listener);
    }

    /**
     * 获取首页老师列表
     *
     * @param listener
     * @param sessionKey
     */
    public void getHomePageTeacherList(g listener, String sessionKey) {
        teacherApi.getHomePageTeacherList(mPool, listener, sessionKey);
    }
}
