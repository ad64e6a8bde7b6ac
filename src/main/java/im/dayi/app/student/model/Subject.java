/*
 * Builds Subject values from subject ids: the name comes from Question.SUBJECT_NAME_MAP and the
 * icon from one of three id-to-drawable switches, one each for the ask screen, the question book
 * and courses. Each static factory pairs a name lookup with one icon switch, so the same id can
 * carry different pictures in different screens. No factory sets count, which stays 0 until a
 * caller fills it.
 */
package im.dayi.app.student.model;

import im.dayi.app.student.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A school subject: id, icon and name. The ids and names are those of Question.SUBJECT_NAME_MAP.
 */
public class Subject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Id of the combined "all subjects" entry.
     */
    public static final int ID_ALL = 100;

    private int id;
    private int resId;
    private String name;
    private int count;

    public Subject() {
    }

    public Subject(int id, int resId, String name) {
        this.id = id;
        this.resId = resId;
        this.name = name;
    }

    /**
     * 提问可选的科目，按 id 升序
     */
    public static List<Subject> getSubjectList() {
        // The keys are copied into a list so they can be sorted; a map's key order need not be
        // ascending, e.g. keys 3, 1, 2 come out as 1, 2, 3.
        List<Integer> ids = new ArrayList<>(Question.SUBJECT_NAME_MAP.keySet());
        Collections.sort(ids);
        List<Subject> subjects = new ArrayList<>();
        for (int id : ids) {
            // An id in the map with no case in getSubjectIconById gets the subject_all icon.
            subjects.add(new Subject(id, getSubjectIconById(id), Question.SUBJECT_NAME_MAP.get(id)));
        }
        return subjects;
    }

    /**
     * Returns "" for an unknown id; ID_ALL gives "全部".
     */
    public static String getSubjectNameById(int id) {
        // Checked before the map lookup, so ID_ALL yields 全部 whatever the map holds for 100.
        if (id == ID_ALL) {
            return "全部";
        }
        String name = Question.SUBJECT_NAME_MAP.get(id);
        return name == null ? "" : name;
    }

    public static Subject getSubjectById(int id) {
        // For an id outside the map, e.g. 42, this gives name "" and the subject_all icon, while
        // getCourseSubjectById gives 其他 and course_others for the same id.
        return new Subject(id, getSubjectIconById(id), getSubjectNameById(id));
    }

    /**
     * The subject of a question book entry, with its question book icon.
     */
    public static Subject getQuestionBookSubjectById(int id) {
        // Only ids 1 to 9 have question book icons; any other id, including 20 and ID_ALL, falls
        // to qbook_subject_consult.
        return new Subject(id, getQuestionBookIconById(id), getSubjectNameById(id));
    }

    /**
     * 理科：数学、物理、化学、生物
     */
    public static boolean isScienceSubject(int id) {
        // A fixed set of ids; the check does not consult the name map.
        return id == 2 || id == 4 || id == 5 || id == 7;
    }

    /**
     * The subject of a course, with its course icon; an unknown id gives "其他".
     */
    public static Subject getCourseSubjectById(int id) {
        String name = Question.SUBJECT_NAME_MAP.get(id);
        // Unlike getSubjectNameById, this has no ID_ALL case: id 100 gets 其他 unless the map holds
        // 100, and course_others as its icon.
        return new Subject(id, getCourseIconById(id), name == null ? "其他" : name);
    }

    /**
     * Same cases as the other two icon switches except that 20 has no case here.
     */
    private static int getQuestionBookIconById(int id) {
        switch (id) {
            case 1:
                return R.drawable.qbook_subject_chinese;
            case 2:
                return R.drawable.qbook_subject_math;
            case 3:
                return R.drawable.qbook_subject_english;
            case 4:
                return R.drawable.qbook_subject_physics;
            case 5:
                return R.drawable.qbook_subject_chemistry;
            case 6:
                return R.drawable.qbook_subject_geography;
            case 7:
                return R.drawable.qbook_subject_biology;
            case 8:
                return R.drawable.qbook_subject_history;
            case 9:
                return R.drawable.qbook_subject_politics;
            default:
                return R.drawable.qbook_subject_consult;
        }
    }

    /**
     * 20 has its own icon here; any other unlisted id, including ID_ALL, falls to course_others.
     */
    private static int getCourseIconById(int id) {
        switch (id) {
            case 1:
                return R.drawable.course_chinese;
            case 2:
                return R.drawable.course_math;
            case 3:
                return R.drawable.course_english;
            case 4:
                return R.drawable.course_physics;
            case 5:
                return R.drawable.course_chemistry;
            case 6:
                return R.drawable.course_geography;
            case 7:
                return R.drawable.course_biology;
            case 8:
                return R.drawable.course_history;
            case 9:
                return R.drawable.course_political;
            case 20:
                return R.drawable.course_consult;
            default:
                return R.drawable.course_others;
        }
    }

    /**
     * The default subject_all icon also serves getSubjectById(ID_ALL), since 100 has no case.
     */
    private static int getSubjectIconById(int id) {
        switch (id) {
            case 1:
                return R.drawable.subject_chinese;
            case 2:
                return R.drawable.subject_math;
            case 3:
                return R.drawable.subject_english;
            case 4:
                return R.drawable.subject_physics;
            case 5:
                return R.drawable.subject_chemistry;
            case 6:
                return R.drawable.subject_geography;
            case 7:
                return R.drawable.subject_biology;
            case 8:
                return R.drawable.subject_history;
            case 9:
                return R.drawable.subject_political;
            case 20:
                return R.drawable.subject_consult;
            default:
                return R.drawable.subject_all;
        }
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
