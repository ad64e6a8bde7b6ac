/*
 * Holds a province's cities in insertion order in a list that starts empty and can be replaced,
 * even with null.
 */
package im.dayi.app.student.model.place;

import im.dayi.app.student.base.idname.IdNameModel;

import java.util.ArrayList;
import java.util.List;

// 省市地区数据结构
public class Province extends IdNameModel {

    private List<City> mCityList = new ArrayList<>();

    public void addCity(City city) {
        // A list set to null by setCityList is recreated here, so adding still works; getCityCount
        // reports 0 for null.
        if (null == mCityList) {
            mCityList = new ArrayList<>();
        }
        mCityList.add(city);
    }

    public List<City> getCityList() {
        return mCityList;
    }

    public void setCityList(List<City> cityList) {
        this.mCityList = cityList;
    }

    public int getCityCount() {
        return mCityList == null ? 0 : mCityList.size();
    }
}
