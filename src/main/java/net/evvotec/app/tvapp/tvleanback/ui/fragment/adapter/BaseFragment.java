/*
 * Base for leanback browse pages; getFragmentHostValid is true only when the page has an adapter
 * and that adapter has been given a host.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;

public abstract class BaseFragment extends Fragment {

    protected abstract BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter();

    protected boolean getFragmentHostValid() {
        return getMainFragmentAdapter() != null && getMainFragmentAdapter().getFragmentHost() != null;
    }

}
