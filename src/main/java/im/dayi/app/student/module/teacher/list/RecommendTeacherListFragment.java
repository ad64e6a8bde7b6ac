package im.dayi.app.student.module.teacher.list;

import android.os.Bundle;

import com.a.a.b_2;
import com.a.a.e_2;
import com.minevia.android.common.c.j;

import im.dayi.app.student.base.BaseRefreshableListViewFragment;
import im.dayi.app.student.core.UserUtils;
import im.dayi.app.student.manager.webapi.BaseApi;
import im.dayi.app.student.model.TeacherModel;
import im.dayi.app.student.module.teacher.ChooseTeacherCallback;
import im.dayi.app.student.module.teacher.adapter.TeacherNormalListAdapter;

public class RecommendTeacherListFragment extends BaseRefreshableListViewFragment<TeacherModel> implements BaseRefreshableListViewFragment.BaseRefreshableInterface {
	private UserUtils mUserUtils;
	
	private ChooseTeacherCallback mCallback;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mUserUtils = UserUtils.getInstance();
		
		initInterface(this);
		getDataFromCache("cache_teacher_recommend_" + mUserUtils.getUserToken());
	}
	
	public void setCallback(ChooseTeacherCallback callback) {
		mCallback = callback;
	}

	@Override
	public void setListViewAdapter() {
		if (getActivity() != null) {
			setAdapter(new TeacherNormalListAdapter(getActivity(), getListData()));
		}
	}

	@Override
	public String generateWebRequestUrl(int lastItemId, int lastMsgId) {
		String request = BaseApi.createParamStr("http://tutor.example/api/app/student/ios/recommended_teacher_list/");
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
		} else {
			isDataOK = false;
		}

		return isDataOK;
	}

	@Override
	public void onListViewItemClick(int jsonPosition) {
		if (mCallback != null) {
			TeacherModel item = (TeacherModel) getListAdapter().getItem(jsonPosition);
			mCallback.onChooseTeacher(item);
		}
	}
}
