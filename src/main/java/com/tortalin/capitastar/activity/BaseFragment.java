/*
 * Shared fragment base that turns on app logging on each resume and clears Crouton messages on
 * pause.
 */
package com.tortalin.capitastar.activity;

import android.support.v4.app.Fragment;

import com.tortalin.android.util.Util;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        Util.activateFBAppLogger(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops queued Croutons so none outlive this screen.
        Crouton.cancelAllCroutons();
    }
}
