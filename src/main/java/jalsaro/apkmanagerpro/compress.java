/*
 * Copies a set of files under new names, zips the renamed copies into one archive, then deletes
 * the copies it created, while a horizontal progress dialog tracks the entries written. The
 * constructor takes source paths and their new paths as parallel arrays and presets one
 * already-exists flag per new path; doInBackground sets those flags and writes the zip, and
 * onPostExecute uses them to remove only its own copies.
 */
package jalsaro.apkmanagerpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class compress extends AsyncTask<String, String, String> {

	private String[] _files;
	private String _zipFile;
	private ProgressDialog mProgressDialog;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	private Context context;
	private static final int BUFFER = 2048;
	private String[] file_rename;
	private Boolean[] already_exits;

	/**
	 * files holds the source paths and filename_new the new paths; they are stored crosswise, so
	 * _files are the paths zipped and deleted. Both arrays must have the same length, since the
	 * copy loop indexes _files with file_rename's indices.
	 */
	public compress(Context context, String[] files, String zipFile,
			String[] filename_new) {
		this.context = context;
		_files = filename_new;
		_zipFile = zipFile;
		file_rename = files;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(_files.length);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		
		already_exits=adj(_files.length);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog.show();
	}

	@Override
	protected synchronized String doInBackground(String... aurl) {
		try {
			BufferedInputStream origin = null;
			byte data[] = new byte[BUFFER];

			// copy each file to its new name unless that name already exists. This runs before the
			// archive is opened, so the flags are set even when the archive cannot be created.
			for (int k = 0; k < file_rename.length; k++) {
				File target = new File(_files[k]);
				if (target.exists()) {
					already_exits[k]=true;
					
				} else {
					copyFile(file_rename[k], _files[k]);
				}
			}

			FileOutputStream dest = new FileOutputStream(_zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));

			for (int i = 0; i < _files.length; i++) {
				FileInputStream fi = new FileInputStream(_files[i]);
				origin = new BufferedInputStream(fi, BUFFER);

				// Entries are flat: only the part after the last "/" is kept, so "/a/b/app.apk"
				// becomes "app.apk", and two paths with the same file name give a duplicate entry
				// name, which ZipOutputStream rejects with an exception that ends the loop.
				ZipEntry entry = new ZipEntry(_files[i].substring(
						_files[i].lastIndexOf("/") + 1, _files[i].length()));
				out.putNextEntry(entry);
				int count = 0;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);

				}

				origin.close();
				

				// Progress is the zero-based index of the file just written.
				publishProgress("" + i);
			}

			
			
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected synchronized void onProgressUpdate(String... progress) {
		Log.d("ANDRO_ASYNC", progress[0]);
		mProgressDialog.setProgress(Integer.parseInt(progress[0]));
	}

	@Override
	protected synchronized void onPostExecute(String unused) {
		int count_rename = file_rename.length;
		// With no sources nothing was copied, so nothing is deleted.
		if (count_rename != 0) {
			int count = 0;
			for (String delete_file : _files) {
				// remove only the temporary copies made in doInBackground
				if(!already_exits[count]){
				File file = new File(delete_file);
				file.delete();
				}
				count++;
			}
		}
		mProgressDialog.dismiss();
	}

	/**
	 * Returns true unless an exception was thrown, including when storage is not writable or the
	 * source is missing; in those cases no bytes are copied, though with a missing source the
	 * target may still be created empty.
	 */
	public synchronized boolean copyFile(String OldPath, String NewPath) {
		boolean proccessed = false;
		try {
			File sd = Environment.getExternalStorageDirectory();

			if (sd.canWrite()) {
				File currentFile = new File(OldPath);
				File newFile = new File(NewPath);

				if (newFile.exists() == false) {
					newFile.createNewFile();
				}

				if (currentFile.exists()) {
					try (InputStream src = new FileInputStream(currentFile);
							OutputStream dst = new FileOutputStream(newFile)) {
						// Transfer bytes from in to out
						byte[] buf = new byte[1024];
						int len;

						while ((len = src.read(buf)) > 0) {
							dst.write(buf, 0, len);
						}
					}
				}
			}
			proccessed = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return proccessed;
	}

	/**
	 * Builds an array of count false values, one per new path.
	 */
	public Boolean[] adj(int count) {
        ArrayList<Boolean> flags = new ArrayList<Boolean>();
        for (int i=0; i<count; i++) {
        	flags.add(false);
        }
       

        
        // Convert list to Boolean[]
        return  flags.toArray(new Boolean[flags.size()]);
    }
}
