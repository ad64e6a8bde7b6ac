/*
 * Starts server requests for the student app through one object: each public method forwards its
 * arguments unchanged to one of seven manager objects and adds no logic of its own. All managers
 * are built in the constructor from the same Context and kept for the facade's lifetime, so any
 * method can be called as soon as the facade exists. Most methods report back through an android
 * Handler plus two int codes for success and failure. A few take a CommonResponseHandler instead,
 * and some take no callback at all.
 */
package im.dayi.app.student.manager.avchat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.minevia.android.common.net.CommonResponseHandler;

import java.io.File;

/**
 * Holds no state besides the seven manager references. Methods are grouped by the manager they
 * call, except getRecommendationInfo at the end.
 */
public class ApiFacade {
    /**
     * Each field is set once in the constructor and never reassigned, so repeated calls reuse the
     * same manager instance. Two field names differ from their types: messageService holds a
     * NotificationApi, and callService holds an AVChatRequests.
     */
    private CourseApi courseService;
    private UserApi userService;
    private QuestionManager questionService;
    private SystemApi systemService;
    private NotificationApi messageService;
    private TeacherManager teacherService;
    private AVChatRequests callService;

    /**
     * Creates all seven managers eagerly, each with the same Context. The facade keeps no
     * reference to the Context itself. If any manager constructor throws, the exception propagates
     * and no facade is produced.
     */
    public ApiFacade(Context context) {
        this.userService = new UserApi(context);
        this.questionService = new QuestionManager(context);
        this.teacherService = new TeacherManager(context);
        this.courseService = new CourseApi(context);
        this.systemService = new SystemApi(context);
        this.messageService = new NotificationApi(context);
        this.callService = new AVChatRequests(context);
    }

    /**
     * All eleven values, including location and school, go to UserApi.register untouched. The
     * success and fail codes are only passed along; in the BaseApi helpers such codes become
     * Message.what values, so the caller's Handler should be able to tell them apart.
     */
    public void register(String phone, String password, String verifyCode, int gender, String userName, double latitude, double longitude, String address, String shcool, Handler handler, int success,
                         int fail) {
        this.userService.register(phone, password, verifyCode, gender, userName, latitude, longitude, address, shcool, handler, success, fail);
    }

    /**
     * verifyType and valid are plain strings passed through as given; the facade does not check
     * them.
     */
    public void sendVerifyCode(String phone, String verifyType, String valid, Handler handler, int success, int fail) {
        this.userService.sendVerifyCode(phone, verifyType, valid, handler, success, fail);
    }

    public void login(String account, String password, Handler handler, int success, int fail) {
        this.userService.login(account, password, handler, success, fail);
    }

    /**
     * thirdPartType is an int chosen by the caller and is forwarded unchanged, together with the
     * same location and school fields that register takes.
     */
    public void thirdPartLogin(int thirdPartType, String openId, String token, String userName, double latitude, double longitude, String address, String school, Handler handler, int success, int fail) {
        this.userService.thirdPartLogin(thirdPartType, openId, token, userName, latitude, longitude, address, school, handler, success, fail);
    }

    public void logout(Handler handler, int success, int fail) {
        this.userService.logout(handler, success, fail);
    }

    public void bindPhone(String phone, String password, String verifyCode, String openId, Handler handler, int success, int fail) {
        this.userService.bindPhone(phone, password, verifyCode, openId, handler, success, fail);
    }

    public void forgetPassword(String phone, String password, String verifyCode, Handler handler, int success, int fail) {
        this.userService.forgetPassword(phone, password, verifyCode, handler, success, fail);
    }

    /**
     * Takes no callback and returns nothing, so the facade itself gives the caller no result. The
     * same holds for getUserInfo, getUserCredit, getQuestionDefaultConfig, getSystemConfig and
     * getUnreadMsgCount.
     */
    public void getEnforceLoginFlag() {
        this.userService.getEnforceLoginFlag();
    }

