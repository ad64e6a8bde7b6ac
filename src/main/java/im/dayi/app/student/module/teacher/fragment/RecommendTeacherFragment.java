/*
 * Shows a paged list of recommended teachers with no filters, first loading a fixed cache entry
 * that is not keyed by user. generateWebRequestUrl adds only the page number and resets the
 * seen-id list on page 1. getListDataFromJson skips teachers already loaded and writes the reply
 * to the same cache entry when it added any.
 */
package im.dayi.app.student.module.teacher.fragment;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;

import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.teacher.adapter.TeacherListAdapter2;

import java.util.ArrayList;
import java.util.List;

public class RecommendTeacherFragment extends BaseListFragment<TeacherModel> implements ListItemClickListener {
    /**
     * Ids added since the last page-1 request, used to skip repeats across pages.
     */
    private List<Integer> loadedTeacherIds = new ArrayList<>();
    private int entry;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initInterface(this);
        // This key matches the one written in getListDataFromJson.
        getDataFromCache("cache_teacher_recommend_available");
    }
    public void setEntry(int entry) {
        this.entry = entry;
    }

    @Override
    public BaseAdapter generateListViewAdapter() {
        // Category is fixed at 0 and the fourth flag is true, where the followed-teacher list
        // passes false.
        return new TeacherListAdapter2(getActivity(), getListData(), false, true, parentLayout, 0,entry);
    }

    @Override
    public String generateWebRequestUrl(int pageNo, int flag) {
        if (pageNo == 1) {
            loadedTeacherIds.clear();
        }
        String url = new StringBuilder("https://app.example/api/app/student/ios/recommended_teacher_list/").append("?page_no=" + pageNo).toString();
        Logger.d("DYJ", "GetRecommendTeacherList: " + url);
        return url;
    }

    @Override
    public boolean getListDataFromJson(JSONObject result, boolean isCache, boolean isEmpty) throws Exception {
        boolean flag = false;
        if (result.getIntValue("retcode") == BaseApi.RETCODE_SUCCESS) {
            setTempListData(isEmpty);
            JSONObject data = result.getJSONObject("data");
            // Set when a teacher repeats, so a page made only of repeats still returns true.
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
                    // Records the raw array size, repeats included; a missing array records 0.
                    setCurrentLastPageSize(count);
                } else {
                    setCurrentLastPageSize(0);
                }
            }
            // Written only when isCache is true and this page added at least one teacher.
            if (isCache && getTempListData().size() > 0) {
                cache.writeStrToFile(result.toString(), "cache_teacher_recommend_available");
            }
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
