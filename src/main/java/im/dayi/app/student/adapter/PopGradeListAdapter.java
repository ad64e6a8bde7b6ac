/*
 * Supplies rows for a popup list of GradeSubject entries, showing each entry's name in one shared
 * item layout. The layout and text view are looked up once per inflated row and kept in a
 * ViewHolder in the view's tag, so recycled rows only rebind text and background. The row whose id
 * equals the value passed to setChooseId is drawn with a transparent background, and every other
 * row is light gray.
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

public class PopGradeListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;  
    private List<GradeSubject> mGrades; 
    /**
     * Starts at -1, so no row is highlighted until setChooseId is called, unless an entry itself
     * has id -1.
     */
    private int chooseId = -1;
    
    public PopGradeListAdapter(Context context, List<GradeSubject> grades) {
        this.mInflater = LayoutInflater.from(context);
        this.mGrades = grades;
    }

    @Override
    public int getCount() {
        return mGrades.size();
    }

    @Override
    public Object getItem(int position) {
        return mGrades.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's own id, not its position.
        return mGrades.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;  
        if(null == convertView){
            convertView = mInflater.inflate(R.layout.mode_popupwindow_grade_item, null);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_mode_popwindow_item);
            holder.layout.setBackgroundColor(Color.LTGRAY);
            holder.icon = (TextView) convertView.findViewById(R.id.mode_pop_icon);
            convertView.setTag(holder);  
        }else{  
        	holder = (ViewHolder) convertView.getTag();  
        }  
        
        GradeSubject grade = mGrades.get(position);
        holder.icon.setText(grade.getName());
        // Both branches set the color because a recycled view may still carry the highlight of the
        // row it last showed. For example, with chooseId 3 the row for id 3 turns transparent, and
        // a view reused from it for id 5 goes back to light gray.
        if(grade.getId() == chooseId){
	        holder.layout.setBackgroundColor(Color.TRANSPARENT);
        }else{
        	holder.layout.setBackgroundColor(Color.LTGRAY);
        }
        return convertView;
    }

    static class ViewHolder {  
        RelativeLayout layout;  
        TextView icon;
    } 
    
    /**
     * Only stores the id and does not redraw anything, so the new highlight appears only on rows
     * that getView binds afterwards.
     */
    public void setChooseId(int id){
    	this.chooseId = id;
    }
}
