package org.zenladex.treesfamilies;

import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Backs up the app's folder (mainPath) with a copy of the database into one zip file. */
public final class TaskZipExp extends AsyncTask<Void, String, Boolean> {

    protected final Resources mResources;
    private IProgressTracker mProgressTracker;
    private Boolean mResult;
    private String mProgressMessage;
    private String destFile;

    public TaskZipExp(final Resources resources, String _dest) {
        mResources = resources;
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
        // the database goes into the backup as mainPath/FamilyTree.s3db, as TreesFamiliesActivity.BackUp keeps it
        GeneralUtils.SCopyFile(GeneralValues.dbPath, GeneralValues.mainPath + "FamilyTree.s3db");

        File root = new File(GeneralValues.mainPath);
        File zip = new File(destFile);
        List<File> files = new ArrayList<File>();
        listFiles(root, zip.getAbsoluteFile(), files);

        byte[] buffer = new byte[1024];
        int lengthread;
        String rootPath = root.getAbsolutePath() + File.separator;
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            try {
                for (int i = 0; i < files.size(); i++) {
                    if (isCancelled()) {
                        return false;
                    }
                    publishProgress(mResources.getString(R.string.task_working, (i + 1) * 100 / files.size()));

                    File file = files.get(i);
                    out.putNextEntry(new ZipEntry(file.getAbsolutePath().substring(rootPath.length())));
                    InputStream in = new FileInputStream(file);
                    try {
                        while ((lengthread = in.read(buffer)) > 0) {
                            out.write(buffer, 0, lengthread);
                        }
                    } finally {
                        in.close();
                    }
                    out.closeEntry();
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    // every file under dir except the zip being written
    private static void listFiles(File dir, File zip, List<File> files) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isDirectory()) {
                listFiles(file, zip, files);
            } else if (!file.getAbsoluteFile().equals(zip)) {
                files.add(file);
            }
        }
    }

}
