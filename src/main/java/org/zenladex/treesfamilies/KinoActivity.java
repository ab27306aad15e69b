/*
 * Plays one video file with a media controller and lets the user edit its name and note, delete it
 * or share it. The caller passes the name, note and full path as the extras "mans", "note" and
 * "foto". Changes are not applied here but handed back to the caller. A confirmed delete finishes
 * with result code 1. A successful edit in InfoFotoDialog is forwarded as RESULT_OK carrying the
 * new "mans" and "note", so the caller's onActivityResult does the actual rename, note change or
 * deletion.
 */
package org.zenladex.treesfamilies;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class KinoActivity extends Activity implements
        OnCompletionListener, OnPreparedListener {
    /**
     * Static, so these values belong to the class rather than to one instance; each onCreate
     * overwrites them with the extras of the latest launch.
     */
    private static VideoView videoPlayer;
    private static String fotoMans;
    private static String fotoNote;
    private static String fotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kino);

        // The activity must be started with extras; without them extras is null and the next line
        // throws.
        Bundle extras = getIntent().getExtras();
        fotoMans = extras.getString("mans");
        fotoNote = extras.getString("note");
        fotoPath = extras.getString("foto");

        videoPlayer = (VideoView)findViewById(R.id.videoView1);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the video view makes the controller's play and seek bar show over the
        // video.
        mediaController.setAnchorView(videoPlayer);

        videoPlayer.setMediaController(mediaController);
        videoPlayer.setOnPreparedListener(this);
        videoPlayer.setOnCompletionListener(this);
        videoPlayer.setKeepScreenOn(true);
        // Playback is requested right after the path is set, and onPrepared starts it again once
        // the media is ready, so it runs once preparation finishes.
        videoPlayer.setVideoPath(fotoPath);
        videoPlayer.requestFocus();
        videoPlayer.start();
    }

    public void onDestroy(){
        super.onDestroy();
        // Stops playback when the screen is destroyed.
        if (videoPlayer != null) videoPlayer.stopPlayback();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press (ACTION_DOWN) toggles between pause and play, and returning true consumes
        // it; moves and releases return false.
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if (videoPlayer.isPlaying()){
                videoPlayer.pause();
            } else {
                videoPlayer.start();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;

        switch (item.getItemId())
        {
            // Edit: opens InfoFotoDialog with the current name and note; its OK result comes back
            // to onActivityResult below under request code 103.
            case 103:
                intent = new Intent();
                intent.putExtra("mans", fotoMans);
                intent.putExtra("note", fotoNote);
                intent.setClass(this, InfoFotoDialog.class);
                startActivityForResult(intent, 103);
                return true;

            case 105:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.msg_del_kino)+fotoMans);
                builder.setPositiveButton(getResources().getString(R.string.menu_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Result code 1 tells the caller to delete the open entry; no file is
                        // touched in this activity.
                        setResult(1);
                        finish();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.menu_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                // Not cancelable, so back or an outside touch does not close the dialog and only
                // Yes or No does.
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
                send.setType("video/*");
                send.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fotoPath));
                startActivity(Intent.createChooser(send, "Email:"));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK result is handled: the edited name and note go straight back to the caller
        // with RESULT_OK and this screen closes, while a cancel leaves the video open.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            fotoMans = extras.getString("mans");
            fotoNote = extras.getString("note");
            Intent intent = new Intent();
            intent.putExtra("mans",fotoMans);
            intent.putExtra("note",fotoNote);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu){
        // These item ids must match the cases in onOptionsItemSelected.
        menu.add(Menu.NONE, 103, Menu.NONE, getResources().getString(R.string.menu_open)).setIcon(R.drawable.ic_menu_edit);
        menu.add(Menu.NONE, 105, Menu.NONE, getResources().getString(R.string.menu_dele)).setIcon(R.drawable.ic_menu_delete);
        menu.add(Menu.NONE, 114, Menu.NONE, getResources().getString(R.string.menu_send)).setIcon(R.drawable.ic_menu_send);
        menu.add(Menu.NONE, 110, Menu.NONE, getResources().getString(R.string.menu_back)).setIcon(R.drawable.ic_menu_revert);
        return super.onCreateOptionsMenu(menu);
    }

    public void toast(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
