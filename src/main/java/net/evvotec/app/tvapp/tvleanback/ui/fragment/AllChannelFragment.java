/*
 * A grid fragment that adds nothing to GridFragment.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

public class AllChannelFragment extends GridFragment {
}
