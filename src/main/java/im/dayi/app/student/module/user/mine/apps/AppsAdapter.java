/*
 * Turns each AppModel into an app_item row showing icon, title and description, and opens the
 * app's download link when the row's download button is tapped. getView reuses recycled rows
 * through a ViewHolder kept as the view tag and hands the row to bindView. bindView fills the row
 * and attaches a click handler that starts a view intent for the link.
 */
package im.dayi.app.student.module.user.mine.apps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.anchorer.lib.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.minevia.android.common.util.ImageUtils;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseListAdapter;
import im.dayi.app.student.model.AppModel;

import java.util.List;

public class AppsAdapter extends BaseListAdapter<AppModel> {

	private ImageLoader imageLoader			= ImageLoader.getInstance();
	private DisplayImageOptions displayOptions	= ImageUtils.getDisplayImageOptions(R.drawable.app_icon, 26);

	public AppsAdapter(Context context, List<AppModel> listData) {
		super(context, listData);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A new row is inflated and its child views looked up once; recycled rows carry the same
		// holder in their tag, so the lookups are skipped.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.app_item, null);
			vHolder = new ViewHolder();
			vHolder.icon	= (ImageView)convertView.findViewById(R.id.app_item_icon);
			vHolder.title	= (TextView)convertView.findViewById(R.id.app_item_title);
			vHolder.desc	= (TextView)convertView.findViewById(R.id.app_item_desc);
			vHolder.count	= (TextView)convertView.findViewById(R.id.app_item_count);
			vHolder.download= (TextView)convertView.findViewById(R.id.app_item_download);
			convertView.setTag(vHolder);
		}else {
			vHolder = (ViewHolder)convertView.getTag();
		}
		AppModel appModel = getItem(position);
		bindView(appModel, vHolder);

		return convertView;
	}

	private void bindView(final AppModel model, ViewHolder vHolder) {

		this.imageLoader.displayImage(model.getIconUrl(), vHolder.icon, this.displayOptions);
		vHolder.title.setText(model.getTitle());
		vHolder.desc.setText(model.getDesc());
		// A fresh listener is set on every bind because a recycled row may now show a different
		// app, and an older listener would still hold the previous model.
		vHolder.download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDownloadPage(model, v);
			}
		});

	}

	private void openDownloadPage(final AppModel model, View view){

		// Any failure to start the intent, for example when no installed app can open the link, is
		// caught, shown as a toast and logged.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getDownloadUrl()));
			context.startActivity(intent);
		} catch (Throwable e) {
			Toaster.show("未安装浏览器");
			Logger.e("DYJ", "Browser App link Error: ", e);
		}
	}

	class ViewHolder{
		ImageView icon;
		TextView title;
		TextView desc;
		TextView count;
		TextView download;
	}
}
