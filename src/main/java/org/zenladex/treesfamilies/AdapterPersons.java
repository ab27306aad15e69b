/*
 * Turns a list of DBPerson records into square GridView cells showing a portrait, the name and a
 * birth–death line. For each position getView takes the stored Base64 photo or a gender avatar,
 * scales it to the cell, then frames it with rounded corners whose colour marks a recorded death
 * or the gender. Item ids come from the person's own id rather than the position. The list is the
 * caller's own object, so getCount follows its current size.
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

public class AdapterPersons extends BaseAdapter {

    private Context context;
    private static Resources resources;
    private List<DBPerson> personList;

    /**
     * Static scratch values reused by every getView call and shared across all adapters; bmp is
     * cleared at the end of each cell.
     */
    private static Bitmap bmp = null;
    private static String foto64 = "";

    /**
     * Constructor
     *
     * @param context
     * @param mResources
     * @param list List of persons
     */
    public AdapterPersons(Context context, Resources mResources, List<DBPerson> list) {
        this.context = context;
        resources = mResources;
        this.personList = list;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return personList.size();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return personList.get(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Selection callbacks that receive an id therefore get the person's id, not the grid
        // position.
        return personList.get(position).getField_Id();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cell side is half the column width; on first inflation the view is fixed to this w×w
        // square and recycled views keep it.
        int w = ((GridView) parent).getColumnWidth() / 2;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.person_item, null);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, w);
            convertView.setLayoutParams(params);
        }
        ImageView imgViewFoto = (ImageView) convertView.findViewById(R.id.imageView1);

        foto64 = personList.get(position).getField_Foto();
        // A non-empty string is decoded as Base64 image data; an empty one falls back to an avatar
        // by gender: 1 gives the man avatar, 2 the woman avatar, any other value the neutral one.
        if (!foto64.isEmpty()) {
            bmp = GeneralUtils.decodeBase64ToImage(foto64);
        } else {
            if (personList.get(position).getField_Gender() == 1) {
                bmp = BitmapFactory.decodeResource(resources, R.drawable.avatar_man);
            } else if (personList.get(position).getField_Gender() == 2) {
                bmp = BitmapFactory.decodeResource(resources, R.drawable.avatar_woman);
            } else {
                bmp = BitmapFactory.decodeResource(resources, R.drawable.avatar);
            }
        }
        // Scaled to w×w so every portrait fills the same square whatever its source size.
        bmp = GeneralImage.getResizedBmp(bmp, w, w);

        // Any non-blank death text wins over gender and gives a black frame; otherwise gender 1
        // and 2 use the father and mother colours and any other value white, all with the same
        // corner argument of 5.
        if (personList.get(position)._field_Death.trim().length() > 0) {
            imgViewFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 5));
        } else {
            if (personList.get(position).getField_Gender() == 1) {
                imgViewFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, resources.getColor(R.color.person_father), 5));
            } else if (personList.get(position).getField_Gender() == 2) {
                imgViewFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, resources.getColor(R.color.person_mother), 5));
            } else {
                imgViewFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 5));
            }
        }
        // Dropped so the static field no longer holds this cell's bitmap between calls.
        bmp = null;

        TextView txtViewName = (TextView) convertView.findViewById(R.id.textView1);
        txtViewName.setText(personList.get(position).getField_Name());
        txtViewName.setShadowLayer(30, 20, 10, Color.BLACK); // Shadow

        TextView txtViewDate = (TextView) convertView.findViewById(R.id.textView2);
        String birth = personList.get(position).getField_Birth();
        String death = personList.get(position).getField_Death();
        // Shows both parts whenever either is set, e.g. birth "1900" with empty death gives "(
        // 1900 -  )"; with both empty the text is cleared so a recycled cell does not keep the
        // previous person's dates.
        if (!birth.isEmpty() || !death.isEmpty()) {
            txtViewDate.setText("( " + birth + " - " + death + " )");
        } else {
            txtViewDate.setText("");
        }

        return convertView;
    }

}
