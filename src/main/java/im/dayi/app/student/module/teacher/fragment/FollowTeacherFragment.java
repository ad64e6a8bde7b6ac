/*
 * Shows a paged list of teachers for one category and first fills it from a cache entry keyed by
 * the user token and the category. generateWebRequestUrl builds each page request, and
 * getListDataFromJson parses the JSON reply, skipping teachers already added since the last
 * first-page request. onActivityCreated reads category to build the cache key, so setType has to
 * be called before then.
 */
package im.dayi.app.student.module.teacher.fragment;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.minevia.android.common.util.PopupUtils;

import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.teacher.adapter.TeacherListAdapter2;

import java.util.ArrayList;
import java.util.List;

public class FollowTeacherFragment extends BaseListFragment<TeacherModel> implements ListItemClickListener {
    private int category;
    private boolean displayOperations;
    private UserPrefs userSession;
    /**
     * Ids of teachers added since the last page-1 request, used to drop teachers that reappear on
     * later pages.
     */
    private List<Integer> loadedTeacherIds = new ArrayList<>();
    private int entry;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userSession = UserPrefs.getInstance();
        initInterface(this);
        // This key matches the one written in getListDataFromJson, so both include the current
        // user token and category.
        getDataFromCache("cache_teacher_related_" + userSession.getUserToken() + "_" + category);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the first visible row index passes 6, so that the eighth row or a later one
                // is at the top, the guide popup is requested on every scroll callback.
                if (firstVisibleItem > 6) {
                    PopupUtils.popTeacherOpeGuideWindow(getActivity(), listView);
                }
            }
        });
    }

    public void setType(int type) {
        this.category = type;
    }

    public void setDisplayOperations(boolean value) {
        this.displayOperations = value;
    }

    public void setEntry(int entry) {
        this.entry = entry;
    }

    @Override
    public BaseAdapter generateListViewAdapter() {
        return new TeacherListAdapter2(getActivity(), getListData(), displayOperations, false, parentLayout, category,entry);
    }

    @Override
    public String generateWebRequestUrl(int pageNo, int flag) {
        if (pageNo == 1) {
            // Building the first page starts a fresh list, so the set of seen ids is reset here.
            loadedTeacherIds.clear();
        }
        StringBuilder builder = new StringBuilder("https://app.example/api/app/student/ios/follow_teach_teacher_list/");
        builder.append("?category=" + category).append("&page_no=" + pageNo);
        String url = builder.toString();
        Logger.d("DYJ", "GetRelatedTeacherList: " + url);
        return url;
    }

    @Override
    public boolean getListDataFromJson(JSONObject result, boolean isCache, boolean isEmpty) throws Exception {
        boolean flag = false;
        if (result.getIntValue("retcode") == BaseApi.RETCODE_SUCCESS) {
            setTempListData(isEmpty);
            JSONObject data = result.getJSONObject("data");
            // Set to 1 when any teacher on the page was already loaded, so a page made only of
            // repeats still counts as a success.
            int duplicate = 0;
            if (data != null) {
                setPageSize(data.getIntValue("page_size"));
                JSONArray array = data.getJSONArray("teachers");
                if (array != null) {
                    int count = array.size();
                    for (int i = 0; i < count; i++) {
                        JSONObject object = array.getJSONObject(i);
                        int teacherId = object.getIntValue("id");
                        if (loadedTeacherIds.contains(teacherId)) {
                            //有重复
                            duplicate = 1;
                        } else {
                            addItemToTempListData(TeacherModel.generateTeacherModelFromJson(object));
                            loadedTeacherIds.add(teacherId);
                        }
                    }
                    // The raw array size is recorded, repeats included: a page of 10 with 3
                    // repeats adds 7 teachers but records 10.
                    setCurrentLastPageSize(count);
                } else {
                    setCurrentLastPageSize(0);
                }
            }

            if (isCache && getTempListData().size() > 0) {
                // A reply is written only when isCache is true and it added at least one teacher.
                cache.writeStrToFile(result.toString(), "cache_teacher_related_" + userSession.getUserToken() + "_" + category);
            }
            // True if the page added a teacher or held a repeat; a failed retcode or an empty page
            // returns false.
            if (getTempListData().size() > 0 || duplicate > 0) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void onListViewItemClick(int which) {

    }
}
