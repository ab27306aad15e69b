/*
 * Picks a place for a family or person form: the latitude and longitude are typed in (there is
 * no map renderer here), starting from the form's "[lat|lng]" text. OK returns RESULT_OK with the
 * same caseplace and locationmap = "[lat|lng]", the form that TaskGedImp writes and TaskGlobAll
 * reads.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class MapViewActivity extends Activity {

	private EditText mLat, mLng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);
		setTitle(getResources().getString(R.string.field_maps));
		mLat = (EditText) findViewById(R.id.map_lat);
		mLng = (EditText) findViewById(R.id.map_lng);

		String maps = getIntent().getStringExtra(GeneralConst.EXT_LOCMAP);
		int pos1 = maps.indexOf("[");
		int pos2 = maps.indexOf("|");
		int pos3 = maps.indexOf("]");
		if (pos1 > -1 && pos1 < pos2 && pos2 < pos3) {
			mLat.setText(maps.substring(pos1 + 1, pos2));
			mLng.setText(maps.substring(pos2 + 1, pos3));
		}

		findViewById(R.id.map_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lat = mLat.getText().toString().trim();
				String lng = mLng.getText().toString().trim();
				try {
					if (Math.abs(Double.parseDouble(lat)) <= 90 && Math.abs(Double.parseDouble(lng)) <= 180) {
						Intent intent = new Intent();
						intent.putExtra(GeneralConst.EXT_CASEPL, getIntent().getIntExtra(GeneralConst.EXT_CASEPL, 0));
						intent.putExtra(GeneralConst.EXT_LOCMAP, "[" + lat + "|" + lng + "]");
						setResult(RESULT_OK, intent);
						finish();
						return;
					}
				} catch (NumberFormatException e) {
					// not a number: told below
				}
				Toast.makeText(MapViewActivity.this, R.string.map_wrong, Toast.LENGTH_LONG).show();
			}
		});
	}
}
