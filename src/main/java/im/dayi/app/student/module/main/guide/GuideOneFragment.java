package im.dayi.app.student.module.main.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseFragment;

public class GuideOneFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves the view unattached; the fragment host adds the returned view
        // itself, so attaching here would add it twice.
        return inflater.inflate(R.layout.guide_1, container, false);
    }
}
