/*
 * Adapts a list of SearchItem objects to a list view and shows each item's keyword as one row of
 * text. getCount and getItem treat a null list as empty and return null for positions outside it.
 * getView inflates a row only when no recycled view is passed, and keeps its text view in a holder
 * stored as the view's tag.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.SearchItem;

import java.util.List;

/**
 * 搜索结果列表Adapter
 */
public class SearchListAdapter extends BaseAdapter{

    /**
     * 上下文环境
     */
    private Context mContext;

    /**
     * 搜索结果列表数据
     */
    private List<SearchItem> mSearchList;

    /**
     * 带环境以及列表数据的构造函数
     *
     * @param context 上下文环境
     * @param searchList 搜索结果列表数据
     */
    public SearchListAdapter(Context context, List<SearchItem> searchList) {

        mContext = context;
        mSearchList = searchList;
    }

    /**
     * 从Adapter中获取列表中显示的搜索项的数量
     *
     * @return 搜索项数量
     */
    public int getCount() {

        // A null list counts as zero rows, so the adapter can be built before any results exist.
        return null == mSearchList ? 0 : mSearchList.size();
    }

    /**
     * 获取某一列表搜索项的数据
     *
     * @param position 定位对应的搜索项
     * @return 该搜索项对应的数据
     */
    public SearchItem getItem(int position) {

        // Out-of-range positions give null instead of throwing; with 3 items, position 3 or -1
        // returns null.
        return (position >= 0 && position < getCount()) ?
                mSearchList.get(position) : null;
    }

    /**
     * 获取某一列表项的ID
     *
     * @param position 定位对应的列表项
     * @return 该列表项对应的ID
     */
    public long getItemId(int position) {

        // The ID is just the position, so a row's ID changes when items are inserted or removed
        // before it.
        return position;
    }

    /**
     * 获取某一列表项对应的View
     *
     * @param position 定位某一列表项
     * @param convertView 该列表项之前的View
     * @param parent 该列表项的父View
     * @return 该列表项对应的View
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchItem searchItem = getItem(position);
        ItemHolder itemHolder;
        // Only a fresh row pays for inflation and findViewById; a recycled row gets its holder
        // back from the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.search_list_item, null);
            itemHolder = new ItemHolder();
            itemHolder.textView = (TextView) convertView
                    .findViewById(R.id.search_list_item_text);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        itemHolder.textView.setText(searchItem.getKeyword());

        return convertView;
    }


    /**
     * 该列表项需要的空间及其数据的内部结构
     */
    class ItemHolder {

        /**
         * 显示条目的文字
         */
        TextView textView;
    }
}
