/*
 * Builds the video-quality picker row in the settings list. Each time the row is bound, it reads
 * the current and preferred quality from global settings and a stored list of available qualities.
 * It then refills a RadioGroup with an auto button followed by one button per quality. Choosing a
 * button writes the preferred quality back as a global setting. It then closes the settings screen
 * through the hosting SettingsActivity when the context resolves to one.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.preference.PowerPreference;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.ui.activity.SettingsActivity;

public class QualityPreference extends Preference {

    /**
     * Labels used when no list of available qualities is stored; the listener also accepts exactly
     * these five strings as a fixed preference, so any other label, including the auto button's,
     * is saved as auto.
     */
    private static final String[] OPTION_NAMES = {
            "1080p", "720p", "480p", "360p", "240p"
    };

    /**
     * Static, so shared by every instance; both are re-read from global settings at the start of
     * each bind, with n/a and auto used when the stored value is null or empty.
     */
    private static String mCurrentVideoQuality;
    private static String mPreferenceVideoQuality;
    /**
     * Reassigned for every button created during a bind, so afterwards it refers to the last
     * button added.
     */
    private RadioButton radioButton;
    /**
     * Used to create each RadioButton and, in the listener, unwrapped to find the hosting
     * activity.
     */
    private Context mContext;

    public QualityPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // Every constructor sets the same layout, which must contain a RadioGroup with id radio
        // for onBindViewHolder to fill.
        setLayoutResource(R.layout.fragment_quality_settings);
    }

    public QualityPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setLayoutResource(R.layout.fragment_quality_settings);
    }

    public QualityPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setLayoutResource(R.layout.fragment_quality_settings);
    }

    public QualityPreference(Context context) {
        super(context);
        mContext = context;
        setLayoutResource(R.layout.fragment_quality_settings);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        mCurrentVideoQuality = MainApplication.getUtils().readStringGlobalSetting("current_video_quality");
        mPreferenceVideoQuality = MainApplication.getUtils().readStringGlobalSetting("pref_video_quality");
        // Read as a String array from the default PowerPreference file, with null when nothing is
        // stored under that key.
        String[] availableVideoQuality = PowerPreference.getDefaultFile().getObject("available_video_quality", String[].class, null);

        if (mCurrentVideoQuality == null || mCurrentVideoQuality.isEmpty())
            mCurrentVideoQuality = "n/a";

        if (mPreferenceVideoQuality == null || mPreferenceVideoQuality.isEmpty())
            mPreferenceVideoQuality = "auto";

        RadioGroup mRadio = (RadioGroup) holder.itemView.findViewById(R.id.radio);
        // A row bound again starts from an empty group, and the old listener hears none of it.
        mRadio.setOnCheckedChangeListener(null);
        mRadio.clearCheck();
        mRadio.removeAllViews();

        mRadio.requestFocus();

        radioButton = new RadioButton(mContext);

        // The auto button, id 0, is checked only when the preference is auto; its label gets the
        // current quality in parentheses when one is known, so current 720p appends (720p).
        if (mPreferenceVideoQuality.equals("auto") && !mCurrentVideoQuality.equals("n/a")) {
            radioButton.setText("อัตโนมัติ(" + mCurrentVideoQuality + ")");
            radioButton.setChecked(true);
            radioButton.requestFocus();
        }else if (mPreferenceVideoQuality.equals("auto") && mCurrentVideoQuality.equals("n/a")) {
            radioButton.setText("อัตโนมัติ");
            radioButton.setChecked(true);
            radioButton.requestFocus();
        }else {
            radioButton.setText("อัตโนมัติ");
        }

        radioButton.setId(0);
        radioButton.setPadding(16, 16, 16, 16);
        mRadio.addView(radioButton);

        if (availableVideoQuality != null && availableVideoQuality.length != 0) {
            // Walks the stored list from its end, so 240p, 480p, 720p shows 720p with id 3, then
            // 480p with id 2, then 240p with id 1; ids are index plus one so none clashes with the
            // auto button's 0.
            for (int i = availableVideoQuality.length - 1; i >= 0; i--) {
                radioButton = new RadioButton(mContext);
                radioButton.setText(availableVideoQuality[i]);
                radioButton.setId(i + 1);
                radioButton.setPadding(16, 16, 16, 16);

                // Here the match is against the current quality, so a fixed choice shows as
                // checked only if playback already runs at it.
                if (mCurrentVideoQuality.equals(availableVideoQuality[i]) && !mPreferenceVideoQuality.equals("auto")) {
                    radioButton.setChecked(true);
                    radioButton.requestFocus();
                }
                mRadio.addView(radioButton);
            }
        } else {
            // No stored list of qualities: fall back to the fixed options
            for (int i = 0; i < OPTION_NAMES.length; i++) {
                radioButton = new RadioButton(mContext);
                radioButton.setText(OPTION_NAMES[i]);
                radioButton.setId(i + 1);
                radioButton.setPadding(16, 16, 16, 16);

                // This branch compares against the preferred quality instead; a preference of 480p
                // checks the third button, id 3.
                if (mPreferenceVideoQuality.equals(OPTION_NAMES[i]) && !mPreferenceVideoQuality.equals("auto")) {
                    radioButton.setChecked(true);
                    radioButton.requestFocus();
                }
                mRadio.addView(radioButton);
            }
        }

        // Attached only after every button is in place: RadioGroup adopts a button added already
        // checked, and with no listener yet that initial check neither writes the setting nor
        // closes the screen.
        mRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The saved value is decided by the checked button's label, not by its id.
                RadioButton rb = (RadioButton) radioGroup.findViewById(mRadio.getCheckedRadioButtonId());
                String OptionName = rb.getText().toString();
                if (OptionName.equals("1080p") || OptionName.equals("720p") || OptionName.equals("480p") || OptionName.equals("360p") || OptionName.equals("240p")) {
                    MainApplication.getUtils().writeStringGlobalSetting("pref_video_quality", OptionName);
                }
                else {
                    MainApplication.getUtils().writeStringGlobalSetting("pref_video_quality", "auto");
                }

                // Any change of selection, including picking auto, closes the settings screen when
                // the context unwraps to a SettingsActivity.
                FragmentActivity settingActivity = unwrap(mContext);
                if (settingActivity instanceof SettingsActivity) {
                    ((SettingsActivity) settingActivity).stopFragment();
                }
            }
        });
    }

    /**
     * Follows getBaseContext through ContextWrapper layers until it reaches a FragmentActivity or
     * a context that is not a wrapper; the final cast relies on the chain ending at a
     * FragmentActivity.
     */
    private static FragmentActivity unwrap(Context context) {
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return (FragmentActivity) context;
    }
}
