/*
 * Shows a list of Subject objects as rows, each with an icon taken from the subject's resource ID
 * and the subject's title. A row is inflated and its two views looked up once. They are then
 * reused through the view's tag whenever the list passes back a recycled view.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.Subject;

import java.util.List;

public class SubjectListAdapter extends BaseAdapter {

    /**
     * 上下文环境
     */
    private Context mContext;

    /**
     * 科目列表
     */
    private List<Subject> mSubjectList;

    /**
     * 含数据的构造函数
     */
    public SubjectListAdapter(Context context, List<Subject> subjectList) {

        mContext = context;
        mSubjectList = subjectList;
    }

    @Override
    public int getCount() {

        // A null list counts as zero rows.
        return null != mSubjectList ? mSubjectList.size() : 0;
    }

    @Override
    public Subject getItem(int position) {

        // Positions outside 0 to getCount()-1 return null; with 5 subjects, position 5 gives null.
        return (position >= 0 && position < getCount()) ?
                mSubjectList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Subject subject = getItem(position);
        ItemHolder itemHolder;
        if (null == convertView) {
            // Inflated with a null parent, so the view is not attached here; the list attaches the
            // returned view itself.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.subject_list_item,
                    null
            );
            itemHolder = new ItemHolder();
            itemHolder.iconView = (ImageView) convertView.findViewById(
                    R.id.subject_list_item_icon
            );
            itemHolder.titleView = (TextView) convertView.findViewById(
                    R.id.subject_list_item_title
            );
            convertView.setTag(itemHolder);
        } else {
            // A recycled row already holds its ItemHolder in the tag, so no lookup is repeated.
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // Both the icon and the title are set on every call, because a recycled row still shows
        // the values of whatever subject it last displayed.
        itemHolder.iconView.setImageResource(subject.getResId());
        itemHolder.titleView.setText(subject.getTitle());

        return convertView;
    }

    /**
     * 列表项所对应的空间
     */
    class ItemHolder {
        ImageView iconView;
        TextView titleView;
    }
}
