/*
 * Downloads the resource at a URL into GeneralValues.SDCard0 on a background thread, naming the
 * file from the URL. Progress text and completion go to an IProgressTracker that can be attached
 * or replaced at any time. setProgressTracker replays the last message and, once a result exists,
 * the completion.
 */
package org.zenladex.treesfamilies;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class TaskLoadHttp extends AsyncTask<Void, String, Boolean> {

    protected final Resources mResources;
    private IProgressTracker mProgressTracker;
    /**
     * Stays null until onPostExecute; setProgressTracker uses it to tell whether the download is
     * over.
     */
    private Boolean mResult;
    private String mProgressMessage;
    private String sourceFile;

    public TaskLoadHttp(final Resources resources, String _source) {
        mResources = resources;
        sourceFile = _source;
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


    protected void onPreExecute() {
    }


    /**
     * Any exception, such as a malformed URL or a failed write, is logged and turns into false.
     */
    protected Boolean doInBackground(Void... arg0) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(sourceFile);
                String name = GeneralUtils.getFileNameFromUrl(url);
                URLConnection conection = url.openConnection();
                conection.connect();
                // getContentLength returns -1 when the server sends no length, and the percent
                // formula below then reports 0.
                int lenghtOfFile = conection.getContentLength();
                input = new BufferedInputStream(conection.getInputStream(),8192);
                output = new FileOutputStream(new File(GeneralValues.SDCard0, name));
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // For example, with 50000 bytes expected and 1024 received, 102400 / 50000
                    // gives 2 percent.
                    int val = lenghtOfFile > 0 ? (int)((total*100)/lenghtOfFile) : 0;
                    publishProgress(mResources.getString(R.string.task_loading, val));
                    output.write(data,0,count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: " , String.valueOf(e));
                return false;
            } finally {
                // Closes the streams again for the failure path. On success they are already
                // closed, and any error from closing again is ignored.
                try { if (output != null) output.close(); } catch (Exception e) { }
                try { if (input != null) input.close(); } catch (Exception e) { }
            }
        return true;
    }

}
