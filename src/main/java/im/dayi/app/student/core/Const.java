/*
 * Holds fixed Chinese display strings as public static final constants: screen titles under the
 * TITLE_ prefix, action-menu labels under MENU_, and one identifier string. Each is initialised
 * from a literal, so it is a compile-time constant that Java copies into every class that reads
 * it. Changing a value therefore means recompiling those callers as well as this class. The class
 * has no state and no methods.
 */
package im.dayi.app.student.core;

/**
 * Des：约定常量
 */
public class Const {


    /**
     * title
     */
    public static final String TITLE_FREE_COIN = "获取金币";
    /**
     * Each title is plain text with no format placeholders, so callers show it as it stands and
     * cannot insert values into it.
     */
    public static final String TITLE_TEACHER_CHOOSE = "向谁提问";
    public static final String TITLE_USER_MODIFY_PW = "修改登录密码";
    public static final String TITLE_USER_MODIFY_NICK = "昵称修改";
    public static final String TITLE_FEEDBACK = "意见反馈";
    public static final String TITLE_ABOUT = "关于答疑君";
    public static final String TITLE_USER_INFO = "个人设置";
    public static final String TITLE_ASK = "提问";
    public static final String TITLE_QUESTION_EVALUATE = "评价";
    public static final String TITLE_WITHDRAW_QUESTION = "撤销提问";
    public static final String TITLE_PIC_VIEW = "图片预览";
    public static final String TITLE_NOTIFICATION = "通知";
    public static final String TITLE_TEACHER_DETAIL = "老师详情";
    public static final String TITLE_CHAT = "聊天";
    public static final String TITLE_CUSTOM_SERVICE = "客服咨询";
    public static final String TITLE_REPORT_TEACHER = "投诉老师";
    public static final String TITLE_CHAT_LIST = "会话列表";
    public static final String TITLE_WALLET = "我的钱包";
    public static final String TITLE_BILL_RECORD = "充值记录";
    public static final String TITLE_COIN_RECORD = "金币记录";
    public static final String TITLE_MY_TICKET = "我的优惠券";
    public static final String TITLE_SETTING = "设置";
    public static final String TITLE_SYSTEM_MSG = "系统消息";
    public static final String TITLE_CHOOSE_SUBJECT = "选择科目";
    public static final String TITLE_USER_CHOOSE_PLACE = "所在地选择";
    public static final String TITLE_USER_CHOOSE_SCHOOL = "学校选择";
    public static final String TITLE_REGISTER = "注册";
    public static final String TITLE_ONE_TO_ONE = "一对一辅导";
    public static final String TITLE_NOTEBOOK = "错题本";
    public static final String TITLE_QUESTION_DETAIL = "问题详情";
    public static final String TITLE_NOTEBOOK_EDIT = "编辑错题";
    public static final String TITLE_NOTEBOOK_DETAIL = "错题详情";
    public static final String TITLE_TEACHER_RECOMMEND = "关注答疑老师";
    public static final String TITLE_RESET_PW = "重设密码";
    public static final String TITLE_BIND_MOBILE = "绑定手机";
    public static final String TITLE_MY_TEACH_TEACHER = "辅导过我的老师";
    public static final String TITLE_MY_FOLLOW_TEACHER = "我关注的老师";
    public static final String TITLE_MY_INVITATION = "我的邀请";

    /**
     * The titles continue after the blank line. Nothing in the code ties a title to a particular
     * screen; that link exists only where callers pick a constant.
     */
    public static final String TITLE_INVITE_FRIEND = "邀请好友";
    public static final String TITLE_PAY = "充值";
    public static final String TITLE_ORDER = "我的订单";
    /**
     * Menu labels are kept apart from titles by the MENU_ prefix only; the two groups share one
     * flat namespace in this class.
     */
    public static final String MENU_SEND = "发送";
    public static final String MENU_SAVE = "保存";
    public static final String MENU_SUBMIT = "提交";
    /**
     * The leading @ is part of the displayed text, not markup.
     */
    public static final String MENU_ALL_TEACHER = "@所有老师";
    public static final String MENU_SURE = "确认";
    public static final String MENU_READ_ALL = "全部已读";
    public static final String MENU_GO_INVITE = "去邀请";

    /**
     * Unlike the strings above, this holds an identifier value rather than display text. Nothing
     * in this class reads it.
     */
    public static final String TEST_CUSTOMER_ID = "KEFU0000000000000";

}
