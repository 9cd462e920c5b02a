/*
 * Hosts the search fragment and routes the D-pad-left and back keys so that focus goes back to its
 * search bar before the screen is left.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.ui.fragment.SearchFragment;

/*
 * Activity hosting the in-app search fragment
 */
public class SearchActivity extends LeanbackActivity {

    private static final String TAG = "SearchActivity";

    private SearchFragment mSearchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        mSearchFragment = (SearchFragment)
                getSupportFragmentManager().findFragmentById(R.id.search_fragment);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With no results shown, pressing left moves focus to the search bar, and the event is
        // still passed to super.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !mSearchFragment.hasResults()) {
            mSearchFragment.focusOnSearchBar();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back exits only when the search bar has focus. From anywhere else the first press moves
        // focus to the search bar and a second press exits.
        if (mSearchFragment.searchBarHasFocus()) {
            Log.d(TAG, "onBackPressed: Mic has focus");
            super.onBackPressed();
        } else {
            Log.d(TAG, "onBackPressed: Mic isn't focus");
            mSearchFragment.focusOnSearchBar();
        }

    }
}
