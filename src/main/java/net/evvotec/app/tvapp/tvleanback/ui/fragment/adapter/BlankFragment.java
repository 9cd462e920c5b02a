/*
 * Empty placeholder page for a leanback BrowseSupportFragment, whose view is a bare FrameLayout.
 * It hides the browse title when created and reports itself ready to the host on each resume, and
 * both steps happen only once a host is attached.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.app.BrowseSupportFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class BlankFragment extends BaseFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * Lazily created by the first getInstance call and returned by every later one.
     */
    private static BlankFragment mBlankFragment;

    private BrowseSupportFragment.MainFragmentAdapter mMainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter(this);

    public static BlankFragment getInstance(int tabId) {

        if (mBlankFragment == null) {
            mBlankFragment = new BlankFragment();
        }
        return mBlankFragment;
    }

    public BlankFragment() {
        // Required empty public constructor
    }


    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host may still be unset at this point, in which case the title view is left
        // unchanged.
        if (getFragmentHostValid()) {
            getMainFragmentAdapter().getFragmentHost().showTitleView(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FrameLayout frameLayout =
        new FrameLayout(getActivity());


        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        return frameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getFragmentHostValid()) {
            // The browse host waits for this call before treating the page as ready, and it is
            // repeated on every resume.
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

}
