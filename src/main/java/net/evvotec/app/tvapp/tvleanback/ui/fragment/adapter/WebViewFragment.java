/*
 * Shows a URL full-screen in a WebView inside a Leanback browse fragment. getInstance hands out
 * one shared instance and overwrites its URL. onCreateView wraps a new JavaScript-enabled WebView
 * in a FrameLayout, onResume loads the stored URL and reports readiness to the host, and
 * onDestroyView destroys the WebView. The MainFragmentAdapter lets a BrowseSupportFragment host
 * it.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.leanback.app.BrowseSupportFragment;

public class WebViewFragment extends BaseFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    /**
     * One static instance is returned by every getInstance call.
     */
    private static WebViewFragment mWebViewFragment;

    private BrowseSupportFragment.MainFragmentAdapter mMainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter(this);

    private WebView mWebview;

    private String load_url;

    public static WebViewFragment getInstance(String load_url) {
        if (mWebViewFragment == null) {
            mWebViewFragment = new WebViewFragment();
        }

        // Set on every call, including reuse, so the latest caller's URL wins; it is loaded on the
        // next onResume.
        mWebViewFragment.load_url = load_url;

        return mWebViewFragment;
    }

    public WebViewFragment() {
        /* do nothing */
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each call to the host is guarded by getFragmentHostValid from BaseFragment.
        if (getFragmentHostValid()) {
            getMainFragmentAdapter().getFragmentHost().showTitleView(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout rootView = new FrameLayout(getActivity());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mWebview = new WebView(getActivity());

        // A plain WebViewClient makes followed links load inside this WebView instead of launching
        // a browser.
        mWebview.setWebViewClient(new WebViewClient());

        mWebview.getSettings().setJavaScriptEnabled(true);

        rootView.addView(mWebview, layoutParams);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // With a null URL nothing loads and the host is never told the data is ready; otherwise
        // every resume reloads the URL.
        if (load_url != null) {
            mWebview.loadUrl(load_url);
            if (getFragmentHostValid()) {
                getMainFragmentAdapter().getFragmentHost().notifyDataReady(getMainFragmentAdapter());
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The shared instance outlives its views; onCreateView builds a new WebView.
        mWebview.destroy();
        mWebview = null;
    }
}
