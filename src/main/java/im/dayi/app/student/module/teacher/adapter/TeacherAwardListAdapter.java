/*
 * Binds a list of award strings to list rows with one text view per row. A recycled row reuses the
 * holder stored in its tag, so each row is inflated and searched with findViewById only once.
 */
package im.dayi.app.student.module.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;

import java.util.List;

/**
 * 老师信息的 成就 适配器
 */
public class TeacherAwardListAdapter extends BaseAdapter {
	
    private Context mContext;
    private List<String> mAwardList;

    public TeacherAwardListAdapter(Context context, List<String> list) {
        mContext = context;
        mAwardList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data exists.
        return mAwardList == null ? 0 : mAwardList.size();
    }

    @Override
    public String getItem(int position) {
        // Positions outside 0..count-1 give null instead of throwing.
        return ((position < 0) || (position >= getCount())) ? null : mAwardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is only the position, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        String award = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.teacher_award_list_item, null);
            holder = new ItemHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.teacher_award_list_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        
        // This runs on both new and recycled rows, so a reused row never keeps the previous award
        // text.
        holder.textView.setText(award);
        return convertView;
    }

    class ItemHolder {
        TextView textView;
    }

}
