/*
 * Paged list of the student's courses, filtered by one status value. BaseListFragment drives
 * loading and asks this class for the adapter, for each page's request URL and for parsing each
 * JSON reply into CourseModel items. setStatus has to be called before the first request, because
 * the URL is built from the status field, which is otherwise 0. evaluateCourseSuccess lets the
 * hosting activity update rows after an evaluation without refetching.
 */
package im.dayi.app.student.module.course.list;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.AppPreferences;
import com.minevia.android.common.util.ViewUtils;

import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.student.R;
import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.model.CourseModel;

public class CourseListFragment extends BaseListFragment<CourseModel> implements ListItemClickListener {
    /**
     * Sent as the status query parameter of every page request.
     */
    private int status;

    public void setStatus(int status2) {
        this.status = status2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment as the item click handler before any data is loaded.
        initInterface(this);
        setForceRefreshOnFirstEmptyPage(true);
        ((ListView) this.listView.getRefreshableView()).setDivider(null);
        ((ListView) this.listView.getRefreshableView()).setDividerHeight(ViewUtils.dp2px(getActivity(), 12.0f));
        initEmptyLayout(R.drawable.public_empty, "还没有相关的课程哦");
        getDataFromCache(null);
    }

    @Override // im.dayi.app.student.base.list.BaseListFragment
    public BaseAdapter generateListViewAdapter() {
        return new CourseListAdapter(getActivity(), getListData());
    }

    @Override // im.dayi.app.student.base.list.BaseListFragment
    public String generateWebRequestUrl(int page, int pagesize) {
        // Only status and page go into the URL; the page size is taken from the reply's page_size
        // field in getListDataFromJson.
        String url = "https://api.edu-app.example/api/app/student/ios/course_list/?status=" + this.status;
        String url2 = url + "&page_no=" + page;
        Logger.d("DYJ", "GetCourseList: " + url2);
        return url2;
    }

    @Override // im.dayi.app.student.base.list.BaseListFragment
    public boolean getListDataFromJson(JSONObject json, boolean isCacheData, boolean isRefresh) throws Exception {
        boolean hasData = false;
        // A retcode other than success returns false and leaves the temp list untouched.
        if (json.getIntValue("retcode") == BaseApi.RETCODE_SUCCESS.intValue()) {
            // Prepares the temp list for this reply before any item is added, passing isRefresh
            // on.
            setTempListData(isRefresh);
            JSONObject dataJson = json.getJSONObject("data");
            if (dataJson != null) {
                setPageSize(dataJson.getIntValue("page_size"));
                // A non-empty all_tags array is stored in preferences as its JSON text; an empty
                // or missing one leaves the stored value as it was.
                JSONArray tagsArr = dataJson.getJSONArray("all_tags");
                if (!JsonUtils.isEmpty(tagsArr)) {
                    AppPreferences pref = AppPreferences.getInstance();
                    pref.set("pref_course_tags_list", tagsArr.toString());
                }
                JSONArray arr = dataJson.getJSONArray("courses");
                if (arr != null) {
                    // Each element becomes one CourseModel; getIntValue reads missing int fields
                    // as 0.
                    int size = arr.size();
                    for (int i = 0; i < size; i++) {
                        JSONObject itemJson = arr.getJSONObject(i);
                        CourseModel courseById = new CourseModel();
                        courseById.setType(itemJson.getIntValue("type"));
                        courseById.setCourseId(itemJson.getIntValue("id"));
                        courseById.setCourseType(itemJson.getIntValue("course_type"));
                        courseById.setTeacherId(itemJson.getIntValue("teacher_id"));
                        courseById.setTeacherPortrait(itemJson.getString("teacher_headimg"));
                        courseById.setTeacherName(itemJson.getString("teacher_name"));
                        courseById.setStatus(itemJson.getIntValue("status"));
                        courseById.setSubjectId(itemJson.getIntValue("subject"));
                        courseById.setDesc(itemJson.getString("desc"));
                        courseById.setDate(itemJson.getString("date"));
                        courseById.setTime(itemJson.getString("time"));
                        addItemToTempListData(courseById);
                    }
                    // Records how many items this page held for BaseListFragment's paging, e.g. 10
                    // courses gives 10 and a missing courses array gives 0.
                    setCurrentLastPageSize(size);
                } else {
                    setCurrentLastPageSize(0);
                }
            }
            // True whenever the temp list holds items after this reply, not only when this page
            // added some.
            if (getTempListData().size() > 0) {
                hasData = true;
            }
        }
        return hasData;
    }

    @Override
    public void onListViewItemClick(int itemIndex) {
    }

    public void evaluateCourseSuccess(int courseType, int courseId) {
        // With a null adapter the update is skipped.
        CourseListAdapter adapter = (CourseListAdapter) getListAdapter();
        if (adapter != null) {
            adapter.evaluateSuccess(courseType, courseId);
        }
    }
}
