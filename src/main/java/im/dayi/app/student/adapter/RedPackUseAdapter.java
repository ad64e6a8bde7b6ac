/*
 * Lists strings as numbered rows, each showing its 1-based position followed by an ideographic
 * comma, then the text. The two text views of a row are looked up once when it is inflated and
 * reused through a ViewHolder kept in the view's tag.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.CoreApplication;
import im.dayi.app.student.R;

import java.util.List;

public class RedPackUseAdapter extends BaseAdapter {

	private CoreApplication mApplication;
	private Context mContent;
	private List<String> mUseList;

	public RedPackUseAdapter(CoreApplication application, Context content, List<String> uselist) {
		mApplication = application;
		mContent = content;
		mUseList = uselist;
	}

	@Override
	public int getCount() {
		return mUseList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The entries have no ids of their own, so the position serves as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String content = mUseList.get(position);
		// The pre-increment turns the 0-based position into the displayed number, so position 0
		// shows 1、. It runs after the list read above, so the content still comes from the
		// original index.
		String seq = ++position + "、" ;
		ViewHolder redpackUseItem;
		if(convertView == null){
			redpackUseItem = new ViewHolder();
			// A new inflater is obtained from mContent only when a row is first created; recycled
			// rows skip this step.
			convertView = LayoutInflater.from(mContent).inflate(R.layout.use_item, null);
			redpackUseItem.seq = (TextView) convertView.findViewById(R.id.redpack_user_item_id);
			redpackUseItem.content = (TextView) convertView.findViewById(R.id.redpack_user_item_content);
			convertView.setTag(redpackUseItem);
		}else{
			redpackUseItem = (ViewHolder) convertView.getTag();
		}
		redpackUseItem.seq.setText(seq);
		redpackUseItem.content.setText(content);
		return convertView;
	}
	
	private class ViewHolder{
		private TextView seq;
		private TextView content;
	}

}
