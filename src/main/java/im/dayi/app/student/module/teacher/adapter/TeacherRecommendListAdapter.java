/*
 * Lists recommended teachers with a selection checkmark per row, and keeps the selection in the
 * TeacherModel items rather than in the adapter. clickItem flips an item's selected flag and
 * refreshes the list. getSelectedCount counts the flagged items, and getSelectedTeacherIds joins
 * their ids into a bracketed string. All three reach items through getItem, so out-of-range
 * positions and a null list do not throw.
 */
package im.dayi.app.student.module.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.c.h;

import im.dayi.app.student.R;
import im.dayi.app.student.model.TeacherModel;

import java.util.List;

/**
 * 注册时，推荐老师列表适配器
 */
public class TeacherRecommendListAdapter extends BaseAdapter {
	
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    private List<TeacherModel> mTeacherList;

    public TeacherRecommendListAdapter(Context context, List<TeacherModel> list) {
        mContext = context;
        mImageLoader = ImageLoader.getInstance();
        // The image options are built once per adapter and reused for every portrait load.
        mImageOptions = h.a(R.drawable.teacher_default_image, 15);
        mTeacherList = list;
    }

    @Override
    public int getCount() {
        return mTeacherList == null ? 0 : mTeacherList.size();
    }

    @Override
    public TeacherModel getItem(int position) {
        return ((position < 0) || (position >= getCount())) ? null : mTeacherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ItemHolder holder;
    	TeacherModel item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.teacher_recommend_list, null);
            holder = new ItemHolder();
            holder.portraitView = (ImageView) convertView.findViewById(R.id.teacher_recommend_list_portrait);
            holder.selectFlagView = (ImageView) convertView.findViewById(R.id.teacher_recommend_list_flag_select);
            holder.excellentFlagView = (ImageView) convertView.findViewById(R.id.teacher_recommend_list_flag_excellent);
            holder.nameView = (TextView) convertView.findViewById(R.id.teacher_recommend_list_name);
            holder.locationView = (TextView) convertView.findViewById(R.id.teacher_recommend_list_location);
            holder.collegeView = (TextView) convertView.findViewById(R.id.teacher_recommend_list_college);
            holder.seniorSchoolView = (TextView) convertView.findViewById(R.id.teacher_recommend_list_senior_school);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // set data
        mImageLoader.displayImage(item.getPortrait(), new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(holder.portraitView, false), mImageOptions);
        // The checkmark is redrawn from the model on every bind. That is how a toggle made by
        // clickItem appears once notifyDataSetChanged triggers a rebind.
        holder.selectFlagView.setImageResource(item.isSelected() ? R.drawable.register_recommend_checked : R.drawable.register_recommend_unchecked);
        holder.excellentFlagView.setVisibility(item.isExcellent() ? View.VISIBLE : View.GONE);
        holder.nameView.setText(item.getName());
        // A null or empty hometown, college or senior school hides that line instead of leaving a
        // blank row.
        setTextViewDisplay(holder.locationView, item.getHometown());
        setTextViewDisplay(holder.collegeView, item.getCollege());
        setTextViewDisplay(holder.seniorSchoolView, item.getSeniorSchool());
        
        return convertView;
    }
    
    class ItemHolder {
        ImageView portraitView;
        ImageView selectFlagView;
        ImageView excellentFlagView;
        TextView nameView;
        TextView locationView;
        TextView collegeView;
        TextView seniorSchoolView;
    }
    
    /**
     * TextView 显示设置
     */
    private void setTextViewDisplay(TextView textView, String text) {
    	// Both branches set visibility, because a recycled view may have been hidden for the
    	// previous item.
    	if (TextUtils.isEmpty(text)) {
    		textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * 获取选中数量
     */
    public int getSelectedCount() {
    	int count = 0;
    	int length = getCount();
    	// This walks every position on each call, so the cost grows with list length. Null items
    	// are skipped.
    	for (int i = 0; i < length; i++) {
    		TeacherModel item = getItem(i);
    		if (item != null && item.isSelected()) {
    			count++;
			}
		}
    	return count;
    }
    
    /**
     * 获取选中的老师 id
     */
    public String getSelectedTeacherIds() {
    	int count = getCount();
    	// Ids are appended without quotes. Selecting ids 12 and 34 gives [12,34], and selecting
    	// none gives [].
    	String teacherIds = "[";
    	int index = 0;
    	for (int i = 0; i < count; i++) {
    		TeacherModel item = getItem(i);
    		if (item != null && item.isSelected()) {
    			// index counts the ids already written, so a comma goes before every id except the
    			// first.
    			if (index > 0) {
    				teacherIds += ",";
    			}
    			teacherIds += item.getId();
    			index++;
			}
		}
    	teacherIds += "]";
    	return teacherIds;
    }
    
    /**
     * 点击 item
     */
    public void clickItem(int index) {
    	TeacherModel item = getItem(index);
    	if (item != null) {
    		// The toggle changes the model object itself, so the state survives row recycling and
    		// is seen by both selection getters.
    		item.setSelected(!item.isSelected());
    	}
    	
    	// This is called even when the index is out of range and nothing changed; then it only
    	// rebinds the visible rows.
    	notifyDataSetChanged();
    }

}
