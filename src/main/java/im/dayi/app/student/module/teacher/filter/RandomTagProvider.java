/*
 * Builds the option lists that the filter, sort, subject and question-status pickers show, each as
 * a fresh ArrayList. Almost every list starts with a catch-all entry and then adds fixed ids taken
 * from TeacherModel, Subject, Question or this class's own arrays. Paired arrays such as provinces
 * and provinceIds are read by matching index, so their length and order must stay in step. One
 * shared Random picks the tag backgrounds and shuffles the evaluation tags.
 */
package im.dayi.app.student.module.teacher.filter;

import im.dayi.app.student.R;
import im.dayi.app.student.base.idname.IdNameModel;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.model.TeacherOrderModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Fixed option lists for the teacher search filters, the question status filter, the home subject
 * grid and the course evaluation tags. Every "不限"/"全部" option has the id DEFAULT_ID (-10), the
 * value NewTeacherFragment sends for a filter that is not set.
 */
public class RandomTagProvider {

    public static final int DEFAULT_ID = -10;

    // 首页科目
    public static final String[] subjectNames = {
            "语文", "数学", "英语", "物理", "化学", "地理", "生物", "历史", "政治"
    };
    /**
     * Matches subjectNames by index: nine drawables in the same order as the nine names.
     */
    public static final int[] normalIcons = {
            R.drawable.subject_chinese, R.drawable.subject_math, R.drawable.subject_english,
            R.drawable.subject_physics, R.drawable.subject_chemistry, R.drawable.subject_geography,
            R.drawable.subject_biology, R.drawable.subject_history, R.drawable.subject_political
    };
    /**
     * Refers to the same array object as normalIcons, so a selected subject shows the same
     * drawable as an unselected one, and writing into either array changes both.
     */
    public static final int[] selectedIcons = normalIcons;

    /**
     * Seven background drawables; generateRandomBg picks one of them at random for each evaluation
     * tag.
     */
    private static final int[] tagBgs = {
            R.drawable.teacher_tag_district, R.drawable.teacher_tag_exam, R.drawable.teacher_tag_honor,
            R.drawable.teacher_tag_interest, R.drawable.teacher_tag_org, R.drawable.teacher_tag_other,
            R.drawable.teacher_tag_scholarship
    };

    /**
     * Twelve tags; generateSixRandomTags takes the first six after a shuffle, so this array must
     * keep at least six entries.
     */
    private static final String[] evaluateTags = {
            "讲解清晰", "耐心细致", "幽默风趣", "知识渊博", "思路开阔", "认真负责",
            "亲切友善", "准时守约", "方法独到", "重点突出", "鼓励为主", "善于启发"
    };

    /**
     * generateProvinceList reads provinceIds[i] for each provinces[i]. Both arrays hold 31 entries
     * in the same order; a longer provinces array would throw ArrayIndexOutOfBoundsException
     * there.
     */
    private static final String[] provinces = {
            "北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "上海", "江苏", "浙江",
            "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "重庆",
            "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆"
    };
    // 省级行政区划代码的前两位，与 provinces 一一对应
    private static final int[] provinceIds = {
            11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33,
            34, 35, 36, 37, 41, 42, 43, 44, 45, 46, 50,
            51, 52, 53, 54, 61, 62, 63, 64, 65
    };

    /**
     * Colleges have no ids of their own. generateCollegeList gives each one its position plus one,
     * so 清华大学 is 1, and reordering this array changes the ids sent for a selection.
     */
    private static final String[] colleges = {
            "清华大学", "北京大学", "中国人民大学", "北京师范大学", "复旦大学", "上海交通大学",
            "浙江大学", "南京大学", "武汉大学", "中山大学", "华中科技大学", "南开大学"
    };

    /**
     * Shared by generateRandomBg and the shuffle in generateSixRandomTags.
     */
    private static final Random random = new Random();

    // 排序
    public static int getDefaultOrderId() {
        return DEFAULT_ID;
    }

    public static String getDefaultOrderName() {
        return "综合排序";
    }

