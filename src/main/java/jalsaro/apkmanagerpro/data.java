/*
 * Keeps the app's settings in the default SharedPreferences behind one shared instance. It also
 * builds share text and starts the share, feedback, translation and rating flows. getInstance
 * builds the object once from the application context. The constructor makes one Editor, and every
 * setter reuses it and commits straight away, so each write finishes before the setter returns.
 * String settings read back as "0" when unset (the update value as "no"), boolean flags read back
 * as false, and the launch counter is stored as a decimal string. The share, feedback and rating
 * helpers read string resources and start activities or dialogs on whatever context the caller
 * passes in.
 */
package jalsaro.apkmanagerpro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

public class data {

	/**
	 * Created lazily by getInstance and never replaced afterward.
	 */
	private static data instance = null;

	/**
	 * Preference keys, one per stored setting; the counter key holds its number as a decimal
	 * string, not an int.
	 */
	private static final String save_COUNT = "count";
	private static final String new_update = "new_update";
	private static final String list_loading = "list_loading";
	private static final String list_loading_need = "list_loading_need";
	private static final String App_sort = "App_sort";
	private static final String App_mode = "App_mode";
	private static final String file_mode = "file_mode";
	private static final String ref_need_aft_comp = "ref_need_aft_comp";
	private static final String packagenames = "packagenames";
	private static final String archived = "archived";
	final String market_link = "http://market.android.com/search?q=";

	int count = 0;
	/**
	 * Scratch holder for the raw counter string read by intro; it keeps the last value read.
	 */
	String temp = "";
	String name = "";
	/**
	 * Fallbacks: save_NO_DATA for the update value, save_default for the mode, sort, archive and
	 * counter strings.
	 */
	static final String save_NO_DATA = "no";
	static final String save_default = "0";

	/**
	 * The editor created in the constructor is shared by all setters; each setter commits right
	 * after its put, so no change stays pending between calls.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	/**
	 * getInstance passes the application context, so the shared instance holds no activity.
	 */
	data(Context context) {
		this.sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		this.editor = this.sharedPreferences.edit();
	}

	public String get_update() {
		return this.sharedPreferences.getString(new_update, save_NO_DATA);
	}

	void set_update(String string) {
		this.editor.putString(new_update, string);
		this.editor.commit();
	}

	/**
	 * Increments the launch counter and returns the new value: a stored "4" becomes 5 and is
	 * written back, while a first run with no key stores and returns 1. A stored value that is not
	 * a decimal integer makes Integer.valueOf throw NumberFormatException to the caller.
	 */
	int intro() {
		int value;
		if (this.sharedPreferences.contains(save_COUNT)) {
			this.temp = this.sharedPreferences.getString(save_COUNT, save_default);
			value = Integer.valueOf(this.temp) + 1;
			this.set_count(value);
		} else {
			value = 1;
			this.set_count(value);
		}
		return value;
	}

	void set_count(int value) {
		this.editor.putString(save_COUNT, String.valueOf(value));
		this.editor.commit();
	}

	/**
	 * Reads the counter without incrementing it; when the key is missing it writes 1, so a later
	 * intro finds the key and returns 2.
	 */
	int count() {
		int value;
		if (this.sharedPreferences.contains(save_COUNT)) {
			// The "" default is not reached here, because contains has just confirmed the key.
			value = Integer.valueOf(this.sharedPreferences.getString(
					save_COUNT, ""));
		} else {
			value = 1;
			this.set_count(value);
		}
		return value;
	}

	/**
	 * Builds an HTML fragment: a bold linked title carrying the entry count, then one numbered
	 * line per app pairing app_name[i] with a market link for app_package[i]. The loop runs
	 * app_name.length times, so app_package must be at least that long or an
	 * ArrayIndexOutOfBoundsException reaches the caller; two empty arrays give only the title
	 * block.
	 */
	public String get_share(Context context, String app_name[],
			String app_package[]) {
		Integer len;
		int count_value;
		StringBuilder builder = new StringBuilder();

		count_value = app_name.length;
		try {
			// For 3 apps the title reads " <tit_shr> 3 <tit_shr1> ", and its link targets this
			// app's own package name.
			String title_text = String.format(" %s %d %s ", context
					.getResources().getString(R.string.tit_shr), count_value,
					context.getResources().getString(R.string.tit_shr1));
			builder = builder.append("<br/>");
			builder.append("<b>"
					+ get_url(
							title_text,
							context.getApplicationContext().getPackageName())
					+ "</b>");
			builder = builder.append("<br/>");
			builder = builder.append("<br/>");
			String link_text = context.getResources().getString(R.string.App_link);
			for (int i = 0; i < count_value; i++) {
				builder = builder.append("<br/>");
				// Numbering is 1-based; len + ". " plus the format's own space gives "1.  name [
				// link ]" for the first entry.
				len = i + 1;
				String line = String.format("%s %s [ %s ]", len + ". ",
						app_name[i], get_url(link_text, app_package[i]));
				builder = builder.append(line);
			}

		} catch (NumberFormatException e) {

		}

		return builder.toString();
	}

