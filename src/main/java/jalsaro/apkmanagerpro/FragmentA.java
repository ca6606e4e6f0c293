package jalsaro.apkmanagerpro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jalsaro.apkmanagerpro.widget.QuickActionView;

import com.appmanger.paid.views.AutoScaleTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Installed tab: lists the installed non-system apps and runs the chosen action (uninstall,
 * backup, open, store page, share) on the selection or on one long-pressed app.
 */
public class FragmentA extends Fragment {

	List<App> apps = new ArrayList<App>();
	List<String> archived = new ArrayList<String>();
	AppAdapter adapter;
	QuickActionView quickAction;
	static String[] app_options;
	data settings;
	View rootView;
	ListView myList;
	ViewStub viewStub;
	ImageView imageView_setting, imageView_selectall;
	AutoScaleTextView myImageViewText;
	FrameLayout FrameLayout_setting, FrameLayout_selectall;
	TextView app_action;
	private global1 selection = new global1();
	private Boolean select_all = false;

	/**
	 * True while an action runs on the long-pressed app alone; one_sele_int is then the index of
	 * that action in app_options.
	 */
	boolean one_sele = false;
	int one_sele_int = 0;
	int selected_list_item = 0;

	final int[] ICONS = new int[] { R.drawable.ic_file_delete,
			R.drawable.ic_sd_card2, R.drawable.ic_file_open,
			R.drawable.ic_install, R.drawable.ic_share_app };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_a, container, false);

		settings = new data(getActivity());
		myList = (ListView) rootView.findViewById(R.id.file_sdcard);
		viewStub = (ViewStub) rootView.findViewById(R.id.viewStub);
		myImageViewText = (AutoScaleTextView) rootView.findViewById(R.id.myImageViewText);
		app_action = (TextView) rootView.findViewById(R.id.app_action);
		imageView_setting = (ImageView) rootView.findViewById(R.id.imageView_setting);
		imageView_selectall = (ImageView) rootView.findViewById(R.id.imageView_selectall);
		FrameLayout_setting = (FrameLayout) rootView.findViewById(R.id.FrameLayout_setting);
		FrameLayout_selectall = (FrameLayout) rootView.findViewById(R.id.FrameLayout_selectall);

		app_options = getResources().getStringArray(R.array.app_options);
		default_mode(Integer.valueOf(settings.get_mode()));

		adapter = new AppAdapter();
		myList.setAdapter(adapter);
		reload();

		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				selection.set_listview_id(position);
				adapter.notifyDataSetChanged();
				show_count();
			}
		});

		myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				selected_list_item = position;
				show_menu(v, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						one_sele = true;
						one_sele_int = which;
						run_action(which);
					}
				});
				return true;
			}
		});

		FrameLayout_selectall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				arg0.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.onclick));
				if (select_all == false) {
					selection.selectall_listview_id(apps.size());
					select_all = true;
					imageView_selectall.setImageResource(R.drawable.ic_check_box);
				} else {
					selection.reset_listview_id();
					select_all = false;
					imageView_selectall.setImageResource(R.drawable.ic_uncheck_box);
				}
				adapter.notifyDataSetChanged();
				show_count();
			}
		});

		FrameLayout_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.onclick));
				show_menu(v, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						settings.set_mode(String.valueOf(which));
						default_mode(which);
					}
				});
			}
		});

		app_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				arg0.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.onclick));
				if (selection.size_listview_id() != 0) {
					one_sele = false;
					run_action(Integer.valueOf(settings.get_mode()));
				} else {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.lab_no_selct),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	/**
	 * Opens the menu of app_options at anchor.
	 */
	void show_menu(View anchor, DialogInterface.OnClickListener listener) {
		quickAction = QuickActionView.Builder(anchor);
		quickAction.setAdapter(new FragmentB.ActionItemAdapter(getActivity(),
				app_options, ICONS));
		quickAction.setNumColumns(1);
		quickAction.setOnClickListener(listener);
		quickAction.show();
	}

	/**
	 * Shows the label and icon of action mode i, an index into app_options.
	 */
	public void default_mode(int i) {
		myImageViewText.setText(app_options[i]);
		imageView_setting.setImageResource(ICONS[i]);
	}

	void show_count() {
		((appmanager) getActivity()).tab(String.format("%s (%d/%d)",
				getString(R.string.tab_instal), selection.size_listview_id(),
				apps.size()));
	}

	/**
	 * The apps an action works on: the long-pressed one when one_sele, else the selection.
	 */
	List<App> acted_apps() {
		List<App> list = new ArrayList<App>();
		if (one_sele) {
			list.add(apps.get(selected_list_item));
		} else {
			for (int position : selection.get_listview_id()) {
				list.add(apps.get(position));
			}
		}
		return list;
	}

	/**
	 * Runs action i of app_options. Uninstall (0), backup (1) and share (4) first copy the APKs
	 * into the storage folder; appmanager then uninstalls or shares when the copy is done.
	 */
	void run_action(int i) {
		List<App> list = acted_apps();
		switch (i) {
		case 0:
		case 1:
		case 4:
			String folder = new cmn_data(getActivity()).get_sd(getActivity());
			String[] old_files = new String[list.size()];
			String[] new_files = new String[list.size()];
			for (int k = 0; k < list.size(); k++) {
				App app = list.get(k);
				old_files[k] = app.getApkPath();
				new_files[k] = folder + "/" + app.getTitle() + "_"
						+ app.getVersionName() + ".apk";
			}
			((appmanager) getActivity()).batch_backup(old_files, new_files);
			break;
		case 2:
			PackageManager pm = getActivity().getPackageManager();
			for (App app : list) {
				Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
				if (intent != null) {
					startActivity(intent);
				}
			}
			break;
		case 3:
			for (App app : list) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + app.getPackageName())));
			}
			break;
		}
	}

	/**
	 * Reads the archived packages again and redraws the rows. The selection stays, since
	 * uninstall_all and get_subject run after this on the same apps.
	 */
	public void refresh_backup() {
		archived = Arrays.asList(new check_apk().getDir(getActivity()));
		adapter.notifyDataSetChanged();
	}

	public void uninstall_all() {
		for (App app : acted_apps()) {
			startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:"
					+ app.getPackageName())));
		}
		settings.set_loading_need(true);
	}

	/**
	 * count is the number of installed apps now; the list reloads when it differs.
	 */
	public void refresh_needed(int count) {
		if (count != apps.size()) {
			reload();
		}
	}

	/**
	 * Loads the list again. A detached tab loads when its view is made again.
	 */
	public void reload() {
		if (isAdded()) {
			new BackgroundAsyncTask().execute();
		}
	}

	public String get_subject() {
		List<App> list = acted_apps();
		String[] names = new String[list.size()];
		String[] packages = new String[list.size()];
		for (int k = 0; k < list.size(); k++) {
			names[k] = list.get(k).getTitle();
			packages[k] = list.get(k).getPackageName();
		}
		return settings.get_share(getActivity(), names, packages);
	}

	/**
	 * Orders by the index into R.array.app_sort: 0 name A-Z, 1 name Z-A, 2 size largest first.
	 */
	Comparator<App> comparator(int sort) {
		Comparator<App> by_name = new Comparator<App>() {
			public int compare(App a, App b) {
				return a.getTitle().compareToIgnoreCase(b.getTitle());
			}
		};
		switch (sort) {
		case 1:
			return Collections.reverseOrder(by_name);
		case 2:
			return new Comparator<App>() {
				public int compare(App a, App b) {
					return Long.valueOf(b.getSize()).compareTo(a.getSize());
				}
			};
		default:
			return by_name;
		}
	}

	class BackgroundAsyncTask extends AsyncTask<Void, Integer, List<App>> {

		PackageManager pm = getActivity().getPackageManager();
		appmanager activity = (appmanager) getActivity();
		int sort = Integer.valueOf(settings.get_sort());
		List<String> found;

		@Override
		protected void onPreExecute() {
			activity.set_pro_show();
		}

		@Override
		protected List<App> doInBackground(Void... params) {
			List<App> list = new ArrayList<App>();
			List<PackageInfo> packs = pm.getInstalledPackages(0);
			for (int i = 0; i < packs.size(); i++) {
				PackageInfo info = packs.get(i);
				ApplicationInfo appInfo = info.applicationInfo;
				if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
					App app = new App();
					app.setPackageName(info.packageName);
					app.setTitle(appInfo.loadLabel(pm).toString());
					app.setVersionName(info.versionName);
					app.setApkPath(appInfo.sourceDir);
					app.setSize(new File(appInfo.sourceDir).length());
					app.setIcon(appInfo.loadIcon(pm));
					list.add(app);
				}
				publishProgress((i + 1) * 100 / packs.size());
			}
			Collections.sort(list, comparator(sort));
			found = Arrays.asList(new check_apk().getDir(activity));
			return list;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			activity.set_pro(values[0]);
		}

		@Override
		protected void onPostExecute(List<App> result) {
			activity.set_pro_hide();
			apps = result;
			archived = found;
			selection.reset_listview_id();
			select_all = false;
			if (!isAdded()) {
				return;
			}
			imageView_selectall.setImageResource(R.drawable.ic_uncheck_box);
			adapter.notifyDataSetChanged();
			viewStub.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
			show_count();
		}
	}

	class AppAdapter extends ArrayAdapter<App> {

		AppAdapter() {
			super(getActivity(), R.layout.file_list);
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				row = getActivity().getLayoutInflater().inflate(R.layout.file_list,
						parent, false);
			}
			App app = apps.get(position);
			((ImageView) row.findViewById(R.id.img_fileimage1)).setImageDrawable(app.getIcon());
			((TextView) row.findViewById(R.id.tv_filename1)).setText(app.getTitle());
			((TextView) row.findViewById(R.id.tv_filesize1)).setText(app.getVersionName()
					+ " " + FragmentB.humanReadableByteCount(app.getSize()));
			((TextView) row.findViewById(R.id.tv_filedate1)).setText(archived
					.contains(app.getPackageName()) ? getString(R.string.tab_archived) : "");
			((CheckBox) row.findViewById(R.id.check)).setChecked(selection.checked
					.containsKey(position));
			return row;
		}
	}
}
