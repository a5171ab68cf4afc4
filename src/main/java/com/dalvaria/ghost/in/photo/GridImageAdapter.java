/*
 * Supplies one ImageView per entry of EditPhoto.gostImages, so the grid's count, its items and its
 * cells all follow that single array, and an item's id is simply its position.
 */
package com.dalvaria.ghost.in.photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The ghosts in EditPhoto's order, so a tapped position indexes EditPhoto.gostImages.
 */
public class GridImageAdapter extends BaseAdapter {
    private final Context context;

    public GridImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return EditPhoto.gostImages.length;
    }

    @Override
    public Object getItem(int position) {
        return EditPhoto.gostImages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell can be cast without a check because getView hands out nothing but
        // ImageViews.
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        imageView.setImageResource(EditPhoto.gostImages[position]);
        return imageView;
    }
}
