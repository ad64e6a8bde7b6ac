// Stand-in for the anchorer library's com.anchorer.lib.view.PagerTabView: one tab of a PagerTabController.
package com.anchorer.lib.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A tab made of a clickable layout with an optional text and an optional icon. Each pair of
 * resources (text colour, background, icon) is given as normal then active; 0 leaves that part as
 * the layout has it.
 */
public class PagerTabView {

    private final Context context;
    private final View layout;
    private final TextView text;
    private final ImageView icon;
    private final int textColorRes;
    private final int activeTextColorRes;
    private final int backgroundRes;
    private final int activeBackgroundRes;
    private final int iconRes;
    private final int activeIconRes;

    public PagerTabView(Context context, View layout, TextView text, ImageView icon,
            int textColorRes, int activeTextColorRes, int backgroundRes, int activeBackgroundRes,
            int iconRes, int activeIconRes) {
        this.context = context;
        this.layout = layout;
        this.text = text;
        this.icon = icon;
        this.textColorRes = textColorRes;
        this.activeTextColorRes = activeTextColorRes;
        this.backgroundRes = backgroundRes;
        this.activeBackgroundRes = activeBackgroundRes;
        this.iconRes = iconRes;
        this.activeIconRes = activeIconRes;
    }

    public View getLayout() {
        return layout;
    }

    public void setActive(boolean active) {
        int color = active ? activeTextColorRes : textColorRes;
        if (text != null && color != 0) {
            text.setTextColor(context.getResources().getColor(color));
        }
        int background = active ? activeBackgroundRes : backgroundRes;
        if (layout != null && background != 0) {
            layout.setBackgroundResource(background);
        }
        int image = active ? activeIconRes : iconRes;
        if (icon != null && image != 0) {
            icon.setImageResource(image);
        }
    }
}
