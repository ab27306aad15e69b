/*
 * Supplies GridView cells for a list of DBFamily records. Each cell is a square half a column wide
 * that shows the family photo, the family name with a shadow, and a shortened note. The photo is
 * decoded from the record's Base64 string when that string is not empty; otherwise a default
 * drawable is used. Either way the image is scaled to the cell size.
 */
package org.zenladex.treesfamilies;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AdapterFamilys extends BaseAdapter {

    private Context context;
    private List<DBFamily> familyList;
    /**
     * Static, so these are shared by every adapter instance: each constructor call replaces
     * resources, and getView overwrites bmp and foto64 as scratch values.
     */
    private static Resources resources;
    private static Bitmap bmp;
    private static String foto64 = "";

    public AdapterFamilys(Context c, Resources r, List<DBFamily> p) {
        context = c;
        resources = r;
        familyList= p;
    }

    @Override
    public int getCount() {
        // number of cell to be displayed
        return familyList.size();
    }

    @Override
    public Object getItem(int i) {
        return familyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item IDs are the records' own ID field, not their list positions.
        return familyList.get(i).getFieldID();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // The parent must be a GridView. The cell side is half its column width, so 400 px columns
        // give 200 x 200 cells.
        int halfSize =  ((GridView) parent).getColumnWidth()/2;
        // Layout params are set only on newly inflated cells; a recycled view keeps the size it
        // was given when it was inflated.
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.family_item, null);

            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                halfSize, halfSize);
            convertView.setLayoutParams(param);

        }

        /* Заполнение */
        ImageView pictureView = (ImageView) convertView.findViewById(R.id.imageView1);

        foto64 = familyList.get(i).getFieldFoto();
        // An empty string selects the default avatar; getFieldFoto must not return null.
        if (!foto64.isEmpty()) {
          bmp = GeneralUtils.decodeBase64ToImage(foto64);
        } else {
          bmp = BitmapFactory.decodeResource(resources, R.drawable.avatar_all);
        }
        bmp = GeneralImage.getResizedBmp(bmp, halfSize, halfSize);
        pictureView.setImageBitmap(bmp);
        bmp = null;

        TextView nameView = (TextView) convertView.findViewById(R.id.textView1);
        nameView.setText(familyList.get(i).getFieldName());
        nameView.setShadowLayer(30, 20, 10, Color.BLACK);
        TextView noteView = (TextView) convertView.findViewById(R.id.textView2);
        String cs = familyList.get(i).getFieldNote();
        // Notes longer than 40 characters are cut to their first 39; getFieldNote must not return
        // null.
        cs = (cs.length() > 40) ? cs.substring(0, 39) : cs;
        noteView.setText(cs);

        return convertView;
    }
}
