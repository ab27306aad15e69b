/*
 * Edits a photo's person name and note. Both arrive as the extras "mans" and "note", and Save
 * returns the edited values under the same keys with RESULT_OK, while Cancel returns
 * RESULT_CANCELED with no data. The launching intent must carry extras, since they are read
 * without a null check.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class InfoFotoDialog extends Activity {
	private static String fotoMans;
	private static String fotoNote;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_foto);

		Bundle extras = getIntent().getExtras();
		fotoMans = extras.getString("mans");
		fotoNote = extras.getString("note");

		Button buttonSave = (Button) findViewById(R.id.button_save);
		Button buttonCancel = (Button) findViewById(R.id.button_cancel);
		buttonSave.setText(getResources().getString(R.string.menu_save));
		buttonCancel.setText(getResources().getString(R.string.menu_cancel));

		final EditText fotoEdit = (EditText) findViewById(R.id.edit_foto);
		// Text typed into the name field passes through MansInputFilter.
		fotoEdit.setFilters(new InputFilter[]{new MansInputFilter()});

		final EditText noteEdit = (EditText) findViewById(R.id.edit_note);

		fotoEdit.setText(fotoMans);
		noteEdit.setText(fotoNote);

		buttonSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("mans", fotoEdit.getText().toString());
				data.putExtra("note", noteEdit.getText().toString());

				setResult(RESULT_OK, data);
				finish();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
