/*
 * Supplies search suggestion rows to a list widget from a list of SearchItem objects it holds by
 * reference, showing each item's keyword in a single TextView per row.
 */
package im.dayi.app.student.module.teacher.browse;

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
 * Description:搜索下拉
 */
public class SearchSuggestionAdapter extends BaseAdapter {
    private Context context;
    private List<SearchItem> items;

    public SearchSuggestionAdapter(Context context, List<SearchItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any suggestions exist.
        return items == null ? 0 : items.size();
    }

    @Override
    public SearchItem getItem(int position) {
        // Positions outside 0..getCount()-1 return null instead of throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchItem item = getItem(position);
        ViewHolder holder = null;
        // A row is inflated only when no recycled view is passed in; the ViewHolder kept as the
        // view's tag saves the findViewById lookup when a row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.search_list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(item.getKeyword());
        return convertView;
    }

    class ViewHolder {
        TextView text;
    }
}
