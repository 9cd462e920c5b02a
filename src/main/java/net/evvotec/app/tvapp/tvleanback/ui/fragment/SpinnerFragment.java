/*
 * Supplies a bare ProgressBar as the fragment's whole view, used as a loading spinner. When the
 * container is a FrameLayout the spinner gets a fixed size from dimension resources and is
 * centred; otherwise its size and position are left to the container.
 */
package net.evvotec.app.tvapp.tvleanback.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import net.evvotec.app.tvapp.R;

public class SpinnerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(container.getContext());
        // FrameLayout.LayoutParams only apply to a FrameLayout parent, so any other container
        // keeps the spinner's default layout.
        if (container instanceof FrameLayout) {
            final Resources res = getResources();
            final int width = res.getDimensionPixelSize(R.dimen.spinner_width);
            final int height = res.getDimensionPixelSize(R.dimen.spinner_height);
            FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
            progressBar.setLayoutParams(layoutParams);
        }
        return progressBar;
    }
}
