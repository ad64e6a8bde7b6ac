/*
 * Lists the names of any IdNameModel items, one text row each, for a list view. A null list counts
 * as empty. getItem returns null for out-of-range positions instead of throwing.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.base.idname.IdNameModel;

import java.util.List;

/**
 * Description: 地点列表适配器
 *
 */
public class PlaceListAdapter<T extends IdNameModel> extends BaseAdapter {

    private Context mContext;
    private List<T> mPlaceList;

    /**
     * The list may be null. getCount then reports zero, so the list view asks for no rows.
     */
    public PlaceListAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mPlaceList = list;
    }

    @Override
    public int getCount() {
        return mPlaceList == null ? 0 : mPlaceList.size();
    }

    @Override
    public T getItem(int position) {
        // 输入值不能越界
        return position >= 0 && position < getCount() ? mPlaceList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T place = getItem(position);
        // The holder created here is replaced in both branches: by a new one when inflating, or by
        // the tagged one when recycling.
        ItemHolder holder = new ItemHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_place_item, null);
            holder = new ItemHolder();
            holder.placeView = (TextView) convertView.findViewById(R.id.list_place_item);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Only the name is shown. The item's id is not used by this adapter.
        holder.placeView.setText(place.getName());

        return convertView;
    }

    class ItemHolder {
        TextView placeView;
    }
}
