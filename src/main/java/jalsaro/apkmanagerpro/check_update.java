/*
 * Background check for a newer app version against a remote JSON endpoint, shown to the user as a
 * dialog. The constructor builds the request query from this package's name, version code and
 * language string; doInBackground fetches the reply and stores its text in the message field, and
 * onPostExecute reads that field on the UI thread. The dialog appears only when a network is
 * connected and message no longer holds the "No Update" default.
 */
package jalsaro.apkmanagerpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class check_update extends AsyncTask<String, String, String> {

	private Context context;
	private static final String MARKET_URL = "market://details?id=";
	private static final String url = "http://updates.example/packagesApi/checkversionupdate.php?";
	private String request_url = "";
	boolean network = false;
	int count = 0;
	private static final String TAG_UPDATES = "update";
	private static final String Image_path = "http://updates.example/packagesApi/icon/";

	String message = "No Update";

	public check_update(Context context) {
		this.context = context;
		request_url = url + get_deatils();
	}

	/**
	 * Builds the query part, e.g. package p, version code 12 and language en give
	 * "pack=p&ln=en&ver=12"; if the package lookup fails, pack stays empty and ver stays "0".
	 */
	private String get_deatils() {
		String pack = "";
		// app language
		String deatils_url = "&ln=" + context.getResources().getString(R.string.app_lan);
		String ver = "0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			ver = "&ver=" + pInfo.versionCode;
			pack = "pack=" + pInfo.packageName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return pack + deatils_url + ver;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected synchronized String doInBackground(String... aurl) {
		try {
			network = haveNetworkConnection();
			if (network) {

				// get data from api
				JSONParser jParser = new JSONParser();
				try {
                    JSONObject json = jParser.getJSONFromUrl(request_url);
                    // A null reply leaves message at "No Update", so no dialog follows.
                    if(json!=null)
					 message = json.getString(TAG_UPDATES);
					// Any other value of "update" is itself a JSON object whose "message" field
					// becomes the dialog text; if that inner parse fails, the exception is caught
					// below and message keeps the raw "update" string.
					if (!message.equals("No Update")) {

						JSONObject jobject_sub = new JSONObject(message);
						message = jobject_sub.getString("message");

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {

				} catch (Exception e) {
				}

			}
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}
		// The result is unused; onPostExecute reads message instead.
		return null;
	}

	@Override
	protected synchronized void onProgressUpdate(String... progress) {
	}

	@Override
	protected synchronized void onPostExecute(String unused) {
		// Connectivity is checked again here, so a connection lost after the fetch suppresses the
		// dialog.
		network = haveNetworkConnection();
		if (network && !message.equals("No Update")) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					context);

			builder.setTitle(context.getResources()
					.getString(R.string.tit_update));
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(
							context.getResources().getString(
									R.string.tit_update_menu),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Open in Market and Install
									context.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(MARKET_URL + "com.appmanager.free")));

								}
							})
					.setNegativeButton(
							context.getResources().getString(R.string.lab_later),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// cancel box
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			// show dialog
			alert.show();

		}
	}

	/**
	 * True when any network whose type name is WIFI or MOBILE (case ignored) reports connected;
	 * other types such as ethernet are not counted.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

}
