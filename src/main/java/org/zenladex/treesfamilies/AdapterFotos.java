/*
 * Feeds a GridView with photo cells built from three parallel lists of bitmaps, names and notes,
 * all read at the same position. getCount uses the name list, so the photo and note lists must be
 * at least as long or getView throws. Each cell is a square half the column width, inflated once
 * and reused when the grid passes back an old view, and both texts are shortened before display.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterFotos extends BaseAdapter {

    private Context context;
    /**
     * Per instance, like the lists below, so each adapter keeps its own; the adapter holds the
     * caller's list objects rather than copies.
     */
    private Resources resources;
    private ArrayList<String> listName;
    private ArrayList<String> listNote;
    private ArrayList<Bitmap> listFoto;

    private static Activity activity = null;

    private static Bitmap bmp = null;
    private static String foto64 = "";

    public AdapterFotos(Context context, Resources mResources, ArrayList<Bitmap> f, ArrayList<String> n,
            ArrayList<String> note) {
        this.context = context;
        resources = mResources;
        listFoto = f;
        listName = n;
        listNote = note;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return listName.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public String getItem(int position) {
        return listName.get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so the grid cannot tell items apart by id.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Side of the square cell is half the grid's column width, e.g. 300 px columns give
        // 150×150 cells; the parent must be a GridView or the cast throws.
        int w = ((GridView) parent).getColumnWidth() / 2;
        // Only a freshly inflated view gets its size set; a recycled view keeps the size it was
        // given when first made.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.fotos_item, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, w);
            convertView.setLayoutParams(params);
        }
        ImageView imgViewFoto = (ImageView) convertView.findViewById(R.id.imageView1);
        TextView txtViewFoto = (TextView) convertView.findViewById(R.id.textView1);
        TextView txtViewNote = (TextView) convertView.findViewById(R.id.textView2);

        imgViewFoto.setImageBitmap(listFoto.get(position));
        String s1 = listName.get(position);
        // Names longer than 40 characters are cut to their first 39, e.g. a 50-character name
        // shows characters 0 to 38; names of 40 or fewer are shown whole.
        if (s1.length() > 40) {
            s1 = s1.substring(0, 39);
        }
        txtViewFoto.setText(s1);

        // The note is shortened by the same rule as the name.
        s1 = listNote.get(position);
        if (s1.length() > 40) {
            s1 = s1.substring(0, 39);
        }
        txtViewNote.setText(s1);

        return convertView;
    }

    public static class ViewHolder {
        public ImageView imgViewFoto;
        public TextView txtViewFoto;
        public TextView txtViewNote;
    }

}
