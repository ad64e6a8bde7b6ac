/*
 * Pairs a tag's display text with a category code stored as colorId, and getTagBgRes turns that
 * code into a background drawable. TeacherModel builds these from each tag's "category" and
 * "content".
 */
package im.dayi.app.student.model;

import im.dayi.app.student.R;

import java.io.Serializable;

public class TeacherTagModel implements Serializable {

    public static final int TYPE_HONOR = 1; //荣誉
    public static final int TYPE_EXAM = 2; //成绩排名
    public static final int TYPE_SCHOLARSHIP = 3; //奖学金
    public static final int TYPE_INTEREST = 4; //兴趣
    public static final int TYPE_ORG = 5; //组织或职务
    public static final int TYPE_OTHERS = 6; //其他
    public static final int TYPE_DISTRICT = 7; //生源地

    /**
     * Holds one of the TYPE_* codes rather than a color resource; getTagBgRes does the mapping.
     */
    private int colorId;
    private String tag;

    public TeacherTagModel(int colorId, String tag) {
        this.colorId = colorId;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Starts from the "other" drawable, so any code outside 1 to 7, such as 0 from a missing
     * category, keeps it. TYPE_OTHERS maps to that same drawable explicitly.
     */
    public int getTagBgRes() {
        int res = R.drawable.teacher_tag_other;
        switch (colorId) {
            case TYPE_HONOR: //荣誉
                res = R.drawable.teacher_tag_honor;
                break;
            case TYPE_EXAM: //成绩排名
                res = R.drawable.teacher_tag_exam;
                break;
            case TYPE_SCHOLARSHIP: //奖学金
                res = R.drawable.teacher_tag_scholarship;
                break;
            case TYPE_INTEREST: //兴趣
                res = R.drawable.teacher_tag_interest;
                break;
            case TYPE_ORG: //组织或职务
                res = R.drawable.teacher_tag_org;
                break;
            case TYPE_OTHERS: //其他
                res = R.drawable.teacher_tag_other;
                break;
            case TYPE_DISTRICT: //生源地
                res = R.drawable.teacher_tag_district;
                break;
        }

        return res;
    }
}
