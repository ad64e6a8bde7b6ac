// Stand-in for the RongCloud IM kit conversation fragment (not served by any registry): a plain
// message list; nothing is delivered, so it stays empty whatever conversation the Uri names.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ConversationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new ListView(inflater.getContext());
    }

    public void setUri(Uri uri) {
    }
}
