/*
 * Scans the configured storage folder and collects the package names of files the system can parse
 * as APK archives. getDir reads the folder path from cmn_data, walks the file listing held in the
 * static fields, and returns the names as an array; get_file_ext and set_ext give a
 * case-insensitive extension test. A single shared instance is available through getInstance.
 */
package jalsaro.apkmanagerpro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class check_apk {
	private static check_apk instance;
	static c_file_list file_list;
	cmn_data data;
	String cmn = "";
	String item_ext = "";
	String bytes = "";
	String hh = "";
	String file_name = "";
	int error = 0;
	int error2 = 0;
	boolean viewfile = false;
	private global1 globals = new global1();
	boolean switch_listview = true;

	int file_count = 0;
	int selected_list_item = 0;
	ArrayList<String> selectedlist = new ArrayList<String>();

	static File file = null;
	static File[] total_files;
	List<String> apk_file;

	String[] getDir(Context context) {
		file_list = new c_file_list();
		data = new cmn_data(context);
		File home = new File(data.get_sd(context));
		total_files = home.listFiles();
		// the folder may not exist or may not be readable
		if (total_files == null) {
			return new String[0];
		}
		file_count=total_files.length;
		apk_file = new ArrayList<String>();

		for (int i = 0; i < file_count; i++) {
			file = total_files[i];
			if (!file.isHidden() && file.canRead() && !file.isDirectory()) {
				file_name = file.getName().toString();
				if (set_ext(get_file_ext(file_name)))
					;
				String sourceDir = file.getPath();
				// Parsing the file itself decides the match, so a file is listed whatever its
				// extension if the package manager can read it, and skipped when the call returns
				// null.
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					apk_file.add(packageInfo.packageName);
				}
			}
		}	
		
		return apk_file.toArray(new String[apk_file.size()]);
	}

	/**
	 * Returns the substring from the last dot to the end, e.g. "app.apk" gives ".apk"; a name with
	 * no dot or a null value leaves the result empty.
	 */
	public String get_file_ext(String value) {
		String temp = "";
		try {
			temp = value.substring(value.lastIndexOf("."), value.length());
		} catch (IndexOutOfBoundsException e) {
			error2 = 1;
		} catch (NullPointerException e) {

		}
		if (error2 == 1) {
			try {
				temp = value.substring(value.lastIndexOf("."), value.length());
				error2 = 0;
			} catch (IndexOutOfBoundsException e) {

			} catch (NullPointerException e) {

			}
		}
		return temp;
	}

	public boolean set_ext(String search) {
		if (search.equalsIgnoreCase(".apk")) {
			return true;
		} else
			return false;
	}

	

	check_apk() {

	}

	public static synchronized check_apk getInstance() {
		if (instance == null) {
			instance = new check_apk();
		}
		return instance;
	}
}
