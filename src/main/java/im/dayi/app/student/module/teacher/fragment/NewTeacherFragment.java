/*
 * Shows a filtered, paged teacher list whose request URL carries every filter field. The filters
 * start from the fragment arguments in onCreate and are replaced through updateFilter, which also
 * switches O2O display in the adapter and starts a refresh. Each successful reply stores two
 * purchase URLs in UserPrefs and is parsed with the same repeat-skipping logic as the other
 * teacher lists, tracking seen ids until the next first-page request. Tapping a row opens that
 * teacher's detail page.
 */
package im.dayi.app.student.module.teacher.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;

import im.dayi.app.student.R;
import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.teacher.adapter.TeacherListAdapter;
import im.dayi.app.student.module.user.running.TeacherCoachActivity;

import java.util.ArrayList;
import java.util.List;

public class NewTeacherFragment extends BaseListFragment<TeacherModel> implements ListItemClickListener {
    /**
     * Sentinel sent for any unset filter: numeric fields at 0 or below are replaced by it in the
     * URL, and subject starts with it.
     */
    private final static int initialValue = -10;
    private String keyword = "";
    private int order;
    private int gender;
    private int answerStatus;
    private int type;
    private int juniorSchoolMajor;
    //科目id
    private int subject = initialValue;
    private int experience;
    private int province;
    private String college;
    private UserPrefs userSession;
    private List<Integer> loadedTeacherIds = new ArrayList<>();
    /**
     * Passed to the adapter when it is built; it defaults to 2.
     */
    private int entry = 2;

    public void setEntry(int entry) {
        this.entry = entry;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = UserPrefs.getInstance();
        Bundle args = getArguments();
        // When arguments are present, the list opens with order 1, type 2 and the subject taken
        // from the arguments; without them, subject stays at the sentinel and the other numeric
        // filters stay at 0.
        if(args != null) {
            order = 1;
            type = 2;
            subject = args.getInt(TeacherCoachActivity.SUBJECT_INDEX_KEY);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configureListView();
        initInterface(this);
        setForceRefreshOnFirstEmptyPage(true);
        getDataFromCache(null);
    }

    private void configureListView() {
        // The field holds a refreshable wrapper; its inner ListView gets no divider and a
        // transparent selector.
        ListView listView = this.listView.getRefreshableView();
        if (listView != null) {
            listView.setDivider(null);
            listView.setSelector(R.drawable.selector_public_transparent);
        }
    }

    public void updateFilter(String keyword, int order, int gender, int answerStatus, int type, int juniorSchoolMajor,
                             int subject, int province, String college, int experience) {
        this.keyword = keyword;
        this.order = order;
        this.gender = gender;
        this.answerStatus = answerStatus;
        this.type = type;
        this.juniorSchoolMajor = juniorSchoolMajor;
        this.subject = subject;
        this.province = province;
        this.college = college;
        this.experience = experience;
        // Type 2 is the value that turns on O2O teachers in the adapter.
        updateO2oDisplay(this.type == 2);
        needRefresh = true;
        startRefresh();
    }

    @Override
    public BaseAdapter generateListViewAdapter() {
        return new TeacherListAdapter(getActivity(), getListData(), false,entry);
    }

    @Override
    public String generateWebRequestUrl(int pageNo, int flag) {
        if (pageNo == 1) {
            loadedTeacherIds.clear();
        }
        StringBuilder builder = new StringBuilder("https://app.example/api/app/student/ios/new_teacher_list/");
        // Unset filters become the sentinel, so order 1 with gender 0 yields
        // "&order=1&subject=...&gender=-10". Subject is sent as stored, and keyword is
        // URL-encoded.
        builder.append("?keyword=" + Uri.encode(keyword))
                .append("&order=" + (order > 0 ? order : initialValue))
                .append("&subject=" + subject)
                .append("&gender=" + (gender > 0 ? gender : initialValue))
                .append("&answer_status=" + (answerStatus > 0 ? answerStatus : initialValue))
                .append("&type=" + (type > 0 ? type : initialValue))
                .append("&junior_school_major=" + (juniorSchoolMajor > 0 ? juniorSchoolMajor : initialValue))
                .append("&province=" + (province > 0 ? province : initialValue));
        // College is left out entirely when null or empty, instead of being sent as the sentinel.
        if (!TextUtils.isEmpty(college)) {
            builder.append("&college=" + Uri.encode(college));
        }
        builder.append("&experience=" + (experience > 0 ? experience : initialValue))
                .append("&page_no=" + pageNo);
        String url = builder.toString();
        Logger.d("DYJ", "GetTeacherList: " + url);
        return url;
    }

    @Override
    public boolean getListDataFromJson(JSONObject result, boolean isCache, boolean isEmpty) throws Exception {
        boolean flag = false;
        if (result.getIntValue("retcode") == BaseApi.RETCODE_SUCCESS) {
            setTempListData(isEmpty);
            JSONObject data = result.getJSONObject("data");
            int duplicate = 0;
            if (data != null) {
                // These URLs are saved on every successful reply, even one with no teachers;
                // fastjson returns null for a missing key, and that null is passed on as is.
                String buyAuditionO2oUrl = data.getString("buy_audition_o2o_url");
                String o2oPackageRechargeUrl = data.getString("o2o_package_recharge_url");
                userSession.setBuyAuditionO2oUrl(buyAuditionO2oUrl);
                userSession.setO2oPackageRechargeUrl(o2oPackageRechargeUrl);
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
                    setCurrentLastPageSize(count);
                } else {
                    setCurrentLastPageSize(0);
                }
            }

            // Unlike the other teacher lists, nothing is cached here; the result is true when a
            // teacher was added or a repeat was seen.
            if (getTempListData().size() > 0 || duplicate > 0) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void onListViewItemClick(int which) {
        if (getActivity() != null) {
            // The row is looked up through the adapter, and a null item is ignored.
            TeacherModel teacher = (TeacherModel) getListAdapter().getItem(which);
            if (teacher != null) {
                TeacherWebDetailActivity.gotoTeacherDetailActivity(getActivity(), teacher.getId(), teacher.getName());
            }
        }
    }

    private void updateO2oDisplay(boolean visible) {
        // updateFilter may run before the adapter exists, so a null adapter is skipped.
        TeacherListAdapter adapter = (TeacherListAdapter) getListAdapter();
        if (adapter != null) {
            adapter.setDisplayO2oTeachers(visible);
        }
    }
}
