package im.dayi.app.student.base.list;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minevia.android.common.util.ViewUtils;

import im.dayi.app.library.utils.Toaster;
import im.dayi.app.student.R;

/**
 * Applies the outcome of a BaseListFragment page request on the fragment's thread: shows the page,
 * keeps or drops the "loading more" footer, shows the empty view, and ends a pull refresh.
 */
final class BaseListHandlerCallback implements Handler.Callback {

    private final BaseListFragment<?> fragment;

    BaseListHandlerCallback(BaseListFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleMessage(Message msg) {
        BaseListFragment<?> f = fragment;
        // Every message ends the request that sent it, and a running pull refresh with it.
        f.isRequesting = false;
        f.isLoadingMore = false;
        if (f.isPullRefreshing) {
            f.isPullRefreshing = false;
            f.listView.onRefreshComplete();
        }
        if (f.getActivity() == null) {
            return true;
        }
        ListView list = f.listView.getRefreshableView();
        if (msg.what == f.msgHasMoreData || msg.what == f.msgNoMoreData) {
            f.commitTempListData();
            removeEmptyView(list);
            f.updateAdapter();
            if (msg.what == f.msgHasMoreData) {
                showLoadingFooter(list);
            } else {
                hideLoadingFooter(list);
            }
            // The next load asks for the following page.
            f.pageNumber++;
            notifyRefreshed();
        } else if (msg.what == f.msgEmpty) {
            f.clearListData();
            f.updateAdapter();
            hideLoadingFooter(list);
            showEmptyView(list);
            notifyRefreshed();
        } else if (msg.what == f.msgError) {
            // The items on screen stay; the footer stays too, so scrolling down tries again.
            Toaster.show(R.string.load_error);
        } else if (msg.what == f.msgCacheLoaded) {
            f.commitTempListData();
            f.updateAdapter();
            notifyRefreshed();
            // The cached page is shown while page 1 is fetched again from the server.
            f.pageNumber = 1;
            f.reloadData(true);
            return true;
        }
        if (f.getListAdapter() != null) {
            f.setViewVisibility(View.VISIBLE, View.GONE);
        }
        return true;
    }

    /**
     * A tap on the empty view loads page 1 again.
     */
    void onViewClick(View view) {
        BaseListFragment<?> f = fragment;
        if (!f.isRequesting) {
            f.pageNumber = 1;
            f.setViewVisibility(View.GONE, View.VISIBLE);
            f.reloadData(true);
        }
    }

    private void notifyRefreshed() {
        if (fragment.refreshListener != null) {
            fragment.refreshListener.onListRefresh();
        }
    }

    private void showLoadingFooter(ListView list) {
        if (!fragment.loading) {
            fragment.loadingFooter = ViewUtils.addLoadingFooterView(fragment.getActivity(), list,
                    fragment.loadingFooter);
            fragment.loading = true;
        }
    }

    private void hideLoadingFooter(ListView list) {
        if (fragment.loading) {
            list.removeFooterView(fragment.loadingFooter);
            fragment.loading = false;
        }
    }

    /**
     * The empty view fills the screen height less emptyLayoutHeight dp. After a failed request it
     * says so and a tap retries.
     */
    private void showEmptyView(ListView list) {
        BaseListFragment<?> f = fragment;
        if (f.emptyView == null) {
            f.emptyView = LayoutInflater.from(f.getActivity()).inflate(R.layout.public_refresh_empty, list, false);
            f.emptyView.setOnClickListener(RefreshableClickForwarder.lambdaFactory$(this));
        } else {
            list.removeFooterView(f.emptyView);
        }
        int height = f.screenHeight - ViewUtils.dp2px(f.getActivity(), f.emptyLayoutHeight);
        f.emptyView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        ImageView image = (ImageView) f.emptyView.findViewById(R.id.public_refresh_empty_image);
        TextView text = (TextView) f.emptyView.findViewById(R.id.public_refresh_empty_text);
        if (f.emptyIconRes != -1) {
            image.setImageResource(f.emptyIconRes);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
        text.setText(f.lastRequestFailed ? f.getString(R.string.load_error) : f.emptyText);
        f.emptyView.setClickable(f.lastRequestFailed);
        list.addFooterView(f.emptyView, null, false);
    }

    private void removeEmptyView(ListView list) {
        if (fragment.emptyView != null) {
            list.removeFooterView(fragment.emptyView);
        }
    }
}
