/*
 * Supplies related teachers in the category given by setType and shows them with
 * TeacherSimpleListAdapter. Setters choose the category, whether rows show chat and ask buttons,
 * and whether a tap opens the teacher's web page or goes to a ChooseTeacherCallback. Each value is
 * read only in onActivityCreated, setListViewAdapter, generateWebRequestUrl or
 * onListViewItemClick, so a setter affects only calls made after it.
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
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.teacher.adapter.TeacherSimpleListAdapter;

public class RelatedTeacherListFragment extends BaseRefreshableListViewFragment<TeacherModel> implements BaseRefreshableListViewFragment.BaseRefreshableInterface {
	private UserUtils mUserUtils;

	/**
	 * Defaults to 0, which then appears both in the cache key and in the category parameter.
	 */
	private int mType;
	private boolean mDisplayOperations;
	private boolean mGotoTeacherDetail;

	private ChooseTeacherCallback mCallback;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mUserUtils = UserUtils.getInstance();
		
		initInterface(this);
		// Token T and type 2 give cache_teacher_related_T_2, so setType must run before this for
		// the cache to match the requested category.
		getDataFromCache("cache_teacher_related_" + mUserUtils.getUserToken() + "_" + mType);
	}

	public void setType(int type) {
		mType = type;
	}

	/**
	 * The adapter copies this flag when it is built, so a later change does not reach an adapter
	 * that is already set.
	 */
	public void setDisplayOperations(boolean displayOperations) {
		mDisplayOperations = displayOperations;
	}

	public void setGotoTeacherDetail(boolean gotoTeacherDetail) {
		mGotoTeacherDetail = gotoTeacherDetail;
	}

	public void setCallback(ChooseTeacherCallback callback) {
		mCallback = callback;
	}

	@Override
	public void setListViewAdapter() {
		if (getActivity() != null) {
			setAdapter(new TeacherSimpleListAdapter(getActivity(), getListData(), mDisplayOperations));
		}
	}

	@Override
	public String generateWebRequestUrl(int lastItemId, int lastMsgId) {
		String request = BaseApi.createParamStr("https://tutor.example/api/app/student/ios/follow_teach_teacher_list/");
		// The category value is the same mType used in the cache key.
		request += "&category=" + mType;
		request += "&page_no=" + lastItemId;

		j.b("DYJ", "GetTeacherList: " + request);
		return request;
	}

	@Override
	public boolean getListDataFromJson(JSONObject json, boolean hasPattern, boolean needClearFirst) throws Exception {
		boolean isDataOK = true;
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

						// Only the id, portrait, name and two flags are parsed. These are the
						// fields TeacherSimpleListAdapter shows or uses to start a chat or a
						// question.
						item = new TeacherModel();
						item.setId(jsonItem.getString("id"));
						item.setPortrait(jsonItem.getString("headimg_thumb"));
						item.setName(jsonItem.getString("name"));
						item.setExcellent(jsonItem.getIntValue("is_high_quality") == 1);
						item.setOnline(jsonItem.getIntValue("is_online") == 1);

						addItemToTempListData(item);
					}
				}
			}
		} else {
			isDataOK = false;
		}

		// True for any successful retcode, even when no teacher was added.
		return isDataOK;
	}

	@Override
	public void onListViewItemClick(int jsonPosition) {
		TeacherModel item = (TeacherModel) getListAdapter().getItem(jsonPosition);
		// The detail page takes precedence: while mGotoTeacherDetail is set, the callback is never
		// called.
		if (mGotoTeacherDetail) {
			TeacherWebDetailActivity.gotoTeacherDetailActivity(getActivity(), "https://tutor.example/teacher/wap/new_detail/android/" + item.getId() + "/", item.getName());
		} else {
			if (mCallback != null) {
				mCallback.onChooseTeacher(item);
			}
		}
	}
}
