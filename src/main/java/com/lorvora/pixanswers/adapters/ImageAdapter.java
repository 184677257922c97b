/*
 * Feeds a grid with one square picture cell per PixItem, loading each item's url into the cell's
 * ImageView through a Picasso instance shared by every adapter. The caller's list is held by
 * reference, so changes to it appear after notifyDataSetChanged. Cell size comes from the column
 * width passed in, truncated to whole pixels, and is applied once when a cell view is first
 * inflated.
 */
package com.lorvora.pixanswers.adapters;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvora.pixanswers.models.PixItem;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lt.studentai.pixanswers.R;

public class ImageAdapter extends BaseAdapter {
    private ArrayList<PixItem> list;
    private Context mContext;
    private int columnWidth;

    /**
     * One loader for every adapter, so a new adapter (after a filter or a rotation) adds no threads
     * or cache.
     */
    private static Picasso picasso;
    private LayoutInflater mInflater;
    private int cacheSize;

    public ImageAdapter(Context c, ArrayList<PixItem> list, float columnWidth) {
        mContext = c;
        this.list = list;
        this.columnWidth = (int) columnWidth;

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only the first adapter constructed builds the loader, using its own context; later
        // adapters reuse it.
        if (picasso == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                int memClass = ((ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();
                // A quarter of the large heap class, in bytes: a 256 MB class gives 1024 * 1024 *
                // 256 / 4 = 67108864 bytes for the memory cache.
                cacheSize = 1024 * 1024 * memClass / 4;
                picasso = new Picasso.Builder(mContext).memoryCache(new LruCache(cacheSize)).build();
            } else {
                // Older platforms lack getLargeMemoryClass, so the library's default instance is
                // used.
                picasso = Picasso.with(mContext);
            }
        }

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PixItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means no recycled cell is available: inflate one, size its picture
        // and keep the holder in the tag, so recycled cells skip findViewById and sizing.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item, null);
            holder = new Holder();
            holder.initVars(convertView);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Picasso ties the request to the ImageView, so loading into a recycled cell replaces that
        // cell's earlier request; the placeholder shows until the picture arrives.
        picasso.load(list.get(position).url)
                .placeholder(R.drawable.placeholder)
                .into(holder.picture);

        return convertView;
    }

    private class Holder {
        public ImageView picture;

        public void initVars(View convertView) {
            picture = (ImageView) convertView.findViewById(R.id.imageView_picture);
            sizeCell(mContext, picture, columnWidth);
        }
    }

    /**
     * Makes a cell's picture a square one column wide. LanguageAdapter sizes its flags the same way.
     */
    static void sizeCell(Context context, ImageView picture, int columnWidth) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(columnWidth, columnWidth);
        lp.gravity = Gravity.CENTER;
        int padding = (int) context.getResources().getDimension(R.dimen.imagePadding);
        lp.setMargins(padding, padding, padding, padding);
        picture.setLayoutParams(lp);
    }

}