    /**
     * Returns a new mutable list: DEFAULT_ID, then ids 1 and 2. generateAllOrderList depends on
     * this and appends to the returned list.
     */
    public static List<TeacherOrderModel> generateOrderList() {
        List<TeacherOrderModel> list = new ArrayList<>();
        list.add(new TeacherOrderModel(DEFAULT_ID, getDefaultOrderName()));
        list.add(new TeacherOrderModel(1, "答题最多"));
        list.add(new TeacherOrderModel(2, "好评最多"));
        return list;
    }

    /**
     * The order list for one-to-one teachers, which adds ordering by tutoring time.
     */
    public static List<TeacherOrderModel> generateAllOrderList() {
        // Appending leaves other callers' lists untouched, because generateOrderList builds a new
        // one each time. The result holds ids DEFAULT_ID, 1, 2, 3.
        List<TeacherOrderModel> list = generateOrderList();
        list.add(new TeacherOrderModel(3, "辅导时长最多"));
        return list;
    }

    // 科目
    public static int getDefaultSubjectId() {
        return DEFAULT_ID;
    }

    public static String getDefaultSubjectName() {
        return "全部科目";
    }

    /**
     * The "全部科目" entry uses the subject_all icon and goes first. The subjects from
     * Subject.getSubjectList follow in their own order.
     */
    public static List<Subject> generateSubjectList() {
        List<Subject> list = new ArrayList<>();
        list.add(new Subject(DEFAULT_ID, R.drawable.subject_all, getDefaultSubjectName()));
        list.addAll(Subject.getSubjectList());
        return list;
    }

    /**
     * The subject's name, or the default name for an id that is no subject.
     */
    public static String getSelectedSubjectStr(int subjectId) {
        // A name that comes back empty falls back to "全部科目".
        String name = Subject.getSubjectNameById(subjectId);
        return name.isEmpty() ? getDefaultSubjectName() : name;
    }

    // 筛选
    public static int getDefaultGenderId() {
        return DEFAULT_ID;
    }

    /**
     * In this list and the ones below, position 0 is always the "不限" entry, so the default choice
     * is the first row.
     */
    public static List<IdNameModel> generateGenderList() {
        List<IdNameModel> list = new ArrayList<>();
        list.add(new IdNameModel(DEFAULT_ID, "不限"));
        list.add(new IdNameModel(TeacherModel.GENDER_MALE, "男"));
        list.add(new IdNameModel(TeacherModel.GENDER_FEMALE, "女"));
        return list;
    }

    public static int getDefaultStatusId() {
        return DEFAULT_ID;
    }

    public static List<IdNameModel> generateStatusList() {
        List<IdNameModel> list = new ArrayList<>();
        list.add(new IdNameModel(DEFAULT_ID, "不限"));
        list.add(new IdNameModel(TeacherModel.STATUS_AVAILABLE, "在线"));
        list.add(new IdNameModel(TeacherModel.STATUS_BUSY, "忙碌"));
        return list;
    }

    public static int getDefaultTypeId() {
        return DEFAULT_ID;
    }

    public static List<IdNameModel> generateTypeList() {
        List<IdNameModel> list = new ArrayList<>();
        list.add(new IdNameModel(DEFAULT_ID, "不限"));
        list.add(new IdNameModel(TeacherModel.TYPE_ANSWER, "答疑老师"));
        list.add(new IdNameModel(TeacherModel.TYPE_TEACH, "辅导老师"));
        return list;
    }

    public static int getDefaultBranchId() {
        return DEFAULT_ID;
    }

    public static List<IdNameModel> generateBranchList() {
        List<IdNameModel> list = new ArrayList<>();
        list.add(new IdNameModel(DEFAULT_ID, "不限"));
        list.add(new IdNameModel(TeacherModel.BRANCH_SCIENCE, "理科"));
        list.add(new IdNameModel(TeacherModel.BRANCH_ART, "文科"));
        return list;
    }

    public static int getDefaultExperienceId() {
        return DEFAULT_ID;
    }

