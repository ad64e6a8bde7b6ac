/*
 * Full-screen filter panel whose grids let the user pick one gender, status, type, branch,
 * experience and province plus several colleges, then apply them together. show snapshots each
 * adapter's selection into the saved fields, and taps edit only the adapters. dismiss writes the
 * saved values back, so choices are discarded unless submitFilter first copied them into the saved
 * fields. submitFilter hands the choices to the search fragment in a TeacherFilterModel. The
 * province and college grids can be collapsed or expanded through their arrows, and the first item
 * tap in a collapsed one expands it.
 */
package im.dayi.app.student.module.teacher.filter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevia.android.common.util.ViewUtils;

import im.dayi.app.student.R;
import im.dayi.app.student.model.TeacherFilterModel;
import im.dayi.app.student.module.teacher.browse.TeacherSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchFilterDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context context;
	private TeacherSearchFragment callback;
	private View contentView;

	private FrameLayout topLayout;
	private TextView resetButton;
	private TextView submitButton;

	private GridView genderList;
	private SingleSelectAdapter genderAdapter;

	private GridView statusList;
	private SingleSelectAdapter statusAdapter;
	private GridView typeList;
	private SingleSelectAdapter typeAdapter;
	private GridView branchList;
	private SingleSelectAdapter branchAdapter;
	private GridView experienceList;
	private SingleSelectAdapter experienceAdapter;
	private ImageView locationArrow;
	private GridView provinceList;
	private SingleSelectAdapter provinceAdapter;
	private ImageView collegeArrow;
	private GridView collegeList;
	private MultiSelectAdapter collegeAdapter;

	/**
	 * Pixel sizes set in initViews (23dp per row, 10dp between rows), used only to compute the
	 * expanded or collapsed grid heights.
	 */
	private int rowHeight;
	private int verticalSpacing;
	private final int locationColumns = 5;
	private final int collegeColumns = 4;
	/**
	 * Whether each grid is at full height. It must change together with the arrow image and the
	 * grid height, as in onItemClick and the two toggle methods.
	 */
	private boolean locationExpanded = false;
	private boolean collegeExpanded = false;

	/**
	 * Selections that dismiss restores. They are refreshed in show and submitFilter and left alone
	 * by reset, so a reset that is not followed by a submit is undone on dismiss.
	 */
	private List<Integer> savedCollegeIds = new ArrayList<Integer>();
	private int savedStatusId;
	private int savedGenderId;
	private int savedTypeId;
	private int savedBranchId;
	private int savedProvinceId;
	private int savedExperienceId;

	public SearchFilterDialog(Context context, TeacherSearchFragment callback) {
		super(context, R.style.TeacherFilterDialog);
		this.context = context;
		this.callback = callback;
		contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_search_filter, null);
		setContentView(contentView);
		initViews();

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Clearing FLAG_DIM_BEHIND leaves the screen behind undarkened, and MATCH_PARENT on both
		// sides makes the dialog cover it, so the top layout can serve as a tap-to-close area.
		wl.flags &= ~(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(wl);
	}

	private void initViews() {
		rowHeight = ViewUtils.dp2px(context, 23.0F);
		verticalSpacing = ViewUtils.dp2px(context, 10.0F);

		topLayout = (FrameLayout) contentView
				.findViewById(R.id.search_filter_top_layout);
		genderList = (GridView) contentView
				.findViewById(R.id.search_filter_gender_list);
		genderList.setOnItemClickListener(this);
		statusList = (GridView) contentView
				.findViewById(R.id.search_filter_status_list);
		statusList.setOnItemClickListener(this);
		typeList = (GridView) contentView
				.findViewById(R.id.search_filter_type_list);
		typeList.setOnItemClickListener(this);
		branchList = (GridView) contentView
				.findViewById(R.id.search_filter_branch_list);
		branchList.setOnItemClickListener(this);
		experienceList = (GridView) contentView
				.findViewById(R.id.search_filter_experience_list);
		experienceList.setOnItemClickListener(this);
		locationArrow = (ImageView) contentView
				.findViewById(R.id.search_filter_location_arrow);
		provinceList = (GridView) contentView
				.findViewById(R.id.search_filter_location_list);
		provinceList.setOnItemClickListener(this);
		collegeArrow = (ImageView) contentView
				.findViewById(R.id.search_filter_college_arrow);
		collegeList = (GridView) contentView
				.findViewById(R.id.search_filter_college_list);
		collegeList.setOnItemClickListener(this);
		resetButton = (TextView) contentView
				.findViewById(R.id.search_filter_reset);
		submitButton = (TextView) contentView
				.findViewById(R.id.search_filter_submit);

		topLayout.setOnClickListener(this);
		locationArrow.setOnClickListener(this);
		collegeArrow.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// Each adapter starts on the defaults from RandomTagProvider. The college grid gets the
		// default id list plus the single default id it falls back to when its selection empties.
		genderAdapter = new SingleSelectAdapter(context,
				RandomTagProvider.generateGenderList(),
				RandomTagProvider.getDefaultGenderId());
		genderList.setAdapter(genderAdapter);
		statusAdapter = new SingleSelectAdapter(context,
				RandomTagProvider.generateStatusList(),
				RandomTagProvider.getDefaultStatusId());
		statusList.setAdapter(statusAdapter);
		typeAdapter = new SingleSelectAdapter(context,
				RandomTagProvider.generateTypeList(),
				RandomTagProvider.getDefaultTypeId());
		typeList.setAdapter(typeAdapter);
		branchAdapter = new SingleSelectAdapter(context,
				RandomTagProvider.generateBranchList(),
				RandomTagProvider.getDefaultBranchId());
		branchList.setAdapter(branchAdapter);
		experienceAdapter = new SingleSelectAdapter(context,
				RandomTagProvider.generateExperienceList(),
				RandomTagProvider.getDefaultExperienceId());
		experienceList.setAdapter(experienceAdapter);
		provinceAdapter = new SingleSelectAdapter(context,
				RandomTagProvider.generateProvinceList(),
				RandomTagProvider.getDefaultProvinceId());
		provinceList.setAdapter(provinceAdapter);
		collegeAdapter = new MultiSelectAdapter(context,
				RandomTagProvider.generateCollegeList(),
				RandomTagProvider.getDefaultCollegeIds(),
				RandomTagProvider.getDefaultCollegeId());
		collegeList.setAdapter(collegeAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_filter_top_layout:
			dismiss();
			break;

		case R.id.search_filter_college_arrow:
			toggleCollege();
			break;

		case R.id.search_filter_location_arrow:
			toggleLocation();
			break;
		case R.id.search_filter_reset:
			reset();
			break;
		case R.id.search_filter_submit:
			submitFilter();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Items are routed by the id of the grid that was tapped; the single-select grids just
		// select the tapped entry.
		switch (parent.getId()) {
		case R.id.search_filter_status_list:
			statusAdapter.toggleItem(position);
			break;
		case R.id.search_filter_gender_list:
			genderAdapter.toggleItem(position);
			break;
		case R.id.search_filter_type_list:
			typeAdapter.toggleItem(position);
			break;
		case R.id.search_filter_branch_list:
			branchAdapter.toggleItem(position);
			break;
		case R.id.search_filter_college_list:
			// A first tap on the collapsed college grid expands it, as its arrow would, before the
			// tap is applied.
			if (!collegeExpanded) {
				collegeArrow.setImageResource(R.drawable.search_arrow_up);
				ViewUtils.setGridViewHeight(collegeList,
						collegeAdapter.getCount(), collegeColumns, rowHeight,
						verticalSpacing);
				collegeExpanded = !collegeExpanded;
			}
			collegeAdapter.toggleItem(position);
			break;
		case R.id.search_filter_location_list:
			if (!locationExpanded) {
				locationArrow.setImageResource(R.drawable.search_arrow_up);
				ViewUtils.setGridViewHeight(provinceList,
						provinceAdapter.getCount(), locationColumns, rowHeight,
						verticalSpacing);
				locationExpanded = !locationExpanded;
			}
			provinceAdapter.toggleItem(position);
			break;
		case R.id.search_filter_experience_list:
			experienceAdapter.toggleItem(position);
			break;
		}
	}

	/**
	 * Only the adapters change and the saved values stay, so the reset lasts only if submitFilter
	 * runs before dismiss.
	 */
	public void reset() {
		genderAdapter.updateSelectId(RandomTagProvider.getDefaultGenderId());
		statusAdapter.updateSelectId(RandomTagProvider.getDefaultStatusId());
		typeAdapter.updateSelectId(RandomTagProvider.getDefaultTypeId());
		branchAdapter.updateSelectId(RandomTagProvider.getDefaultBranchId());
		experienceAdapter
				.updateSelectId(RandomTagProvider.getDefaultExperienceId());
		provinceAdapter.updateSelectId(RandomTagProvider.getDefaultProvinceId());
		collegeAdapter.updateSelectIds(RandomTagProvider
				.getDefaultCollegeIds());
	}

	/**
	 * Because show snapshots the adapters, a type set before show survives a later dismiss. One
	 * set while the dialog is showing is reverted unless it is submitted.
	 */
	public void setSelectedType(int typeId) {
		typeAdapter.updateSelectId(typeId);
	}

	/**
	 * Copying into the saved fields first is what lets the following dismiss keep these choices
	 * instead of reverting them. savedCollegeIds becomes the adapter's own list here; show later
	 * replaces it with a copy.
	 */
	private void submitFilter() {
		savedStatusId = statusAdapter.getSelectedId();
		savedGenderId = genderAdapter.getSelectedId();
		savedTypeId = typeAdapter.getSelectedId();
		savedBranchId = branchAdapter.getSelectedId();
		savedCollegeIds = collegeAdapter.getSelectedIds();
		savedProvinceId = provinceAdapter.getSelectedId();
		savedExperienceId = experienceAdapter.getSelectedId();

		// TeacherFilterModel takes gender, status, type, branch, experience, province and college
		// names in that order. The college part is null when only the default college is chosen.
		// The order and subject slots are passed as null.
		callback.updateFilterTeacher(
                null, 
                null,
                new TeacherFilterModel(
                        genderAdapter.getSelectedId(), 
                        statusAdapter.getSelectedId(), 
                        typeAdapter.getSelectedId(),
                        branchAdapter.getSelectedId(),
                        experienceAdapter.getSelectedId(),
                        provinceAdapter.getSelectedId(),
                        collegeAdapter.getSelectedNames() 
                        ));     
	}

	/**
	 * Collapsed, the grid is sized for locationColumns items over locationColumns columns, that is
	 * five items in five columns. Expanded, it is sized for every province.
	 */
	private void toggleLocation() {
		if (locationExpanded) {
			locationArrow.setImageResource(R.drawable.search_arrow_down);
			ViewUtils.setGridViewHeight(provinceList, locationColumns,
					locationColumns, rowHeight, verticalSpacing);
		} else {
			locationArrow.setImageResource(R.drawable.search_arrow_up);
			ViewUtils.setGridViewHeight(provinceList,
					provinceAdapter.getCount(), locationColumns, rowHeight,
					verticalSpacing);
		}
		locationExpanded = !locationExpanded;
	}

	/**
	 * Same as toggleLocation but with collegeColumns: four items' height when collapsed, all
	 * colleges when expanded.
	 */
	private void toggleCollege() {
		if (collegeExpanded) {
			collegeArrow.setImageResource(R.drawable.search_arrow_down);
			ViewUtils.setGridViewHeight(collegeList, collegeColumns,
					collegeColumns, rowHeight, verticalSpacing);
		} else {
			collegeArrow.setImageResource(R.drawable.search_arrow_up);
			ViewUtils.setGridViewHeight(collegeList,
					collegeAdapter.getCount(), collegeColumns, rowHeight,
					verticalSpacing);
		}
		collegeExpanded = !collegeExpanded;
	}

	@Override
	public void show() {
		super.show();
		this.savedStatusId = statusAdapter.getSelectedId();
		this.savedGenderId = genderAdapter.getSelectedId();
		this.savedTypeId = typeAdapter.getSelectedId();
		this.savedBranchId = branchAdapter.getSelectedId();
		this.savedProvinceId = provinceAdapter.getSelectedId();
		this.savedExperienceId = experienceAdapter.getSelectedId();

		// On the first show the saved list is still empty, so the default college ids are used.
		// Later shows copy the adapter's list, so in-place toggles during this session cannot
		// alter the saved copy.
		if (savedCollegeIds == null || savedCollegeIds.size() == 0) {
			savedCollegeIds = RandomTagProvider.getDefaultCollegeIds();
		} else {
			savedCollegeIds = new ArrayList<Integer>(
					collegeAdapter.getSelectedIds());
		}
	}

	/**
	 * Every dismissal of the dialog, including a tap on the top layout, passes through here and
	 * resets the adapters from the saved fields.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		genderAdapter.updateSelectId(savedGenderId);
		statusAdapter.updateSelectId(savedStatusId);
		typeAdapter.updateSelectId(savedTypeId);
		branchAdapter.updateSelectId(savedBranchId);
		experienceAdapter.updateSelectId(savedExperienceId);
		provinceAdapter.updateSelectId(savedProvinceId);
		// The saved list itself is handed to the adapter, so college taps made after this edit
		// that list until show copies it again.
		collegeAdapter.updateSelectIds(savedCollegeIds);
	}
}
