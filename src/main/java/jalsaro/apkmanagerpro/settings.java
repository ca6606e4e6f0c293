/*
 * Preferences screen that wires each entry to an action: rating, sharing and feedback, a list of
 * more apps, translation help, and a language list. The language handler maps the chosen index to
 * a Locale, applies it through ref, then launches the appmanager activity. onCreate also styles
 * the support action bar, whose up button finishes the activity through onOptionsItemSelected.
 * onStart and onStop report the activity's visible period to the analytics tracker. getDeviceName
 * and its capitalize helper build a readable device label from Build fields.
 */
package jalsaro.apkmanagerpro;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.Html;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Locale;

public class settings extends SherlockPreferenceActivity {
	/**
	 * Alias of this activity, handed to the analytics tracker.
	 */
	Context context = this;
	/**
	 * Share, feedback and translation clicks are passed to this helper.
	 */
	data dataHelper;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Each key must exist in R.xml.settings; findPreference returns null for a missing key and
		// the listener calls below would then fail.
		android.preference.Preference rate_us = findPreference("rate");
		android.preference.Preference share = findPreference("share");
		android.preference.Preference email = findPreference("email");
		android.preference.Preference more_apps = findPreference("more_apps");
		android.preference.Preference language_apps = findPreference("language_apps");
		dataHelper = new data(settings.this);
		// Sets the tracker context in onCreate, before onStart calls activityStart.
		EasyTracker.getInstance().setContext(context);
		// The title is wrapped in a font tag so Html.fromHtml renders it in white.
		getSupportActionBar().setTitle(
				Html.fromHtml("<font color='#ffffff'>"
						+ getResources().getString(R.string.lb_set) + "</font>"));
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// Shows the up arrow; its click arrives as android.R.id.home in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		rate_us.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(android.preference.Preference preference) {
                settings.this.startActivity(new Intent(
        				Intent.ACTION_VIEW,
        				Uri.parse("market://details?id=jalsaro.apkmanagerpro&hl=en")));
        		 
                // Returning true marks the click as handled.
                return true;
            }
        });
		language_apps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(android.preference.Preference preference) {
                dataHelper.trans_lang(settings.this);
                 
                return true;
            }
        });
		more_apps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(android.preference.Preference preference) {
                Intent intents = new Intent();
    			// An explicit package and class name target the moreapps activity directly.
    			intents.setClassName("jalsaro.apkmanagerpro",
    					"jalsaro.apkmanagerpro.moreapps");
    			startActivity(intents);
    			 
                return true;
            }
        });
		share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            public boolean onPreferenceClick(android.preference.Preference preference) {
            	dataHelper.share_app(settings.this);
				return true;
            }
        });
				email.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          
          public boolean onPreferenceClick(android.preference.Preference preference) {
        	    dataHelper.feed_back(settings.this);
          	return true;
          }
      });
		final ListPreference ListPreference_pre = (ListPreference) getPreferenceManager()
				.findPreference("listPref");
		ListPreference_pre.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
				Locale locale = null;

				// Entry values must be integer strings; each of 0 through 18 selects one locale.
				switch (Integer.valueOf(newValue.toString())) {
				case 0:
					// setValueIndex stores the pick itself, because this handler returns false.
					ListPreference_pre.setValueIndex(0);
					// The device's own locale, which an earlier pick does not change.
					locale = Resources.getSystem().getConfiguration().locale;
					break;
				case 1:
					ListPreference_pre.setValueIndex(1);
					locale = Locale.ENGLISH;
					break;
				case 2:
					ListPreference_pre.setValueIndex(2);
					locale = Locale.SIMPLIFIED_CHINESE;
					break;
				case 3:
					ListPreference_pre.setValueIndex(3);
					locale = Locale.TRADITIONAL_CHINESE;
					break;
				case 4:
					ListPreference_pre.setValueIndex(4);
					locale = new Locale("af");
					break;
				case 5:
					ListPreference_pre.setValueIndex(5);
					locale = new Locale("ar");
					break;
				case 6:
					ListPreference_pre.setValueIndex(6);
					locale = new Locale("fr");
					break;
				case 7:
					ListPreference_pre.setValueIndex(7);
					locale = new Locale("el");
					break;
				case 8:
					ListPreference_pre.setValueIndex(8);
					// Spanish appears twice: 8 has no region, 9 adds the US region.
					locale = new Locale("es");
					break;
				case 9:
					ListPreference_pre.setValueIndex(9);
					locale = new Locale("es", "US", "");
					break;
				case 10:
					ListPreference_pre.setValueIndex(10);
					locale = new Locale("ru");
					break;
				case 11:
					ListPreference_pre.setValueIndex(11);
					locale = new Locale("ja");
					break;
				case 12:
					ListPreference_pre.setValueIndex(12);
					locale = new Locale("it");
					break;

				case 13:
					ListPreference_pre.setValueIndex(13);
					locale = new Locale("pt", "PT", "");
					break;
				case 14:
					ListPreference_pre.setValueIndex(14);
					locale = new Locale("pt", "BR", "");
					break;
				case 15:
					ListPreference_pre.setValueIndex(15);
					locale = new Locale("ko");
					break;
				case 16:
					ListPreference_pre.setValueIndex(16);
					locale = new Locale("tr");
					break;
				case 17:
					ListPreference_pre.setValueIndex(17);
					locale = new Locale("th");
					break;

				case 18:
					ListPreference_pre.setValueIndex(18);
					locale = new Locale("de", "DE", "");
					break;
				}
				// The locale is applied before appmanager starts, so its resources resolve in the
				// new language; choosing 5, for example, applies "ar".
				ref(locale);
				Intent intents = new Intent();
				intents.setClassName("jalsaro.apkmanagerpro",
						"jalsaro.apkmanagerpro.appmanager");
				startActivity(intents);

				// Returning false stops the framework from storing newValue a second time;
				// setValueIndex already did.
				return false;

			}

		});

	}

	/**
	 * If the model already begins with the manufacturer (case-sensitive), only the model is used:
	 * manufacturer "Acme" with model "Acme X1" gives "Acme X1", while "acme" with "X1" gives "Acme
	 * X1".
	 */
	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Null or empty input returns ""; otherwise only the first character is uppercased and the
	 * rest is kept as is.
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	/**
	 * Changes both the JVM default locale and this activity's base resources; only the locale
	 * field of the new Configuration is set.
	 */
	void ref(Locale locale) {
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext()
				.getResources()
				.updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// finish returns to whichever screen opened the settings.
			this.finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	  protected void onDestroy() {
	    super.onDestroy();
	    
	  }
	@Override
	  protected void onStart() {
	    // activityStart here and activityStop in onStop bracket the time the screen is visible.
	    EasyTracker.getInstance().activityStart(this);
	    super.onStart();
	  }
	    @Override
	  protected void onStop() {
	    EasyTracker.getInstance().activityStop(this);
	    super.onStop();
	  }
}
