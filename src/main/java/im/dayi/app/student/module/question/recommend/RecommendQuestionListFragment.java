/*
 * Shows a paged list of recommended questions filtered by a subject id and a grade id, and passes
 * the subject and grade choices found in each reply to a listener. The base list fragment builds
 * each page request with generateWebRequestUrl and turns the reply into list items with
 * getListDataFromJson. initData sets the filter without loading, while updateQuestionList sets it
 * and refreshes. A broadcast receiver, registered on the host activity once it exists and
 * unregistered in onDestroy, raises a question's view count in the adapter.
 */
package im.dayi.app.student.module.question.recommend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;

import im.dayi.app.student.R;
import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.base.idname.IdNameModel;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.manager.helper.QuestionModelParser;
import im.dayi.app.student.model.Question;
import im.dayi.app.student.model.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecommendQuestionListFragment extends BaseListFragment<Question> implements ListItemClickListener {

    /**
     * Gets the sorted subject and grade lists from each successful reply; set it before any reply
     * is parsed.
     */
    private SubjectGradeListener callback;
    /**
     * Filter values sent in the request URL; subjectId is also written onto every parsed question.
     */
    private int subjectId;
    private int gradeId;

    public void setCallback(SubjectGradeListener callback) {
        this.callback = callback;
    }

    /**
     * Stores the filter only; unlike updateQuestionList, it starts no request.
     */
    public void initData(int subjectId, int gradeId) {
        this.subjectId = subjectId;
        this.gradeId = gradeId;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initInterface(this);
        setForceRefreshOnFirstEmptyPage(true);
        initEmptyLayout(R.drawable.public_empty, "还没有题目哦");
        getDataFromCache(null);

        // Registered on the activity here and removed in onDestroy, so the two calls must stay
        // paired.
        IntentFilter intentFilter = new IntentFilter("action_update_recommend_question_count");
        getActivity().registerReceiver(questionCountReceiver, intentFilter);
    }

    @Override
    public BaseAdapter generateListViewAdapter() {
        return new RecommendQuestionAdapter(getActivity(), getListData());
    }

    @Override
    public String generateWebRequestUrl(int page, int pageSize) {
        // No page size is sent, because the reply supplies it. For subject 2, grade 7 and page 1
        // the query ends with ?subject=2&grade=7&page=1.
        String strUrl = "https://api.example/api/app/student/ios/winnow_question_list/?subject=" + subjectId;
        strUrl += "&grade=" + gradeId;
        strUrl += "&page=" + page;
        Logger.d("DYJ", "GetRecommendQuestionList: " + strUrl);
        return strUrl;
    }

    @Override
    public boolean getListDataFromJson(JSONObject json, boolean pageSizeChanged, boolean serverDataFrom) throws Exception {
        // Only a success retcode with a non-null data object is parsed; every other reply returns
        // false.
        if (json.getIntValue("retcode") == BaseApi.RETCODE_SUCCESS.intValue()) {
            setTempListData(serverDataFrom);
            JSONObject data = json.getJSONObject("data");
            if (data != null) {
                // The server's page_size replaces the local one before the items are counted.
                setPageSize(data.getIntValue("page_size"));
                try {
                    List<Subject> subjectList = new ArrayList<>();
                    // subject_dict maps id strings to names; for example {"3":"a","1":"b"} becomes
                    // ids 1 then 3 after the sort. A missing dict or a non-numeric key throws,
                    // which the catch absorbs, so the callback is skipped but questions are still
                    // parsed.
                    JSONObject subjectDict = data.getJSONObject("subject_dict");
                    for (String subjectId : subjectDict.keySet()) {
                        Subject subject = new Subject();
                        subject.setId(Integer.parseInt(subjectId));
                        subject.setName(subjectDict.getString(subjectId));
                        subjectList.add(subject);
                    }
                    Collections.sort(subjectList, (Subject o1, Subject o2) -> {
                        return o1.getId() > o2.getId() ? 1 : -1;
                    });
                    callback.onGetSubjectList(subjectList);
                } catch (Exception e) {}

                try {
                    List<IdNameModel> gradeList = new ArrayList<>();
                    // Grades are built the same way as subjects and fail independently of them.
                    JSONObject gradeDict = data.getJSONObject("grade_dict");
                    for (String gradeId : gradeDict.keySet()) {
                        IdNameModel gradeModel = new IdNameModel();
                        gradeModel.setId(Integer.parseInt(gradeId));
                        gradeModel.setName(gradeDict.getString(gradeId));
                        gradeList.add(gradeModel);
                    }
                    Collections.sort(gradeList, (IdNameModel o1, IdNameModel o2) -> {
                        return o1.getId() > o2.getId() ? 1 : -1;
                    });
                    callback.onGetGradeList(gradeList);
                } catch (Exception e) {}

                // A missing questions array throws out of this method, since only the dictionary
                // blocks catch exceptions.
                JSONArray questions = data.getJSONArray("questions");
                int size = questions.size();
                for (int index = 0; index < size; ++index) {
                    Question questionModel = QuestionModelParser.generateRecommendQuestionModel(questions.getJSONObject(index));
                    // The fragment's current subject filter overrides the parsed question's
                    // subject id.
                    questionModel.setSubjectId(subjectId);
                    addItemToTempListData(questionModel);
                }
                // Records how many items this page returned, so the base list can judge whether
                // more pages follow.
                setCurrentLastPageSize(size);
                // True only when the temporary list holds at least one question after this page.
                return getTempListData().size() > 0;
            }
        }
        return false;
    }

    /**
     * Called from getListDataFromJson on whatever thread parses the reply, once per successful
     * reply that contains the dictionary.
     */
    public interface SubjectGradeListener {
        public void onGetGradeList(List<IdNameModel> gradeList);

        public void onGetSubjectList(List<Subject> subjectList);
    }

    /**
     * Replaces both filter ids before startRefresh, so the new request URL uses them.
     */
    public void updateQuestionList(int subjectId, int gradeId) {
        this.subjectId = subjectId;
        this.gradeId = gradeId;
        startRefresh();
    }

    @Override
    public void onListViewItemClick(int position) {

    }

    /**
     * 广播接收浏览数量更新
     */
    private BroadcastReceiver questionCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The token extra is passed to the adapter. Nothing happens if the adapter has not
            // been created yet.
            String token = intent.getStringExtra("token");
            RecommendQuestionAdapter questionAdapter = (RecommendQuestionAdapter) getListAdapter();
            if (questionAdapter != null) {
                questionAdapter.addQuestionReviewCount(token);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity that registered the receiver in onActivityCreated.
        getActivity().unregisterReceiver(questionCountReceiver);
    }
}
