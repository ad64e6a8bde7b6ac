/*
 * Supplies rows for a popup list of GradeSubject entries, using the same item layout as the grade
 * popup but with no chosen-row highlight. Each row view is inflated once, and its layout and text
 * view are cached in a ViewHolder stored as the view's tag. Later calls only rewrite the name
 * shown for the position.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.json.GradeSubject;

import java.util.List;

public class PopSubjectListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;  
    private List<GradeSubject> mSubjects; 
    
    public PopSubjectListAdapter(Context context, List<GradeSubject> subjects) {
        this.mInflater = LayoutInflater.from(context);
        this.mSubjects = subjects;
    }

    @Override
    public int getCount() {
        return mSubjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mSubjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id comes from the entry's own id rather than its position, as in the grade list.
        return mSubjects.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;  
        if(null == convertView){
            convertView = mInflater.inflate(R.layout.mode_popupwindow_grade_item, null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_mode_popwindow_item);
            // The background is set only when the row is inflated, and nothing here changes it
            // later, so every row, new or recycled, stays transparent.
            holder.layout.setBackgroundColor(Color.TRANSPARENT);
            holder.icon = (TextView) convertView.findViewById(R.id.mode_pop_icon);
            convertView.setTag(holder);  
        }else{  
        	holder = (ViewHolder) convertView.getTag();  
        }  
        
        GradeSubject subject = mSubjects.get(position);
        // The name text is the only part rebound per position.
        holder.icon.setText(subject.getName());
        return convertView;
    }

    static class ViewHolder {  
        RelativeLayout layout;  
        TextView icon;
    } 
}
