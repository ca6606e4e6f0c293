/*
 * Fetches a list of promoted apps as JSON in the background, then on the UI thread picks one at
 * random and shows it in a dialog whose positive button opens that app's store page. The
 * constructor builds the request URL from a language string resource. doInBackground checks
 * connectivity, parses the response into five parallel arrays and sets count. AsyncTask runs
 * onPostExecute only after doInBackground returns, so these fields carry the result from one to
 * the other, and count alone decides whether anything is shown.
 */
package jalsaro.apkmanagerpro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class random_ads extends AsyncTask<String, String, String> {
	/**
	 * Parallel arrays: slot i of each holds one field of the i-th app in the response, so a single
	 * random index picks a matching package, icon, name and description.
	 */
	String pack[], icon[], name[], desc[], down[];
	ImageView imageView_setting;
	TextView textView_app_title;
	private static final String MARKET_URL = "market://details?id=";
	private static final String TAG_APPS = "apps";
	private static final String TAG_PACK = "pack";
	private static final String TAG_ICON = "icon";
	private static final String TAG_NAME = "name";
	private static final String TAG_DESC = "desc";
	private static final String TAG_DOWN = "dld";
	JSONArray apps = null;
	boolean network = false;
	private static final String url = "http://ads.example/packagesApi/packagesApi.php?ln=";
	/**
	 * Prefix for icon file names from the response; an icon value "a.png" becomes this prefix
	 * followed by "a.png".
	 */
	private static final String Image_path = "http://ads.example/packagesApi/icon/";
	private String request_url = "";
	int count = 0;
	private Context context;

	public random_ads(Context context) {
		this.context = context;
		// The app_lan resource is appended after "ln=", so the query carries the language of the
		// current resources.
		request_url = url + context.getResources().getString(R.string.app_lan);
	}

	protected void onPreExecute() {
		super.onPreExecute();

	}

	/**
	 * Always returns null; the parsed data reaches onPostExecute only through the fields.
	 */
	protected synchronized String doInBackground(String... aurl) {
		try {
			// With no connected Wi-Fi or mobile network, count stays 0 and no dialog appears.
			network = haveNetworkConnection();

			if (network) {
				JSONParser jParser = new JSONParser();

				// Getting JSON from URL
				try {
					JSONObject json = jParser.getJSONFromUrl(request_url);

					// Getting array of apps
					apps = json.getJSONArray(TAG_APPS);
					// count is the only signal read after the fetch. It stays 0 on any failure
					// before this line, and an entry that lacks a field sets it back to 0, which
					// keeps the dialog from showing.
					count = apps.length();

					// Arrays are sized from count before the loop fills them, so every index below
					// count has a slot.
					pack = new String[count];
					icon = new String[count];
					name = new String[count];
					desc = new String[count];
					down = new String[count];
					for (int i = 0; i < count; i++) {
						JSONObject c = apps.getJSONObject(i);

						// Storing each json item in variable
						pack[i] = c.getString(TAG_PACK);
						icon[i] = c.getString(TAG_ICON);
						name[i] = c.getString(TAG_NAME);
						desc[i] = c.getString(TAG_DESC);
						down[i] = c.getString(TAG_DOWN);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					count = 0;
				} catch (NullPointerException e) {
				} catch (Exception e) {

				}
			}
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}
		return null;

	}

	protected synchronized void onProgressUpdate(String... progress) {

	}

	@Override
	protected synchronized void onPostExecute(String unused) {
		// count is positive only when every entry was read without a JSONException.
		if (count > 0) {
			// nextInt(count) returns 0 to count-1, e.g. 0 to 4 for five apps, so index is always
			// within the arrays.
			int index = new Random().nextInt(count);
			LayoutInflater inflater = LayoutInflater.from(context);
			final View promptsView = inflater.inflate(R.layout.ads, null);
			ImageView logo = (ImageView) promptsView
					.findViewById(R.id.imageView_logo);
			TextView textView_title = (TextView) promptsView
					.findViewById(R.id.textView_title);
			TextView textView_desc = (TextView) promptsView
					.findViewById(R.id.textView_desc);
			// Image_path plus the chosen icon name.
			UrlImageViewHelper.setUrlDrawable(logo, Image_path + icon[index]);

			textView_title.setText(name[index]);
			textView_desc.setText(desc[index]);

			final AlertDialog.Builder builder = new AlertDialog.Builder(
					context);
			builder.setView(promptsView);
			builder.setPositiveButton(
					context.getResources().getString(R.string.app_down),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							context.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri.parse(MARKET_URL
											+ pack[index])));

						}
					});

			builder.setNegativeButton(
					context.getResources().getString(R.string.lab_later),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			 
			
				AlertDialog alertdialog = builder.create();
				alertdialog.setTitle(context.getResources().getText(
						R.string.rec_app));
				alertdialog.show();
			
		}
	}

	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		// Only WIFI and MOBILE types count; a connected network of any other type leaves both
		// flags false.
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
