/*
 * Stand-in for the maker's helper library (com.privenex.taflib), which is not served: only the
 * members this app calls, written from their callers.
 */
package com.privenex.taflib.ui;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment that is not brought back after its process is recreated: its callers' state
 * is gone by then, so a restored copy removes itself instead of showing.
 */
public class UnrestorableDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            setShowsDialog(false);
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }
}