	/**
	 * Returns an anchor whose href is the market search address followed by package_name, with a
	 * space and then title as the link text.
	 */
	String get_url(String title, String package_name) {
		return "<a href=\"http://market.android.com/search?q=" + package_name + "\"> "
				+ title + "</a>";
	}

	/**
	 * The boolean flags below read back false until first written.
	 */
	boolean get_ref_need_aft_comp() {
		return this.sharedPreferences.getBoolean(ref_need_aft_comp, false);
	}

	void set_ref_need_aft_comp(boolean b) {
		this.editor.putBoolean(ref_need_aft_comp, b);
		this.editor.commit();
	}

	boolean get_loading() {
		return this.sharedPreferences.getBoolean(list_loading, false);
	}

	void set_loading(boolean b) {
		this.editor.putBoolean(list_loading, b);
		this.editor.commit();
	}

	boolean get_loading_need() {
		return this.sharedPreferences.getBoolean(list_loading_need, false);
	}

	void set_loading_need(boolean b) {
		this.editor.putBoolean(list_loading_need, b);
		this.editor.commit();
	}

	/**
	 * Mode, sort and archive values are free strings that read back "0" until first set.
	 */
	String get_file_mode() {
		return this.sharedPreferences.getString(file_mode, save_default);
	}

	void set_file_mode(String fileMode) {
		this.editor.putString(file_mode, fileMode);
		this.editor.commit();

	}

	String get_mode() {
		return this.sharedPreferences.getString(App_mode, save_default);
	}

	void set_mode(String appMode) {
		this.editor.putString(App_mode, appMode);
		this.editor.commit();
	}

	String get_sort() {
		return this.sharedPreferences.getString(App_sort, save_default);
	}

	void set_sort(String appSort) {
		this.editor.putString(App_sort, appSort);
		this.editor.commit();
	}

	String get_archived() {
		return this.sharedPreferences.getString(archived, save_default);
	}

	void set_archived(String string) {
		this.editor.putString(archived, string);
		this.editor.commit();
	}

	/**
	 * synchronized so that concurrent first calls build only one instance; the context argument is
	 * ignored after the first call.
	 */
	public static synchronized data getInstance(Context context) {

		if (null == instance) {
			instance = new data(context.getApplicationContext());

		}
		return instance;
	}

