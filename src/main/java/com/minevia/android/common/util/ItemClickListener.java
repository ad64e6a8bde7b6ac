/*
 * Item-click listener for an AdapterView that forwards each click to PopupUtils.onGradeItemClick.
 * It passes the adapter, choice callback and item list it captured, followed by the adapter view,
 * row view, position and id from the click.
 */
package com.minevia.android.common.util;

import android.view.View;
import android.widget.AdapterView;

import im.dayi.app.student.module.teacher.filter.SingleSelectAdapter;

import java.util.List;

final class ItemClickListener implements AdapterView.OnItemClickListener {

    private final SingleSelectAdapter presenter;

    private final PopupUtils.ChoiceListener callback;

    /**
     * Raw List with no element type; it is stored as given and passed on unchanged, so its
     * elements are whatever the caller supplied.
     */
    private final List items;

    private ItemClickListener(SingleSelectAdapter presenter, PopupUtils.ChoiceListener callback, List items) {
        this.presenter = presenter;
        this.callback = callback;
        this.items = items;
    }

    private static AdapterView.OnItemClickListener create(SingleSelectAdapter presenter,
                                                          PopupUtils.ChoiceListener callback, List items) {
        return new ItemClickListener(presenter, callback, items);
    }

    /**
     * Public factory; each call yields a new listener bound to these three values.
     */
    public static AdapterView.OnItemClickListener lambdaFactory$(SingleSelectAdapter presenter,
                                                                 PopupUtils.ChoiceListener callback, List items) {
        return new ItemClickListener(presenter, callback, items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PopupUtils.onGradeItemClick(presenter, callback, items, parent, view, position, id);
    }
}
