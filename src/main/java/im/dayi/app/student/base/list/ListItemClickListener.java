/*
 * Callbacks the list fragments use: page URL building, JSON parsing that returns true on success,
 * adapter creation, and handling of shifted item clicks.
 */
package im.dayi.app.student.base.list;

import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONObject;

public interface ListItemClickListener {

    boolean getListDataFromJson(JSONObject listJson, boolean isFirstPage, boolean isCache) throws Exception;

    void onListViewItemClick(int position);

    String generateWebRequestUrl(int page, int pageSize);

    BaseAdapter generateListViewAdapter();

}
