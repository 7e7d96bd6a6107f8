/*
 * Hosts fifteen tabs in a ViewPager linked to a TabLayout, mapping each position to a title and to
 * a favorites, free or locked sound fragment. Each page selection counts toward an IronSource
 * interstitial. An ad is shown only after a set number of changes and while isCountdownNull is
 * true, which first becomes true 20 seconds after the view is made and again
 * AdManager.interstitial_cooldown milliseconds after each shown ad. The ViewPager and TabLayout
 * sit in static fields, so other code sees the ones from the latest view.
 */
package com.cyneno.memesongs;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ironsource.mediationsdk.IronSource;

public class TabFragment extends Fragment {
    private static TabFragment instance;
    public boolean isCountdownNull = false;
    public static TabLayout tabLayout;

    /**
     * Returned by MyAdapter.getCount; both switches in MyAdapter have cases for positions 0 to 14
     * only.
     */
    public static int int_items = 15;
    /**
     * Counts page selections since the threshold was last reached; it is reset to 0 only inside
     * that branch.
     */
    int tab_change_counter = 0;
    public static ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tablayout, container, false);

        // Opens the first ad window, so no interstitial can show during the first 20000 ms after
        // the view is made, even if the counter reaches the threshold.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                isCountdownNull = true;
            }
        }, 20000);

        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);

        /**Set adapter*/
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tab_change_counter ++;
                // Example: with a frequency of 3, the third page change after the window opens
                // shows a ready ad, clears the flag and resets the counter. If no ad is ready, the
                // counter still resets and no load is requested on that call.
                if (AdManager.interstitial_frequency <= tab_change_counter && isCountdownNull){
                    if (IronSource.isInterstitialReady()) {
                        IronSource.showInterstitial();
                        isCountdownNull = false;
                        // Reopens the ad window after the cooldown; each shown ad posts its own
                        // timer.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isCountdownNull = true;
                            }
                        }, AdManager.interstitial_cooldown);
                    }
                    tab_change_counter = 0;
                    return;
                }
                else if (!IronSource.isInterstitialReady())
                    IronSource.loadInterstitial();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tab titles come from MyAdapter.getPageTitle, so this setup has to follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        // Opens on position 1 rather than the favorites page at position 0.
        tabLayout.getTabAt(1).select();



        return view;

    }

    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {

            // With this behavior only the visible page is resumed, and the other pages stop at
            // STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles and fragments are paired only by position, so a change to one switch needs
            // the same change in getItem.
            switch (position){
                case 0: return getText(R.string.tabfavourite);
                case 1: return getText(R.string.tabNew);
                case 2: return getText(R.string.tab1);
                case 3: return getText(R.string.tab13);
                case 4: return getText(R.string.tab2);
                case 5: return getText(R.string.tab3);
                case 6: return getText(R.string.tab4);
                case 7: return getText(R.string.tab5);
                case 8: return getText(R.string.tab6);
                case 9: return getText(R.string.tab7);
                case 10: return getText(R.string.tab8);
                case 11: return getText(R.string.tab9);
                case 12: return getText(R.string.tab10);
                case 13: return getText(R.string.tab11);
                case 14: return getText(R.string.tab12);
            }
            return null;

        }

        @Override
        public Fragment getItem(int position) {

            // Positions 6, 8 and 13 are locked tabs, each with its own preference key, title and
            // price. Position 0 is favorites, and the rest are free tabs keyed by their SQL
            // string.
            switch (position){
                case 0: return new TabFavorite();
                case 1: return TabFree.newInstance(getString(R.string.tabNew_SQL));
                case 2: return TabFree.newInstance(getString(R.string.tab1_SQL));
                case 3: return TabFree.newInstance(getString(R.string.tab13_SQL));
                case 4: return TabFree.newInstance(getString(R.string.tab2_SQL));
                case 5: return TabFree.newInstance(getString(R.string.tab3_SQL));
                case 6: return TabLocked.newInstance(getString(R.string.tabPro1_SQL), TabType.PROTAB1, getContext().getString(R.string.proTab1), 3000);
                case 7: return TabFree.newInstance(getString(R.string.tab5_SQL));
                case 8: return TabLocked.newInstance(getString(R.string.tabPro2_SQL), TabType.PROTAB2, getContext().getString(R.string.proTab2),2500);
                case 9: return TabFree.newInstance(getString(R.string.tab7_SQL));
                case 10: return TabFree.newInstance(getString(R.string.tab8_SQL));
                case 11: return TabFree.newInstance(getString(R.string.tab9_SQL));
                case 12: return TabFree.newInstance(getString(R.string.tab10_SQL));
                case 13: return TabLocked.newInstance(getString(R.string.tabPro3_SQL), TabType.PROTAB3, getContext().getString(R.string.proTab3), 1000);
                case 14: return TabFree.newInstance(getString(R.string.tab12_SQL));

            }
            return null;

        }

        @Override
        public int getCount() {

            return int_items;

        }

    }

}
