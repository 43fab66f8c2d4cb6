package com.zennolor.avc.diga.techapp.st_g30.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zennolor.avc.diga.techapp.R;
import com.zennolor.avc.diga.techapp.device.UpnpDevice;
import com.zennolor.avc.diga.techapp.st_g30.ui.STG30MainFragment;
import com.zennolor.avc.diga.techapp.ui.SelectSourceFragment;

/**
 * Navigation between the music-server screens. Each screen is added over the previous one in
 * R.id.select_song_container, with its class simple name as tag and as back stack name, and gets
 * the device under Constant.ARG_DEVICE. Changes may be asked for from any thread; they run on the
 * UI thread and are skipped once the activity is gone.
 */
public class FragmentUtil {

    private static final String TAG = "FragmentUtil";

    /** Id of the back stack entry that added the screen, kept in the screen's own arguments. */
    private static final String ARG_BACK_STACK_ID = "arg_back_stack_id";

    /**
     * Shows the fragment over the current screen. Arguments already set on the fragment are kept;
     * the device and the extra arguments are added to them.
     */
    public static <T extends Fragment> void startFragment(Context context, final T fragment,
            UpnpDevice device, Bundle extra) {
        final Activity activity = toActivity(context);
        if (activity == null || fragment == null) {
            return;
        }
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putSerializable(Constant.ARG_DEVICE, device);
        if (extra != null) {
            args.putAll(extra);
        }
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    return;
                }
                String name = fragment.getClass().getSimpleName();
                int id = activity.getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out,
                                R.animator.fragment_slide_in, R.animator.fragment_slide_out)
                        .add(R.id.select_song_container, fragment, name)
                        .addToBackStack(name)
                        .commitAllowingStateLoss();
                fragment.getArguments().putInt(ARG_BACK_STACK_ID, id);
            }
        });
    }

    /**
     * Opens the screen of a job that is already running. It is placed straight over the main
     * menu, so that leaving it returns there; the screens above the main menu are closed first.
     */
    public static <T extends Fragment> void startFragmentFromStateConfirmation(Context context,
            T fragment, UpnpDevice device, Bundle extra) {
        gotoFragment(context, STG30MainFragment.class);
        startFragment(context, fragment, device, extra);
    }

    /**
     * Closes the screen, and with it the screens opened from it. Closing a screen that is already
     * gone does nothing.
     */
    public static void removeFragment(Context context, final Fragment fragment) {
        final Activity activity = toActivity(context);
        if (activity == null || fragment == null) {
            return;
        }
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                if (!fragment.isAdded() || fragment.isRemoving()) {
                    return;
                }
                FragmentManager fm = activity.getFragmentManager();
                int id = backStackId(fm, fragment);
                try {
                    if (id >= 0) {
                        fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        return;
                    }
                } catch (IllegalStateException e) {
                    // The state is saved already: popping is refused, a plain removal is not.
                    Log.w(TAG, "removeFragment: " + e.getMessage());
                }
                fm.beginTransaction()
                        .setCustomAnimations(R.animator.fragment_slide_in, R.animator.fragment_slide_out)
                        .remove(fragment).commitAllowingStateLoss();
            }
        });
    }

    /**
     * Goes back to the screen of the given class, closing every screen above it. Nothing happens
     * when no such screen is shown.
     */
    public static void gotoFragment(Context context, final Class<? extends Fragment> clazz) {
        final Activity activity = toActivity(context);
        if (activity == null || clazz == null) {
            return;
        }
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = activity.getFragmentManager();
                Fragment target = locate(fm, clazz);
                if (target == null || fm.getBackStackEntryCount() == 0) {
                    return;
                }
                int id = backStackId(fm, target);
                try {
                    if (id >= 0) {
                        fm.popBackStack(id, 0);
                    } else if (SelectSourceFragment.FIRST_FRAGMENT_TAG.equals(target.getTag())) {
                        // The bottom screen of the container: every screen stacked over it goes.
                        fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                } catch (IllegalStateException e) {
                    Log.w(TAG, "gotoFragment: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns the shown screen of the given class, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T findFragment(Context context, Class<T> clazz) {
        Activity activity = toActivity(context);
        if (activity == null || clazz == null) {
            return null;
        }
        return (T) locate(activity.getFragmentManager(), clazz);
    }

    public static <T extends Fragment> boolean hasFragment(Context context, Class<T> clazz) {
        return findFragment(context, clazz) != null;
    }

    /**
     * True when a screen of the given class is shown and can be gone back to: it was added on the
     * back stack.
     */
    public static <T extends Fragment> boolean hasPreviousFragment(Context context, Class<T> clazz) {
        T fragment = findFragment(context, clazz);
        return fragment != null && backStackId(fragment.getFragmentManager(), fragment) >= 0;
    }

    /**
     * True when the top screen of the container is of the given class.
     */
    public static <T extends Fragment> boolean isActiveFragment(Context context, Class<T> clazz) {
        Activity activity = toActivity(context);
        if (activity == null || clazz == null) {
            return false;
        }
        Fragment top = activity.getFragmentManager().findFragmentById(R.id.select_song_container);
        return clazz.isInstance(top) && top.isAdded();
    }

    /**
     * Closes every screen that was stacked on the back stack.
     */
    public static void clearAllFragment(final Activity activity) {
        if (activity == null) {
            return;
        }
        runOnUiThread(activity, new Runnable() {
            @Override
            public void run() {
                try {
                    activity.getFragmentManager().popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (IllegalStateException e) {
                    Log.w(TAG, "clearAllFragment: " + e.getMessage());
                }
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static Activity toActivity(Context context) {
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Runs at once on the UI thread, else posts there. The action is dropped when the activity
     * has been destroyed meanwhile.
     */
    private static void runOnUiThread(final Activity activity, final Runnable action) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                action.run();
            }
        });
    }

    /**
     * The screen of the class: found by its tag, or the container's bottom screen, which the
     * activities place under SelectSourceFragment.FIRST_FRAGMENT_TAG. Only a shown one counts.
     */
    private static Fragment locate(FragmentManager fm, Class<?> clazz) {
        Fragment fragment = fm.findFragmentByTag(clazz.getSimpleName());
        if (!clazz.isInstance(fragment)) {
            fragment = fm.findFragmentByTag(SelectSourceFragment.FIRST_FRAGMENT_TAG);
        }
        if (clazz.isInstance(fragment) && fragment.isAdded() && !fragment.isRemoving()) {
            return fragment;
        }
        return null;
    }

    /**
     * Id of the back stack entry that added the fragment, or -1 when there is none (any more).
     */
    private static int backStackId(FragmentManager fm, Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (fm == null || args == null || !args.containsKey(ARG_BACK_STACK_ID)) {
            return -1;
        }
        int id = args.getInt(ARG_BACK_STACK_ID);
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if (fm.getBackStackEntryAt(i).getId() == id) {
                return id;
            }
        }
        return -1;
    }
}
