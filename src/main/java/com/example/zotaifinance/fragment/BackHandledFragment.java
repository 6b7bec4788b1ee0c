package com.example.zotaifinance.fragment;

import android.support.v4.app.Fragment;

/**
 * A fragment that may take the back key before its activity does. The activity that hosts it
 * implements BackHandledInterface to hear which such fragment is showing.
 */
public abstract class BackHandledFragment extends Fragment {

    public interface BackHandledInterface {
        void setSelectedFragment(BackHandledFragment selectedFragment);
    }
}
