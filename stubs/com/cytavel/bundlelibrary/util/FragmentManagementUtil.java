// Stand-in for the host's fragment helper: shows a tab's fragment in the host's content container
// (CONTAINER_ID), reusing the one already added under the class's name, or adds a screen's fragment
// into a container of its own.
package com.cytavel.bundlelibrary.util;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentManagementUtil {
    public static final int CONTAINER_ID = 0x0f0b0001;

    public static void switchFragment(Context context, FragmentManager manager, int position,
                                      Class<? extends Fragment> type, boolean recreate) {
        String tag = type.getCanonicalName();
        Fragment target = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getId() == CONTAINER_ID && fragment != target) transaction.hide(fragment);
        }
        if (target != null && recreate) {
            transaction.remove(target);
            target = null;
        }
        if (target == null) {
            try {
                target = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            transaction.add(CONTAINER_ID, target, tag);
        } else {
            transaction.show(target);
        }
        transaction.commitNowAllowingStateLoss();
    }

    /** Adds a new fragment of type into containerId, unless one is already there under its name. */
    public static void addFragment(Context context, FragmentManager manager, int containerId,
                                   Class<? extends Fragment> type, boolean recreate) {
        String tag = type.getCanonicalName();
        Fragment existing = manager.findFragmentByTag(tag);
        if (existing != null && !recreate) return;
        FragmentTransaction transaction = manager.beginTransaction();
        if (existing != null) transaction.remove(existing);
        try {
            transaction.add(containerId, type.newInstance(), tag);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        transaction.commitNowAllowingStateLoss();
    }

    public static Fragment findFragment(FragmentManager manager, String tag) {
        return manager.findFragmentByTag(tag);
    }

    /** Hides the fragment added under tag, if any, when its tab is left. */
    public static void hideFragment(FragmentManager manager, String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) manager.beginTransaction().hide(fragment).commitNowAllowingStateLoss();
    }
}
