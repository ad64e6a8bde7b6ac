/*
 * Supplies a randomly chosen pull-to-refresh caption. Labels are loaded lazily, first from a JSON
 * array saved in app preferences and otherwise from a built-in list, and cached in a static list.
 * The public static text is filled when the class initialises and replaced on each
 * refreshPullLabel call.
 */
package im.dayi.app.student.manager.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.anchorer.lib.log.Logger;
import com.minevia.android.common.util.AppPreferences;
import im.dayi.app.library.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class PullToRefreshLabels {

    /**
     * Static initialisers run in source order, so this call fills pullLabels before its
     * declaration is reached; giving pullLabels an initializer would wipe the loaded list right
     * afterwards.
     */
    public static String pullToRefreshText = generatePullToRefreshText();

    /**
     * Picks a new random label from the cached list; it does not re-read preferences unless the
     * list is empty.
     */
    public static void refreshPullLabel() {
        pullToRefreshText = generatePullToRefreshText();
    }

    public static String generatePullToRefreshText() {
        loadPullLabels();
        int labelCount = pullLabels.size();
        Random random = new Random();
        // nextInt(n) needs n > 0 and returns 0..n-1; loadPullLabels always leaves at least the
        // built-in labels, so n is positive.
        int index = random.nextInt(labelCount);
        if (index >= 0 && index < labelCount) {
            return pullLabels.get(index);
        }
        return "下拉刷新";
    }

    private static List<String> pullLabels;

    private static void loadPullLabels() {
        // Loading happens only when there is no cached content, so later preference changes are
        // not seen while the list stays non-empty.
        if (pullLabels == null || pullLabels.size() == 0) {
            pullLabels = new ArrayList<String>();
            String pullLabelsJson = AppPreferences.getInstance().getString("pref_pull_to_refresh_text");
            if (!TextUtils.isEmpty(pullLabelsJson)) {
                try {
                    // A malformed value is logged and skipped; any labels added before the failure
                    // stay in the list.
                    JSONArray array = JsonUtils.toJSONArray(pullLabelsJson);
                    if (!JsonUtils.isEmpty(array)) {
                        int arraySize = array.size();
                        for (int i = 0; i < arraySize; i++) {
                            pullLabels.add(array.getString(i));
                        }
                    }
                } catch (Exception e) {
                    Logger.e("DYJ", "InitPullToRefreshLabels Exception", e);
                }
            }
            // 未配置文案时使用内置文案
            if (pullLabels.size() == 0) {
                String[] defaultPullLabels = new String[] {
                        "饿了吗？去啃书吧！",
                        "和好玩的人在一起，学习才会进步。",
                        "人家有的是背景，我有的只是背影。",
                        "我问：我的头像牛逼么？他说：像。",
                        "同桌肚子老是饿，多半是装的。",
                        "打什么不用花力气？哈欠。",
                        "从前有个人叫做吴辽，后来他死了。",
                        "我突然有想学习的冲动，喝口水压压惊。",
                        "将军，我们被作业包围了！",
                        "好朋友就要一起拉过屎，共用一张纸。",
                        "漫漫人生路，考试很无助！",
                        "我自横刀向天笑，笑完我就去睡觉。",
                        "不上答疑君，你的青春被狗吃了吗！",
                        "同学们注意看，我要变形了！",
                        "十道选择题你居然错了十一道？！",
                        "翻了翻黄历，今天不宜上课。",
                        "有些人去学校里除了读书什么都做。",
                        "每天不大一样，结局大不一样。",
                };
                // Copied into an ArrayList so the cached list is a growable, independent list
                // rather than a fixed-size array view.
                pullLabels = new ArrayList<>(Arrays.asList(defaultPullLabels));
            }
        }
    }
}
