/*
 * Shows the authentication screen with two buttons, using the platform android.app.Fragment. Both
 * buttons request focus in turn. The background of haveLooxButton is swapped by its own focus
 * listener, and clicking it starts QrActivity.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.MainApplication;
import net.evvotec.app.tvapp.tvleanback.ui.activity.QrActivity;

public class AuthenFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_authen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Button haveLooxButton = (Button) view.findViewById(R.id.have_loox_button);


        // The second requestFocus below runs later, so if both buttons can take focus,
        // noHaveLooxButton ends up focused.
        haveLooxButton.requestFocus();
        haveLooxButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        Button noHaveLooxButton = (Button) view.findViewById(R.id.no_have_loox_button);

        noHaveLooxButton.requestFocus();
        noHaveLooxButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        // The focused and unfocused backgrounds are swapped by hand, and only on haveLooxButton.
        haveLooxButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    haveLooxButton.setBackgroundResource(R.drawable.buttonshapefocus);
                } else {
                    haveLooxButton.setBackgroundResource(R.drawable.buttonshape);
                }
            }
        });


        // Only haveLooxButton gets a click listener here.
        haveLooxButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The intent is built with the application context from MainApplication, but it is
                // started through the fragment's own startActivity.
                Intent intent = new Intent(MainApplication.getContext(), QrActivity.class);
                startActivity(intent);

            }
        });

    }

}
