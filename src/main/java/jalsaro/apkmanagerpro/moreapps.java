/*
 * Fetches a JSON list of featured apps in a background task, shows it in a grid, and opens the
 * market details page of the tapped entry. onCreate sets up a spinner dialog and the request URL
 * (base plus the app_lan string), then starts BackgroundAsyncTask. doInBackground checks for a
 * connected Wi-Fi or mobile network, downloads the list and fills five parallel arrays.
 * onPostExecute hands the name array to gridadpater, dismisses the spinner and calls display to
 * toggle the empty-state stub. The adapter and the click listener read the other arrays by the
 * same index as name.
 */
package jalsaro.apkmanagerpro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class moreapps extends SherlockActivity {

	private static final String market_details = "market://details?id=";

	/**
	 * JSON field names read from each element of the apps array; the icon value is appended to
	 * Image_path to form the image address.
	 */
	private static final String TAG_DOWN = "dld";
	private static final String TAG_DESC = "desc";
	private static final String TAG_PACK = "pack";
	private static final String TAG_ICON = "icon";

	private static final String TAG_NAME = "name";
	private static final String TAG_APPS = "apps";
	private static final String Image_path = "http://apps.example/packagesApi/icon/";
	private static final String url = "http://apps.example/packagesApi/packagesApi.php?ln=";

	/**
	 * Parallel arrays filled in doInBackground: index i in each describes the same app. They stay
	 * null when no data arrived.
	 */
	String pack[];
	String icon[];
	String name[];
	String desc[];
	String down[];

	gridadpater adapter;
	ImageView imageView_setting;
	TextView textView_app_title;
	ViewStub viewStub;
	GridView gridView;

	private String request_url = "";
	private ProgressDialog mProgressDialog;
	/**
	 * Last parsed apps array; it keeps its value when a fetch returns null.
	 */
	JSONArray apps = null;

	private AsyncTask<Void, Integer, Void> mTask;
	boolean network = false;

	/**
	 * Number of apps parsed; it stays 0 when there is no network or parsing fails before the
	 * length is read, and display uses it for the empty state.
	 */
	int count = 0;

	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.YOURTHEME);
		setContentView(R.layout.moreapps);
		EasyTracker.getInstance().setContext(context);
		this.mProgressDialog = new ProgressDialog(this);
		this.mProgressDialog.setMessage(getResources().getString(
				R.string.dial_ple));
		this.mProgressDialog.setIndeterminate(false);
		this.mProgressDialog.setMax(100);
		this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.mProgressDialog.setCancelable(true);

		// The app_lan resource picks the language of the list.
		request_url = url + getResources().getString(R.string.app_lan);

		gridView = (GridView) findViewById(R.id.grid_view);

		viewStub = (ViewStub) findViewById(R.id.viewStub);
		imageView_setting = (ImageView) findViewById(R.id.imageView_setting);
		textView_app_title = (TextView) findViewById(R.id.textView_app_title);

		this.getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#ffffff'>"
						+ getResources().getString(R.string.tit_featured)
						+ "</font>"));

		this.getSupportActionBar().setDisplayUseLogoEnabled(false);
		this.getSupportActionBar().setDisplayShowHomeEnabled(false);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Cancelled in onDestroy; the arrays it fills are read on the UI thread only from
		// onPostExecute onward.
		mTask = (new BackgroundAsyncTask()).execute();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Any visible item means name was non-null, and pack was filled alongside it, so
				// position indexes pack directly.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(market_details + pack[position])));

			}
		});

	}

	public class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {

		protected void onPostExecute(Void result) {

			try {

				// name is null when the fetch failed; getCount then catches the
				// NullPointerException and reports 0, giving an empty grid.
				adapter = new gridadpater(name, moreapps.this);

				if (adapter != null) {

					gridView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					adapter.notifyDataSetInvalidated();
				}

			} catch (NullPointerException e) {

			} finally {

				// Runs in finally, so the spinner closes and the empty state is set even if
				// setting the adapter threw.
				mProgressDialog.dismiss();
				display();

			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			int i;

			try {

				// Without a connected Wi-Fi or mobile network, the arrays stay null and count
				// stays 0.
				network = haveNetworkConnection();
				if (network == true) {
					// Creating JSON Parser instance
					JSONParser jParser = new JSONParser();

					// getting JSON string from URL

					try {

						JSONObject json = jParser.getJSONFromUrl(request_url);

						// When json is null, apps keeps its previous value, null on the first
						// run. length() then throws, the exception is swallowed, and count stays
						// 0.
						if (json != null) {

							apps = json.getJSONArray(TAG_APPS);

						}

						// A response without an apps key makes getJSONArray throw JSONException,
						// which is printed, and the arrays are not allocated.
						count = apps.length();

						pack = new String[count];
						icon = new String[count];
						name = new String[count];
						desc = new String[count];
						down = new String[count];
						JSONObject c;
						// A missing field throws JSONException here; entries from that index on
						// stay null, while count keeps the full length.
						for (i = 0; i < count; i++) {

							c = apps.getJSONObject(i);

							// Storing each json item in variable
							pack[i] = c.getString(TAG_PACK);

							icon[i] = c.getString(TAG_ICON);

							name[i] = c.getString(TAG_NAME);
							desc[i] = c.getString(TAG_DESC);
							down[i] = c.getString(TAG_DOWN);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						;
					} catch (Exception e) {
						;
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

			return (null);
		}

		protected void onProgressUpdate(Integer... values) {

			mProgressDialog.setProgress(values[0]);

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Scans every NetworkInfo and returns true if any entry whose type name is WIFI or MOBILE
	 * (case-insensitive) is connected; other types are ignored.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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

	/**
	 * Takes its count and titles from the array passed in, and reads down, desc and icon from the
	 * enclosing activity at the same index; getItem and getItemId return fixed placeholders.
	 */
	public class gridadpater extends BaseAdapter {

		Context contxt;
		String[] textArray;

		public gridadpater(String[] basicarray, Context context) {
			textArray = basicarray;
			contxt = context;
		}

		@Override
		public int getCount() {
			int index = 0;
			try {
				// A null textArray throws NullPointerException at length, and the catch leaves
				// index at 0.
				if (String.valueOf(textArray.length) != null) {
					index = textArray.length;
				}
			} catch (NullPointerException e) {
				;
			}

			return index;
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			LayoutInflater gridinflater = (LayoutInflater) contxt
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView;

			// a fresh item view is inflated every time; convertView is not reused
			itemView = gridinflater.inflate(R.layout.grid_iteam, null);

			TextView textView_app_title = (TextView) itemView
					.findViewById(R.id.textView_app_title);
			ImageView imageView_icon = (ImageView) itemView
					.findViewById(R.id.imageView_icon);

			TextView textView_download = (TextView) itemView
					.findViewById(R.id.textView_download);

			TextView textView_app_desc = (TextView) itemView
					.findViewById(R.id.textView_app_desc);

			textView_app_title.setText(textArray[i]);
			textView_download.setText(down[i]);
			textView_app_desc.setText(desc[i]);

			// The icon is loaded asynchronously by UrlImageViewHelper from Image_path plus the
			// icon name.
			UrlImageViewHelper.setUrlDrawable(imageView_icon, Image_path
					+ icon[i]);

			return itemView;
		}
	}

	/**
	 * Sets the stub from count, then again from adapter.getCount, so the adapter's answer wins
	 * when both run. If adapter is null, the second step throws and is caught, and the count-based
	 * choice stands.
	 */
	public void display() {
		try {
			if (this.count == 0) {
				viewStub.setVisibility(View.VISIBLE);
			} else {
				viewStub.setVisibility(View.GONE);
			}
			if (adapter.getCount() == 0) {
				viewStub.setVisibility(View.VISIBLE);
			} else {
				viewStub.setVisibility(View.GONE);
			}

		} catch (NullPointerException e) {

		}
	}

	/**
	 * Returns the grid's item count, or 0 when gridView is not yet set.
	 */
	public int get_count() {
		int count;

		count = 0;
		try {

			count = this.gridView.getCount();
		} catch (NullPointerException e) {

		} catch (Exception e) {

		}
		return count;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fetch still running ends with the screen, and its spinner goes with it.
		mTask.cancel(true);
		mProgressDialog.dismiss();
	}

	/**
	 * Paired with onStop for analytics; EasyTracker's context is set in onCreate, which runs
	 * before this.
	 */
	@Override
	protected void onStart() {
		EasyTracker.getInstance().activityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {

		EasyTracker.getInstance().activityStop(this);
		super.onStop();
	}
}
