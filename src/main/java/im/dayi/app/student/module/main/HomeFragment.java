/*
 * Shows the student home screen: a list of teachers below a header with an auto-playing banner,
 * check-in and article entries, a recommendation block and a grid of subjects. One home response,
 * read first from the cache and then from each page request, carries the banners, the check-in
 * hint, an optional activity popup or course guide, recommendation data and a page of teachers.
 * Parsing stores those values in fields and posts message codes to messageHandler, which applies
 * them to the header views. Teachers are deduplicated by id across pages through teacherIds, and
 * the page sent with the next request is the teacherPage returned by the previous response. A
 * HomeRefreshEvent posted on EventBus restarts the refresh.
 */
package im.dayi.app.student.module.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anchorer.lib.util.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.minevia.android.common.util.ContextUtils;
import com.minevia.android.common.util.PopupUtils;
import com.minevia.android.common.util.ViewUtils;
import com.minevia.android.common.view.ADPager;
import com.minevia.android.common.view.GifView;
import com.minevia.android.common.view.pulltorefresh.library2.PullToRefreshListView;

import de.greenrobot.event.EventBus;
import im.dayi.app.library.utils.JsonUtils;
import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;
import im.dayi.app.student.base.list.BaseListFragment;
import im.dayi.app.student.base.list.ListItemClickListener;
import im.dayi.app.student.manager.avchat.BaseApi;
import im.dayi.app.student.manager.event.HomeRefreshEvent;
import im.dayi.app.student.manager.params.LiveEventCode;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.model.json.Notice;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.teacher.adapter.TeacherListAdapter;
import im.dayi.app.student.module.teacher.filter.RandomTagProvider;
import im.dayi.app.student.module.user.account.LoginActivity;
import im.dayi.app.student.module.web.BannerWebActivity;
import im.dayi.app.student.module.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseListFragment<TeacherModel> implements View.OnClickListener, AdapterView.OnItemClickListener,
        ADPager.PageClickListener, ListItemClickListener {
    /**
     * Message codes for messageHandler; each maps to one case in its switch.
     */
    final int MSG_BANNER = 1;
    final int MSG_COURSE_GUIDE = 2;
    final int MSG_ACTIVITY_POPUP = 3; //活动弹窗
    final int MSG_HOME_DATA = 10;

    /**
     * MSG_RECOMMENDATION and its negative counterpart are handed to the recommendation request as
     * the codes for a loaded result and for hiding the block.
     */
    final int MSG_RECOMMENDATION = 4;
    final int MSG_HIDE_RECOMMENDATION = -4;
    /**
     * Set from need_loading_recommendation in each response; MSG_HOME_DATA consults it only when
     * no rich text came with the response.
     */
    private boolean needLoadingRecommendation; //是否需要加载推荐信息
    /**
     * Holds the decoded poster between the image loader callback and the MSG_ACTIVITY_POPUP case
     * that shows it.
     */
    private Bitmap popupBitmap;
    private UserPrefs userManager;
    private ImageLoader imageLoader;

    private View headerView;
    private RelativeLayout recommendLayout;
    private ADPager bannerPager;
    private RelativeLayout checkinLayout;
    private TextView checkinHintView;
    private RelativeLayout o2oLayout;
    private GifView loadingGif;
    private TextView moreTeacherView;
    private TextView recommendTextView;
    private TeacherSubjectAdapter subjectAdapter;

    /**
     * Banner items currently shown; replaced only when a response brings a non-empty notice list,
     * so a response without notices keeps the previous banners.
     */
    private List<Notice> bannerNotices = new ArrayList<Notice>();
    /**
     * Last list taken from a banner message; null when that response had no notices.
     */
    private List<Notice> fetchedNotices = new ArrayList<Notice>();
    /**
     * Ids of teachers already added in the current refresh; cleared when page 1 is requested so a
     * refresh starts over, and used to skip teachers repeated across pages.
     */
    private List<Integer> teacherIds = new ArrayList<Integer>();
    /**
     * Starts as an empty Notice and is replaced when a response has an activity object.
     */
    private Notice activityNotice = new Notice();
    private String recommendedRichText; //推荐富文本
    /**
     * Filled from each response and read by MSG_HOME_DATA; the subject is 1-based against the
     * grid, e.g. 3 selects grid cell 2, while 0 gives -1, which highlights no cell.
     */
    private int recommendedSubject; //推荐科目
    /**
     * Sent as teacher_page in the next request and replaced by the value each response returns;
     * starts at 0.
     */
    private int teacherPage = 0; // 老师翻页Id

    /**
     * Runs header updates posted by parsing on the looper of the thread that built the fragment;
     * returning false lets the Handler's own handleMessage run after this callback.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BANNER:
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    // The map is built in getListDataFromJson; noticeList is absent when the
                    // response had no notices.
                    fetchedNotices = (List<Notice>) data.get("noticeList");
                    if (fetchedNotices != null && fetchedNotices.size() > 0) {
                        bannerNotices.clear();
                        bannerNotices.addAll(fetchedNotices);
                    }
                    // The pager is reset with the kept list even when nothing new arrived, and
                    // auto-plays every 3000 ms.
                    bannerPager.setImageUrl(bannerNotices);
                    bannerPager.setAutoPlay(true, 3000);
                    bannerPager.setOnPageClickListener(HomeFragment.this);
                    String checkinHint = (String) data.get("checkinHint");
                    // An empty hint leaves the previous text in place.
                    if (!TextUtils.isEmpty(checkinHint) && checkinHintView != null) {
                        checkinHintView.setText(checkinHint);
                    }
                    break;
                case MSG_COURSE_GUIDE:
                    showCourseGuide();
                    break;
                case MSG_ACTIVITY_POPUP:
                    PopupUtils.popActivityWindow(getActivity(), parentLayout, popupBitmap, activityNotice);
                    break;
                //加载推荐信息
                case MSG_RECOMMENDATION:
                    // Shows the fetched recommendation and hides the loading animation that
                    // loadRecommendation started.
                    recommendLayout.setVisibility(View.VISIBLE);
                    recommendTextView.setVisibility(View.VISIBLE);
                    loadingGif.setVisibility(View.GONE);
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    recommendedRichText = jsonObject.getString("recommended_rich_text");
                    recommendedSubject = jsonObject.getIntValue("recommended_subject");
                    recommendTextView.setText(Html.fromHtml(recommendedRichText));
                    Log.i("aa","请求 recommended_rich_text "+recommendedRichText+ "  recommended_subject"+recommendedSubject);
                    subjectAdapter.setItemSelected(recommendedSubject -1);
                    break;
                //上次缓存的推荐信息
                case MSG_HOME_DATA:
                    // Checks run in order: rich text from the response wins, then a fresh request
                    // if the response asked for one, otherwise the block is hidden and the grid
                    // deselected.
                    if(!TextUtils.isEmpty(recommendedRichText)){
                        recommendLayout.setVisibility(View.VISIBLE);
                        recommendTextView.setVisibility(View.VISIBLE);
                        recommendTextView.setText(Html.fromHtml(recommendedRichText));
                        subjectAdapter.setItemSelected(recommendedSubject -1);
                    }else {
                        if(needLoadingRecommendation){
                            loadRecommendation(); //加载推荐信息
                        }else {
                            recommendLayout.setVisibility(View.GONE);
                            subjectAdapter.setItemSelected(-1);
                        }
                    }
                    break;
                //隐藏推荐信息
                case MSG_HIDE_RECOMMENDATION:
                    loadingGif.setVisibility(View.GONE);
                    recommendLayout.setVisibility(View.GONE);
                    subjectAdapter.setItemSelected(-1);
                    break;
            }
            return false;
        }
    });

    /**
     * Shows the loading animation in place of the text, then asks the app services for
     * recommendation data, passing messageHandler and the two codes whose cases show the result or
     * hide the block.
     */
    private void loadRecommendation() {
        loadingGif.setVisibility(View.VISIBLE);
        recommendTextView.setVisibility(View.GONE);
        CoreApplication.appServices.getRecommendationInfo(messageHandler,MSG_RECOMMENDATION,MSG_HIDE_RECOMMENDATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only views are looked up here; managers, list setup and cached data follow in
        // onActivityCreated, once the activity exists.
        View rootView = inflater.inflate(R.layout.main_home, null);
        this.parentLayout = (RelativeLayout) rootView.findViewById(R.id.main_home_parent);
        this.listView = (PullToRefreshListView) rootView.findViewById(R.id.main_home_list);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.main_home_progressbar);
        initHeaderView(inflater);
        return rootView;
    }

    /**
     * Builds the list header with the banner, check-in and article entries, the more-teachers
     * link, the recommendation block and the subject grid, routes their clicks to this fragment
     * and adds it as a header of the inner ListView; the grid starts with no selection (-1).
     */
    private void initHeaderView(LayoutInflater inflater) {
        this.headerView = inflater.inflate(R.layout.main_home_header, null);
        this.bannerPager = (ADPager) this.headerView.findViewById(R.id.home_pager);
        this.checkinLayout = (RelativeLayout) this.headerView.findViewById(R.id.home_navi_checkin);
        this.checkinHintView = (TextView) this.headerView.findViewById(R.id.home_navi_checkin_hint);
        this.o2oLayout = (RelativeLayout) this.headerView.findViewById(R.id.home_navi_o2o);
        this.moreTeacherView = (TextView) this.headerView.findViewById(R.id.home_more_teacher);
        this.recommendLayout = (RelativeLayout) this.headerView.findViewById(R.id.home_recommend_hint_layout);
        this.recommendTextView = (TextView) this.headerView.findViewById(R.id.home_header_reminder_des);
        this.loadingGif = (GifView) this.headerView.findViewById(R.id.home_loading_rec);
        GridView subjectGridView = (GridView) this.headerView.findViewById(R.id.home_subject_gridview);
        subjectAdapter = new TeacherSubjectAdapter(ContextUtils.getContext(), RandomTagProvider.subjectNames,
                RandomTagProvider.normalIcons, RandomTagProvider.selectedIcons, -1);
        subjectGridView.setAdapter(subjectAdapter);
        this.checkinLayout.setOnClickListener(this);
        this.o2oLayout.setOnClickListener(this);
        this.moreTeacherView.setOnClickListener(this);
        subjectGridView.setOnItemClickListener(this);
        ((ListView) this.listView.getRefreshableView()).addHeaderView(this.headerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initManagers needs the header views made in onCreateView and the activity for the screen
        // width, so it runs here and not earlier.
        initManagers();
        this.initInterface(this);
        // Reads the response stored under the key "home", the same key getListDataFromJson writes
        // to.
        this.getDataFromCache("home");
        // greenrobot EventBus throws when a subscriber that is already registered registers again,
        // so the check guards a re-created activity; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initManagers() {
        this.userManager = UserPrefs.getInstance();
        this.imageLoader = ImageLoader.getInstance();
        setupListView();
        adjustBannerHeight();
    }

    private void setupListView() {
        ListView listView = (ListView) this.listView.getRefreshableView();
        if (listView != null) {
            listView.setDivider(null);
            listView.setSelector(R.drawable.selector_public_transparent);
        }
    }

    /**
     * Sets the banner height to 5/9 of the screen width; multiplying before dividing keeps integer
     * precision, e.g. 1080 px wide gives 5400 / 9 = 600 px.
     */
    private void adjustBannerHeight() {
        ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
        int pixels = ViewUtils.getScreenWidthPixels(getActivity()) * 5;
        layoutParams.height = pixels / 9;
        this.bannerPager.setLayoutParams(layoutParams);
    }

    @Override
    public BaseAdapter generateListViewAdapter() {
        return new TeacherListAdapter(getActivity(), getListData(), false, TeacherListAdapter.MODE_DETAIL);
    }

    @Override
    public String generateWebRequestUrl(int pageId, int pageSize) {
        if (pageId == 1) {
            this.teacherIds.clear();
        }
        String url = "https://app.example/api/app/student/ios/index21/?teacher_page="+teacherPage;
        Logger.d("DYJ", "GetHomeTeacherList: " + url);
        return url;
    }

    @Override
    public boolean getListDataFromJson(JSONObject json, boolean saveCache, boolean fromCache) throws Exception {
        boolean result = false;
        boolean isNewDate = false;
        int retcode = json.getIntValue("retcode");
        if (retcode == BaseApi.RETCODE_SUCCESS) {
            this.setTempListData(fromCache);
            int size;
            JSONObject jsonData = json.getJSONObject("data");
            if (jsonData != null) {
                Map<String, Object> data = new HashMap<String, Object>();
                JSONArray jarrNotices = jsonData.getJSONArray("notices");
                // Without notices, noticeList stays out of the map and the banner case keeps the
                // old banners.
                if (!JsonUtils.isEmpty(jarrNotices)) {
                    List<Notice> list = new ArrayList<Notice>();
                    for (Object item : jarrNotices) {
                        list.add(new Notice((JSONObject) item));
                    }
                    data.put("noticeList", list);
                }
                String signText = jsonData.getString("sign_text");
                data.put("checkinHint", signText);

                Message message = new Message();
                message.what = MSG_BANNER;
                message.obj = data;
                this.messageHandler.sendMessage(message);
                // The activity popup and the course guide exclude each other: the guide is
                // considered only when no activity is present.
                if (jsonData.containsKey("activity")) {
                    this.activityNotice = new Notice(jsonData.getJSONObject("activity"));
                    showActivityPopup();
                } else {
                    int popFillO2o = jsonData.getIntValue("pop_fill_o2o");
                    if (popFillO2o == 1 && this.userManager.isLogin()) {
                        String userToken = this.userManager.getUserToken();
                        String respToken = json.getString("user_token");
                        // The guide is shown only if the response's user_token equals the stored
                        // token of the logged-in user.
                        if (userToken.equals(respToken)) {
                            this.messageHandler.sendEmptyMessage(MSG_COURSE_GUIDE);
                        }
                    }
                }
                //是否需要加载推荐信息
                recommendedRichText = jsonData.getString("recommended_rich_text");
                needLoadingRecommendation = jsonData.getIntValue("need_loading_recommendation") == 1;
                recommendedSubject = jsonData.getIntValue("recommended_subject");
                // Sent only after the three recommendation fields are set, since MSG_HOME_DATA
                // reads them.
                sendHandlerMessage(messageHandler,MSG_HOME_DATA,null);
                //老师列表
                this.setPageSize(jsonData.getIntValue("page_size"));
                JSONArray jarr = jsonData.getJSONArray("teachers");
                if (jarr != null) {
                    size = jarr.size();
                    for (int i = 0; i < size; i++) {
                        JSONObject teacherJson = jarr.getJSONObject(i);
                        int id = teacherJson.getIntValue("teacher_id");
                        // A teacher already listed is skipped but sets isNewDate, so a page made
                        // only of repeats still returns true.
                        if (this.teacherIds.contains(id)) {
                            isNewDate = true;
                            continue;
                        }
                        TeacherModel teacher = TeacherModel.generateTeacherModelFromJson(teacherJson);
                        teacher.setId(teacherJson.getIntValue("teacher_id"));
                        teacher.setPortrait(teacherJson.getString("headimg"));
                        teacher.setName(teacherJson.getString("name"));
                        this.addItemToTempListData(teacher);
                        this.teacherIds.add(id);
                    }
                    // The raw array size, repeats included, is reported as the last page size.
                    this.setCurrentLastPageSize(size);
                } else {
                    this.setCurrentLastPageSize(0);
                }
                // Stores the next teacher page for generateWebRequestUrl.
                teacherPage = jsonData.getIntValue("teacher_page");
                // Only responses that produced teachers are cached, under the key read at startup.
                if (saveCache && this.getTempListData().size() > 0) {
                    this.cache.writeStrToFile(json.toString(), "home");
                }
            }

            if (this.getTempListData().size() > 0 || isNewDate) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Loads the activity poster asynchronously; only a completed load with a bitmap stores it and
     * posts MSG_ACTIVITY_POPUP, so a failed or cancelled load shows no popup.
     */
    private void showActivityPopup() {
        //加载完成后弹出
        if (this.activityNotice != null) {
            this.imageLoader.loadImage(activityNotice.getPoster(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        popupBitmap = bitmap;
                        messageHandler.sendEmptyMessage(MSG_ACTIVITY_POPUP);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
    }

    @Override
    public void onListViewItemClick(int position) {
        if (this.getActivity() != null) {
            // The header added in initHeaderView takes the first row, so the adapter index is one
            // less than position.
            TeacherModel item = (TeacherModel) this.getListAdapter().getItem(position - 1);
            if (item != null) {
                TeacherWebDetailActivity.gotoTeacherDetailActivity(this.getActivity(), item.getId(), item.getName());
            }
        }
    }

    /**
     * Called by greenrobot EventBus through its onEvent naming convention whenever a
     * HomeRefreshEvent is posted; reloads the list from the start.
     */
    public void onEvent(HomeRefreshEvent event) {
        //重新加载
        this.startRefresh();
    }

    @Override
    public void onClick(View view) {
        if (view == this.checkinLayout) {
            this.onCheckinClicked();
        } else if (view == this.o2oLayout) {
            WebActivity.gotoWebActivity(this.getActivity(), "https://app.example/article/corner/wap/home/", "知识大爆炸");
        } else if (view == this.moreTeacherView) {
            // Posts LiveEventCode(1) for another subscriber to act on; nothing in this fragment
            // handles it.
            EventBus.getDefault().post(new LiveEventCode(1));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every subject cell opens the same trial-booking page, whatever its position.
        WebActivity.gotoWebActivity(this.getActivity(), "https://m.tutor.example/","预约试听");
    }

    private void onCheckinClicked() {
        // Logged-out users get the login popup instead of the check-in page.
        if (this.userManager.isLogin()) {
            WebActivity.gotoWebActivity(this.getActivity(), "https://app.example/api/app/page/signin/", "签到领金币");
        } else {
            PopupUtils.popLoginWindow(this.getActivity(), this.parentLayout);
        }
    }

    @Override
    public void onPageClick(int index) {
        // Guards against an index outside the current banner list and a detached fragment. A
        // banner with needLogin == 1 opens for a logged-in user and sends anyone else to
        // LoginActivity; any other needLogin value opens it directly.
        if (bannerNotices != null && index >= 0 && index < bannerNotices.size() && this.getActivity() != null) {
            Notice notice = bannerNotices.get(index);
            int needLogin = notice.getNeedLogin();
            if (needLogin == 1 && userManager.isLogin()) {
                BannerWebActivity.gotoBannerWebActivity(this.getActivity(), notice);
            } else if (needLogin == 1) {
                if(getActivity() != null) {
                    startActivity(new Intent(this.getActivity(), LoginActivity.class));
                }
            } else {
                BannerWebActivity.gotoBannerWebActivity(this.getActivity(), notice);
            }
        }
    }

    private void showCourseGuide() {
        PopupUtils.popCourseGuideWindow(this.getActivity(), this.parentLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }
}
