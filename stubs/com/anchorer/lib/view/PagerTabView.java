// Stand-in for the anchorer library's com.anchorer.lib.view.PagerTabView: one tab of a PagerTabController.
package com.anchorer.lib.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A clickable tab layout with an icon and an optional label. When active it shows its active icon;
 * the label colours (colour resources) and layout backgrounds (drawable resources) are applied only
 * where given, 0 meaning "leave as laid out".
 */
public class PagerTabView {

    private final Context context;
    private final RelativeLayout layout;
    private final TextView textView;
    private final ImageView iconView;
    private final int textColorRes;
    private final int activeTextColorRes;
    private final int backgroundRes;
    private final int activeBackgroundRes;
    private final int iconRes;
    private final int activeIconRes;

    public PagerTabView(Context context, RelativeLayout layout, TextView textView, ImageView iconView,
                        int textColorRes, int activeTextColorRes, int backgroundRes, int activeBackgroundRes,
                        int iconRes, int activeIconRes) {
        this.context = context;
        this.layout = layout;
        this.textView = textView;
        this.iconView = iconView;
        this.textColorRes = textColorRes;
        this.activeTextColorRes = activeTextColorRes;
        this.backgroundRes = backgroundRes;
        this.activeBackgroundRes = activeBackgroundRes;
        this.iconRes = iconRes;
        this.activeIconRes = activeIconRes;
    }

    RelativeLayout getLayout() {
        return layout;
    }

    void setActive(boolean active) {
        iconView.setImageResource(active ? activeIconRes : iconRes);
        int colorRes = active ? activeTextColorRes : textColorRes;
        if (textView != null && colorRes != 0) {
            textView.setTextColor(context.getResources().getColor(colorRes));
        }
        int bgRes = active ? activeBackgroundRes : backgroundRes;
        if (bgRes != 0) {
            layout.setBackgroundResource(bgRes);
        }
    }
}
