/*
 * A teacher-search screen with a keyword box, drop-down popups for subject and sort order, and a
 * filter dialog. The current choices live in this fragment's fields, and applyFilter sends all of
 * them to a child NewTeacherFragment, which is installed in onActivityCreated. Searched keywords
 * are stored as ActiveAndroid SearchItem rows. They are listed newest first while the search box
 * has focus, and a list footer button deletes them. Focus, text and clear callbacks switch the
 * search icon, search button, clear button and history panel between visible and hidden. Under
 * TeacherCoachActivity, type is held at 2 and the clear button stays visible.
 */
package im.dayi.app.student.module.teacher.browse;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.anchorer.lib.log.Logger;
import com.anchorer.lib.view.ClearableSearchView;
import com.minevia.android.common.util.AndroidUtils;
import com.minevia.android.common.util.PopupUtils;

import im.dayi.app.student.R;
import im.dayi.app.student.model.SearchItem;
import im.dayi.app.student.model.Subject;
import im.dayi.app.student.model.TeacherFilterModel;
import im.dayi.app.student.model.TeacherOrderModel;
import im.dayi.app.student.module.teacher.filter.FilterArrowBinder;
import im.dayi.app.student.module.teacher.filter.OrderFilterAdapter;
import im.dayi.app.student.module.teacher.filter.RandomTagProvider;
import im.dayi.app.student.module.teacher.filter.SearchFilterDialog;
import im.dayi.app.student.module.teacher.filter.SubjectFilterAdapter;
import im.dayi.app.student.module.teacher.fragment.NewTeacherFragment;
import im.dayi.app.student.module.user.running.TeacherCoachActivity;

import java.util.List;

/**
 * The fragment is its own listener for every widget, so onClick tells click sources apart by
 * comparing the view against the fields below.
 */
