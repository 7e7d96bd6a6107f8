/*
 * Shows the user's favorite sounds in a four-column grid loaded from FavoriteDatabase when the
 * view is made, behind a lock overlay until the favorite tab is bought. The unlock flag is read
 * from default SharedPreferences under TabType.FAVORITETAB. The unlock button opens a ShopDialog
 * that is handed this fragment, and unlockTab later removes the overlay and unlocks the adapter.
 * Static weak references expose the current fragment, the dialog and the empty-list label to other
 * code without keeping them alive.
 */
package com.cyneno.memesongs;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class TabFavorite extends Fragment {


    public static WeakReference<TabFavorite> tabFavoriteWeakReference;
    public FavouriteAdapter soundAdapter;
    public static WeakReference<ShopDialog> dialogWeakReference;
    public ArrayList<SoundItems> sounds = new ArrayList<>();
    RelativeLayout lockedRL;
    Button unlock;
    public RecyclerView soundView;
    TextView noFavorites;

    public RecyclerView.LayoutManager soundLayoutManager;
    View mLayout;
    public static WeakReference<TextView> noFavoritesWeakReference;
    public boolean tabUnlocked;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tab_locked, container, false);
        mLayout = view.findViewById(R.id.lockedTab);
        // Reassigned on every view creation, so the static reference points at the fragment whose
        // view was made last.
        tabFavoriteWeakReference = new WeakReference<>(this);
        lockedRL = view.findViewById(R.id.lockedRL);
        tabUnlocked =  PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(TabType.FAVORITETAB, false);
        // Favorites are read before the adapter is built, so the adapter starts with the full
        // list; the read returns its list directly on the main thread.
        getFavoritesFromDatabase();

        soundView = view.findViewById(R.id.lockedRecyclerView);
        noFavorites = view.findViewById(R.id.noFavorites);
        noFavoritesWeakReference = new WeakReference<>(noFavorites);
        // The label is only made visible here and never hidden, so with one or more favorites it
        // keeps its layout default.
        if (sounds.size() == 0)
            noFavorites.setVisibility(View.VISIBLE);
        soundLayoutManager = new GridLayoutManager(getContext(), 4);
        soundView.setLayoutManager(soundLayoutManager);


        soundAdapter = new FavouriteAdapter(getContext(), sounds);
        soundView.setAdapter(soundAdapter);

        if (tabUnlocked){
            lockedRL.setVisibility(View.GONE);
            soundAdapter.setmTabUnlocked(true);
        }
        else
            soundAdapter.setmTabUnlocked(false);

        unlock = view.findViewById(R.id.unlock);
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be MainActivity; the dialog gets that
                // activity's rewarded-video listener and, on the next lines, a link back to this
                // fragment.
                ShopDialog shopDialog = new ShopDialog(((MainActivity)getActivity()).myRewardedVideoListener);
                dialogWeakReference = new WeakReference<>(shopDialog);
                shopDialog.tabFavorite = TabFavorite.this;
                // The fourth argument is the price slot, the same one TabLocked fills with
                // tabPrice.
                shopDialog.showDialog(getActivity(), getContext().getString(R.string.favoriteTab), getContext().getString(R.string.favorite_desc_dialog), 15000, TabType.FAVORITETAB);
            }
        });

        return view;
    }

    private void getFavoritesFromDatabase(){
        FavoriteDatabase favoriteDatabase = new FavoriteDatabase(MainActivity.mainActivityWeakReference.get());
        ArrayList<HashMap<String, String>> favoriteList = favoriteDatabase.getFromFavourite();

        // Cleared first so that a view made again does not append every favorite a second time.
        this.sounds.clear();

        for (HashMap<String, String> map : favoriteList){
            String buttonId = map.get("ButtonID");
            String soundName = map.get("SoundName");
            String buttonNormal = map.get("ButtonNormal");
            String buttonPressed = map.get("ButtonPressed");
            String soundURL = map.get("SoundURL");
            String tabName = map.get("TabName");

            // Integer.parseInt throws NumberFormatException if a row's ButtonID is null or not
            // numeric. ButtonNormal and ButtonPressed become the first and second image, and every
            // favorite gets order 0.
            SoundItems soundObject = new SoundItems(Integer.parseInt(buttonId), soundName, buttonNormal, buttonPressed, soundURL, tabName, 0);
            this.sounds.add(soundObject);
        }

    }

    /**
     * Needs onCreateView to have run, since soundAdapter and lockedRL are set there; it repeats
     * the unlocked branch of that method.
     */
    public void unlockTab() {
        soundAdapter.setmTabUnlocked(true);
        lockedRL.setVisibility(View.GONE);
    }
}
