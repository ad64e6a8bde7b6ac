/*
 * Shows the student's notifications in a refreshable list and lets the student open them or mark
 * them read. initInterface(this) hands the fragment's overrides to the base class:
 * generateWebRequestUrl builds a page URL, getListDataFromJson turns a response or cached copy
 * into NotificationModel items, and setListViewAdapter binds them. A tap marks one item read and
 * reports its id, then opens the question or a detail screen. readAll reports everything as read,
 * and its result travels through mReportReadListener into mHandler, which shows a toast and
 * reloads the list on success.
 */
package im.dayi.app.student.module.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.minevia.android.common.b.g;
import com.minevia.android.common.c.j;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.base.BaseRefreshableListViewFragment;
import im.dayi.app.student.core.AppUtil;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.NotificationModel;
import im.dayi.app.student.module.question.detail.QuestionDetailActivity;

import java.util.Map;

/**
 * 消息通知列表
 */
public class NotificationListFragment extends BaseRefreshableListViewFragment<NotificationModel>
        implements BaseRefreshableListViewFragment.BaseRefreshableInterface {
    /**
     * Message codes that mReportReadListener posts to mHandler; both are built only from the
     * readAll report.
     */
    private final int MSG_REPORT_READ_SUCCESS = 1;    // 标记为已读成功
    private final int MSG_REPORT_READ_FAIL = 2;       // 标记为已读失败
    private UserUtils mUserUtils;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mUserUtils must be set before the cache key below is built from the user token.
        mUserUtils = UserUtils.getInstance();
        initInterface(this);
        // The cache key includes the user token, so each signed-in user reads only their own
        // cached list, e.g. token "abc" gives "cache_notification_list_abc".
        getDataFromCache("cache_notification_list_" + mUserUtils.getUserToken());
    }

    @Override
    public void setListViewAdapter() {
        // Skips binding while the fragment has no host activity, since the adapter needs it as a
        // context.
        if (getActivity() != null) {
            NotificationListAdapter adapter = new NotificationListAdapter(getActivity(), getListData());
            setAdapter(adapter);
        }
    }

    @Override
    public String generateWebRequestUrl(int oper, int defaultValue) {
        String url = BaseApi.createParamStr("https://service.example/api/app/student/ios/get_student_notification/");
        // The oper argument is sent as the page index; defaultValue plays no part in the URL.
        url += "&page_index=" + oper;
        j.b("DYJ", "GetNotificationList: " + url);
        return url;
    }

    @Override
    public boolean getListDataFromJson(JSONObject json,
                                       boolean isMoreRequest, boolean isFromCache) throws Exception {
        boolean success = false;
        // success becomes true only when retcode matches and the temporary list holds at least one
        // item afterward, so a successful reply with an empty notifications array still returns
        // false.
        if (json.getIntValue("retcode") == BaseApi.RETCODE_SUCCESS) {
            // Prepares the temporary list before parsing, passing whether this data came from
            // cache, so the items added below land in it.
            setTempListData(isFromCache);
            JSONObject dataJson = json.getJSONObject("data");
            if (dataJson != null) {
                int totalCount = dataJson.getInteger("total_count");
                setTotalPageCount(totalCount);
                JSONArray jsonArr = dataJson.getJSONArray("notifications");
                if (jsonArr != null) {
                    for (int i = 0, size = jsonArr.size(); i < size; i++) {
                        JSONObject itemJson = jsonArr.getJSONObject(i);
                        NotificationModel item = new NotificationModel();
                        item.setId(itemJson.getInteger("notify_id"));
                        item.setTeacherId(itemJson.getInteger("teacher_id"));
                        item.setCategory(itemJson.getInteger("category"));
                        // The title shown for a notification is the teacher's name, not a separate
                        // title field.
                        item.setTitle(itemJson.getString("teacher_name"));
                        item.setPortrait(itemJson.getString("teacher_headpic"));
                        item.setContent(itemJson.getString("content"));
                        item.setTargetId(itemJson.getInteger("target_id"));
                        item.setRead(itemJson.getBoolean("read_status"));
                        item.setDate(itemJson.getString("create_time"));

                        addItemToTempListData(item);
                    }
                }
            }

            if (getTempListData().size() > 0) {
                success = true;
            }
        }
        return success;
    }

    @Override
    public void onListViewItemClick(int position) {
        NotificationListAdapter adapter = (NotificationListAdapter) getListAdapter();
        if (adapter != null) {
            NotificationModel item = adapter.getItem(position);
            if (item != null) {
                // The item is marked read locally and redrawn at once, before and independent of
                // the server report.
                item.setRead(true);
                adapter.notifyDataSetChanged();
                // 回执本条为已读
                CoreApplication.apiCenter.reportNotificationRead(null, "[" + item.getId() + "]");

                if (getActivity() != null) {
                    // 进入答疑界面
                    if (item.getCategory() == 1) {
                        int questionId = item.getTargetId();
                        QuestionDetailActivity.gotoQuestionDetailActivity(getActivity(), questionId);
                    }
                    // 进入消息弹框
                    else {
                        Intent intent = new Intent(getActivity(), NotificationDetailActivity.class);
                        intent.putExtra("noti", item);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * 点击全部已读
     */
    public void readAll() {
        NotificationListAdapter adapter = (NotificationListAdapter) getListAdapter();
        if (adapter != null) {
            // 回执全部为已读
            CoreApplication.apiCenter.reportNotificationRead(mReportReadListener, "");
        }
    }

    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs before the switch, so it happens for both success and failure.
            com.minevia.android.common.view.b_2.a();

            switch (message.what) {
                // 标记成功
                case MSG_REPORT_READ_SUCCESS:
                    AppUtil.toastMessage(getActivity(), "标记成功！");
                    // Reloads the list so read flags come from the server instead of the local
                    // copies.
                    startRefresh();
                    break;
                // 标记失败
                case MSG_REPORT_READ_FAIL:
                    AppUtil.toastMessage(getActivity(), "标记失败，请稍后再试");
                    break;
            }

            return false;
        }
    });

    /**
     * 标记为已读回调
     */
    private g mReportReadListener = new g() {
        @Override
        public void onStart() {

        }

        @Override
        public void onError(int statusCode) {
            mHandler.sendEmptyMessage(MSG_REPORT_READ_FAIL);
        }

        @Override
        public void onComplete(Object response, Map<String, Object> header) {
            // The response text must parse as an integer; a non-numeric body throws
            // NumberFormatException here instead of posting either message.
            if (Integer.parseInt(response.toString()) == BaseApi.RETCODE_SUCCESS) {
                mHandler.sendEmptyMessage(MSG_REPORT_READ_SUCCESS);

            } else {
                mHandler.sendEmptyMessage(MSG_REPORT_READ_FAIL);
            }
        }
    };
}
