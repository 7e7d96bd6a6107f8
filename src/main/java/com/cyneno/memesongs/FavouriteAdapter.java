/*
 * Shows SoundItems as tappable image buttons in a RecyclerView, each with its name, a normal image
 * and a pressed image loaded by Glide. A tap swaps to the pressed image for half a second, passes
 * the button id to VolleyPost and starts the item's sound through EventHandlerClass on a new
 * thread. A long press copies the item into EventHandlerClass's static favourite fields and opens
 * its popup. Both gestures do nothing while mTabUnlocked is false; changing the list or the flag
 * redraws every row.
 */
package com.cyneno.memesongs;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;

public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.SoundViewHolder> {

    Context mContext;
    private ArrayList<SoundItems> mSoundItems;
    /**
     * Starts true, so rows react to gestures until setmTabUnlocked(false) is called.
     */
    private  boolean mTabUnlocked = true;

    public FavouriteAdapter(Context mContext, ArrayList<SoundItems> soundItems)
    {
        this.mContext = mContext;
        this.mSoundItems = soundItems;
    }

    public void setmSoundItems(ArrayList<SoundItems> soundItems)
    {
        // The previous list is emptied in place before the reference is replaced.
        mSoundItems.clear();
        this.mSoundItems = soundItems;
        notifyDataSetChanged();
    }

    public void setmTabUnlocked(boolean isUnlocked)
    {
        mTabUnlocked = isUnlocked;
        notifyDataSetChanged();
    }

    public static class SoundViewHolder extends RecyclerView.ViewHolder {
        TextView itemTextView;
        ImageView itemImageView;
        ImageView itemImageView2;

        public SoundViewHolder(View itemView)
        {
            super(itemView);
            itemTextView = itemView.findViewById(R.id.textViewItem);
            itemImageView = itemView.findViewById(R.id.imageViewItem);
            itemImageView2 = itemView.findViewById(R.id.imageViewItem2);
        }
    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(mContext).inflate(R.layout.sound_item, parent, false);
        // Replaces the inflated root's params so each row fills the list's width and wraps its own
        // height.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new SoundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SoundViewHolder holder, int position) {

        // The listeners below capture this item; each rebind installs new ones, so a recycled
        // holder acts on the item it currently shows.
        final SoundItems currentItem = mSoundItems.get(position);

        final int buttonID = currentItem.getButtonID();
        final String name = currentItem.getSoundName();
        final String imageUrl = currentItem.getImageResource();
        final String imageUrlPressed = currentItem.getImageResourceSecond();
        final String mp3Path = currentItem.getMp3Path();
        final String tabName = currentItem.getTab();

        holder.itemTextView.setText(name);

        // Each image shows the loading drawable as a thumbnail until its URL loads;
        // DiskCacheStrategy.DATA caches the downloaded source data rather than decoded results.
        Glide.with(mContext)
                .load(imageUrl)
                .thumbnail(Glide.with(mContext).load(R.drawable.loading))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(holder.itemImageView);

        Glide.with(mContext)
                .load(imageUrlPressed)
                .thumbnail(Glide.with(mContext).load(R.drawable.loading))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(holder.itemImageView2);

        holder.itemImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read when the tap happens, not when the row was bound.
                if (mTabUnlocked) {
                    holder.itemImageView.setVisibility(View.GONE);
                    holder.itemImageView2.setVisibility(View.VISIBLE);
                    new VolleyPost(mContext, currentItem.getButtonID()).postValue();
                    // The click runs on the main thread, so this Handler posts back to it; after
                    // 500 ms the normal image is shown again on this holder.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.itemImageView.setVisibility(View.VISIBLE);
                            holder.itemImageView2.setVisibility(View.GONE);
                        }
                    }, 500);

                    // Playback starts off the main thread, one new thread per tap, so quick
                    // repeated taps start several.
                    Thread newThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            EventHandlerClass.startMediaPlayer(mp3Path);
                        }
                    });
                    newThread.start();
                }
            }
        });

        holder.itemImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(mTabUnlocked)
                {

                    // The static favourite data is set before popupManager is called.
                    setFavourite(currentItem);
                    EventHandlerClass.popupManager(view,buttonID,name,imageUrl,imageUrlPressed,mp3Path,tabName);
                }
                // Returning true consumes the long press so it is not also handled as a click.
                return true;
            }
        });

    }

    /**
     * Builds a fresh map with the same keys as the Favorite table's columns, ButtonID as a decimal
     * string, replaces EventHandlerClass.favourite with it and sets toRemove.
     */
    void setFavourite(SoundItems currentItem)
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("ButtonID", String.valueOf(currentItem.getButtonID()));
        map.put("SoundName", currentItem.getSoundName());
        map.put("ButtonNormal", currentItem.getImageResource());
        map.put("ButtonPressed", currentItem.getImageResourceSecond());
        map.put("SoundURL", currentItem.getMp3Path());
        map.put("TabName", currentItem.getTab());
        EventHandlerClass.favourite = map;
        EventHandlerClass.toRemove = true;
    }

    @Override
    public int getItemCount() {
        return mSoundItems.size();
    }
}
