/*
 * Shows the member's account page inside a leanback BrowseSupportFragment. onCreateView inflates
 * the account layout and moves the overlay manager's shared root view into it, hidden; the EPG
 * page later claims the same view and makes it visible, so one view moves between the pages.
 * onViewCreated fills the text fields from global settings and the device UUID, then wires the OK
 * button to recolour on focus and to finish the activity when clicked.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment.adapter;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.singleton.FirebaseManager;

/**
 * A simple {@link Fragment} subclass.
 */
public class AccountFragment extends Fragment implements BrowseSupportFragment.MainFragmentAdapterProvider {
    /**
     * Lazily created by the first getInstance call and returned by every later one.
     */
    private static AccountFragment mAccountFragment;
    private BrowseSupportFragment.MainFragmentAdapter mMainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter(this);

    public static AccountFragment getInstance(int tabId) {

        if (mAccountFragment == null) {
            mAccountFragment = new AccountFragment();
        }
        return mAccountFragment;
    }

    public AccountFragment() {
        // Required empty public constructor
    }

    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

            // Inflated without a parent, so the cast requires the layout's root to be a
            // FrameLayout.
            FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_account, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // The margin is in pixels, not dp.
            layoutParams.setMarginStart(32);

            View root = MainApplication.getMainContext().getMainAppActivity().getOverlayManager().getRootView();
            // INVISIBLE hides the overlay but keeps its layout space; the EPG page sets it back to
            // VISIBLE.
            root.setVisibility(View.INVISIBLE);
            // A view can have only one parent, and addView throws if it already has one, so the
            // shared root is first detached from whichever page held it before.
            if (root.getParent() != null) {
                ((ViewGroup)root.getParent()).removeView(root);
            }

            frameLayout.addView(MainApplication.getMainContext().getMainAppActivity().getOverlayManager().getRootView(), layoutParams);

            return frameLayout;


    }



    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView account_id = (TextView) view.findViewById(R.id.device_id_account);
        final Button okButton = (Button) view.findViewById(R.id.dsp_button);
        final TextView dsp_name = (TextView) view.findViewById(R.id.first_name);

        TextView info1 = (TextView) view.findViewById(R.id.member_info1);
        String member_type = MainApplication.getUtils().readStringGlobalSetting("pref_key_member");
        info1.setText(member_type);

        TextView info2 = (TextView) view.findViewById(R.id.member_info2);
        // The first name wins; the display name is used only when the first name is exactly the
        // empty string.
        String show_dsp_name = !"".equals(MainApplication.getUtils().readStringGlobalSetting("pref_key_first_name"))
                ? MainApplication.getUtils().readStringGlobalSetting("pref_key_first_name")
                : MainApplication.getUtils().readStringGlobalSetting("pref_key_dsp_name");
        info2.setText(show_dsp_name);

        TextView info3 = (TextView) view.findViewById(R.id.member_info3);
        String email = MainApplication.getUtils().readStringGlobalSetting("pref_key_email");
        info3.setText(email);

        TextView info4 = (TextView) view.findViewById(R.id.member_info4);
        String remainDay = MainApplication.getUtils().readStringGlobalSetting("remain_day");
        // The remaining-day setting is spliced into an HTML snippet that Html.fromHtml renders as
        // styled text.
        info4.setText(Html.fromHtml("<font color=\"#CDDC39\"> BIGMEMBER </font> เหลืออีก " + remainDay + " วัน"));
        String id = FirebaseManager.getInstance().getUUIDString();
        // The UUID is shown only if the layout contains the device-id view.
        if (account_id != null) {
            account_id.setText(id);
        }


        okButton.requestFocus();
        // Uses the reverse of info2's preference: with first name A and display name B, info2
        // shows A and this field shows B.
        dsp_name.setText(
                !"".equals(MainApplication.getUtils().readStringGlobalSetting("pref_key_dsp_name"))
                        ? MainApplication.getUtils().readStringGlobalSetting("pref_key_dsp_name")
                        : MainApplication.getUtils().readStringGlobalSetting("pref_key_first_name")
        );



        // Announces the button to accessibility services as focused.
        okButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        // Black text while the button is focused, white once focus leaves.
        okButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    okButton.setTextColor(getResources().getColor(R.color.black));
                } else {
                    okButton.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes the whole hosting activity, not just this page.
                getActivity().finish();
            }
        });


    }


}
