/*
 * Binds a list of invite records to list rows, each showing a portrait loaded through the shared
 * image loader, a nickname, a date text and a coloured activation status. The constructor keeps
 * the caller's list by reference, so later changes to that list show up only after the adapter is
 * notified, and a null list counts as empty. Rows are recycled through a holder stored in each row
 * view's tag, so child views are looked up once per inflated row.
 */
package im.dayi.app.student.module.user.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.minevia.android.common.c.ImageUtils;

import im.dayi.app.student.R;
import im.dayi.app.student.model.InviteModel;

import java.util.List;

public class InviteListAdapter extends BaseAdapter {

    private List<InviteModel> mInviteList;
    private Context mContext;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;

    public InviteListAdapter(Context context, List<InviteModel> inviteList) {
        mContext = context;
        mInviteList = inviteList;

        mImageLoader = ImageLoader.getInstance();
        // One set of display options, with the default user image as placeholder, is built here
        // and reused for every row.
        mImageOptions = ImageUtils.createDisplayOptions(R.drawable.default_user_image, 10);
    }

    @Override
    public int getCount() {
        return mInviteList == null ? 0 : mInviteList.size();
    }

    @Override
    public InviteModel getItem(int position) {
        // Positions outside 0 to getCount() - 1 give null instead of an index exception.
        if (position >= 0 && position < getCount()) {
            return mInviteList.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        InviteModel invite = getItem(position);
        ItemHolder holder = null;
        // A new row is inflated only when there is no recycled view; otherwise the holder saved in
        // the tag is reused and no findViewById calls are made.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.invite_list_item, null);

            holder = new ItemHolder();
            holder.portraitView = (ImageView) view.findViewById(R.id.invite_list_item_portrait);
            holder.nickView = (TextView) view.findViewById(R.id.invite_list_item_nick);
            holder.dateView = (TextView) view.findViewById(R.id.invite_list_item_time);
            holder.statusView = (TextView) view.findViewById(R.id.invite_list_item_status);

            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }

        // The portrait view is wrapped for the loader, which fills it asynchronously and shows the
        // placeholder from the shared options until then.
        mImageLoader.displayImage(invite.getPortrait(), new ImageViewAware(
                holder.portraitView, false), mImageOptions);
        holder.nickView.setText(invite.getNick());
        holder.dateView.setText(invite.getDate());
        // Only status 0 shows the not-activated text and colour; any other value, including
        // unknown codes, shows the activated text.
        if (invite.getStatus() == 0) {
            holder.statusView.setText("未激活");
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.invite_state_unactive));
        } else {
            holder.statusView.setText("已激活");
            holder.statusView.setTextColor(mContext.getResources().getColor(R.color.invite_title));
        }

        return view;
    }

    /**
     * Caches the four child views of one row so rebinding skips the view lookups.
     */
    class ItemHolder {
        ImageView portraitView;
        TextView nickView;
        TextView dateView;
        TextView statusView;
    }
}
