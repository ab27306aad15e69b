/*
 * Copies one file to another path on a background thread and reports percent progress as text to
 * an IProgressTracker. The tracker can be attached or swapped at any time. setProgressTracker
 * replays the last message and, if the copy has already ended, the completion, so a new screen can
 * reattach.
 */
package org.zenladex.treesfamilies;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Task extends AsyncTask<Void, String, Boolean> {

    protected final Resources mResources;
    private IProgressTracker mProgressTracker;
    /**
     * Stays null until onPostExecute runs; a non-null value means the copy has finished.
     */
    private Boolean mResult;
    private String mProgressMessage;
    private String sourceFile, destFile;

    public Task(final Resources resources, String _source, String _dest) {
        mResources = resources;
        sourceFile = _source;
        destFile = _dest;
        mProgressMessage = resources.getString(R.string.task_starting);
    }

    public void setProgressTracker(IProgressTracker progressTracker) {
        mProgressTracker = progressTracker;

        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);

            if (mResult != null) {
                mProgressTracker.onComplete();
            }
        }
    }


    /**
     * Cancelling only drops the tracker, so no completion is reported.
     */
    protected void onCancelled() {
        mProgressTracker = null;
    }


    protected void onProgressUpdate(String... values) {
        mProgressMessage = values[0];

        if (mProgressTracker != null) {
            mProgressTracker.onProgress(mProgressMessage);
        }
    }


    protected void onPostExecute(Boolean result) {
        mResult = result;

        if (mProgressTracker != null) {
            mProgressTracker.onComplete();
        }

        mProgressTracker = null;
    }


    /**
     * Returns false on cancel or on any IOException, and true once the whole source has been
     * written.
     */
    protected Boolean doInBackground(Void... params) {
        try {
            File soursefile = new File(sourceFile);
            File destfile = new File(destFile);
            InputStream in = null;
            OutputStream out = null;
            byte[] buffer = new byte[1024];
            int lengthread;
            long total = 0, length = soursefile.length();

            in = new FileInputStream(soursefile);
            try {
                out = new FileOutputStream(destfile);

                // Reads up to 1024 bytes at a time and stops at end of stream. isCancelled is
                // checked on each chunk, so a cancel takes effect within one buffer.
                while( (lengthread = in.read(buffer)) > 0){
                    if (isCancelled()) {
                        return false;
                    }

                    total += lengthread;
                    // Gives the percent of bytes read so far by integer division: for a 3000-byte
                    // file, after the first 1024 bytes, 102400 / 3000 gives 34.
                    long val = (total * 100) / length;
                    publishProgress(mResources.getString(R.string.task_copying, val));
                    out.write(buffer,0,lengthread);
                }
            } finally {
                // The nested finally closes the output even if closing the input throws. out is
                // null only when opening the destination failed.
                try {
                    in.close();
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }

        }catch (IOException e) {
            return false;
        }
        return true;
    }

}