    public void getUserInfo() {
        this.userService.getUserInfo();
    }

    public void getUserCredit() {
        this.userService.getUserCredit();
    }

    /**
     * Reports through a CommonResponseHandler rather than a Handler and message codes.
     * uploadPushInfo, uploadPrestore and heartBeat follow the same style.
     */
    public void getIMToken(boolean isUUID, CommonResponseHandler responseHandler) {
        this.userService.getIMToken(isUUID, responseHandler);
    }

    /**
     * Takes a File, while modifyUserAvatar below takes a String path. They reach two different
     * UserApi methods.
     */
    public void uploadUserAvatar(File avatarFile, Handler handler, int success, int fail) {
        this.userService.uploadUserAvatar(avatarFile, handler, success, fail);
    }

    public void modifyUserAvatar(String path, Handler handler, int success, int fail) {
        this.userService.modifyUserAvatar(path, handler, success, fail);
    }

    public void modifyNick(String userName, Handler handler, int success, int fail) {
        this.userService.modifyNick(userName, handler, success, fail);
    }

    public void changePassword(String oldPwd, String newPwd, Handler handler, int success, int fail) {
        this.userService.changePassword(oldPwd, newPwd, handler, success, fail);
    }

    public void modifyPlaceSchoolGrade(int placeId, int schoolId, int grade, Handler handler, int success, int fail) {
        this.userService.modifyPlaceSchoolGrade(placeId, schoolId, grade, handler, success, fail);
    }

    /**
     * lat, lng and accuracy arrive as strings, not doubles as in register, and are forwarded
     * without conversion.
     */
    public void getSchool(int placeId, String lat, String lng, String accuracy, Handler handler, int success, int fail) {
        this.userService.getSchool(placeId, lat, lng, accuracy, handler, success, fail);
    }

    public void getWalletInfo(Handler handler, int success, int fail) {
        this.userService.getWalletInfo(handler, success, fail);
    }

    public void uploadPushInfo(String pushClientId, String pushProvider, String appChannel, CommonResponseHandler responseHandler) {
        this.userService.uploadPushInfo(pushClientId, pushProvider, appChannel, responseHandler);
    }

    public void getBillList(Handler handler, int success, int fail) {
        this.userService.getBillList(handler, success, fail);
    }

    public void feedback(String content, Handler handler, int success, int fail) {
        this.userService.feedback(content, handler, success, fail);
    }


    public void getQuestionDefaultConfig() {
        this.questionService.getQuestionDefaultConfig();
    }

    /**
     * position is not read by the facade. It is handed to QuestionManager next to the message
     * codes, as in every method here that has a trailing position argument.
     */
    public void deleteQuestion(int questionId, Handler handler, int success, int fail, int position) {
        this.questionService.deleteQuestion(questionId, handler, success, fail, position);
    }

    /**
     * Overload that names one image by path. The next overload sends up to three Files instead.
     * The two differ in parameter count, so a null image argument still resolves to exactly one of
     * them.
     */
    public void askQuestion(int coin, String content, int gradeId, String gradeName, String imgPath, Handler handler, int success, int fail) {
        this.questionService.askQuestion(coin, content, gradeId, gradeName, imgPath, handler, success, fail);
    }

    public void askQuestion(int coin, String content, int gradeId, String gradeName, File imageTitle, File image1, File image2, Handler handler, int success, int fail) {
        this.questionService.askQuestion(coin, content, gradeId, gradeName, imageTitle, image1, image2, handler, success, fail);
    }

    /**
     * questionType and questionId are both ints, so swapping them compiles but sends the wrong
     * values.
     */
    public void getQuestionDetail(int questionType, int questionId, Handler handler, int success, int fail) {
        this.questionService.getQuestionDetail(questionType, questionId, handler, success, fail);
    }

    /**
     * Takes a full url instead of an id, unlike getQuestionDetail.
     */
    public void getRecommendQuestionDetail(String url, Handler handler, int success, int fail) {
        this.questionService.getRecommendQuestionDetail(url, handler, success, fail);
    }

