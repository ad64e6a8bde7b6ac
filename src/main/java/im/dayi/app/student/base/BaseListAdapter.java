/*
 * Generic list adapter holding a context and a list of items; it answers count, item and id
 * queries without failing on a null list and leaves row views to subclasses.
 */
package im.dayi.app.student.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import im.dayi.app.library.utils.Toaster;

import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> dataList;

    /**
     * Stores the given reference without copying it; a null list makes getCount return 0.
     */
    public void setListData(List<T> data){
    	this.dataList = data;
    }
	
	public BaseListAdapter(Context context) {
		this.context = context;
	}

	public BaseListAdapter(Context context, List<T> dataList) {

		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions return null instead of throwing, e.g. position 5 with three
		// items, or any position while the list is null.
		return (position >= 0 && position < getCount()) ? dataList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	/**
	 * 注，为简化模版，在相关页面中务必实现View~getView()方法
	 * @param position .
	 * @param convertView .
	 * @param parent 		 .
	 * @return .
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

    protected void showMessageToast(Message msg, String message) {
        String msgString = (msg.obj == null) ? null : msg.obj.toString();
        if (!TextUtils.isEmpty(msgString)) {
            message += "：" + msgString;
        }

        Toaster.show(message);
    }

    protected void sendHandlerMessage(Handler handler, int action, Object msgObj) {
        Message msg = new Message();
        msg.what = action;
        msg.obj = msgObj;
        handler.sendMessage(msg);
    }
	
}
