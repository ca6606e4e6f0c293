package jalsaro.apkmanagerpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of _location + _zipFile into _location behind a progress dialog, making
 * subfolders as the entries name them. _location ends with a slash.
 */
public class uncompress extends AsyncTask<String, String, String> {

	private String _zipFile;
	private String _location;
	private ProgressDialog mProgressDialog;
	private static final int BUFFER = 2048;

	public uncompress(Context context, String location, String zipFile) {
		_location = location;
		_zipFile = zipFile;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(context.getResources().getString(
				R.string.dial_ple));
		mProgressDialog.setCancelable(false);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgressDialog.show();
	}

	@Override
	protected synchronized String doInBackground(String... aurl) {
		try {
			ZipInputStream zin = new ZipInputStream(new FileInputStream(
					_location + _zipFile));
			byte data[] = new byte[BUFFER];
			ZipEntry entry;
			int count = 0;
			while ((entry = zin.getNextEntry()) != null) {
				File target = new File(_location + entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(target);
					int len;
					while ((len = zin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, len);
					}
					out.close();
				}
				zin.closeEntry();
				publishProgress("" + (count++));
			}
			zin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected synchronized void onProgressUpdate(String... progress) {
		Log.d("ANDRO_ASYNC", progress[0]);
	}

	@Override
	protected synchronized void onPostExecute(String unused) {
		mProgressDialog.dismiss();
	}
}
