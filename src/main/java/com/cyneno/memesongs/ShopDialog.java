/*
 * Shows three kinds of coin dialogs: a purchase dialog for a single feature, a shop that lists
 * five unlockable features at fixed prices, and an earn screen of tasks that add coins. Every
 * screen reads the shared static balance EventHandlerClass.memepoints. A purchase deducts the
 * price, stores an unlock flag in the default SharedPreferences under the TabType key, and then
 * refreshes any live tab or search bar. The shop and earn screens swap layouts inside one Dialog
 * through setContentView and rerun their init methods, so the public view fields always point at
 * the screen that was set up last.
 */
package com.cyneno.memesongs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ironsource.mediationsdk.IronSource;

import java.util.Locale;

/**
 * The view fields are public and are reassigned by each init method, so a reference read from
 * outside belongs to whichever dialog screen was most recently built.
 */
public class ShopDialog {
    /**
     * The balance text of the current screen: "balance / price" in the purchase dialog, and the
     * balance label on the shop and earn screens.
     */
    public TextView coinprogress;
    public LinearLayout unlockButton, unlockFavoriteTab, unlockSearchBar, unlockProTab1, unlockProTab2, unlockProTab3, rewardedAd;
    /**
     * Stored by showDialog; the purchase logic itself uses the captured price parameter, not this
     * field.
     */
    public int mPrice;
    /**
     * Time in milliseconds of the last rewarded video, read from the "rewarded" preference. It
     * defaults to 0, so with no saved value the elapsed time is far above 30 minutes and the ad is
     * available at once.
     */
    long rewardedAdCountdown;
    public TabFavorite tabFavorite;
    public TabLocked tabLocked;
    public MainActivity mainActivity;
    /**
     * Set to the dialog's context only at the moment a rewarded video is shown, so the
     * rewarded-video side has a context for that show.
     */
    Context listenerContext;
    /**
     * These mirror the "rateBtn" and "instaBtn" preferences. Each is true until its task is used
     * once, and then false for good.
     */
    boolean instaBtnClickable, rateBtnClickable;
    /**
     * Holds the last toast so the next one can cancel it instead of queuing behind it.
     */
    private Toast mToast = null;

    /**
     * Hands this instance to the listener through setShopDialog, so the shop exists before any
     * rewarded-video callback can reach it.
     */
    public ShopDialog(MyRewardedVideoListener myRewardedVideoListener){
        myRewardedVideoListener.setShopDialog(this);
    }

