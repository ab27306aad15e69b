package org.zenladex.treesfamilies;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Restores a zip made by TaskZipExp into the app's folder (mainPath) and puts its database back in place. */
public final class TaskZipImp extends AsyncTask<Void, String, Boolean> {

    protected final Resources mResources;
    private IProgressTracker mProgressTracker;
    private Boolean mResult;
    private String mProgressMessage;
    private String sourceFile;

    public TaskZipImp(final Resources resources, String _source) {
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


    protected Boolean doInBackground(Void... params) {
        byte[] buffer = new byte[1024];
        int lengthread;
        boolean database = false;
        try {
            String rootPath = new File(GeneralValues.mainPath).getCanonicalPath() + File.separator;
            ZipFile zip = new ZipFile(sourceFile);
            try {
                int i = 0;
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    if (isCancelled()) {
                        return false;
                    }
                    ZipEntry entry = entries.nextElement();
                    publishProgress(mResources.getString(R.string.task_working, ++i * 100 / zip.size()));

                    File file = new File(rootPath + entry.getName());
                    // no entry may land outside the app's folder
                    if (!file.getCanonicalPath().startsWith(rootPath)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    database |= entry.getName().equals("FamilyTree.s3db");
                    file.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        while ((lengthread = in.read(buffer)) > 0) {
                            out.write(buffer, 0, lengthread);
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            return false;
        }
        // the zip's database back in place, as TreesFamiliesActivity does when the database is missing
        if (database) {
            return !GeneralUtils.SCopyFile(GeneralValues.mainPath + "FamilyTree.s3db", GeneralValues.dbPath);
        }
        return true;
    }

}
