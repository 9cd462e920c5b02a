/*
 * Browse page that shows the full program guide. It takes the overlay manager's shared root view,
 * detaches it from any previous parent such as the account page, and fills its own frame with it;
 * onViewCreated then makes the view visible and opens the guide in full mode. Unlike the other
 * pages it keeps no shared instance, so each new instance claims the root view again.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.app.BrowseSupportFragment;

import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.guide.TvOverlayManager;

/**
 * A simple {@link Fragment} subclass.
 */
public class EPGFragment extends BaseFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    private BrowseSupportFragment.MainFragmentAdapter mMainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter(this);


    public EPGFragment() {
        // Required empty public constructor
    }


    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // A view can have only one parent, so the root is removed from its current one before it
        // is added here.
        View root = MainApplication.getMainContext().getMainAppActivity().getOverlayManager().getRootView();
        if (root.getParent() != null) {
            ((ViewGroup)root.getParent()).removeView(root);
        }

        frameLayout.addView(MainApplication.getMainContext().getMainAppActivity().getOverlayManager().getRootView(), layoutParams);

        return frameLayout;


    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TvOverlayManager overlayManager = MainApplication.getMainContext().getMainAppActivity().getOverlayManager();
        // The account page leaves the root INVISIBLE, so it must be made visible again before the
        // guide is shown.
        overlayManager.getRootView().setVisibility(View.VISIBLE);
        overlayManager.showProgramGuide();
        overlayManager.getProgramGuide().startFull();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getFragmentHostValid()) {
            // Tells the browse host the page is ready, and does so again on every resume.
            getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
        }
    }

}
