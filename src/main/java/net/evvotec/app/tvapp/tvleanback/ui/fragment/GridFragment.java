package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import androidx.leanback.app.VerticalGridSupportFragment;

/**
 * Base of the grid pages (AllChannelFragment): a leanback vertical grid of cards.
 */
public class GridFragment extends VerticalGridSupportFragment {
}
