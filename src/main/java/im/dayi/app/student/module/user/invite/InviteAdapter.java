/*
 * Adapts a list of invite records into list rows, each showing a portrait, nickname, date text and
 * an activation status. The list is held by reference and read on every call, so a caller that
 * changes it must then ask the list view to refresh. getView pulls its record through getItem, and
 * each row caches its child views in a ViewHolder so recycled rows skip the view lookups.
 */
package im.dayi.app.student.module.user.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.minevia.android.common.util.ImageUtils;

import im.dayi.app.student.R;
import im.dayi.app.student.model.InviteModel;

import java.util.List;

public class InviteAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	private List<InviteModel> inviteList;
	
	public InviteAdapter(Context context, List<InviteModel> inviteList) {
		this.context = context;
		this.inviteList = inviteList;
		this.imageLoader = ImageLoader.getInstance();
		// The display options are built once here and shared by every row's portrait load, with
		// the default user drawable as the placeholder.
		displayOptions = ImageUtils.getDisplayImageOptions(R.drawable.default_user_image, 10);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return inviteList == null ? 0 : inviteList.size();
	}

	@Override
	public InviteModel getItem(int position) {
		// The bounds check goes through getCount, so a null list or an out-of-range position gives
		// null rather than an exception.
		if (position >= 0 && position < getCount()) {
			return inviteList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift whenever the list is reordered or changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InviteModel model = getItem(position);
		ViewHolder holder;
		// A new row is inflated and its holder attached as the tag only when nothing is recycled,
		// and a recycled row reuses that tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.invite_list_item, null);
			holder = new ViewHolder();
			holder.portrait = (ImageView)convertView.findViewById(R.id.invite_list_item_portrait);
			holder.nick = (TextView)convertView.findViewById(R.id.invite_list_item_nick);
			holder.date = (TextView)convertView.findViewById(R.id.invite_list_item_time);
			holder.status = (TextView)convertView.findViewById(R.id.invite_list_item_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		imageLoader.displayImage(model.getPortrait(), new ImageViewAware(holder.portrait, false), displayOptions);
		holder.nick.setText(model.getNick());
		holder.date.setText(model.getDate());
		// Only status 0 shows the not-activated text and colour, and any other value is treated as
		// activated.
		if(model.getStatus() == 0){
			holder.status.setText("未激活");
			holder.status.setTextColor(context.getResources().getColor(R.color.invite_state_unactive));
		}else{
			holder.status.setText("已激活");
			holder.status.setTextColor(context.getResources().getColor(R.color.invite_title));
		}
		
		return convertView;
	}
	
	
	/**
	 * ListView依赖的一些组件
	 */
	class ViewHolder {
		ImageView portrait;
		TextView nick;
		TextView date;
		TextView status;
	}

}
