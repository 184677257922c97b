/*
 * Feeds the language picker's grid from the caller's list of LanguageItem. getView inflates
 * grid_item only when no cell is recycled, sizes its picture to the column width through
 * ImageAdapter.sizeCell, then sets the flag drawable of the item at that position.
 */
package com.lorvora.pixanswers.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvora.pixanswers.models.LanguageItem;

import java.util.ArrayList;

import lt.studentai.pixanswers.R;

/**
 * Grid adapter for the language picker: each cell shows a language's flag, sized like the cells
 * of ImageAdapter.
 */
public class LanguageAdapter extends BaseAdapter {
    private ArrayList<LanguageItem> list;
    private Context mContext;
    private int columnWidth;
    private LayoutInflater mInflater;

    public LanguageAdapter(Context c, ArrayList<LanguageItem> list, float columnWidth) {
        mContext = c;
        this.list = list;
        // The float width is truncated, so 119.7 becomes a 119-pixel cell.
        this.columnWidth = (int) columnWidth;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LanguageItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every item id is 0, so ids cannot tell cells apart and clicks must go by position.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Sizing happens only on inflation; recycled cells keep the width they were given then.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_item, null);
            ImageAdapter.sizeCell(mContext, (ImageView) convertView.findViewById(R.id.imageView_picture), columnWidth);
        }
        ((ImageView) convertView.findViewById(R.id.imageView_picture)).setImageResource(list.get(position).resId);
        return convertView;
    }
}
