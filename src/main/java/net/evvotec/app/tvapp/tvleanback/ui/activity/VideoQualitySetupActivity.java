/*
 * Lets the user pick a preferred video quality from a Leanback guided-step list. onCreate fills
 * the static state in a fixed order. First it loads the offered qualities from the PowerPreference
 * default file and the current and preferred quality from global settings. Then it derives the
 * static OPTION_AVAILABLE and OPTION_CHECKED arrays from them. The nested fragment reads those
 * arrays when it builds its actions, so both steps must run before the fragment is added. Clicking
 * an action saves pref_video_quality and closes the activity.
 */
package net.evvotec.app.tvapp.tvleanback.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.preference.PowerPreference;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;

public class VideoQualitySetupActivity extends FragmentActivity {
    private static final String TAG = VideoQualitySetupActivity.class.getCanonicalName();

    /**
     * Every checkable action gets this same positive check set id, so Leanback treats them as one
     * radio group where checking one unchecks the others.
     */
    private static final int OPTION_CHECK_SET_ID = 10;

    /**
     * These indexes match the positions in OPTION_NAMES, OPTION_VALUE, OPTION_CHECKED and
     * OPTION_AVAILABLE.
     */
    private static final int Q_AUTO = 0;
    private static final int Q_1080 = 1;
    private static final int Q_720 = 2;
    private static final int Q_480 = 3;
    private static final int Q_360 = 4;
    private static final int Q_240 = 5;


    /**
     * Display labels, parallel to OPTION_VALUE. Only index 0 differs from its value; the click
     * handler relies on entries 1 to 5 being the bare resolution strings.
     */
    private static final String[] OPTION_NAMES = { "อัตโนมัติ",
            "1080p", "720p", "480p", "360p" , "240p" };
    private static final String[] OPTION_VALUE = { "auto",
            "1080p", "720p", "480p", "360p", "240p" };
    /**
     * These are static and shared with VideoQualityStepFragment, and maskAvailableVideoQuality
     * rewrites both arrays in full on each call.
     */
    private static boolean[] OPTION_CHECKED = { false, false, false, false, false, false };
    private static boolean[] OPTION_AVAILABLE = { true, false, false, false, false, false };

    private static List<String> mVideoQualityList ;
    private static String mCurrentVideoQuality;
    private static String mPreferenceVideoQuality;

    /**
     * Loads the stored string array into mVideoQualityList, then reads the current and preferred
     * quality. A missing array leaves the list empty. Inserting each entry at index 0 stores the
     * entries in reverse order, but the list is only queried with contains.
     */
    public void readAvailableQualityFromPref(){
        String[] getVideoQualityList;
        int i;
        getVideoQualityList = PowerPreference.getDefaultFile().getObject("available_video_quality", String[].class, null);
        if (mVideoQualityList == null) {
            mVideoQualityList = new ArrayList<>();
        }

        if (mVideoQualityList != null) {
            mVideoQualityList.clear();
            if (getVideoQualityList != null) {
                for (i=0; i<getVideoQualityList.length; i++) {
                    mVideoQualityList.add(0,getVideoQualityList[i].toString());
                }
            }
        }
        // readStringGlobalSetting may give null or empty here, and both cases are replaced below.
        mCurrentVideoQuality = MainApplication.getUtils().readStringGlobalSetting("current_video_quality");
        mPreferenceVideoQuality = MainApplication.getUtils().readStringGlobalSetting("pref_video_quality");

        if (mCurrentVideoQuality == null || mCurrentVideoQuality.isEmpty()) {
            // "n/a" is the marker that maskAvailableVideoQuality tests for to mean no current
            // quality is known.
            mCurrentVideoQuality = "n/a";
        }

        if (mPreferenceVideoQuality == null || mPreferenceVideoQuality.isEmpty()) {
            mPreferenceVideoQuality = "auto";
        }
    }