    public static List<IdNameModel> generateExperienceList() {
        List<IdNameModel> list = new ArrayList<>();
        list.add(new IdNameModel(DEFAULT_ID, "不限"));
        list.add(new IdNameModel(TeacherModel.EXPERIENCE_Y1, "大一"));
        list.add(new IdNameModel(TeacherModel.EXPERIENCE_Y2, "大二"));
        list.add(new IdNameModel(TeacherModel.EXPERIENCE_Y3, "大三"));
        list.add(new IdNameModel(TeacherModel.EXPERIENCE_Y4, "大四"));
        return list;
    }

    public static int getDefaultProvinceId() {
        return DEFAULT_ID;
    }

    /**
     * The result has 32 entries: "不限" first, then one pair per province. For example, i = 0 adds
     * (11, 北京) and i = 30 adds (65, 新疆).
     */
    public static List<IdNameModel> generateProvinceList() {
        List<IdNameModel> list = new ArrayList<>();
        list.add(new IdNameModel(DEFAULT_ID, "不限"));
        for (int i = 0; i < provinces.length; i++) {
            list.add(new IdNameModel(provinceIds[i], provinces[i]));
        }
        return list;
    }

    public static int getDefaultCollegeId() {
        return DEFAULT_ID;
    }

    /**
     * A new list on every call: MultiSelectAdapter edits the list it is given in place.
     */
    public static List<Integer> getDefaultCollegeIds() {
        // A single-entry list holding only DEFAULT_ID means no college is chosen.
        List<Integer> ids = new ArrayList<>();
        ids.add(DEFAULT_ID);
        return ids;
    }

    /**
     * The result holds "不限" with DEFAULT_ID, then ids 1 to 12 in the order of the colleges array.
     */
    public static List<IdNameModel> generateCollegeList() {
        List<IdNameModel> list = new ArrayList<>();
        list.add(new IdNameModel(DEFAULT_ID, "不限"));
        for (int i = 0; i < colleges.length; i++) {
            list.add(new IdNameModel(i + 1, colleges[i]));
        }
        return list;
    }

    // 问题状态
    public static int getDefaultQuestionStatus() {
        // The question-status default uses Question's own constant, not DEFAULT_ID, and the first
        // entry of generateQuestionStatusList carries the same value.
        return Question.STATUS_DEFAULT;
    }

    public static List<IdNameModel> generateQuestionStatusList() {
        List<IdNameModel> list = new ArrayList<>();
        list.add(new IdNameModel(Question.STATUS_DEFAULT, "全部问题"));
        list.add(new IdNameModel(Question.STATUS_WAITING, "等待解答"));
        list.add(new IdNameModel(Question.STATUS_DOING, "解答中"));
        list.add(new IdNameModel(Question.STATUS_TO_CHECK, "待确认"));
        list.add(new IdNameModel(Question.STATUS_TO_EVALUATE, "待评价"));
        return list;
    }

    // 课程评价标签
    public static int generateRandomBg() {
        // nextInt(tagBgs.length) returns 0 to 6, so every index is within the array.
        return tagBgs[random.nextInt(tagBgs.length)];
    }

    /**
     * Six different tags in random order; each id is a random tag background drawable.
     */
    public static List<IdNameModel> generateSixRandomTags() {
        // Copying the tags into a list lets the shuffle reorder the copy and leave the static
        // array unchanged.
        List<String> names = new ArrayList<>();
        Collections.addAll(names, evaluateTags);
        // A shuffle yields a permutation, so the first six names below are always six different
        // tags.
        Collections.shuffle(names, random);
        List<IdNameModel> tags = new ArrayList<>();
        // The fixed count of 6 needs evaluateTags to hold at least six names; with the current
        // twelve, six are never shown.
        for (int i = 0; i < 6; i++) {
            // Each tag draws its background separately, so two of the six tags may share the same
            // drawable.
            tags.add(new IdNameModel(generateRandomBg(), names.get(i)));
        }
        return tags;
    }
}
