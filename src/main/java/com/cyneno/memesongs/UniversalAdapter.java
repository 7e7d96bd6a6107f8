package com.cyneno.memesongs;

import android.content.Context;

import java.util.ArrayList;

/**
 * The sound grid of the free and pro tabs and of the search. It plays like the favourites grid,
 * but a long-press offers the add menu (longclick) instead of the remove menu.
 */
public class UniversalAdapter extends FavouriteAdapter {

    public UniversalAdapter(Context mContext, ArrayList<SoundItems> soundItems) {
        super(mContext, soundItems);
    }

    /**
     * Shows a copy, so the caller's list is neither cleared by setmSoundItems nor shared with the
     * grid.
     */
    public void updateSoundList(ArrayList<SoundItems> soundList) {
        setmSoundItems(new ArrayList<>(soundList));
    }

    @Override
    void setFavourite(SoundItems currentItem) {
        super.setFavourite(currentItem);
        // This runs after the parent call, so a long-press in this grid always leaves toRemove
        // false.
        EventHandlerClass.toRemove = false;
    }
}
