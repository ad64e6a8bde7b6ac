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
import im.dayi.app.student.module.teacher.TeacherWebDetailActivity;
import im.dayi.app.student.module.teacher.adapter.TeacherSimpleListAdapter;

public class RelatedTeacherListFragment extends BaseRefreshableListViewFragment<TeacherModel> implements BaseRefreshableListViewFragment.BaseRefreshableInterface {
	private UserUtils mUserUtils;

	private int mType;
	private boolean mDisplayOperations;
	private boolean mGotoTeacherDetail;

	private ChooseTeacherCallback mCallback;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mUserUtils = UserUtils.getInstance();
		
		initInterface(this);
		getDataFromCache("cache_teacher_related_" + mUserUtils.getUserToken() + "_" + mType);
	}

	public void setType(int type) {
		mType = type;
	}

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
		String request = BaseApi.createParamStr("http://tutor.example/api/app/student/ios/follow_teach_teacher_list/");
		request += "&category=" + mType;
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
		TeacherModel item = (TeacherModel) getListAdapter().getItem(jsonPosition);
		if (mGotoTeacherDetail) {
			TeacherWebDetailActivity.gotoTeacherDetailActivity(getActivity(), "http://tutor.example/teacher/wap/new_detail/android/" + item.getId() + "/", item.getName());
		} else {
			if (mCallback != null) {
				mCallback.onChooseTeacher(item);
			}
		}
	}
}