    /**
     * tabType picks what gets unlocked. FAVORITETAB and SEARCHBAR have their own methods, and any
     * other value goes to unlockProTab. tabType must be non-null, since equals is called on it.
     */
    public void showDialog(final Context context, String title, String description, final int price, final String tabType) {
        this.mPrice = price;

        final Dialog dialog = initDialogBase(context, R.layout.dialog_feature);

        TextView titletv = dialog.findViewById(R.id.title);
        TextView desctv = dialog.findViewById(R.id.description);
        ImageView cross = dialog.findViewById(R.id.cross);
        TextView btnValue = dialog.findViewById(R.id.priceBtnTV);
        coinprogress = dialog.findViewById(R.id.coinprogress);
        unlockButton = dialog.findViewById(R.id.btn_unlock);

        titletv.setText(title);
        desctv.setText(description);

        // The dialog_feature layout must hold every view initTasks looks up (rewardedAd,
        // offerwall, rate, instagram and the value labels); otherwise findViewById returns null
        // and setText or setOnClickListener throws.
        initTasks(context, dialog);

        // "%,d" groups digits by the default locale. In an English locale a price of 15000 shows
        // as "15,000".
        btnValue.setText(String.format(Locale.getDefault(), "%,d", price));
        // With 1200 coins and a price of 15000, this reads "1,200 / 15,000".
        String coins = String.format(Locale.getDefault(), "%,d", EventHandlerClass.memepoints) + " / " + String.format(Locale.getDefault(), "%,d", price);
        coinprogress.setText(coins);

        // The background only reflects the balance at open time. The click handler checks the
        // balance again, because the earn tasks can raise it while the dialog is open.
        if (EventHandlerClass.memepoints >= price) {
            unlockButton.setBackgroundResource(R.drawable.shopbutton);
        } else {
            unlockButton.setBackgroundResource(R.drawable.shopbutton_locked);
        }

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Balance equal to the price is enough: with 4000 coins the 4000-coin search bar
                // unlocks and the balance drops to 0.
                if (EventHandlerClass.memepoints >= price) {
                    if (tabType.equals(TabType.FAVORITETAB))
                        unlockFavoriteTab();
                    else if (tabType.equals(TabType.SEARCHBAR))
                        unlockSearchBar();
                    else
                        unlockProTab(tabType);

                    // The dialog is only dismissed after a purchase; with too few coins it stays
                    // open and shows the toast.
                    dialog.dismiss();
                } else {
                    toast(context,   context.getString(R.string.you_only_have) + String.format(Locale.getDefault(), "%,d", EventHandlerClass.memepoints) + context.getString(R.string.shop_coins_ending));
                }
            }
        });

        dialog.show();
    }

    /**
     * Builds a fresh dialog and fills it with the shop screen; the earn button and back arrow
     * later swap screens in this same dialog.
     */
    public void showShopDialog(Context context) {
        final Dialog dialog = initDialogBase(context, R.layout.dialog_shop);

        initShopDialog(context, dialog);
    }

    /**
     * The five unlock flags are read once and captured as finals by the click listeners, so they
     * stay fixed while this screen lives. Returning from the earn screen calls this method again
     * and rereads them, which picks up purchases made in between.
     */
    public void initShopDialog(final Context context, final Dialog dialog) {
        //Get the saved unlock states from memory
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean favoriteTabUnlocked = pref.getBoolean(TabType.FAVORITETAB, false);
        final boolean searchBarUnlocked = pref.getBoolean(TabType.SEARCHBAR, false);
        final boolean proTab1Unlocked = pref.getBoolean(TabType.PROTAB1, false);
        final boolean proTab2Unlocked = pref.getBoolean(TabType.PROTAB2, false);
        final boolean proTab3Unlocked = pref.getBoolean(TabType.PROTAB3, false);

        // Favorite Tab
        final TextView favoriteTabPriceTV = dialog.findViewById(R.id.favoriteTabPriceTV);
        // The prices 15000, 4000, 3000, 2500 and 1000 appear three times each: in these labels, in
        // the balance checks below and in the deductions in the unlock methods. All three must
        // change together.
        favoriteTabPriceTV.setText(String.format(Locale.getDefault(), "%,d", 15000));

        // Search Bar
        final TextView searchBarPriceTV = dialog.findViewById(R.id.searchBarPriceTV);
        searchBarPriceTV.setText(String.format(Locale.getDefault(), "%,d", 4000));

        // Locked Tab
        final TextView proTab1PriceTV = dialog.findViewById(R.id.proTab1PriceTV);
        proTab1PriceTV.setText(String.format(Locale.getDefault(), "%,d", 3000));
        final TextView proTab2PriceTV = dialog.findViewById(R.id.proTab2PriceTV);
        proTab2PriceTV.setText(String.format(Locale.getDefault(), "%,d", 2500));
        final TextView proTab3PriceTV = dialog.findViewById(R.id.proTab3PriceTV);
        proTab3PriceTV.setText(String.format(Locale.getDefault(), "%,d", 1000));

        // Descriptions
        ((TextView) dialog.findViewById(R.id.favoriteTabDescTV)).setText(context.getString(R.string.favorite_desc));
        ((TextView) dialog.findViewById(R.id.searchBarDescTV)).setText(context.getString(R.string.searchbar_desc));

        ((TextView) dialog.findViewById(R.id.proTab1DescTV)).setText(context.getString(R.string.tab_contains) + ContentRequestArrayLength.pro1ArraySize + context.getString(R.string.tab_contains_sounds));
        ((TextView) dialog.findViewById(R.id.proTab2DescTV)).setText(context.getString(R.string.tab_contains) + ContentRequestArrayLength.pro2ArraySize + context.getString(R.string.tab_contains_sounds));
        ((TextView) dialog.findViewById(R.id.proTab3DescTV)).setText(context.getString(R.string.tab_contains) + ContentRequestArrayLength.pro3ArraySize + context.getString(R.string.tab_contains_sounds));

        //Set the coins you have
        coinprogress = dialog.findViewById(R.id.coinprogress);
        // The shop shows the balance alone, with no price, because it lists several prices.
        String coins = context.getString(R.string.balance) + String.format(Locale.getDefault(), "%,d", EventHandlerClass.memepoints);
        coinprogress.setText(coins);

        //Set up the close button
        ImageView cross = dialog.findViewById(R.id.cross);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //Set up the earn button
        LinearLayout earnbtn = dialog.findViewById(R.id.btn_earn);
        earnbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the layout drops every view of the shop screen. initEarnDialog rebinds
                // coinprogress and the task buttons, and passes true so its back arrow can rebuild
                // the shop in the same dialog.
                dialog.setContentView(R.layout.dialog_earn);
                initEarnDialog(context, dialog, true);
            }
        });

        // The coin icons are hidden for unlocked items so that only the "unlocked" text remains in
        // the price slot.
        ImageView favoriteCoinIV = dialog.findViewById(R.id.favoriteTabCoinIV);
        ImageView searchBarCoinIV = dialog.findViewById(R.id.searchBarCoinIV);
        ImageView proTab1CoinIV = dialog.findViewById(R.id.proTab1CoinIV);
        ImageView proTab2CoinIV = dialog.findViewById(R.id.proTab2CoinIV);
        ImageView proTab3CoinIV = dialog.findViewById(R.id.proTab3CoinIV);

        unlockFavoriteTab = dialog.findViewById(R.id.unlockFavorite);
        // Three states, checked in this order: an unlocked item is shown disabled even if the
        // balance could buy it again, then affordable, then locked.
        if (favoriteTabUnlocked) {
            unlockFavoriteTab.setBackgroundResource(R.drawable.shopbutton_disabled);
            favoriteCoinIV.setVisibility(View.GONE);
            favoriteTabPriceTV.setText(context.getString(R.string.unlocked));
        } else if (EventHandlerClass.memepoints >= 15000) {
            unlockFavoriteTab.setBackgroundResource(R.drawable.shopbutton);
        }  else {
            unlockFavoriteTab.setBackgroundResource(R.drawable.shopbutton_locked);
        }
        unlockFavoriteTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the flag captured when the screen was built, so a purchase made after
                // that is not seen until the screen is rebuilt.
                if (favoriteTabUnlocked) {
                    toast(context, context.getString(R.string.already_unlocked));
                } else if (EventHandlerClass.memepoints >= 15000) {
                    unlockFavoriteTab();
                    // Switches to the newly unlocked tab. Indices 0, 6, 8 and 13 must match the tab
                    // order in TabFragment.tabLayout.
                    TabFragment.tabLayout.getTabAt(0).select();
                    dialog.dismiss();
                } else {
                    toast(context, context.getString(R.string.you_only_have) + EventHandlerClass.memepoints + context.getString(R.string.shop_coins_ending));
                }
            }
        });

        unlockSearchBar = dialog.findViewById(R.id.unlockSearchBar);
        if (searchBarUnlocked) {
            unlockSearchBar.setBackgroundResource(R.drawable.shopbutton_disabled);
            searchBarCoinIV.setVisibility(View.GONE);
            searchBarPriceTV.setText(context.getString(R.string.unlocked));
        } else if (EventHandlerClass.memepoints >= 4000) {
            unlockSearchBar.setBackgroundResource(R.drawable.shopbutton);
        }  else {
            unlockSearchBar.setBackgroundResource(R.drawable.shopbutton_locked);
        }
        unlockSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchBarUnlocked) {
                    toast(context, context.getString(R.string.already_unlocked));
                } else if (EventHandlerClass.memepoints >= 4000) {
                    // Unlike the other items, buying the search bar selects no tab, since it does
                    // not add a tab.
                    unlockSearchBar();
                    dialog.dismiss();
                } else {
                    toast(context, context.getString(R.string.you_only_have) + EventHandlerClass.memepoints + context.getString(R.string.shop_coins_ending));
                }
            }
        });

        unlockProTab1 = dialog.findViewById(R.id.unlockProTab1);
        if (proTab1Unlocked) {
            unlockProTab1.setBackgroundResource(R.drawable.shopbutton_disabled);
            proTab1CoinIV.setVisibility(View.GONE);
            proTab1PriceTV.setText(context.getString(R.string.unlocked));
        } else if (EventHandlerClass.memepoints >= 3000) {
            unlockProTab1.setBackgroundResource(R.drawable.shopbutton);
        }  else {
            unlockProTab1.setBackgroundResource(R.drawable.shopbutton_locked);
        }
        unlockProTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (proTab1Unlocked) {
                    toast(context, context.getString(R.string.already_unlocked));
                } else if (EventHandlerClass.memepoints >= 3000) {
                    unlockProTab(TabType.PROTAB1);
                    // Tab 6 is selected right after the unlock so the user lands on the newly
                    // opened content; the index must match the pro tab's position.
                    TabFragment.tabLayout.getTabAt(6).select();
                    dialog.dismiss();
                } else {
                    toast(context, context.getString(R.string.you_only_have) + EventHandlerClass.memepoints + context.getString(R.string.shop_coins_ending));
                }
            }
        });

        unlockProTab2 = dialog.findViewById(R.id.unlockProTab2);
        if (proTab2Unlocked) {
            unlockProTab2.setBackgroundResource(R.drawable.shopbutton_disabled);
            proTab2CoinIV.setVisibility(View.GONE);
            proTab2PriceTV.setText(context.getString(R.string.unlocked));
        } else if (EventHandlerClass.memepoints >= 2500) {
            unlockProTab2.setBackgroundResource(R.drawable.shopbutton);
        }  else {
            unlockProTab2.setBackgroundResource(R.drawable.shopbutton_locked);
        }
        unlockProTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (proTab2Unlocked) {
                    toast(context, context.getString(R.string.already_unlocked));
                } else if (EventHandlerClass.memepoints >= 2500) {
                    unlockProTab(TabType.PROTAB2);
                    TabFragment.tabLayout.getTabAt(8).select();
                    dialog.dismiss();
                } else {
                    toast(context,   context.getString(R.string.you_only_have) + EventHandlerClass.memepoints + context.getString(R.string.shop_coins_ending));
                }
            }
        });

        unlockProTab3 = dialog.findViewById(R.id.unlockProTab3);
        if (proTab3Unlocked) {
            unlockProTab3.setBackgroundResource(R.drawable.shopbutton_disabled);
            proTab3CoinIV.setVisibility(View.GONE);
            proTab3PriceTV.setText(context.getString(R.string.unlocked));
        } else if (EventHandlerClass.memepoints >= 1000) {
            unlockProTab3.setBackgroundResource(R.drawable.shopbutton);
        }  else {
            unlockProTab3.setBackgroundResource(R.drawable.shopbutton_locked);
        }
        unlockProTab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (proTab3Unlocked) {
                    toast(context, context.getString(R.string.already_unlocked));
                } else if (EventHandlerClass.memepoints >= 1000) {
                    unlockProTab(TabType.PROTAB3);
                    TabFragment.tabLayout.getTabAt(13).select();
                    dialog.dismiss();
                } else {
                    toast(context,   context.getString(R.string.you_only_have) + EventHandlerClass.memepoints + context.getString(R.string.shop_coins_ending));
                }
            }
        });

        // This also runs when the back arrow rebuilds the shop inside a dialog that is already
        // showing.
        dialog.show();
    }

    /**
     * backBtn false hides the arrow, for when the earn screen is opened on its own with no shop
     * screen to go back to.
     */
    public void earnDialog(Context context, boolean backBtn) {
        Dialog dialog = initDialogBase(context, R.layout.dialog_earn);

        initEarnDialog(context, dialog, backBtn);
    }
    private void initEarnDialog(final Context context, final Dialog dialog, boolean backBtn) {
        initTasks(context, dialog);

        coinprogress = dialog.findViewById(R.id.coinprogress);
        // The balance is read when the screen is built; rewards added later are not written into
        // this label by the shown code.
        String coins = context.getString(R.string.balance) + String.format(Locale.getDefault(), "%,d", EventHandlerClass.memepoints);
        coinprogress.setText(coins);

        ImageView cross = dialog.findViewById(R.id.cross);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageView backArrow = dialog.findViewById(R.id.backarrow);
        // Only when backBtn is true is the arrow wired to replace this layout with the shop and
        // run initShopDialog on the same dialog.
        if (backBtn) {
            backArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setContentView(R.layout.dialog_shop);
                    initShopDialog(context, dialog);
                }
            });
        } else {
            backArrow.setVisibility(View.GONE);
        }

        dialog.show();
    }


    /**
     * The steps build a borderless dialog that can be cancelled, has a transparent window
     * background so the layout's own shape shows, dims what is behind it to half, and spans the
     * full screen width.
     */
    private Dialog initDialogBase(Context context, int layout) {
        final Dialog dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView; Android throws if a feature is
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.5f);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The window's current attributes are copied first, so only width and height change and
        // the other settings stay.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        return dialog;
    }

    /**
     * Fills the task views of whichever layout the dialog holds: the rewarded ad with a 30-minute
     * cooldown, the offerwall, and two one-time tasks for a store rating and an Instagram visit.
     */
    private void initTasks(final Context context, Dialog dialog) {
        //set up actions/buttons
        SharedPreferences preferences = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        // The stored time is read each time the screen is built, so a value saved elsewhere after
        // a video shows up on the next open.
        rewardedAdCountdown = preferences.getLong("rewarded", 0);

        ((TextView) dialog.findViewById(R.id.rewardedValue)).setText("+" + String.format(Locale.getDefault(), "%,d", 1000));
        ((TextView) dialog.findViewById(R.id.instagramValue)).setText("+" + String.format(Locale.getDefault(), "%,d", 1000));
        ((TextView) dialog.findViewById(R.id.rateValue)).setText("+" + String.format(Locale.getDefault(), "%,d", 2500));

        rewardedAd = dialog.findViewById(R.id.rewardedAd);
        final LinearLayout rewardedAdButton = rewardedAd;
        // Re-checks once per second so the button turns active as soon as the cooldown ends while
        // the dialog is open. The runnable reposts itself until the dialog is closed or its screen
        // is swapped; the earn screen starts a new one each time it is shown.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dialog.isShowing() || dialog.findViewById(R.id.rewardedAd) != rewardedAdButton) {
                    return;
                }
                // 1800000 ms is 30 minutes. Once that has passed, the button switches to the
                // active background while the dialog stays open.
                if (System.currentTimeMillis() - rewardedAdCountdown >= 1800000) {
                    rewardedAd.setBackgroundResource(R.drawable.shopbutton);
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);
        // Only the cooling-down case changes the background here; otherwise the layout's own
        // background is kept until the timer changes it.
        if (System.currentTimeMillis() - rewardedAdCountdown < 1800000) {
            rewardedAd.setBackgroundResource(R.drawable.shopbutton_locked);
        }
        rewardedAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - rewardedAdCountdown >= 1800000) {
                    // Even after the cooldown, the video only plays if IronSource reports one
                    // loaded; if not, a toast is shown and no state changes.
                    if (IronSource.isRewardedVideoAvailable()) {
                        IronSource.showRewardedVideo();
                        listenerContext = context;
                    } else {
                        toast(context, context.getString(R.string.video_ad_failed));
                    }
                } else {
                    // Whole minutes left, rounded toward more time: 750000 ms elapsed gives 750000
                    // / 60000 = 12, so 30 - 12 = 18 minutes.
                    long nextVideo = 30 - ((System.currentTimeMillis() - rewardedAdCountdown) / 60000);
                    toast(context, context.getString(R.string.next_rewarded_video_in) + nextVideo + context.getString(R.string.next_rewarded_video_ending));
                }
            }
        });

        LinearLayout offerwallBtn = dialog.findViewById(R.id.offerwall);
        offerwallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IronSource.isOfferwallAvailable()) {
                    // The offerwall opens under the placement name "DefaultOfferWall"; this code
                    // grants no coins for it.
                    IronSource.showOfferwall("DefaultOfferWall");
                } else {
                    toast(context, context.getString(R.string.offerwall_failed));
                }
            }
        });

        final LinearLayout rateBtn = dialog.findViewById(R.id.rate);
        // Defaults to true, so the rating task is available until it has been used once.
        rateBtnClickable = preferences.getBoolean("rateBtn", true);
        if (!rateBtnClickable) {
            rateBtn.setBackgroundResource(R.drawable.shopbutton_disabled);
        }
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateBtnClickable) {
                    String playstore = context.getString(R.string.playstore_link);
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(playstore));
                    // If no app can open the link, startActivity throws before the flag is cleared
                    // below, so the task stays available.
                    context.startActivity(browserIntent);

                    // The disabled look, the saved flag and the field are all set before the
                    // reward. Reopening the dialog reads the saved false, and a second tap sees
                    // the field, so the 2500 is granted once.
                    rateBtn.setBackgroundResource(R.drawable.shopbutton_disabled);
                    SharedPreferences.Editor editor = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("rateBtn", false);
                    editor.apply();
                    rateBtnClickable = false;

                    // new Handler() binds to the looper of the calling thread, which is the main
                    // thread for a click. The reward arrives 5 seconds later, whatever the user
                    // does on the opened page.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventHandlerClass.memepoints += 2500;
                            // The balance is raised before updatePoints, so the call stores the
                            // new total; labels that are already showing are not refreshed here.
                            EventHandlerClass.updatePoints();
                        }
                    }, 5000);  //5000 is time in milliseconds
                } else {
                    toast(context, context.getString(R.string.rate_only_once));
                }
            }
        });

        final LinearLayout instagram = dialog.findViewById(R.id.instagram);
        instaBtnClickable = preferences.getBoolean("instaBtn", true);
        if (!instaBtnClickable) {
            instagram.setBackgroundResource(R.drawable.shopbutton_disabled);
        }
        // Same one-time flow as the rating task, using the "instaBtn" flag and a 1000-coin reward.
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (instaBtnClickable) {
                    String url = context.getString(R.string.instagram_url);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);

                    instagram.setBackgroundResource(R.drawable.shopbutton_disabled);
                    SharedPreferences.Editor editor = context.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("instaBtn", false);
                    editor.apply();
                    instaBtnClickable = false;

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventHandlerClass.memepoints += 1000;
                            EventHandlerClass.updatePoints();
                        }
                    }, 5000);  //5000 is time in milliseconds
                } else {
                    toast(context, context.getString(R.string.instagram_only_once));
                }
            }
        });
    }

    /**
     * Deducts 15000 without checking the balance; every caller checks first. It relies on the main
     * activity and toolbar weak references still holding objects, since get() is dereferenced
     * directly.
     */
    public void unlockFavoriteTab() {
        toast(MainActivity.mainActivityWeakReference.get(), MainActivity.mainActivityWeakReference.get().getString(R.string.unlocked));
        // The flag goes to the default SharedPreferences under TabType.FAVORITETAB, the same key
        // initShopDialog reads.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivityWeakReference.get());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(TabType.FAVORITETAB, true);
        editor.apply();
        EventHandlerClass.memepoints -= 15000;
        // The toolbar balance is updated directly here, while the shop's coinprogress label keeps
        // its old text until the screen is rebuilt.
        MainActivity.toolbarCoinsWeakReference.get().setText(String.format(Locale.getDefault(), "%,d", EventHandlerClass.memepoints));
        // Saves the balance, so the price stays taken after a restart.
        EventHandlerClass.updatePoints();

        //if tab is visible, update so UI updates without restart; bought in the shop, the tab is
        //the one shown
        if (tabFavorite == null && TabFavorite.tabFavoriteWeakReference != null) {
            tabFavorite = TabFavorite.tabFavoriteWeakReference.get();
        }
        if (tabFavorite != null) {
            tabFavorite.unlockTab();
        }
    }
    /**
     * Deducts 4000 with no balance check; callers check first.
     */
    public void unlockSearchBar() {
        toast(MainActivity.mainActivityWeakReference.get(), MainActivity.mainActivityWeakReference.get().getString(R.string.unlocked));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivityWeakReference.get());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(TabType.SEARCHBAR, true);
        editor.apply();
        EventHandlerClass.memepoints -= 4000;
        MainActivity.toolbarCoinsWeakReference.get().setText(String.format(Locale.getDefault(), "%,d", EventHandlerClass.memepoints));
        // Saves the balance, so the price stays taken after a restart.
        EventHandlerClass.updatePoints();

        //Unlock real search bar
        if (MainActivity.mainActivityWeakReference.get() != null) {
            MainActivity.searchBarUnlocked = true;
        }
    }
    /**
     * tab is both the preference key and the match against each locked tab's tabType.
     */
    public void unlockProTab(String tab) {
        toast(MainActivity.mainActivityWeakReference.get(), MainActivity.mainActivityWeakReference.get().getString(R.string.unlocked));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivityWeakReference.get());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(tab, true);
        editor.apply();
        // Only the three known keys deduct coins: PROTAB1 costs 3000, PROTAB2 2500 and PROTAB3
        // 1000.
        if (tab.equals(TabType.PROTAB1)) {
            EventHandlerClass.memepoints -= 3000;
        } else if (tab.equals(TabType.PROTAB2)) {
            EventHandlerClass.memepoints -= 2500;
        } else if (tab.equals(TabType.PROTAB3)) {
            EventHandlerClass.memepoints -= 1000;
        }
        MainActivity.toolbarCoinsWeakReference.get().setText(String.format(Locale.getDefault(), "%,d", EventHandlerClass.memepoints));
        // Saves the balance, so the price stays taken after a restart.
        EventHandlerClass.updatePoints();

        //if tab is visible, update so UI updates without restart
        for (int i = 0; i < TabLocked.activeTabs.size(); i++) {
            if (TabLocked.activeTabs.get(i).tabType.equals(tab)) {
                TabLocked.activeTabs.get(i).unlockTab();
            }
        }
    }

    /**
     * Cancels the previous toast before showing the new one, so quick repeated taps show only the
     * latest message.
     */
    private void toast(Context context, String text) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