public class TeacherSearchFragment extends Fragment implements View.OnClickListener,
        View.OnFocusChangeListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        ClearableSearchView.Listener {
    private View rootView;
    private ClearableSearchView searchView;
    private TextView searchButton;
    private RelativeLayout subjectLayout;
    private TextView subjectText;
    private RelativeLayout orderLayout;
    private TextView orderText;
    private RelativeLayout filterLayout;
    private TextView filterText;
    private TextView divider;
    private RelativeLayout historyLayout;
    private ListView historyList;
    private ImageView searchIcon;
    private ImageView clearButton;
    private ImageView footerClearButton;

    private SearchSuggestionAdapter historyAdapter;

    private PopupWindow orderPopup;
    private RelativeLayout orderPopupParent;
    private ListView orderPopupList;
    private OrderFilterAdapter orderAdapter;

    private PopupWindow subjectPopup;
    private RelativeLayout subjectPopupParent;
    private ListView subjectPopupList;
    private SubjectFilterAdapter subjectAdapter;

    /**
     * These eight ints, with colleges and keyword, are the full set of values that applyFilter
     * passes to the list. Each starts at the RandomTagProvider default.
     */
    private int orderId = RandomTagProvider.getDefaultOrderId();
    private int subjectId = RandomTagProvider.getDefaultSubjectId();
    private int gender = RandomTagProvider.getDefaultGenderId();
    private int status = RandomTagProvider.getDefaultStatusId();
    private int type = RandomTagProvider.getDefaultTypeId();
    private int branch = RandomTagProvider.getDefaultBranchId();
    private int province = RandomTagProvider.getDefaultProvinceId();
    private int experience = RandomTagProvider.getDefaultExperienceId();
    /**
     * This is null at start and after resetFilterValues, and is set only from a TeacherFilterModel
     * in updateFilterTeacher.
     */
    private String colleges;

    private SearchFilterDialog filterDialog;
    private NewTeacherFragment listFragment;
    /**
     * Starts empty; performSearch saves only a non-empty keyword to history.
     */
    private String keyword = "";

    /**
     * Both order lists are built lazily on the first opening of the order popup; allOrderList is
     * used when type is 2.
     */
    private List<TeacherOrderModel> orderList;
    private List<TeacherOrderModel> allOrderList;
    private List<Subject> subjectList;

    /**
     * Attached to the backdrop layout of both popups, so a tap outside the list closes whichever
     * popup is open.
     */
    private View.OnClickListener filterClickListener = view -> onPopupParentClick(view);

    /**
     * Handed to listFragment only in onActivityCreated, so setEntry matters only if it is called
     * before that.
     */
    private int entry = 2;

    public void setEntry(int entry) {
        this.entry = entry;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Applies whichever selections are non-null, each closing its own popup or dialog, then
     * refilters once; null arguments leave that part unchanged. For example, (null, subject, null)
     * changes only subjectId and the subject label, and keeps the order and dialog values.
     */
    public void updateFilterTeacher(TeacherOrderModel model, Subject subject,
                                    TeacherFilterModel filterModel) {
        if (model != null) {
            PopupUtils.dismissPopupWindow(orderPopup);
            orderText.setText(model.getName());
            orderId = model.getId();
        }

        if (subject != null) {
            PopupUtils.dismissPopupWindow(subjectPopup);
            subjectText.setText(subject.getName());
            subjectId = subject.getId();
        }

        if (filterModel != null) {
            if (filterDialog != null && filterDialog.isShowing()) {
                filterDialog.dismiss();
            }
            gender = filterModel.getGender();
            status = filterModel.getStatus();
            // TeacherCoachActivity 中保持 type 不变
            if (!(getActivity() instanceof TeacherCoachActivity)) {
                type = filterModel.getType();
            }
            branch = filterModel.getBranch();
            experience = filterModel.getExperience();
            province = filterModel.getProvince();
            colleges = filterModel.getColleges();
        }

        applyFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.teacher_page, null);
        searchIcon = (ImageView) rootView.findViewById(R.id.teacher_page_ab_keyword_icon);
        // The ClearableSearchView wraps the keyword EditText and its cancel image, and reports
        // text changes and clears back to this fragment through onTextChanged and onClearText.
        searchView = new ClearableSearchView(this, (EditText) rootView.findViewById(R.id.teacher_page_ab_keyword),
                        (ImageView) rootView.findViewById(R.id.teacher_page_ab_keyword_cancel));
        clearButton = (ImageView) rootView.findViewById(R.id.teacher_page_ab_cancel);
        searchButton = (TextView) rootView.findViewById(R.id.teacher_page_ab_search);
        subjectLayout = (RelativeLayout) rootView.findViewById(R.id.teacher_page_filter_subject_layout);
        subjectText = (TextView) rootView.findViewById(R.id.teacher_page_filter_subject_text);
        orderLayout = (RelativeLayout) rootView.findViewById(R.id.teacher_page_filter_order_layout);
        orderText = (TextView) rootView.findViewById(R.id.teacher_page_filter_order_text);
        filterLayout = (RelativeLayout) rootView.findViewById(R.id.teacher_page_filter_filter_layout);
        filterText = (TextView) rootView.findViewById(R.id.teacher_page_filter_filter_text);
        divider = (TextView) rootView.findViewById(R.id.teacher_page_divider);
        historyLayout = (RelativeLayout) rootView
                .findViewById(R.id.teacher_page_search_history_layout);
        historyList = (ListView) rootView.findViewById(R.id.teacher_page_search_history_list);
        // The clear-history button is a list footer, so it scrolls after the last entry. It is
        // added here, before loadSearchHistory sets an adapter, because older Android versions
        // need footers added before setAdapter.
        View historyFooter = inflater.inflate(R.layout.teacher_search_footer, null);
        footerClearButton = (ImageView) historyFooter.findViewById(R.id.teacher_search_footer_clear);
        historyList.addFooterView(historyFooter);

        searchButton.setOnClickListener(this);
        subjectLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchView.setOnEditorActionListener(this);
        searchView.setOnFocusChangeListener(this);
        // Starts the box without focus; after this, onFocusChange drives the history panel and
        // buttons once the user taps the box.
        searchView.clearFocus();
        footerClearButton.setOnClickListener(this);
        historyList.setOnItemClickListener(this);
        // onClick has no branch for this panel, but a click listener makes the view clickable, so
        // taps on its background are consumed instead of reaching the list below.
        historyLayout.setOnClickListener(this);

        // Under the coach host the clear button always shows. When the search icon is visible it
        // finishes the activity (see onClick), acting as a back button.
        if (getActivity() instanceof TeacherCoachActivity) {
            clearButton.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pinning type to 2 here makes the order popup use allOrderList, and makes the filter
        // dialog preselect type 2 when it is first created.
        if (getActivity() instanceof TeacherCoachActivity) {
            type = 2;
        }

        listFragment = new NewTeacherFragment();
        listFragment.initEmptyLayout(R.drawable.empty_teacher_result, "暂时没有符合条件的老师");
        listFragment.setEntry(entry);

        // Bundle.getInt returns 0 when the key is absent. The same bundle, possibly null, is
        // passed on so the list fragment sees the same preset.
        Bundle bundle = getArguments();
        if (bundle != null) {
            subjectId = bundle.getInt(TeacherCoachActivity.SUBJECT_INDEX_KEY);
            subjectText.setText(RandomTagProvider.getSelectedSubjectStr(subjectId));
        }
        listFragment.setArguments(bundle);
        // applyFilter dereferences listFragment, so filter callbacks can work only after this
        // method has run.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.teacher_page_frame, listFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        // Guards against clicks arriving after the fragment has detached, since several branches
        // need the activity.
        if (getActivity() == null)
            return;

        if (view == subjectLayout) {
            showSubjectPopup();

        } else if (view == orderLayout) {
            showOrderPopup();

        } else if (view == filterLayout) {
            showFilterDialog();

        } else if (view == clearButton) {
            // The search icon is visible only when the box is empty, unfocused and without a
            // search button. In that idle state, clear leaves the screen; otherwise it only closes
            // the search UI.
            if (searchIcon.getVisibility() == View.VISIBLE) {
                getActivity().finish();
            } else {
                hideSearch();
            }

        } else if (view == searchButton) {
            // Only the button path trims the text; onEditorAction passes it as typed.
            String key = searchView.getText().trim();
            performSearch(key);

        } else if (view == footerClearButton) {
            // Deletes every SearchItem row. Reloading then finds none and hides the list, along
            // with its footer.
            new Delete().from(SearchItem.class).execute();
            loadSearchHistory();
        }
    }

    private void showFilterDialog() {
        // The dialog is created once and reused. Its selected type is set here only at creation,
        // and afterwards by showO2oTeacher and performSearch.
        if (filterDialog == null) {
            filterDialog = new SearchFilterDialog(getActivity(), this);
            filterDialog.setSelectedType(type);
        }

        FilterArrowBinder.bindFilter(getActivity(), filterText, filterDialog);
        filterText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                .getDrawable(R.drawable.teacher_icon_arrow_up), null);
        filterDialog.show();
    }

    // 排序
    private void showOrderPopup() {
        // The lists must exist before prepareOrderPopup, because the adapter is built from them.
        loadOrderLists();
        prepareOrderPopup();

        orderText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                .getDrawable(R.drawable.teacher_icon_arrow_up), null);
        orderPopup.showAsDropDown(divider);
    }

    /**
     * The popup window is built once, but a fresh adapter is made on every opening so the current
     * orderId and type are reflected.
     */
    private void prepareOrderPopup() {
        if (orderPopup == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.pop_search_filter_list, null);
            orderPopup = PopupUtils.createPopupWindow(contentView);

            orderPopupParent = (RelativeLayout) contentView.findViewById(R.id.search_filter_parent);
            orderPopupList = (ListView) contentView.findViewById(R.id.search_filter_list);

            orderPopupParent.setOnClickListener(filterClickListener);
            FilterArrowBinder.bindFilter(getActivity(), orderText, orderPopup);
        }

        // type 为 2 时使用全部排序列表
        if (type == 2) {
            orderAdapter = new OrderFilterAdapter(getActivity(), allOrderList, orderId, this);
        } else {
            orderAdapter = new OrderFilterAdapter(getActivity(), orderList, orderId, this);
        }

        orderPopupList.setAdapter(orderAdapter);
    }

    private void loadOrderLists() {
        if (orderList == null) {
            orderList = RandomTagProvider.generateOrderList();
        }

        if (allOrderList == null) {
            allOrderList = RandomTagProvider.generateAllOrderList();
        }
    }

    // 科目
    private void showSubjectPopup() {
        loadSubjectList();
        prepareSubjectPopup();

        subjectText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                .getDrawable(R.drawable.teacher_icon_arrow_up), null);
        subjectPopup.showAsDropDown(divider);
    }

    /**
     * Unlike the order popup, the adapter is reused and only its selection is updated;
     * resetSubjectFilter is the other place that replaces it.
     */
    private void prepareSubjectPopup() {
        if (subjectPopup == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.pop_search_filter_list, null);
            subjectPopup = PopupUtils.createPopupWindow(contentView);

            subjectPopupParent = (RelativeLayout) contentView.findViewById(R.id.search_filter_parent);
            subjectPopupList = (ListView) contentView.findViewById(R.id.search_filter_list);
            subjectPopupParent.setOnClickListener(filterClickListener);
            FilterArrowBinder.bindFilter(getActivity(), subjectText, subjectPopup);
        }

        if (subjectAdapter == null) {
            subjectAdapter = new SubjectFilterAdapter(getActivity(), subjectList, subjectId, this);
            subjectPopupList.setAdapter(subjectAdapter);
        } else {
            subjectAdapter.updateSelectedId(subjectId);
        }
    }

    private void loadSubjectList() {
        if (subjectList == null) {
            subjectList = RandomTagProvider.generateSubjectList();
        }
    }

    /**
     * Returns every filter, the order, the subject and the keyword to defaults, except that type
     * is forced to 2, then refilters.
     */
    public void showO2oTeacher() {
        resetFilterValues();
        orderId = RandomTagProvider.getDefaultOrderId();
        subjectId = RandomTagProvider.getDefaultSubjectId();
        type = 2;
        keyword = "";

        if (filterDialog != null) {
            filterDialog.reset();
            filterDialog.setSelectedType(type);
        }

        orderText.setText(RandomTagProvider.getDefaultOrderName());
        subjectText.setText(RandomTagProvider.getDefaultSubjectName());

        searchView.setText(keyword);

        applyFilter();
    }

    /**
     * The same reset as showO2oTeacher, but type keeps the default from resetFilterValues, and the
     * dialog is reset without setting a type.
     */
    public void showAllTeacher() {
        resetFilterValues();
        orderId = RandomTagProvider.getDefaultOrderId();
        subjectId = RandomTagProvider.getDefaultSubjectId();
        keyword = "";

        if (filterDialog != null) {
            filterDialog.reset();
        }

        orderText.setText(RandomTagProvider.getDefaultOrderName());
        subjectText.setText(RandomTagProvider.getDefaultSubjectName());

        searchView.setText(keyword);

        applyFilter();
    }

    private void onPopupParentClick(View view) {
        dismissPopups();
    }

    private void dismissPopups() {
        PopupUtils.dismissPopupWindow(orderPopup);
        PopupUtils.dismissPopupWindow(subjectPopup);
    }

    /**
     * Precondition: onActivityCreated has already set listFragment.
     */
    private void applyFilter() {
        listFragment.updateFilter(keyword, orderId, gender, status, type, branch, subjectId,
                province, colleges, experience);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // KeyEvent.ACTION_DOWN is 0, the same value as EditorInfo.IME_ACTION_UNSPECIFIED, so
        // unspecified actions such as a hardware Enter also search. Returning true consumes every
        // editor action.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == KeyEvent.ACTION_DOWN) {
            performSearch(searchView.getText());
        }
        return true;
    }

    private void hideSearch() {
        AndroidUtils.closeInputKeyboard(searchView.getEditText());

        searchView.clearFocus();
        historyLayout.setVisibility(View.GONE);

        // The icon comes back only for an empty box with the search button hidden, matching the
        // rule in onFocusChange and onTextChanged.
        if (searchButton.getVisibility() != View.VISIBLE
                && TextUtils.isEmpty(searchView.getText())) {
            searchIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each non-empty search is saved as a new row, so repeating a keyword adds duplicates to the
     * history. The subject always goes back to all subjects. For example, searching "math" after
     * choosing a subject gives keyword "math" with the default subjectId.
     */
    private void performSearch(String key) {
        AndroidUtils.closeInputKeyboard(searchView.getEditText());

        searchView.setText(key);
        searchView.clearFocus();

        keyword = key;

        if (!TextUtils.isEmpty(keyword)) {
            SearchItem item = new SearchItem(keyword);
            item.save();
        }

        historyLayout.setVisibility(View.GONE);

        // Only when the dialog exists are its values reset. Without it, the filter fields stay as
        // they are, so a type of 2 set by showO2oTeacher or the coach host is kept.
        if (filterDialog != null) {
            filterDialog.reset();
            resetFilterValues();
            // TeacherCoachActivity 中保持 type 不变
            if (getActivity() instanceof TeacherCoachActivity) {
                type = 2;
                filterDialog.setSelectedType(type);
            }
        }

        resetSubjectFilter();
        applyFilter();
    }

    /**
     * Leaves orderId, subjectId and keyword untouched; callers reset those themselves.
     */
    private void resetFilterValues() {
        gender = RandomTagProvider.getDefaultGenderId();
        status = RandomTagProvider.getDefaultStatusId();
        type = RandomTagProvider.getDefaultTypeId();
        branch = RandomTagProvider.getDefaultBranchId();
        province = RandomTagProvider.getDefaultProvinceId();
        experience = RandomTagProvider.getDefaultExperienceId();
        colleges = null;
    }

    // 科目改成默认"全科目"
    private void resetSubjectFilter() {
        subjectId = RandomTagProvider.getDefaultSubjectId();

        // The null checks let this run even if the views or the subject popup were never created.
        if (subjectText != null) {
            subjectText.setText(getResources().getText(R.string.teacher_filter_subject_all));
        }

        // 更新Adapter
        if (subjectPopupList != null) {
            subjectAdapter = new SubjectFilterAdapter(getActivity(), subjectList, subjectId, this);
            subjectPopupList.setAdapter(subjectAdapter);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Logger.d("DYJ", "SearchView HasFocus: " + hasFocus);

        // Focus alone decides whether the search button shows, and also the clear button outside
        // the coach host.
        int visibility = hasFocus ? View.VISIBLE : View.GONE;

        if (getActivity() instanceof TeacherCoachActivity) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(visibility);
        }
        searchButton.setVisibility(visibility);

        if (hasFocus) {
            historyLayout.setVisibility(View.VISIBLE);
            loadSearchHistory();
        } else {
            historyLayout.setVisibility(View.GONE);
        }

        // This uses the search-button visibility set just above, so losing focus with an empty box
        // brings the icon back.
        if (!hasFocus && searchButton.getVisibility() != View.VISIBLE
                && (searchView == null || TextUtils.isEmpty(searchView.getText()))) {
            searchIcon.setVisibility(View.VISIBLE);
        } else {
            searchIcon.setVisibility(View.GONE);
        }
    }

    private void loadSearchHistory() {
        // Ordering by id descending shows the newest searches first. When there is none, only the
        // list is hidden and the old adapter is left as it was.
        List<SearchItem> history = new Select().from(SearchItem.class).orderBy("id desc").execute();
        if (history == null || history.size() == 0) {
            historyList.setVisibility(View.GONE);
            return;
        }

        historyAdapter = new SearchSuggestionAdapter(getActivity(), history);
        historyList.setAdapter(historyAdapter);
        historyList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (historyAdapter == null)
            return;

        // Choosing a history entry runs it as a new search, which saves that keyword again as a
        // new row.
        SearchItem item = historyAdapter.getItem(position);
        if (item != null) {
            performSearch(item.getKeyword());
        }
    }

    @Override
    public void onTextChanged(View view, String text) {
        // The icon shows only for empty text while the search button is hidden, so it stays hidden
        // while the box is focused.
        if (TextUtils.isEmpty(text) && searchButton.getVisibility() != View.VISIBLE) {
            searchIcon.setVisibility(View.VISIBLE);
        } else {
            searchIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClearText() {
        // Clearing the text while the history panel is open changes nothing else. Only a clear
        // with the panel hidden drops the keyword and reloads the list without it.
        if (historyLayout == null || historyLayout.getVisibility() != View.VISIBLE) {
            keyword = "";
            applyFilter();
        }
    }
}
