/*
 * Binds one person per grid cell from parallel lists indexed by position: a 64x64 photo, the name
 * and the birth date. The count comes from listMans, so the gender, birth and photo lists must be
 * at least as long. The lists sit in static fields, so a new adapter replaces the data that every
 * instance shows.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GridPersonAdapter extends BaseAdapter {
	private static ArrayList<Integer> listId;
	private static ArrayList<String> listMans;
	private static ArrayList<Integer> listGender;
	private static ArrayList<String> listBirth;
	private static ArrayList<String> listFoto;

	private static Resources resources;
	private static Activity activity;

	public static class ViewHolder {
		public ImageView imgViewFoto;
		public TextView txtViewMans;
		public TextView txtViewBirth;
	}

	public GridPersonAdapter(Activity activity, Resources resources, ArrayList<Integer> listId, ArrayList<Integer> listGender, ArrayList<String> listBirth, ArrayList<String> listMans, ArrayList<String> listFoto) {
		GridPersonAdapter.listId = listId;
		GridPersonAdapter.listGender = listGender;
		GridPersonAdapter.listBirth = listBirth;
		GridPersonAdapter.listMans = listMans;
		GridPersonAdapter.listFoto = listFoto;
		GridPersonAdapter.resources = resources;
		GridPersonAdapter.activity = activity;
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

		// The holder type is GridSmallAdapter's; this layout fills its photo, name and birth
		// fields, and its death field stays unset.
		GridSmallAdapter.ViewHolder holder;
		if (convertView == null) {
			holder = new GridSmallAdapter.ViewHolder();
			vi = inflater.inflate(R.layout.gridlist_person, null);

			holder.imgViewFoto = ((ImageView) vi.findViewById(R.id.imageView1));
			holder.txtViewMans = ((TextView) vi.findViewById(R.id.textView1));
			holder.txtViewBirth = ((TextView) vi.findViewById(R.id.textView2));

			vi.setTag(holder);
		} else {
			holder = (GridSmallAdapter.ViewHolder) vi.getTag();
		}
		Bitmap bmp;
		// A non-empty photo string is decoded from Base64. Otherwise gender 1 picks the man
		// avatar, 2 picks the woman avatar, and any other value picks the generic one.
		if (listFoto.get(position).length() > 0) {
			bmp = GeneralUtils.decodeBase64ToImage(listFoto.get(position));
		} else if (listGender.get(position) == 1) {
			bmp = BitmapFactory.decodeResource(resources, R.drawable.avatar_man);
		} else if (listGender.get(position) == 2) {
			bmp = BitmapFactory.decodeResource(resources, R.drawable.avatar_woman);
		} else {
			bmp = BitmapFactory.decodeResource(resources, R.drawable.avatar);
		}
		// Every image, decoded or bundled, goes through getResizedBmp at 64x64.
		bmp = GeneralImage.getResizedBmp(bmp, 64, 64);
		holder.imgViewFoto.setImageBitmap(bmp);

		holder.txtViewMans.setText(listMans.get(position));

		// A blank or whitespace-only birth date is shown as a single space.
		if (listBirth.get(position).trim().length() > 0) {
			holder.txtViewBirth.setText(listBirth.get(position));
		} else {
			holder.txtViewBirth.setText(" ");
		}

		return vi;
	}

	private LayoutInflater getSystemService(String layoutInflaterService) {
		return null;
	}
}
