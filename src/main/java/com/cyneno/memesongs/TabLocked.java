/*
 * Shows one paid category of sounds in a four-column grid behind a lock overlay, loading content
 * through ContentRequest whether or not the tab is unlocked. The unlock state is read from default
 * SharedPreferences under the tabType key and passed to the request. The unlock button opens a
 * ShopDialog with the tab's title, price and type, and unlockTab later unlocks the request's
 * adapter and hides the overlay. Like TabFree, it registers a network callback for each view so
 * that an empty list is loaded again when connectivity returns.
 */
package com.cyneno.memesongs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabLocked extends Fragment {

    RecyclerView mRecyclerView;
    UniversalAdapter mUniversalAdapter;
    RecyclerView.LayoutManager soundLayoutManager;
    ArrayList<SoundItems> mSoundList;
    /**
     * Shared by all instances; onCreateView appends this fragment each time a view is made, and
     * this class removes no entries.
     */
    public static ArrayList<TabLocked> activeTabs = new ArrayList<>();

    String tabName;
    String dialogTitle;
    String dialogDescription;
    /**
     * Serves both as the SharedPreferences key for the unlock flag and as the type passed to
     * ShopDialog.
     */
    public String tabType;
    /**
     * Price passed to ShopDialog; TabFragment supplies 3000, 2500 or 1000 depending on the tab.
     */
    int tabPrice;
    TextView loadingTV;
    RelativeLayout lockedRL;
    Button unlock;

    TextView tabNameTV;

    ContentRequest contentRequest;
    ConnectivityManager.NetworkCallback networkcallback;
    public static WeakReference<ShopDialog> dialogWeakReference;


    /**
     * All four values go into the argument bundle so they are restored with the fragment, and
     * onCreate copies them into fields.
     */
    public static TabLocked newInstance(String tabName, String tabType, String dialogTitle, int tabPrice) {
        TabLocked fragment = new TabLocked();
        Bundle args = new Bundle();
        args.putString("tabName", tabName);
        args.putString("tabType", tabType);
        args.putString("dialogTitle", dialogTitle);
        args.putInt("tabPrice", tabPrice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            tabName = getArguments().getString("tabName");
            tabType = getArguments().getString("tabType");
            dialogTitle = getArguments().getString("dialogTitle");
            tabPrice = getArguments().getInt("tabPrice");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tab_locked, container, false);
        activeTabs.add(this);
        loadingTV = view.findViewById(R.id.loadingTV); loadingTV.setVisibility(View.VISIBLE);

        lockedRL = view.findViewById(R.id.lockedRL);

        tabNameTV = view.findViewById(R.id.tabNameTV);
        tabNameTV.setText(dialogTitle);

        // Defaults to false, so a tab counts as locked until its tabType key has been stored as
        // true.
        boolean tabUnlocked =  PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(tabType, false);
        mRecyclerView = view.findViewById(R.id.lockedRecyclerView);
        soundLayoutManager = new GridLayoutManager(getContext(),4);
        mRecyclerView.setLayoutManager(soundLayoutManager);

        mSoundList = new ArrayList<>();
        mUniversalAdapter = new UniversalAdapter(getContext(), mSoundList);
        mRecyclerView.setAdapter(mUniversalAdapter);
        // The request receives the unlock flag here and, on the next line, a link back to this
        // fragment.
        contentRequest = new ContentRequest(mUniversalAdapter, mRecyclerView, getContext(),tabName, tabUnlocked, loadingTV);
        contentRequest.tabLocked = this;

        if (tabUnlocked)
            lockedRL.setVisibility(View.GONE);
        else
            lockedRL.setVisibility(View.VISIBLE);

        registerNetworkCallback();

        unlock = view.findViewById(R.id.unlock);
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be MainActivity, and the static weak
                // reference lets other code reach the open dialog.
                ShopDialog shopDialog = new ShopDialog(((MainActivity)getActivity()).myRewardedVideoListener);
                dialogWeakReference = new WeakReference<>(shopDialog);
                // Built at click time, so the sound count is whatever ContentRequest holds at that
                // moment, which is 0 if nothing has loaded yet.
                dialogDescription = getString(R.string.tablocked_permanently) + dialogTitle + getString(R.string.tablocked_with)
                        + contentRequest.getArraySize() + getString(R.string.tablocked_sounds);
                shopDialog.tabLocked = TabLocked.this;
                shopDialog.showDialog(getContext(), dialogTitle, dialogDescription, tabPrice, tabType);
            }
        });

        return view;

    }

    /**
     * Only valid after onCreateView, which sets contentRequest and lockedRL.
     */
    public void unlockTab(){
        contentRequest.unlockUniversalAdapter();
        lockedRL.setVisibility(View.GONE);
    }

    /**
     * Follows the same registration as TabFree. Below Lollipop, networkcallback stays null and
     * nothing is registered; from API 24 it follows the default network, and on API 21 to 23 any
     * network with internet.
     */
    private void registerNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            networkcallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    // A detached fragment returns early; otherwise a request with no loaded sounds
                    // is asked to parse again.
                    if (getActivity() == null)
                        return;
                    //when the network is back and nothing has been loaded yet
                    if (contentRequest != null && contentRequest.getArraySize() == 0) {
                        contentRequest.parseJSON();
                    }

                }
            };
        }
        ConnectivityManager cm;
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            cm.registerDefaultNetworkCallback(networkcallback);
        else{
            NetworkRequest request = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                request = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                cm.registerNetworkCallback(request, networkcallback);
        }

    }

    /**
     * Unregisters the network callback of this view; onCreateView registers a new one when the
     * view is made again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Covers devices below Lollipop and a repeated call, since the field is cleared once the
        // callback is unregistered.
        if (networkcallback != null) {
            ((ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkcallback);
            networkcallback = null;
        }
    }
}
