/*
 * Holds a city's districts in insertion order in a list that starts empty and can be replaced,
 * even with null.
 */
package im.dayi.app.student.model.place;

import im.dayi.app.student.base.idname.IdNameModel;

import java.util.ArrayList;
import java.util.List;

public class City extends IdNameModel {

    private List<District> mDistrictList = new ArrayList<>();

    public void addDistrict(District district) {
        // A list set to null by setDistrictList is recreated here, so adding still works;
        // getDistrictCount reports 0 for null.
        if (null == mDistrictList) {
            mDistrictList = new ArrayList<>();
        }
        mDistrictList.add(district);
    }

    public List<District> getDistrictList() {
        return mDistrictList;
    }

    public void setDistrictList(List<District> districtList) {
        this.mDistrictList = districtList;
    }

    public int getDistrictCount() {
        return mDistrictList == null ? 0 : mDistrictList.size();
    }
}
