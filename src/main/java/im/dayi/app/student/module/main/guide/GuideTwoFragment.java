package im.dayi.app.student.module.main.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseFragment;

/**
 * Second guide page: a static layout with no listeners or state; the view is left unattached for
 * the host to add.
 */
public class GuideTwoFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_2, container, false);
    }
}
