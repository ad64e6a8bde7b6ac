/*
 * Tracks open web screens in the order they were added, so one screen can run JavaScript in
 * another screen opened earlier.
 */
package im.dayi.app.student.module.web;

import com.anchorer.lib.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class WebActivityManager {

    private static WebActivityManager instance;

    /**
     * The list is static, so every manager reads and writes the same one, in order of addToList
     * calls.
     */
    private static List<WebActivity> activities;

    /**
     * Lazily created without synchronization, so it is meant to be called from the main thread.
     */
    public static WebActivityManager getInstance() {
        if (instance == null) {
            instance = new WebActivityManager();
        }
        return instance;
    }

    public WebActivityManager() {
        activities = new ArrayList<>();
    }

    private void ensureActivityList() {
        if (activities == null) {
            activities = new ArrayList<>();
        }
    }

    public void addToList(WebActivity activity) {
        ensureActivityList();
        activities.add(activity);
    }

    public void removeFromList(WebActivity activity) {
        ensureActivityList();
        activities.remove(activity);
    }

    /**
     * The param is how many steps back from the given activity to go. For example, with list [A,
     * B, C], activity C at index 2 and param 1, B gets the js. A param of 0 targets the caller
     * itself. A negative param, or one larger than the index, is ignored.
     */
    public void loadJsForWebActivity(WebActivity activity, int param, String js) {
        Logger.d("DYJ", "WebActivityManager LoadJs: " + param + ", " + js);
        ensureActivityList();

        int index = activities.indexOf(activity);
        if (index == -1) {
            Logger.e("DYJ", "WebActivityManager: Activity not found.");
            return;
        }

        if (param < 0 || param > index) {
            return;
        }

        WebActivity targetActivity = activities.get(index - param);
        targetActivity.loadUrl(js);
    }
}
