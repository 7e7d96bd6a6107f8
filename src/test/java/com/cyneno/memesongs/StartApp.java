/*
 * Launches MainActivity through TestApp and prints the first screen as plain text: the coin count,
 * the tab titles with the selected one in brackets, then the visible texts of the selected page
 * and of any dialog still showing. texts() walks each view tree depth-first.
 */
package com.cyneno.memesongs;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: `mvn -q test -Dtest=StartApp` launches MainActivity from the manifest against the
 * backend replacement and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = TestApp.start();
        StringBuilder out = new StringBuilder("\n=== First screen ===\n");
        out.append("Coins: ").append(activity.toolbarCoins.getText()).append('\n');
        // TabFragment keeps its TabLayout and ViewPager in static fields, which are read here.
        TabLayout tabs = TabFragment.tabLayout;
        out.append("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            out.append(tab.isSelected() ? " [" + tab.getText() + "]" : " " + tab.getText());
        }
        out.append("\nSelected tab:\n");
        ViewGroup pager = TabFragment.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager holds neighbouring pages side by side as children; the shown page is the
            // one whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                texts(pager.getChildAt(i), out);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            out.append("Open dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        System.out.println(out);
    }

    private static void texts(View view, StringBuilder out) {
        // isShown also looks at the ancestors, so a hidden subtree is skipped whole.
        if (view.getVisibility() != View.VISIBLE || !view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
