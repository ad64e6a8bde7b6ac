/*
 * Shows Bouns entries in a list view, reusing inflated rows through a ViewHolder stored as the
 * view tag. Each getView call copies the coin string, creation time and description of the entry
 * at that position into the row. Every field is rewritten, so no row keeps text from its previous
 * entry.
 */
package im.dayi.app.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import im.dayi.app.student.R;
import im.dayi.app.student.model.Bouns;

import java.util.List;

public class MyBounsListAdapter extends BaseAdapter{

	private List<Bouns> mBounsList;
	private Context mContent;

	public MyBounsListAdapter(List<Bouns> result, Context context) {
		this.mBounsList = result;
		this.mContent = context;
	}

	@Override
	public int getCount() {
		return mBounsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mBounsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Bouns bouns = mBounsList.get(position);
		ViewHolder holder = null;
		// A null view means there is no row to recycle, so the layout is inflated and its three
		// text views are looked up once. Otherwise the holder saved in the tag is reused.
		if(view==null){
			holder = new ViewHolder();
			view = LayoutInflater.from(mContent).inflate(R.layout.user_coin_item, null);
			holder.coinView	= (TextView) view.findViewById(R.id.user_coin_item_coin);
			holder.timeView = (TextView) view.findViewById(R.id.user_coin_item_time);
			holder.descView = (TextView) view.findViewById(R.id.user_coin_item_desc);
			
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		holder.coinView.setText(bouns.getCoinStr());
		holder.timeView.setText(bouns.getCreateTime());
		holder.descView.setText(bouns.getDesc());
		
		return view;
	}
	
	private class ViewHolder{
		TextView  coinView;
		TextView  timeView;
		TextView  descView;

	}


}
