/*
 * Holds one sliding-menu entry: an id, an int resource value, a title and a login flag. The class
 * constants pair ids 1 to 7 with titles for the same seven entries.
 */
package im.dayi.app.student.model;

public class SlidingMenuItem {
	/**
	 * Ids run from 1 to 7 in the same order as the title constants below.
	 */
	public static final int MENU_ID_HOME = 1, MENU_ID_MY_QUESTION = 2, MENU_ID_QUESTION_BOOK = 3, MENU_ID_TEACHER = 4, MENU_ID_ACCOUNT = 5,
	MENU_ID_MSG = 6, MENU_ID_SETTING = 7;

	/**
	 * Titles: home, my questions, wrong-answer book, Q&A teachers, my account, messages, system
	 * settings.
	 */
	public static final String MENU_HOME = "首页", MENU_MY_QUESTION="我的问题", MENU_QUESTION_BOOK = "错题本", MENU_TEACHER = "答疑老师", MENU_ACCOUNT = "我的账户",
	MENU_MSG = "消息", MENU_SETTING = "系统设置";

	private int id, resId;
	private String title;
	/**
	 * Only stored and returned here; nothing in this class acts on it.
	 */
	private boolean needLogin;

	public SlidingMenuItem(int id, int resId, String title, boolean needLogin) {
		this.id = id;
		this.resId = resId;
		this.title = title;
		this.needLogin = needLogin;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}
}