    public void changeQuestionTeacher(int questionId, int teacherId, Handler handler, int success, int fail, int position) {
        this.questionService.changeQuestionTeacher(questionId, teacherId, handler, success, fail, position);
    }

    public void reportQuestion(int questionId, String reason, Handler handler, int success, int fail) {
        this.questionService.reportQuestion(questionId, reason, handler, success, fail);
    }

    public void evaluateQuestion(int questionId, int score, String tags, Handler handler, int success, int fail) {
        this.questionService.evaluateQuestion(questionId, score, tags, handler, success, fail);
    }

    public void changeQuestionAnswerType(int questionId, Handler handler, int success, int fail, int position) {
        this.questionService.changeQuestionAnswerType(questionId, handler, success, fail, position);
    }

    public void withdrawQuestion(int questionId, Handler handler, int success, int fail, int position) {
        this.questionService.withdrawQuestion(questionId, handler, success, fail, position);
    }

    public void addCoinForQuestion(int questionId, int coin, Handler handler, int success, int fail, int position) {
        this.questionService.addCoinForQuestion(questionId, coin, handler, success, fail, position);
    }

    /**
     * Path-based overload with eight parameters; the File overload below takes two Files and nine
     * parameters.
     */
    public void addToQuestion(int questionId, int coin, String content, String imagePath, Handler handler, int success, int fail, int position) {
        this.questionService.addToQuestion(questionId, coin, content, imagePath, handler, success, fail, position);
    }

    public void addToQuestion(int questionId, int coin, String content, File imageTitle, File image1, Handler handler, int success, int fail, int position) {
        this.questionService.addToQuestion(questionId, coin, content, imageTitle, image1, handler, success, fail, position);
    }

    /**
     * Unlike most question calls, the id is a String here, and the action string is forwarded
     * without checks.
     */
    public void operateQuestion(String action, String questionId, Handler handler, int success, int fail) {
        this.questionService.operateQuestion(action, questionId, handler, success, fail);
    }

    public void reportShareQuestion(String questionId, int channels) {
        this.questionService.reportShareQuestion(questionId, channels);
    }

    /**
     * qid is a long, while bookId and the other question ids in this class are ints.
     */
    public void editQuestionBook(int bookId, int coin, String title, String imagePath, int firstPosition, long qid, Handler handler, int success, int fail) {
        this.questionService.editQuestionBook(bookId, coin, title, imagePath, firstPosition, qid, handler, success, fail);
    }

    public void opeQuestionBook(int bookId, int type, long qid, Handler handler, int success, int fail) {
        this.questionService.opeQuestionBook(bookId, type, qid, handler, success, fail);
    }

    public void lockQuestion(String status, int paperId, Handler handler, int success, int fail) {
        this.questionService.lockQuestion(status, paperId, handler, success, fail);
    }

    /**
     * Needs an Activity rather than the Context the managers were built with.
     */
    public void reportError(Activity activity, Throwable error) {
        this.systemService.reportError(activity, error);
    }

    public void shareSuccessReport(String type, String noticeId) {
        this.systemService.shareSuccessReport(type, noticeId);
    }

    public void uploadPrestore(String tag, CommonResponseHandler responseHandler) {
        this.systemService.uploadPrestore(tag, responseHandler);
    }

    public void getSystemConfig() {
        this.systemService.getSystemConfig();
    }

    public void uploadContactList(JSONArray phoneNumbers) {
        this.systemService.uploadContactList(phoneNumbers);
    }

    public void reportBannerShare(int bannerId, int channels) {
        this.systemService.reportBannerShare(bannerId, channels);
    }

    public void getLatestReleaseVersionInfo(String category, Handler handler, int success, int fail) {
        this.systemService.getLatestReleaseVersionInfo(category, handler, success, fail);
    }

    public void reportChat(int type) {
        this.messageService.reportChat(type);
    }

