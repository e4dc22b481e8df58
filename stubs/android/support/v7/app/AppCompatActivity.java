/*
 * Extends the support-v4 FragmentActivity. It records each fragment passed to onAttachFragment. It
 * hands out one Manager per activity that wraps the support fragment manager and adds
 * getFragments(), which lists those recorded fragments that are still added.
 */
package android.support.v7.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for appcompat-v7's AppCompatActivity: a support-v4 FragmentActivity whose toolbar
 * becomes the platform action bar and whose fragment manager can list the attached fragments.
 */
public class AppCompatActivity extends FragmentActivity {
    private final List<Fragment> attached = new ArrayList<Fragment>();
    private Manager manager;

    public void setSupportActionBar(Toolbar toolbar) {
        // Appcompat wraps the toolbar in its own action bar, read through getSupportActionBar().
        // This stub instead makes the toolbar the platform action bar.
        setActionBar(toolbar);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (!attached.contains(fragment)) {
            attached.add(fragment);
        }
    }

    @Override
    public Manager getSupportFragmentManager() {
        if (manager == null) {
            manager = new Manager(super.getSupportFragmentManager());
        }
        return manager;
    }

    /** The support-v4 fragment manager plus getFragments(). */
    public class Manager extends FragmentManager {
        private final FragmentManager base;

        Manager(FragmentManager base) {
            this.base = base;
        }

        /** The fragments attached to this activity that are still added. */
        public List<Fragment> getFragments() {
            List<Fragment> added = new ArrayList<Fragment>();
            for (Fragment f : attached) {
                if (f.isAdded()) {
                    added.add(f);
                }
            }
            return added;
        }

        @Override public FragmentTransaction beginTransaction() { return base.beginTransaction(); }
        @Override public boolean executePendingTransactions() { return base.executePendingTransactions(); }
        @Override public Fragment findFragmentById(int id) { return base.findFragmentById(id); }
        @Override public Fragment findFragmentByTag(String tag) { return base.findFragmentByTag(tag); }
        @Override public void popBackStack() { base.popBackStack(); }
        @Override public boolean popBackStackImmediate() { return base.popBackStackImmediate(); }
        @Override public void popBackStack(String name, int flags) { base.popBackStack(name, flags); }
        @Override public boolean popBackStackImmediate(String name, int flags) { return base.popBackStackImmediate(name, flags); }
        @Override public void popBackStack(int id, int flags) { base.popBackStack(id, flags); }
        @Override public boolean popBackStackImmediate(int id, int flags) { return base.popBackStackImmediate(id, flags); }
        @Override public int getBackStackEntryCount() { return base.getBackStackEntryCount(); }
        @Override public BackStackEntry getBackStackEntryAt(int index) { return base.getBackStackEntryAt(index); }
        @Override public void addOnBackStackChangedListener(OnBackStackChangedListener l) { base.addOnBackStackChangedListener(l); }
        @Override public void removeOnBackStackChangedListener(OnBackStackChangedListener l) { base.removeOnBackStackChangedListener(l); }
        @Override public void putFragment(Bundle bundle, String key, Fragment f) { base.putFragment(bundle, key, f); }
        @Override public Fragment getFragment(Bundle bundle, String key) { return base.getFragment(bundle, key); }
        @Override public Fragment.SavedState saveFragmentInstanceState(Fragment f) { return base.saveFragmentInstanceState(f); }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { base.dump(prefix, fd, writer, args); }
    }
}
