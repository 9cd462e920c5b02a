/*
 * Shows either a success or a failure screen, based on SubscriptionManager.isAllowToView(). The
 * flag is read once in onCreateView to choose the layout. onViewCreated uses the same stored
 * value, so it looks up the button that exists in that layout. Either button closes the host
 * activity.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import net.evvotec.app.tvapp.R;
import net.evvotec.app.tvapp.tvleanback.singleton.SubscriptionManager;

// [START Authen Success Or Fail fragment]
public class AuthenSuccessOrFailFragment extends Fragment {

    /**
     * Stored so onViewCreated matches the layout that onCreateView inflated. Reading the flag
     * again could give a different answer, and findViewById would then return null.
     */
    private boolean allowView = false;
    private Button failButton;
    private Button successButton;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        allowView = SubscriptionManager.getInstance().isAllowToView();

        if (allowView) {
            return inflater.inflate(R.layout.authen_success_fragment, container, false);
        } else {
            return inflater.inflate(R.layout.authen_fail_fragment, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (allowView) {
            successButton = (Button) view.findViewById(R.id.success_button);


            // Focuses the screen's only button so the remote's select key acts on it at once.
            successButton.requestFocus();

            successButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            failButton = (Button) view.findViewById(R.id.fail_button);


            // Same as the success branch: the single button is focused and closes the activity.
            failButton.requestFocus();

            failButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

}
