package im.dayi.app.student.module.main.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minevia.android.common.util.AppPreferences;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseFragment;
import im.dayi.app.student.manager.prefs.UserPrefs;
import im.dayi.app.student.module.main.MainFrameActivity;
import im.dayi.app.student.module.user.account.LoginActivity;

public class GuideThreeFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.guide_3, container, false);
        v.findViewById(R.id.guide_3_btn).setOnClickListener(this::onStartClick);
        return v;
    }

    void onStartClick(View v) {
        openMainOrLogin();
    }

    /**
     * The login page opens only when the user is logged out and the enforce preference is set;
     * otherwise the main frame opens directly.
     */
    private void openMainOrLogin() {
        boolean isLogin = UserPrefs.getInstance().isLogin();
        boolean isEnforce = AppPreferences.getInstance().getBoolean("pref_login_enforce");

        Intent i = new Intent();
        if (isLogin || !isEnforce) {
            i.setClass(getActivity(), MainFrameActivity.class);
        } else {
            i.setClass(getActivity(), LoginActivity.class);
        }

        // Both targets receive this extra, so each must handle arriving from the guide.
        i.putExtra("enterMainFrame", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(i);
        // The guide activity is finished after the start, so back does not return to the guide.
        getActivity().finish();
    }
}