    // Mask Available video quality
    public void maskAvailableVideoQuality() {
        // Derives which options are shown and which one is checked from the three fields set by
        // readAvailableQualityFromPref, so it must run after that method.
        int i;

        // Clear both arrays first, because they are static and still hold the results of any
        // earlier call.
        for (i=0; i<OPTION_VALUE.length; i++) {
            OPTION_AVAILABLE[i] = false;
            OPTION_CHECKED[i] = false;
        }

        // With no known current quality, all six options are offered and only the preferred one is
        // checked. If the preference matches no value, nothing is checked.
        if (mCurrentVideoQuality.equals("n/a")) {
            OPTION_AVAILABLE[0] = true;
            for (i=1; i<OPTION_VALUE.length; i++) {
                OPTION_AVAILABLE[i] = true;
            }
            for (i=0; i<OPTION_VALUE.length; i++) {
                if (mPreferenceVideoQuality.equals(OPTION_VALUE[i])) {
                    OPTION_CHECKED[i] = true;
                    break;
                }
            }
        } else {
            // Auto is always offered. A resolution is offered only if the stored list contains its
            // exact string.
            OPTION_AVAILABLE[0] = true;
            for (i=1; i<OPTION_VALUE.length; i++) {
                if (mVideoQualityList.contains(OPTION_VALUE[i])) {
                    OPTION_AVAILABLE[i] = true;
                } else {
                    OPTION_AVAILABLE[i] = false;
                }
            }
            for (i=0; i<OPTION_VALUE.length; i++) {
                if (mPreferenceVideoQuality.equals(OPTION_VALUE[i])) {
                    OPTION_CHECKED[i] = true;
                    break;
                }
            }
            // No matching preference: treat as auto
            if (i >= OPTION_VALUE.length) {
                // This only makes the check below skip its body; no entry is marked checked here.
                i = 0;
            }
            // A specific preference that differs from the current quality moves the check to the
            // current one. For example, pref "720p" with current "480p" gives i=2, which clears
            // OPTION_CHECKED[2] and sets OPTION_CHECKED[3]. If current matches no value, nothing
            // stays checked.
            if (i>0 && !mCurrentVideoQuality.equals(OPTION_VALUE[i])) {
                OPTION_CHECKED[i] = false;
                for (int j=1; j<OPTION_VALUE.length; j++) {
                    if (mCurrentVideoQuality.equals(OPTION_VALUE[j])) {
                        OPTION_CHECKED[j] = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        // Both calls must finish before the fragment is added, because its onCreateActions reads
        // the static arrays they fill.
        readAvailableQualityFromPref();
        maskAvailableVideoQuality();

        // On recreation the fragment manager restores the existing fragment, so it is only added
        // on a fresh start.
        if (savedInstanceState == null) {
            GuidedStepSupportFragment.addAsRoot(this, new VideoQualityStepFragment(),
                    android.R.id.content);
        }
    }

    /**
     * Builds a plain, non-checkable action with an id, a title and a description.
     */
    private static void addAction(List<GuidedAction> actions, long id, String title,
                                  String desc) {
        actions.add(new GuidedAction.Builder()
                .id(id)
                .title(title)
                .description(desc)
                .build());
    }

    /**
     * Adds a radio-style action with no id. setChecked after build sets its initial checked state.
     */
    private static void addCheckedAction(List<GuidedAction> actions, Context context,
                                         String title, boolean checked){
        GuidedAction checkableAction = new GuidedAction.Builder()
                .title(title)
                .checkSetId(OPTION_CHECK_SET_ID)
                .build();
        checkableAction.setChecked(checked);
        actions.add(checkableAction);
    }

    // [START Video Quality Guidance Fragment]
    public static class VideoQualityStepFragment extends GuidedStepSupportFragment {

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // The leading newline pushes the title down one line in the guidance layout. The
            // breadcrumb and description are empty, and there is no icon.
            String title = "\n" + getString(R.string.video_quality);
            String breadcrumb = "";
            String description = "";
            Drawable icon = null;
            return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
        }

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            // Overrides only the layout, so the guidance panel uses guidedstep_second_guidance.
            final GuidanceStylist guidanceStylist = new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.guidedstep_second_guidance;
                }
            };
            return guidanceStylist;
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            String current = MainApplication.getUtils().readStringGlobalSetting("current_video_quality");
            boolean is_current = false;
            // `&` binds tighter than `&&`, so this reads as "not null, and both not empty and not
            // n/a". The null check still runs first.
            if (current != null && !current.isEmpty() & !current.equals("n/a")) {
                is_current = true;
            }

            // A spacer at the top of the list: it has no title and cannot be focused or clicked.
            actions.add(new GuidedAction.Builder()
                    .infoOnly(true)
                    .enabled(false)
                    .focusable(false)
                    .build());
            String pref = MainApplication.getUtils().readStringGlobalSetting("pref_video_quality");
            if (pref == null || pref.isEmpty()) {
                pref = "auto";
            }
            int i;

            // Only available options become actions. Positions in the action list therefore need
            // not match i.
            for (i=0; i<OPTION_NAMES.length; i++) {
                if (OPTION_AVAILABLE[i]) {
                    String name = OPTION_NAMES[i];
                    // The auto label shows the current quality only while auto is the preference.
                    // For example, pref "auto" and current "720p" add "(720p)" to the label.
                    if(i==0 & pref.equals("auto") && is_current) {
                        name = name + "(" + current + ")";
                    }
                    addCheckedAction(actions,getActivity(),name, OPTION_CHECKED[i]);
                }
            }
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            super.onGuidedActionClicked(action);
            String qual_str;
            if (action.getTitle() != null) {
                // Any title other than the five bare resolutions is saved as "auto". This includes
                // the auto label with its "(...)" suffix.
                qual_str = MainApplication.getUtils().tryStringParse(action.getTitle().toString() );
                if (qual_str.equals("1080p") || qual_str.equals("720p") || qual_str.equals("480p") || qual_str.equals("360p") || qual_str.equals("240p")) {
                    MainApplication.getUtils().writeStringGlobalSetting("pref_video_quality", qual_str);
                } else {
                    MainApplication.getUtils().writeStringGlobalSetting("pref_video_quality", "auto");
                }
            }
            // The activity closes after any click, even when the title is null and nothing was
            // saved.
            getActivity().finish();
        }
    }
    // [END Video Quality Guidance Fragment]
}
