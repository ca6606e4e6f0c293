/*
 * Wraps the app's default SharedPreferences as typed settings: filter flag and bounds, list and
 * conversation sort orders, list animation, storage folder, language, a settings check string and
 * a launch counter. Each getter reads its key and, when the key is missing, writes and returns a
 * default, so the first read also persists the default. Each setter commits at once through one
 * editor created in the constructor. Several getters return their value through the shared temp
 * field.
 */
package jalsaro.apkmanagerpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class cmn_data {

	int count = 0;
	String temp = "";
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	/**
	 * Instances can be made directly or through getInstance; both read the default preferences
	 * file for the context's package.
	 */
	cmn_data(Context context) {
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		editor = sharedPreferences.edit();
	}

	// inc that count on every intro show
	int intro() {
		// Returns the count after incrementing it, e.g. stored "3" becomes "4" and 4 is returned;
		// on the first call it stores "1" but returns 0. A stored value that is not a number makes
		// Integer.valueOf throw NumberFormatException.
		int temp_int = 0;
		if (sharedPreferences.contains("count")) {
			temp = sharedPreferences.getString("count", "");
			temp_int = Integer.valueOf(temp) + 1;
			temp = String.valueOf(temp_int);
			editor.putString("count", temp);
			editor.commit();
		} else {
			editor.putString("count", "1");
			editor.commit();
			temp="1";
		}
		return temp_int;
	}

	// get that count on every intro show
	int count() {
		// Returns the stored count, or 0 on first use while seeding the key with "1", so the next
		// intro call returns 2.
		int count1 = 0;
		if (sharedPreferences.contains("count")) {
			count1 = Integer.valueOf(sharedPreferences.getString("count", ""));
		} else {
			editor.putString("count", "1");
			editor.commit();
		}
		return count1;
	}

	/**
	 * Created from the application context; the object keeps only the preferences and editor, not
	 * the context.
	 */
	private static cmn_data instance;

	public static synchronized cmn_data getInstance(Context context) {
		if (instance == null) {
			instance = new cmn_data(context.getApplicationContext());
		}
		return instance;
	}

	// filter
	void set_filter(boolean filter) {
		editor.putBoolean("filter", filter);
		editor.commit();
	}

	boolean get_filter() {
		// A missing key is stored as false and returned.
		boolean temp =false;
		if (sharedPreferences.contains("filter")) {
			 temp = sharedPreferences.getBoolean("filter",false);
		} else {
			
			editor.putBoolean("filter", temp);
			editor.commit();
		}
		return temp;
	}

	// filter start
		void set_filter_start(String filter_start) {
			editor.putString("filter_start", filter_start);
			editor.commit();
		}

		String get_filter_start() {
			if (sharedPreferences.contains("filter_start")) {
				 temp = sharedPreferences.getString("filter_start", "");
			} else {
				temp ="no";
				editor.putString("filter_start", temp);
				editor.commit();
			}
			return temp;
		}
	// filter end
			void set_filter_end(String filter_end) {
				editor.putString("filter_end", filter_end);
				editor.commit();
			}

			String get_filter_end() {
				if (sharedPreferences.contains("filter_end")) {
					 temp = sharedPreferences.getString("filter_end", "");
				} else {
					
					temp ="no";
					editor.putString("filter_end", temp);
					editor.commit();
				}
				return temp;
			}
	// list view default order in files
		void set_list_sort(String list_sort) {
			editor.putString("list_sort", list_sort);
			editor.commit();
		}

		String get_list_sort() {
			if (sharedPreferences.contains("list_sort")) {
				 temp = sharedPreferences.getString("list_sort", "");
			} else {
				
				// Sort defaults are stored as plain strings, "date desc" here and "Recent" for the
				// conversation order; callers must compare against the same text.
				temp ="date desc";
				editor.putString("list_sort", temp);
				editor.commit();
			}
			return temp;
		}

	// conv view default order in files
				void set_conv_sort(String conv_sort) {
					editor.putString("conv_sort", conv_sort);
					editor.commit();
				}

				String get_conv_sort() {
					if (sharedPreferences.contains("conv_sort")) {
						 temp = sharedPreferences.getString("conv_sort", "");
					} else {
						temp ="Recent";
						editor.putString("conv_sort", temp);
						editor.commit();
					}
					return temp;
				}
	// list_anim
	void set_list_anim(String list_anim) {
		editor.putString("list_anim", list_anim);
		editor.commit();
	}

	String get_list_anim() {
		if (sharedPreferences.contains("list_anim")) {
			 temp = sharedPreferences.getString("list_anim", "");
		} else {
			temp ="1";
			editor.putString("list_anim", temp);
			editor.commit();
		}
		return temp;
	}
	
	// get sd path
	public String get_sd(Context context) {
		String path = "";
		// The default folder is the external storage root plus "/" and the sd_cd string resource,
		// e.g. root /storage/x with resource y gives /storage/x/y; it is saved, so later reads
		// ignore changes to the resource.
		if (sharedPreferences.contains("sd_setting")) {
			path = sharedPreferences
					.getString("sd_setting", "");
		} else {
			// This local editor shadows the field; both commit to the same preferences.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() +"/"+ context.getResources().getString(R.string.sd_cd);
			editor.putString("sd_setting", path); // value to store
			editor.commit();
		}
		return path;
	}

	// set sd path
	public void set_sd(String path) {
		editor.putString("sd_setting", path); // value to store
		editor.commit();
	}

	// set language
	public void set_lan(String pos) {
		editor.putString("lan_setting", pos); // value to store
		editor.commit();
	}
	
	// get language
	public String get_lan() {
		String pos = "";
		if (sharedPreferences.contains("lan_setting")) {
			pos = sharedPreferences
					.getString("lan_setting", "");
		} else {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			pos = "no";
			editor.putString("lan_setting", pos); // value to store
			editor.commit();
		}
		return pos;
	}
	
	// set setting check
		public void set_setting_check(String pos) {
			editor.putString("check_setting", pos); // value to store
			editor.commit();
		}
		
		// get setting check
		public String get_setting_check() {
			String pos = "";
			if (sharedPreferences.contains("check_setting")) {
				pos = sharedPreferences
						.getString("check_setting", "");
			} else {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Default of eight dash-separated digits, stored as one string.
				pos = "1-1-1-1-1-1-0-0";
				editor.putString("check_setting", pos); // value to store
				editor.commit();
			}
			return pos;
		}
		

}
