/*
 * Shows one free category of sounds in a four-column grid, filled by a ContentRequest that is
 * given the adapter, the list view, the loading label and the category name. The name arrives
 * through fragment arguments, so it is restored when the fragment manager recreates the fragment.
 * A network callback registered for each view lets the request retry when connectivity returns,
 * and it is unregistered when the view is destroyed.
 */
package com.cyneno.memesongs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TabFree extends Fragment {

    RecyclerView mRecyclerView;
    UniversalAdapter mUniversalAdapter;
    RecyclerView.LayoutManager soundLayoutManager;
    ArrayList<SoundItems> mSoundList;

    TextView loadingTV;
    String tabName;
    ContentRequest contentRequest;
    ConnectivityManager.NetworkCallback networkcallback;

    /**
     * Stores tabName in the argument bundle rather than in a field; onCreate reads it back.
     */
    public static TabFree newInstance(String tabName) {
        TabFree fragment = new TabFree();
        Bundle args = new Bundle();
        args.putString("tabName", tabName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, tabName stays null and that null is passed on to ContentRequest.
        if (getArguments() != null) {
            tabName = getArguments().getString("tabName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tab_free, container, false);
        // The loading label starts visible and is handed to ContentRequest below.
        loadingTV = view.findViewById(R.id.loadingTV); loadingTV.setVisibility(View.VISIBLE);
        mRecyclerView = view.findViewById(R.id.universalRecyclerView);
        soundLayoutManager = new GridLayoutManager(getContext(),4);
        mRecyclerView.setLayoutManager(soundLayoutManager);

        mSoundList = new ArrayList<>();
        mUniversalAdapter = new UniversalAdapter(getContext(), mSoundList);
        mRecyclerView.setAdapter(mUniversalAdapter);

        // The true argument fills the slot where TabLocked passes its unlock flag, so a free tab
        // is always requested as unlocked.
        contentRequest = new ContentRequest(mUniversalAdapter, mRecyclerView, getContext(),tabName, true, loadingTV);

        // Registered only after contentRequest is set, since the callback reads it.
        registerNetworkCallback();

        return view;

    }

    /**
     * Registers a callback that retries loading when a network becomes available, but only if
     * nothing has been loaded yet. Below Lollipop no callback is created or registered. Each call
     * registers a new callback, which onDestroyView unregisters.
     */
    private void registerNetworkCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            networkcallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    // Returns early once the fragment is detached, since getActivity is then null.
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
        // getActivity must be non-null here, which holds because this runs from onCreateView while
        // the fragment is attached.
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 24 the callback follows the system default network, and on API 21 to 23 it
        // follows any network with internet capability. The system also reports an already
        // available network right after registration, so onAvailable can run at once.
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
        // The field is null below Lollipop, where nothing was registered; clearing it prevents a
        // second unregister, which ConnectivityManager rejects with IllegalArgumentException.
        if (networkcallback != null) {
            ((ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkcallback);
            networkcallback = null;
        }
    }
}
