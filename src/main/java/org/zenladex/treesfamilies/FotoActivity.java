package org.zenladex.treesfamilies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Shows one photo of an album (extras mans = its name, note, foto = its full path). Like
 * KinoActivity: edit (InfoFotoDialog) returns RESULT_OK with mans/note, delete returns 1,
 * send mails the file, back closes.
 */
public class FotoActivity extends Activity {
    private static String fotoMans;
    private static String fotoNote;
    private static String fotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foto);

        Bundle extras = getIntent().getExtras();
        fotoMans = extras.getString("mans");
        fotoNote = extras.getString("note");
        fotoPath = extras.getString("foto");

        Bitmap bmp = GeneralImage.getResizedBitmap(fotoPath, GeneralUtils.getScreenWidth(), GeneralUtils.getScreenHeight(), 1);
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = new ExifInterface(fotoPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: bmp = GeneralImage.rotateBitmap(bmp, 90); break;
            case ExifInterface.ORIENTATION_ROTATE_180: bmp = GeneralImage.rotateBitmap(bmp, 180); break;
            case ExifInterface.ORIENTATION_ROTATE_270: bmp = GeneralImage.rotateBitmap(bmp, 270); break;
        }
        ((ImageView) findViewById(R.id.imageView1)).setImageBitmap(bmp);
        setTitle(fotoMans);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 103:
                Intent intent = new Intent();
                intent.putExtra("mans", fotoMans);
                intent.putExtra("note", fotoNote);
                intent.setClass(this, InfoFotoDialog.class);
                startActivityForResult(intent, 103);
                return true;

            case 105:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.msg_del_foto) + fotoMans);
                builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(1);
                        finish();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.setCancelable(false);
                builder.show();
                return true;

            case 110:
                finish();
                return true;

            case 114:
                toast(getResources().getString(R.string.task_runing));
                Intent send = new Intent(Intent.ACTION_SEND);
                send.putExtra(Intent.EXTRA_SUBJECT, "TreesFamilies");
                send.setType("image/*");
                send.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fotoPath));
                startActivity(Intent.createChooser(send, "Email:"));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            fotoMans = extras.getString("mans");
            fotoNote = extras.getString("note");
            Intent intent = new Intent();
            intent.putExtra("mans", fotoMans);
            intent.putExtra("note", fotoNote);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 103, Menu.NONE, getResources().getString(R.string.menu_edit)).setIcon(R.drawable.ic_menu_edit);
        menu.add(Menu.NONE, 105, Menu.NONE, getResources().getString(R.string.menu_dele)).setIcon(R.drawable.ic_menu_delete);
        menu.add(Menu.NONE, 114, Menu.NONE, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
        menu.add(Menu.NONE, 110, Menu.NONE, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
        return super.onCreateOptionsMenu(menu);
    }

    public void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
