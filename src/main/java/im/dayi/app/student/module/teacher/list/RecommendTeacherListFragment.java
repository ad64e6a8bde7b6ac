/*
 * Supplies the recommended-teacher list and passes the tapped teacher to a ChooseTeacherCallback
 * instead of opening a page. It loads a cached copy under a key tied to the user token and
 * requests pages by page_no. Parsing fills the same TeacherModel fields as the chat list and the
 * full list.
 */
package im.dayi.app.student.module.teacher.list;

import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
		// The key includes the user token, so token T gives cache_teacher_recommend_T and each
		// token keeps its own cached list.
		getDataFromCache("cache_teacher_recommend_" + mUserUtils.getUserToken());
	}
	
	/**
	 * If no callback is set, taps on rows do nothing.
	 */
	public void setCallback(ChooseTeacherCallback callback) {
		mCallback = callback;
	}

	@Override
	public void setListViewAdapter() {
		if (getActivity() != null) {
			// Uses the two-argument constructor, while the chat list and the full list pass a
			// third flag.
			setAdapter(new TeacherNormalListAdapter(getActivity(), getListData()));
		}
	}

	@Override
	public String generateWebRequestUrl(int lastItemId, int lastMsgId) {
		String request = BaseApi.createParamStr("https://tutor.example/api/app/student/ios/recommended_teacher_list/");
		// lastItemId becomes page_no, and lastMsgId is not used.
		request += "&page_no=" + lastItemId;

		j.b("DYJ", "GetTeacherList: " + request);
		return request;
	}

	@Override
	public boolean getListDataFromJson(JSONObject json, boolean hasPattern, boolean needClearFirst) throws Exception {
		boolean isDataOK = true;
		// A failing retcode returns false before the temporary list is touched.
		if (json.getIntValue("retcode") == BaseApi.RETCODE_SUCCESS) {
			setTempListData(needClearFirst);

			JSONObject data = json.getJSONObject("data");
			if (data != null) {
				setTotalPageCount(data.getInteger("total_count"));

				JSONArray jsonList = data.getJSONArray("teachers");
				if (jsonList != null) {
					TeacherModel item;
					JSONObject jsonItem;
					for (int i = 0, l = jsonList.size(); i < l; i++) {
						jsonItem = jsonList.getJSONObject(i);

						item = new TeacherModel();
						item.setId(jsonItem.getString("id"));
						item.setPortrait(jsonItem.getString("headimg_thumb"));
						item.setName(jsonItem.getString("name"));
						item.setExcellent(jsonItem.getIntValue("is_high_quality") == 1);
						item.setOnline(jsonItem.getIntValue("is_online") == 1);
						item.setAnswerCount(jsonItem.getIntValue("answer_count"));
						item.setO2oTime(jsonItem.getIntValue("o2o_time_length"));
						item.setCollege(jsonItem.getString("college"));
						item.setMajor(jsonItem.getString("major"));
						item.setProvince(jsonItem.getString("province_name"));
						item.setDes(jsonItem.getString("description"));

						JSONArray awardsJson = jsonItem.getJSONArray("awards");
						if (awardsJson != null) {
							int num = awardsJson.size();
							for (int j = 0; j < num; j++) {
								item.addAward(awardsJson.getString(j));
							}
						}

						addItemToTempListData(item);
					}
				}
			}
		} else {
			isDataOK = false;
		}

		// Stays true for any successful retcode, even when no teacher was added. The chat list and
		// the full list instead require a non-empty temporary list.
		return isDataOK;
	}

	@Override
	public void onListViewItemClick(int jsonPosition) {
		if (mCallback != null) {
			// The adapter's item at jsonPosition goes to the callback as it is.
			TeacherModel item = (TeacherModel) getListAdapter().getItem(jsonPosition);
			mCallback.onChooseTeacher(item);
		}
	}
}
