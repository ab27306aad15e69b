/*
 * Binds one person per small card: a photo framed in a color that marks whether a death date is
 * set, the name in the main font settings from GeneralValues, and labelled birth and death dates.
 * Photos are looked up on disk by the person's name under GeneralValues.fotoPath. All data, plus
 * the working photo name and bitmap, sit in static fields shared by every instance, so a new
 * adapter replaces the data and all getView calls share one scratch bitmap.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GridSmallAdapter extends BaseAdapter {
	private static ArrayList<String> listBirth;
	private static ArrayList<String> listDeath;
	private static ArrayList<String> listMans;

	private static Resources resources;
	private static Activity activity;

	/**
	 * Scratch holders that getView reuses for the current photo name and bitmap.
	 */
	private static String foto = "";
	private static Bitmap bmp;

	public static class ViewHolder {
		public ImageView imgViewFoto;
		public TextView txtViewMans;
		public TextView txtViewBirth;
		public TextView txtViewDeath;
	}

	public GridSmallAdapter(Activity activity, Resources resources, ArrayList<String> listBirth, ArrayList<String> listDeath, ArrayList<String> listMans) {
		GridSmallAdapter.listBirth = listBirth;
		GridSmallAdapter.listDeath = listDeath;
		GridSmallAdapter.listMans = listMans;
		GridSmallAdapter.resources = resources;
		GridSmallAdapter.activity = activity;
	}

	public int getCount() {
		return listMans.size();
	}

	public String getItem(int position) {
		return listMans.get(position);
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		LayoutInflater inflater = activity.getLayoutInflater();

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			vi = inflater.inflate(R.layout.gridlist_small, null);

			holder.imgViewFoto = ((ImageView) vi.findViewById(R.id.imageView1));
			holder.txtViewMans = ((TextView) vi.findViewById(R.id.textView1));
			holder.txtViewBirth = ((TextView) vi.findViewById(R.id.textView2));
			holder.txtViewDeath = ((TextView) vi.findViewById(R.id.textView3));

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		// Font face, style, size and color are reapplied on each bind, so changes to the
		// GeneralValues settings show as cells redraw.
		holder.txtViewMans.setTypeface(GeneralUtils.getFontName(GeneralValues.fontnamemain));
		holder.txtViewMans.setTypeface(holder.txtViewMans.getTypeface(), GeneralUtils.getFontStyle(GeneralValues.fontstylemain));
		holder.txtViewMans.setTextSize(GeneralUtils.getFontSize(GeneralValues.fontsizemain));
		holder.txtViewMans.setTextColor(GeneralValues.fontcolormain);

		holder.txtViewMans.setBackgroundColor(resources.getColor(R.color.white));
		holder.txtViewBirth.setBackgroundColor(resources.getColor(R.color.white));
		holder.txtViewDeath.setBackgroundColor(resources.getColor(R.color.white));

		// The photo file is named after the person: a name X is looked up as fotoPath + "X.jpg". A
		// missing file or a blank name falls back to the empty drawable.
		foto = listMans.get(position);
		if (foto.trim().length() > 0) {
			String fotoFile = GeneralValues.fotoPath + foto + ".jpg";

			java.io.File fileFoto = new java.io.File(fotoFile);
			if (fileFoto.exists()) {
				// The file is loaded at 128x128 and then passed through getResizedBmp at the same
				// size.
				bmp = GeneralImage.getResizedBitmap(fotoFile, 128, 128, 1);

				bmp = GeneralImage.getResizedBmp(bmp, 128, 128);
			} else {
				bmp = BitmapFactory.decodeResource(resources, R.drawable.empty);
			}
		} else {
			bmp = BitmapFactory.decodeResource(resources, R.drawable.empty);
		}
		// A non-blank death date gives a black frame, and otherwise the frame is white.
		if (listDeath.get(position).trim().length() > 0) {
			holder.imgViewFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.BLACK, 5));
		} else {
			holder.imgViewFoto.setImageBitmap(GeneralUtils.getRoundedCornerBitmap(bmp, Color.WHITE, 5));
		}
		// Clearing the static field keeps it from holding the last bitmap after binding.
		bmp = null;


		holder.txtViewMans.setText(listMans.get(position));

		// Dates are prefixed with the localized birth or death label, and blank dates show a
		// single space.
		if (listBirth.get(position).trim().length() > 0) {
			holder.txtViewBirth.setText(resources.getString(R.string.field_birth) + " " + listBirth.get(position));
		} else {
			holder.txtViewBirth.setText(" ");
		}
		if (listDeath.get(position).trim().length() > 0) {
			holder.txtViewDeath.setText(resources.getString(R.string.field_death) + " " + listDeath.get(position));
		} else {
			holder.txtViewDeath.setText(" ");
		}
		return vi;
	}

	private LayoutInflater getSystemService(String layoutInflaterService) {
		return null;
	}
}
