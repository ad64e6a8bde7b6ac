package com.minevia.android.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import im.dayi.app.student.R;

public class ViewUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthPixels(Activity activity) {
        return getDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeightPixels(Activity activity) {
        return getDisplayMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * A null listener also makes the view not clickable.
     */
    public static void setTextColorAndListener(TextView textView, int color, View.OnClickListener listener) {
        textView.setTextColor(color);
        textView.setOnClickListener(listener);
        textView.setClickable(listener != null);
    }

    /**
     * Fits the grid's height to its rows: for example 10 items in 4 columns are 3 rows, so the
     * height is 3 * rowHeight + 2 * verticalSpacing.
     */
    public static void setGridViewHeight(GridView gridView, int itemCount, int columns, int rowHeight, int verticalSpacing) {
        int rows = (itemCount + columns - 1) / columns;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = rows > 0 ? rows * rowHeight + (rows - 1) * verticalSpacing : 0;
        gridView.setLayoutParams(params);
    }

    /**
     * Sizes the view to the given width, keeping the image's aspect ratio (square when the image
     * size is unknown).
     */
    public static void setImageViewSize(Context context, View view, int width, int imageWidth, int imageHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = imageWidth > 0 && imageHeight > 0 ? width * imageHeight / imageWidth : width;
        view.setLayoutParams(params);
    }

    /**
     * Adds the "loading more" footer (inflated when footer is null) to the list and returns it.
     */
    public static View addLoadingFooterView(Activity activity, ListView listView, View footer) {
        if (footer == null) {
            footer = LayoutInflater.from(activity).inflate(R.layout.public_list_footer, listView, false);
        }
        listView.addFooterView(footer, null, false);
        return footer;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
