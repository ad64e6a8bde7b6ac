/*
 * Click listener tied to one MultiPicViewActivity.PicPagerAdapter; each click passes the clicked
 * view to the adapter's closeActivity.
 */
package im.dayi.app.student.module.question.detail;

import android.view.View;

final class PicViewClickListener implements View.OnClickListener {

    private final MultiPicViewActivity.PicPagerAdapter adapter;

    private PicViewClickListener(MultiPicViewActivity.PicPagerAdapter adapter) {
        this.adapter = adapter;
    }

    private static View.OnClickListener create(MultiPicViewActivity.PicPagerAdapter adapter) {
        return new PicViewClickListener(adapter);
    }

    /**
     * Public factory that delegates to the private create, which wraps the given adapter in a new
     * listener on every call.
     */
    public static View.OnClickListener lambdaFactory$(MultiPicViewActivity.PicPagerAdapter adapter) {
        return create(adapter);
    }

    @Override
    public void onClick(View v) {
        adapter.closeActivity(v);
    }
}