	/**
	 * Builds a plain-text block for feedback mail: a heading from device_info, the SDK integer,
	 * the default display size in pixels, and this app's versionName. If the package lookup fails,
	 * the version line is left out and the stack trace is printed.
	 */
	public String get_details(Context context) {

		StringBuilder builder = new StringBuilder();
		int height;
		int width;
		builder.append(String.format("\n-----%s------\n", context
				.getResources().getString(R.string.device_info)));
		builder.append("Android Version  - " + Build.VERSION.SDK_INT + "\n");

		{
			Display display;

			display = ((WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			Point size = new Point();
			// getSize writes the width and height into the Point.
			display.getSize(size);
			width = size.x;
			height = size.y;
			builder.append("width -" + String.valueOf(width) + " ");
			builder.append("height -" + String.valueOf(height) + "\n");

		}
		{

			PackageInfo pInfo;
			try {
				pInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				builder.append("App - " + pInfo.versionName + "\n\n\n");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}

		return builder.toString();
	}

	/**
	 * Opens a chooser that sends an invitation text. When a fixed package is installed, it also
	 * attaches a copy of that package's APK. The APK is copied from sourceDir to the storage root
	 * given by cmn_data.get_sd and named from sd_cd plus versionName, and that file is attached as
	 * EXTRA_STREAM. If the package is absent, NameNotFoundException skips the attachment, and the
	 * chooser still opens with text only.
	 */
	public void share_app(Context context) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sharingIntent.setType("text/plain");
		context.getResources().getString(R.string.share_des);

		StringBuilder text = new StringBuilder();
		text.append(context.getResources().getString(R.string.share_des) + " ");
		text.append("\""
				+ context.getResources().getString(R.string.sd_cd) + "\" ");
		text.append(" "
				+ context.getResources().getString(R.string.share_des1));
		text.append(" "
				+ context.getResources().getString(R.string.App_link) + " : ");
		text.append("http://market.android.com/search?q=" + "com.appmanager.free");
		PackageManager manager = context.getApplicationContext()
				.getPackageManager();
		ApplicationInfo installed_app;
		try {
			installed_app = context.getPackageManager()
					.getApplicationInfo("com.appmanager.free", 0);
			// Only versionName and applicationInfo.sourceDir are read from the returned
			// PackageInfo.
			int flags = PackageManager.GET_PERMISSIONS;
			PackageInfo pInfo = manager.getPackageInfo(installed_app.packageName, flags);
			String path_source = pInfo.applicationInfo.sourceDir;
			String destiny = new cmn_data(context).get_sd(context) + "/"
					+ context.getResources().getString(R.string.sd_cd)
					+ "_" + pInfo.versionName + ".apk";
			{

				// Built with empty arguments; only copyFile is called on this instance.
				compress copier = new compress(context, new String[] {}, "",
						new String[] {});
				copier.copyFile(path_source, destiny);

			}
			{
				ArrayList<Uri> uris = new ArrayList<Uri>();
				Uri uri;
				uri = Uri.fromFile(new File(destiny));
				uris.add(uri);
				sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						uris);
			}

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// Subject and text are set after the try, so they are present whether or not the APK was
		// attached.
		sharingIntent
				.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						(context.getResources().getString(R.string.tit_shr)
								+ " " + context.getResources().getString(
									R.string.tit_shr1)));
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				text.toString());
		context.startActivity(Intent.createChooser(
				sharingIntent,
				context.getResources().getString(R.string.share_via)));
	}

	/**
	 * Starts a send intent to the fixed feedback recipient, with lab_email_subject plus app_name
	 * as subject and get_details as body. It calls startActivity directly, without a chooser, so
	 * an ActivityNotFoundException from the platform reaches the caller when nothing handles the
	 * intent.
	 */
	public void feed_back(final Context context) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		String[] aEmailList = new String[] { "feedback@mail.example" };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);

		String aEmailSubject = context.getResources().getString(
				R.string.lab_email_subject)
				+ " "
				+ context.getResources().getString(R.string.app_name);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, aEmailSubject);
		emailIntent.setType("plain/text");

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				this.get_details(context));

		context.startActivity(emailIntent);
	}

	/**
	 * Recipient list used by trans_lang; feed_back builds its own local array instead.
	 */
	private String[] aEmailList = new String[] { "feedback@mail.example" };

	/**
	 * Same mail flow as feed_back, but the subject is tit_trans_app with the app name in
	 * parentheses, and the body is empty.
	 */
	public void trans_lang(final Context context) {

		Intent emailIntent;

		emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		String aEmailSubject = context.getResources().getString(
				R.string.tit_trans_app)
				+ " ( "
				+ context.getResources().getString(R.string.app_name)
				+ " ) ";

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, aEmailSubject);
		emailIntent.setType("plain/text");

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

		context.startActivity(emailIntent);

	}

	/**
	 * Shows a two-button dialog. The positive button opens the market details page of the fixed
	 * package with an English language parameter, and the negative button only cancels.
	 * AlertDialog.Builder needs a context that can host a window, so this expects an activity
	 * rather than the application context.
	 */
	public void rateus(final Context context) {

		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(
				(context));

		// Setting Dialog Title
		alertDialog.setTitle(context.getResources().getString(R.string.lab_rate));

		// Setting Dialog Message
		alertDialog.setMessage(context.getResources().getString(
				R.string.rate_details));

		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.ic_rate);

		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton(context.getResources().getString(
				R.string.lab_rate1) + "!!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id="
								+ "com.appmanager.free" + "&hl=en")));

			}
		});

		// Setting Negative "NO" Button
		alertDialog.setNegativeButton(
				context.getResources().getString(R.string.lab_later),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();

	}

}
