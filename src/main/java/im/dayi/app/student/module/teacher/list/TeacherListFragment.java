package im.dayi.app.student.module.teacher.list;

import android.net.Uri;
import android.os.Bundle;

import com.a.a.b_2;
import com.a.a.e_2;
import com.minevia.android.common.c.j;

import im.dayi.app.student.base.BaseRefreshableListViewFragment;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.teacher.adapter.TeacherNormalListAdapter;

public class TeacherListFragment extends BaseRefreshableListViewFragment<TeacherModel> implements BaseRefreshableListViewFragment.BaseRefreshableInterface {
	private UserUtils mUserUtils;
	
	private int mSubjectId = -10;
	private int mProvinceId = -10;
	private String mCollege = "所有大学";
	private String mKeyword = "";
	
	private boolean mOnlyForChat = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mUserUtils = UserUtils.getInstance();
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			mOnlyForChat = bundle.getBoolean("chat");
		}
		
		initInterface(this);
		getDataFromCache(null);
	}
	
	public void updateFilter(int subjectId, int provinceId, String college, String keyword) {
		mSubjectId = subjectId;
		mProvinceId = provinceId;
		mCollege = college;
		mKeyword = keyword;
		startRefresh();
	}

	@Override
	public void setListViewAdapter() {
		if (getActivity() != null) {
			setAdapter(new TeacherNormalListAdapter(getActivity(), getListData(), mOnlyForChat));
		}
	}

	@Override
	public String generateWebRequestUrl(int lastItemId, int lastMsgId) {
		String request = BaseApi.createParamStr("http://tutor.example/api/app/student/ios/new_teacher_list/");
		request += "&keyword=" + Uri.encode(mKeyword);
		request += "&subject=" + mSubjectId;
		request += "&province=" + mProvinceId;
		request += "&college=" + Uri.encode(mCollege);
		request += "&page_no=" + lastItemId;

		j.b("DYJ", "GetTeacherList: " + request);
		return request;
	}

	@Override
	public boolean getListDataFromJson(e_2 json, boolean hasPattern, boolean needClearFirst) throws Exception {
		boolean isDataOK = true;
		if (json.n("retcode") == BaseApi.RETCODE_SUCCESS) {
			setTempListData(needClearFirst);
			
			e_2 data = json.d("data");
			if (data != null) {
				setTotalPageCount(data.m("total_count"));
				
				b_2 jsonList = data.e("teachers");
				if (jsonList != null) {
					TeacherModel item;
					e_2 jsonItem;
					for (int i = 0, l = jsonList.size(); i < l; i++) {
						jsonItem = jsonList.a(i);

						item = new TeacherModel();
						item.setId(jsonItem.w("id"));
						item.setPortrait(jsonItem.w("headimg_thumb"));
						item.setName(jsonItem.w("name"));
						item.setExcellent(jsonItem.n("is_high_quality") == 1);
						item.setOnline(jsonItem.n("is_online") == 1);
						item.setAnswerCount(jsonItem.n("answer_count"));
						item.setO2oTime(jsonItem.n("o2o_time_length"));
						item.setCollege(jsonItem.w("college"));
						item.setMajor(jsonItem.w("major"));
						item.setProvince(jsonItem.w("province_name"));
						item.setDes(jsonItem.w("description"));
						
						b_2 awardsJson = jsonItem.e("awards");
						if (awardsJson != null) {
							int num = awardsJson.size();
							for (int j = 0; j < num; j++) {
								item.addAward(awardsJson.s(j));
							}
						}
						
						addItemToTempListData(item);
					}
				}
			}
			
			isDataOK = getTempListData().size() > 0;
		} else {
			isDataOK = false;
		}
		
		return isDataOK;
	}

	@Override
	public void onListViewItemClick(int jsonPosition) {
		if (getActivity() != null) {
			TeacherModel item = (TeacherModel) getListAdapter().getItem(jsonPosition);
			if (item != null) {
				TeacherWebDetailActivity.gotoTeacherDetailActivity(getActivity(), "http://tutor.example/teacher/wap/new_detail/android/" + item.getId() + "/", item.getName());
			}
		}
	}
}
