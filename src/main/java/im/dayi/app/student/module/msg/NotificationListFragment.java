package im.dayi.app.student.module.msg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.a.a.b_2;
import com.a.a.e_2;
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
    private final int MSG_REPORT_READ_SUCCESS = 1;    // 标记为已读成功
    private final int MSG_REPORT_READ_FAIL = 2;       // 标记为已读失败
    private UserUtils mUserUtils;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUserUtils = UserUtils.getInstance();
        initInterface(this);
        // The cache key includes the user token, so each account reads only its own cached list
        // after switching users.
        getDataFromCache("cache_notification_list_" + mUserUtils.getUserToken());
    }

    @Override
    public void setListViewAdapter() {
        if (getActivity() != null) {
            NotificationListAdapter adapter = new NotificationListAdapter(getActivity(), getListData());
            setAdapter(adapter);
        }
    }

    @Override
    public String generateWebRequestUrl(int oper, int defaultValue) {
        String url = BaseApi.createParamStr("http://service.example/api/app/student/ios/get_student_notification/");
        url += "&page_index=" + oper;
        j.b("DYJ", "GetNotificationList: " + url);
        return url;
    }

    @Override
    public boolean getListDataFromJson(e_2 json,
                                       boolean isMoreRequest, boolean isFromCache) throws Exception {
        boolean success = false;
        if (json.n("retcode") == BaseApi.RETCODE_SUCCESS) {
            setTempListData(isFromCache);
            e_2 dataJson = json.d("data");
            if (dataJson != null) {
                int totalCount = dataJson.m("total_count");
                setTotalPageCount(totalCount);
                b_2 jsonArr = dataJson.e("notifications");
                if (jsonArr != null) {
                    for (int i = 0, size = jsonArr.size(); i < size; i++) {
                        e_2 itemJson = jsonArr.a(i);
                        NotificationModel item = new NotificationModel();
                        item.setId(itemJson.m("notify_id"));
                        item.setTeacherId(itemJson.m("teacher_id"));
                        item.setCategory(itemJson.m("category"));
                        item.setTitle(itemJson.w("teacher_name"));
                        item.setPortrait(itemJson.w("teacher_headpic"));
                        item.setContent(itemJson.w("content"));
                        item.setTargetId(itemJson.m("target_id"));
                        item.setRead(itemJson.f("read_status"));
                        item.setDate(itemJson.w("create_time"));

                        addItemToTempListData(item);
                    }
                }
            }

            // A successful retcode with no parsable items still returns false. An empty
            // "notifications" array counts as a failed load.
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
                // The item is marked read and redrawn before the server is told. The report passes
                // a null listener, so the item stays read locally even if that call fails.
                item.setRead(true);
                adapter.notifyDataSetChanged();
                // 回执本条为已读
                CoreApplication.apiCenter.reportNotificationRead(null, "[" + item.getId() + "]");

                // This is skipped when the fragment is detached. The read flag and the report
                // above still happen.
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
        // Only reports when the list adapter exists.
        if (adapter != null) {
            // 回执全部为已读
            CoreApplication.apiCenter.reportNotificationRead(mReportReadListener, "");
        }
    }

    /**
     * The listener only posts messages here, so the toast and refresh run on the thread that
     * created this handler.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            com.minevia.android.common.view.b_2.a();

            switch (message.what) {
                // 标记成功
                case MSG_REPORT_READ_SUCCESS:
                    AppUtil.toastMessage(getActivity(), "标记成功！");
                    // Reloading after success pulls fresh read flags from the server instead of
                    // updating rows one by one.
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
            // The response must be a numeric retcode. Anything non-numeric makes parseInt throw.
            if (Integer.parseInt(response.toString()) == BaseApi.RETCODE_SUCCESS) {
                mHandler.sendEmptyMessage(MSG_REPORT_READ_SUCCESS);

            } else {
                mHandler.sendEmptyMessage(MSG_REPORT_READ_FAIL);
            }
        }
    };
}
