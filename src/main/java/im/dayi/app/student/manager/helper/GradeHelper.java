/*
 * Fixed lookup tables for school grades and subjects, with helpers that turn grades into id/name
 * models or map an id back to its name. Grade ids and names are parallel arrays, and the same
 * index pairs them.
 */
package im.dayi.app.student.manager.helper;

import im.dayi.app.student.base.idname.IdNameModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GradeHelper {

    /**
     * Loop bound for the grade lists; it must equal the length of both gradeNames and gradeIds
     * (13), or get(i) runs past the end.
     */
    public static final int gradeCount = 13;
    public static final String[] gradeNames = {
            "一年级","二年级","三年级",
            "四年级","五年级","六年级",
            "初一", "初二", "初三",
            "高一", "高二", "高三",
            "大学"
    };
    /**
     * Boxed Integer is used so Arrays.asList yields a List<Integer> that contains and indexOf can
     * search; an int[] would become a one-element list.
     */
    public static final Integer[] gradeIds = new Integer[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13
    };

    public static final String[] subjectNames = {
            "语文", "数学", "英语",
            "物理", "化学", "地理", "生物",
            "历史", "政治", "咨询"
    };

    /**
     * Arrays.asList returns fixed-size views backed by the arrays, so add or remove on these lists
     * throws.
     */
    public static final List<String> gradeNameList = Arrays.asList(gradeNames);
    public static final List<Integer> gradeIdList = Arrays.asList(gradeIds);
    public static final List<String> subjectNameList = Arrays.asList(subjectNames);

    public static List<IdNameModel> generateDefaultGradeList() {
        List<IdNameModel> gradeList = new ArrayList<>();
        for (int i = 0; i < gradeCount; i++) {
            gradeList.add(new IdNameModel(gradeIdList.get(i), gradeNameList.get(i)));
        }
        return gradeList;
    }

    /**
     * 获取推荐题目的年级列表，此处排除掉"大学"一类数据
     */
    public static List<IdNameModel> generateRecommendQuestionGradeList() {
        List<IdNameModel> gradeList = new ArrayList<>();
        // Stopping at gradeCount - 1 drops only the last entry, so this relies on "大学" (id 13)
        // staying last in both arrays.
        for (int i = 0; i < gradeCount - 1; i++) {
            gradeList.add(new IdNameModel(gradeIdList.get(i), gradeNameList.get(i)));
        }
        return gradeList;
    }

    /**
     * The int is autoboxed for the search; for example 7 is found at index 6 and gives "初一", while
     * 0 or 14 is not found and gives an empty string.
     */
    public static String getGradeById(int gradeId) {
        return gradeIdList.contains(gradeId) ?
                gradeNameList.get(gradeIdList.indexOf(gradeId)) : "";
    }
}