    public void getUnreadMsgCount() {
        this.messageService.getUnreadMsgCount();
    }

    public void reportNotificationRead(String notificationId, Handler handler, int success, int fail) {
        this.messageService.reportNotificationRead(notificationId, handler, success, fail);
    }

    /**
     * Overload keyed by a type string, with no callback; the overload above takes a notification
     * id and reports through the Handler.
     */
    public void reportNotificationRead(String type) {
        this.messageService.reportNotificationRead(type);
    }

    public void deleteNotifications(String notificationId, Handler handler, int success, int fail) {
        this.messageService.deleteNotifications(notificationId, handler, success, fail);
    }

    public void batchFollowTeacher(String operationTeacherIds, String teacherIds, Handler handler, int success, int fail) {
        this.teacherService.batchFollowTeacher(operationTeacherIds, teacherIds, handler, success, fail);
    }

    public void getRegisterRecommendTeacherList(String userName, String gradeId, Handler handler, int success, int fail) {
        this.teacherService.getRegisterRecommendTeacherList(userName, gradeId, handler, success, fail);
    }

    public void getTeacherShareInfo(int teacherId, Handler handler, int success, int fail) {
        // Uses the same teacherService field as its neighbours, only without the this prefix.
        teacherService.getTeacherShareInfo(teacherId, handler, success, fail);
    }

    public void opeTeacher(int gradeId, int coin, Handler handler, int success, int fail) {
        this.teacherService.opeTeacher(gradeId, coin, handler, success, fail);
    }

    public void getTeacherInfo(int teacherId, Handler handler, int success, int fail) {
        this.teacherService.getTeacherInfo(teacherId, handler, success, fail);
    }

    public void getCourseDetail(int courseId, int type, Handler handler, int success, int fail) {
        this.courseService.getCourseDetail(courseId, type, handler, success, fail);
    }

    public void whiteUploadPic(String courseLesson, String partName, String fileType, Handler handler, int success, int fail) {
        this.courseService.whiteUploadPic(courseLesson, partName, fileType, handler, success, fail);
    }

    public void whiteCourseRoom(int userId, String courseId, Handler handler, int success, int fail) {
        this.courseService.whiteCourseRoom(userId, courseId, handler, success, fail);
    }

    public void userSig(Handler handler, int success, int fail) {
        this.courseService.userSig(handler, success, fail);
    }

    public void evaluateCourse(int score, int courseId, int studentId, String content, String from, Handler handler, int success, int fail) {
        this.courseService.evaluateCourse(score, courseId, studentId, content, from, handler, success, fail);
    }

    public void submitCourseRequirement(String content, int courseCount, String userName, String gradeName, String phone, Handler handler, int success, int fail) {
        this.courseService.submitCourseRequirement(content, courseCount, userName, gradeName, phone, handler, success, fail);
    }

    /**
     * These four call requests go to AVChatRequests with Handler codes. heartBeat, below them,
     * uses the same manager but a CommonResponseHandler.
     */
    public void checkBeforeCall(String questionId, Handler handler, int success, int fail) {
        this.callService.checkBeforeCall(questionId, handler, success, fail);
    }

    public void inviteAVChat(String appId, Handler handler, int success, int fail) {
        this.callService.inviteAVChat(appId, handler, success, fail);
    }

    public void cancelInviteAVChat(String questionId, Handler handler, int success, int fail) {
        this.callService.cancelInviteAVChat(questionId, handler, success, fail);
    }

    public void hangupAVChat(String gradeId, int subjectId, Handler handler, int success, int fail) {
        this.callService.hangupAVChat(gradeId, subjectId, handler, success, fail);
    }

    public void heartBeat(String action, CommonResponseHandler responseHandler) {
        this.callService.heartBeat(action, responseHandler);
    }

    /**
     * Placed after the call methods but served by UserApi, like the account methods at the top.
     */
    public void getRecommendationInfo(Handler handler, int success, int fail) {
        this.userService.getRecommendationInfo(handler, success, fail);
    }

}
