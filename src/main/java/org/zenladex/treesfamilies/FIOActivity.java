/*
 * Shows a near-full-width form that splits the space-separated name from the "fio" extra into
 * three fields. On save it returns the non-empty fields, rejoined with single spaces, as the "fio"
 * result; cancel returns a cancelled result.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class FIOActivity extends Activity {
	private Button btnSave;
	private Button btnCancel;
	
	private EditText mName1;
	private EditText mName2;
	private EditText mName3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fio);
		
		setTitle(this.getResources().getString(R.string.title_person));
		WindowManager.LayoutParams params = getWindow().getAttributes();
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		// Sets the window width to 90% of the screen width, e.g. 1080 px gives 972 px.
		params.width = (int) (displayWidth * 0.90);
		getWindow().setAttributes(params);

		btnSave = (Button)findViewById(R.id.button_save);
		btnCancel = (Button)findViewById(R.id.button_cancel);
		btnSave.setText(R.string.menu_save);
		btnCancel.setText(R.string.menu_cancel);

		mName1 = (EditText) findViewById(R.id.edit_fio1);
		mName1.setInputType(InputType.TYPE_CLASS_TEXT);
		mName2 = (EditText) findViewById(R.id.edit_fio2);
		mName2.setInputType(InputType.TYPE_CLASS_TEXT);
		mName3 = (EditText) findViewById(R.id.edit_fio3);
		mName3.setInputType(InputType.TYPE_CLASS_TEXT);
		// The launching intent must carry extras with a non-null "fio" string, or this line or the
		// split below throws.
		String fio = getIntent().getExtras().getString("fio");
		// Splits on each single space: "A B C D" fills the fields with "A", "B" and "C D", while a
		// double space yields an empty token, so "A  B" leaves the second field empty and puts "B"
		// in the third.
		String m[] = fio.split(" ");
		if (m.length>0) mName1.setText(m[0]);
		if (m.length>1) mName2.setText(m[1]);
		if (m.length>2) {
			fio = "";
			for (int i=2; i<m.length; i++) fio += m[i] + " ";
			mName3.setText(fio.trim());
		}

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Blank fields are skipped, so saving "A", "" and "C" returns "A C" with no
				// doubled space.
				String fio = "";
				if (mName1.getText().toString().trim().length()>0) fio = mName1.getText().toString().trim();
				if (mName2.getText().toString().trim().length()>0) {
					if (fio.length()>0) fio += " " + mName2.getText().toString().trim();
					else fio = mName2.getText().toString().trim();
				}
				if (mName3.getText().toString().trim().length()>0) {
					if (fio.length()>0) fio += " " + mName3.getText().toString().trim();
					else fio = mName3.getText().toString().trim();
				}
				intent.putExtra("fio", fio.trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
