package com.sellanor.utils;

import android.support.v4.app.Fragment;

/**
 * Implemented by the host activity so fragments and observers can swap the screen's fragment.
 */
public interface Callback {
    void loadFragment(Fragment fragment, boolean shouldAddToBackstack);
}
