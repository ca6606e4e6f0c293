/*
 * Browses folders on external storage in a ListView and acts on the files listed there. A load
 * runs through BackgroundAsyncTask. Its onPostExecute calls getDir on the current folder cmn to
 * rebuild the static fileList, then adp copies those entries into model, which FileAdapter and
 * FileHolder draw; row positions index fileList, so both must come from the same load. Each entry
 * carries a type code from getDir and set_ext that picks its icon, its long-press menu and whether
 * it can be checked. A long press acts on one file (open, rename, delete, share, or extract a
 * zip), while app_action applies the saved file mode (view, delete, share or zip) to the checked
 * rows held in selection. Static fields such as cmn, fileList, context, pm and multiple_select are
 * shared with the nested helper classes, and compress1 writes a zip in the background and reloads
 * when done.
 */
package jalsaro.apkmanagerpro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jalsaro.apkmanagerpro.widget.ActionItemText;
import jalsaro.apkmanagerpro.widget.QuickActionView;

import com.appmanger.paid.views.AutoScaleTextView;
import com.nineoldandroids.animation.ObjectAnimator;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FragmentB extends Fragment {
	
	
	/**
	 * Set in onCreateView. isPackageExists, and so check_installed_apk, use it, which means they
	 * depend on a view having been created first.
	 */
	static PackageManager pm;
	/**
	 * Indexed by the power of 1024 computed in humanReadableByteCount: 0 for bytes, 1 for
	 * kilobytes, and so on up to 4.
	 */
	final static String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
	/**
	 * Backing list of FileAdapter, which hands it to ArrayAdapter, so adapter.add and
	 * adapter.clear change this same list and getView reads rows from it by position.
	 */
	List<file_adpater> model;
	FileAdapter adapter;
	QuickActionView quickAction;
	/**
	 * Entries of the folder last listed by getDir, in display order. Row i of myList is entry i
	 * here; the listeners read getvalue as the entry's path, getItem as its name and getItem_type
	 * as its numeric type code stored as a string.
	 */
	static c_file_list fileList;
	static String[] file_options, zip_options, apk_options, mode_options;
	AlertDialog.Builder alert;
	static File[] total_files;
	Date filedate;
	data settings;
	cmn_data cmnData;
	String item_ext = "", size_text = "", extraText = "", fileName = "";
	/**
	 * Path of the folder being shown. Each load lists it, new zips are written into it, extraction
	 * targets it, and FileHolder rebuilds APK paths from it.
	 */
	static String cmn = "";
	View rootView;
	ListView myList;
	static File file = null;
	ImageView imageView_setting;
	AutoScaleTextView myImageViewText;
	FrameLayout default_folder, FrameLayout_setting, FrameLayout_selectall;
	ImageView imageView_selectall;
	/**
	 * Picks the list's choice mode in getDir and whether FileHolder shows row checkboxes.
	 */
	static boolean multiple_select = true;
	AsyncTask<Void, Integer, Void> mTask;
	/**
	 * Snapshot of the checked positions, taken when app_action or get_subject runs.
	 */
	private static int[] selectedPositions;
	/**
	 * Whether the select-all button last checked the rows; each load resets it to false.
	 */
	static private Boolean select_all = false;
	ViewStub viewStub;
	TextView app_action;
	private String root = "";
	/**
	 * Written by get_count and by the delete confirmation in app_action; the select-all handler
	 * uses its own local count instead.
	 */
	private static int count = 0;
	int error = 0, error2 = 0;
	boolean viewfile = false, switch_listview = true;
	/**
	 * list_selected holds how many entries listFiles returned in the last getDir, hidden ones
	 * included. selected_list_item is the position last clicked or long-pressed, and the rename,
	 * delete, share and open helpers read it when they run.
	 */
	int list_selected = 0, selected_list_item = 0;
	/**
	 * Each icon array pairs by index with a menu string array, since ActionItemAdapter reads
	 * icons[i] for items[i]. The index order is also what the long-press handler's switch expects.
	 */
	final int[] FILE_ICONS = new int[] { R.drawable.ic_file_open,
			R.drawable.ic_rename, R.drawable.ic_file_delete,
			R.drawable.ic_share_app };
	final int[] APK_ICONS = new int[] { R.drawable.ic_install,
			R.drawable.ic_rename, R.drawable.ic_file_delete,
			R.drawable.ic_share_app };
	/**
	 * One entry longer than the APK and file arrays because the zip menu starts with an extract
	 * row.
	 */
	final int[] ZIP_ICONS = new int[] { R.drawable.ic_zip, R.drawable.ic_file_open,
			R.drawable.ic_rename, R.drawable.ic_file_delete,
			R.drawable.ic_share_app };
	/**
	 * Order matches the cases in default_file_mode and in app_action: 0 view, 1 delete, 2 share, 3
	 * zip.
	 */
	final int[] MODE_ICONS = new int[] { R.drawable.ic_install,
			R.drawable.ic_file_delete, R.drawable.ic_share_app,
			R.drawable.ic_zip };
	/**
	 * Checked positions. BackgroundAsyncTask replaces it with a new instance before each load, so
	 * a reload drops the whole selection.
	 */
	private global1 selection = new global1();
	/**
	 * Labels set once in onCreateView. installed and RESTORE end with a space and come before an
	 * APK's size, while iteams starts with a space and follows a folder's child count.
	 */
	private static String installed, iteams, RESTORE;
	Boolean default_folder_vist = false;
	int width = 0;
	/**
	 * List scroll state saved before a load and restored after the new adapter is set, so
	 * reloading the same folder keeps the scroll position.
	 */
	private Parcelable state;
	static Context context;
	ObjectAnimator animation_set, animation_set2;
	Handler mHandler = new Handler();
	
	@Override
	public void onDestroy() {
		mHandler = new Handler();
		adapter = new FileAdapter();
		model = new ArrayList<file_adpater>();
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_a, container, false);
        
		// context and pm are static and shared with the static helpers and FileHolder. They
		// refer to the activity of the latest onCreateView.
		context = getActivity();
		settings = new data(getActivity());
		myList = (ListView) rootView.findViewById(R.id.file_sdcard);
		viewStub =  (ViewStub) rootView.findViewById(R.id.viewStub);
		myImageViewText = (AutoScaleTextView) rootView.findViewById(R.id.myImageViewText);
		
		app_action = (TextView) rootView.findViewById(R.id.app_action);
		imageView_setting = (ImageView) rootView.findViewById(R.id.imageView_setting);
		imageView_selectall = (ImageView) rootView.findViewById(R.id.imageView_selectall);
		
		FrameLayout_setting = (FrameLayout) rootView.findViewById(R.id.FrameLayout_setting);
		FrameLayout_selectall = (FrameLayout) rootView.findViewById(R.id.FrameLayout_selectall);
		
		default_folder = (FrameLayout) rootView.findViewById(R.id.default_folder);
		
		pm = getActivity().getPackageManager();
		model = new ArrayList<file_adpater>();
		
		myList.setSelector(R.drawable.selecter_list);

		myList.setFocusable(false);
		myList.setFocusableInTouchMode(false);
		cmnData = new cmn_data(getActivity());
		
		// Menu labels are read before default_file_mode below, which indexes mode_options.
		file_options = getResources().getStringArray(R.array.file_options);
		zip_options = getResources().getStringArray(R.array.zip_options);
		apk_options = getResources().getStringArray(R.array.apk_options);
		mode_options = getResources().getStringArray(R.array.file_menu_mode);
		installed = getResources().getString(R.string.tab_instal)+" ";
		RESTORE = getResources().getString(R.string.option_restore)+" ";
		iteams = " "+getResources().getString(R.string.list_iteams);
		
		// The saved mode is stored as a string and parsed here. It must be a valid index into
		// mode_options, because default_file_mode uses it directly.
		default_file_mode(Integer.valueOf(settings.get_file_mode()));

		default_folder_vist = false;
		try {

			// Only mounted storage leads to a listing; otherwise a Crouton alert appears after 600
			// ms and the list stays empty.
			if (isSdPresent()) {
				// getDir compares each listed path with root to decide whether to add a row
				// leading to the parent folder.
				root = Environment.getExternalStorageDirectory().getPath();
				
					String path = cmnData.get_sd(context);
					File folder = new File(path);
					// Creates the saved folder if it is absent, so getDir has a directory to list
					// on the first load.
					folder.mkdirs();

					cmn = cmnData.get_sd(context);

					// Skipped while settings report a load in progress, so two loads do not
					// rebuild the list at once.
					if (settings.get_loading() == false) {
						mTask = new BackgroundAsyncTask().execute();
					}

			} else {

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Crouton.makeText(
								getActivity(),
								getResources().getString(R.string.sd_crd),
								Style.ALERT).show();
					}
				}, 600);

			}

		} catch (IndexOutOfBoundsException e1) {
			mTask.cancel(true);
		} catch (NullPointerException e1) {
			mTask.cancel(true);
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			mTask.cancel(true);
		} catch (Throwable t){
			mTask.cancel(true);
		}
		
		

		myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Stored for the menu handlers and for file_open, file_rename, file_delete and
				// share_file, which read it later instead of taking the position as an argument.
				selected_list_item = position;
				quickAction = QuickActionView.Builder(v);
				
				// The menu depends on the item type: APKs (1) get apk_options, zips (6) get
				// zip_options, and everything else gets file_options. ActionItemAdapter reads one
				// icon per string, so each icon array needs at least as many entries as its string
				// array.
				if (Integer.valueOf(fileList.getItem_type(selected_list_item)) == 1) {
					
					quickAction.setAdapter(new ActionItemAdapter(getActivity(),
							apk_options, APK_ICONS));
					
				}  else if (Integer.valueOf(fileList.getItem_type(selected_list_item)) == 6) {
					
					quickAction.setAdapter(new ActionItemAdapter(getActivity(),
							zip_options, ZIP_ICONS));
					
				} else {
					
					quickAction.setAdapter(new ActionItemAdapter(getActivity(),
							file_options, FILE_ICONS));
					
				}
				
				
				
				quickAction.setNumColumns(1);
				

				quickAction
						.setOnClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();

								// which is the row index in the shown menu. Zips have an extra
								// first row, so for type 6 each case runs the action that sits one
								// step earlier in the file menu; for example which 3 deletes a zip
								// but shares an APK or other file. Case 4 exists only in the zip
								// menu.
								switch (which) {
								case 0:
									if (Integer.valueOf(fileList
											.getItem_type(selected_list_item)) == 6) {
										try {
											// Extracts the zip into cmn. The name is the last path
											// segment, so /sdcard/a/b.zip gives b.zip. The reload
											// in finally starts as soon as execute returns,
											// whatever happened.
											String[] separated = fileList
													.getvalue(
															selected_list_item)
													.toString().split("/");
											int n = separated.length;
											String name = separated[n - 1]
													.toString();
											new uncompress(getActivity(),
													cmn + "/", name)
													.execute();
										} catch (Throwable t) {
										} finally {
											mTask = new BackgroundAsyncTask()
													.execute();
										}
									} else {
										file_open();
									}
									break;

								case 1:
									if (Integer.valueOf(fileList
											.getItem_type(selected_list_item)) == 6) {
										file_open();
									} else {
										file_rename();
									}

									break;

								case 2:

									if (Integer.valueOf(fileList
											.getItem_type(selected_list_item)) == 6) {
										file_rename();
									} else {
										file_delete();
									}

									break;

								case 3:

									if (Integer.valueOf(fileList
											.getItem_type(selected_list_item)) == 6) {
										file_delete();
									} else {
										share_file();
									}

									break;
								case 4:
									if (Integer.valueOf(fileList
											.getItem_type(selected_list_item)) == 6) {
										share_file();
										
									}

									break;

								}
							}

						});

				final int check_option = Integer.valueOf(fileList
						.getItem_type(selected_list_item));

				// Folders (0) and the parent entry (98) get no menu, although the adapter and
				// listener above are still built for them.
				if ((check_option == 0) || (check_option == 98)) {

				} else {
					quickAction.show();
				}

				return true;

			}

		});

		// Setting onItemClickListener
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				selected_list_item = position;

				try {
					// Entry paths come from getDir: for the parent entry this is the parent
					// folder, so tapping that row moves up one level.
					File file = new File(fileList.getvalue(position));

					if (file.isDirectory()) {

						if (file.canRead()) {

							// Unreadable folders are ignored; a readable one becomes cmn and is
							// loaded.
							cmn = fileList.getvalue(position);
							if (settings.get_loading() == false) {
								mTask = new BackgroundAsyncTask().execute();
							}

						}

					} else {

						final int check_option = Integer.valueOf(fileList
								.getItem_type(position));

						if ((check_option == 0) || (check_option == 98)) {

						} else {

							// Records the file's position and shows selected over selectable
							// counts on the second tab, for example (2/5) with two files picked
							// among five.
							selection.set_listview_id(position);
							((appmanager)getActivity()).tab2.setText(String.format("%s (%d/%d)",getActivity().getString(R.string.tab_archived),selection.size_listview_id(),get_count())) ;
						}

					}

				} catch (Exception e) {

					mTask.cancel(true);

				}

			}
		});

		default_folder.setOnClickListener(new View.OnClickListener() {
			@Override				
			public void onClick(View v) {

				// The button acts only while visible, which show() allows only when cmn differs
				// from the saved default folder.
				if (default_folder.getVisibility() == View.VISIBLE) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(getActivity().getString(
							R.string.def_fold));
					builder.setIcon(R.drawable.ic_folder);
					
					String Message = getActivity().getString(
							R.string.def_fold_q);
					
					
					String path = "\n\n"+"[ "+cmn+" ]";
					
					Spannable WordtoSpan = new SpannableString(
							Message + path.toString());
					
					// Both spans start after Message, so only the bracketed path is coloured.
					WordtoSpan.setSpan(
							new ForegroundColorSpan(Color.BLUE),
							Message.length(),
							WordtoSpan.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					WordtoSpan.setSpan(
							new RelativeSizeSpan(1.0f),
							Message.length(),
							WordtoSpan.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					builder.setMessage(WordtoSpan);
					
					builder.setPositiveButton(
							getActivity().getString(
									R.string.ib_ok_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

									// Passes cmn to cmnData.set_sd; onCreateView reads its
									// starting folder through cmnData.get_sd.
									cmnData.set_sd(cmn);
									
									
									String done_message = getActivity()
											.getString(
													R.string.def_fold)
											+ " "
											+ getActivity()
													.getString(
															R.string.def_fold_done)
											+ " !";

									Toast.makeText(
											getActivity(),
											done_message, Toast.LENGTH_SHORT)
											.show();
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(
							getActivity().getString(
									R.string.ib_no_button),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					AlertDialog alert = builder.create();
					alert.show();

				}
			}
		});

		FrameLayout_selectall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				arg0.startAnimation(AnimationUtils.loadAnimation(context, R.anim.onclick));
				
				int count = 0;
				
				// Selection is cleared first in both branches, so the first tap picks the file
				// rows and the second tap leaves nothing selected.
				selection.reset_listview_id();
					
				if (select_all == false) {
					// Checks and counts only rows that are neither folder nor parent entry. With a
					// parent row, two folders and three files, three rows are checked and the tab
					// shows (3/3).
					final int itemCount = myList.getCount();

					for (int i = 0; i < itemCount; i++) {

						
						int check_option = Integer.valueOf(fileList.getItem_type(i));
						
						if ((check_option == 0) || (check_option == 98)) {

						} else {
						
						myList.setItemChecked(i, true);
						selection.set_listview_id(i);
						count++;
						
						}					
					}
					selection.set_listview(true);
					select_all = true;
					
					((appmanager) getActivity()).tab2.setText(String.format("%s (%d/%d)", getActivity().getString(R.string.tab_archived),count,get_count()));
					
					imageView_selectall.setImageResource(R.drawable.ic_check_box);
				} else {
					select_all = false;
					int itemCount;
					itemCount = myList.getCount();

					// Unchecks the rows; selection was already emptied above, so the tab shows
					// zero selected.
					for (int i = 0; i < itemCount; i++) {
						myList.setItemChecked(i, false);
						
					}
					selection.set_listview(true);
					((appmanager) getActivity()).tab2.setText(String.format("%s (%d/%d)", getActivity().getString(R.string.tab_archived),0,get_count()));
					imageView_selectall.setImageResource(R.drawable.ic_uncheck_box);

					
				}
				
				
			}
		});
		
		FrameLayout_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				v.startAnimation(AnimationUtils.loadAnimation(context ,R.anim.onclick));
				
				quickAction = QuickActionView.Builder(v);
				
				quickAction.setAdapter(new ActionItemAdapter(getActivity(),
						mode_options, MODE_ICONS));
				
				quickAction.setNumColumns(1);
				

				// The chosen menu index is saved as the file mode and shown at once; app_action
				// reads the saved value each time it runs.
				quickAction.setOnClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						
						settings.set_file_mode(String.valueOf(which));
						
						default_file_mode(which);

					}
				});

					quickAction.show();
				
			}
		});

		app_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				arg0.startAnimation(AnimationUtils.loadAnimation(context ,R.anim.onclick));
				
				// Positions are copied from selection at tap time; the delete confirmation later
				// reads selection again itself.
				selectedPositions = toIntArray(selection.get_listview_id());

				final int selected_count = selectedPositions.length;

				// With no checked row nothing happens but a toast.
				if (selection.size_listview_id() != 0) {

					// Mode values follow mode_options order as saved by the settings button: 0
					// view, 1 delete, 2 share, 3 zip.
					switch (Integer.valueOf(settings.get_file_mode())) {
					case 0:

						// Opens each checked file with ACTION_VIEW and a MIME type guessed from
						// its extension, one activity start per file. Each failure shows its own
						// toast and the loop goes on.
						for (int i = 0; i < selected_count; i++) {

							int check_option = Integer.valueOf(fileList
									.getItem_type(selectedPositions[i]));

							if (check_option == 98) {

							} else {

								try {
									Intent myIntent = new Intent(
											Intent.ACTION_VIEW);
									File file = new File(fileList
											.getvalue(selectedPositions[i]));

									String extension = MimeTypeMap
											.getFileExtensionFromUrl(Uri
													.fromFile(file).toString());
									String mimetype = MimeTypeMap
											.getSingleton()
											.getMimeTypeFromExtension(extension);
									myIntent.setDataAndType(Uri.fromFile(file),
											mimetype);
									startActivity(myIntent);

								} catch (IndexOutOfBoundsException e) {

									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.file_error),
											Toast.LENGTH_SHORT).show();

								} catch (NullPointerException e) {
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.file_error),
											Toast.LENGTH_SHORT).show();
								} catch (IllegalStateException e) {
									e.printStackTrace();
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.file_error),
											Toast.LENGTH_SHORT).show();

								} catch (Throwable t) {
									Toast.makeText(
											getActivity(),
											getResources().getString(
													R.string.file_error),
											Toast.LENGTH_SHORT).show();
								}

							}

						}

						break;

					case 1:

						alert = new AlertDialog.Builder(getActivity());

						alert.setIcon(R.drawable.ic_file_delete);
						alert.setTitle(getResources().getString(
								R.string.ib_con_del));

						// Lists the names to delete, skipping the parent entry, and counts them
						// for the message; with no such names no dialog appears.
						StringBuilder names = new StringBuilder();
						count = 0;
						for (int i = 0; i < selected_count; i++) {

							int check_option = Integer.valueOf(fileList
									.getItem_type(selectedPositions[i]));
							if (check_option == 98) {

							} else {

								names.append("\n"
										+ fileList.getItem(selectedPositions[i]));

								count = count + 1;

							}

						}

						String Message = getResources().getString(
								R.string.ib_con_del1)
								+ " "
								+ count
								+ " "
								+ getResources().getString(
										R.string.ib_con_del2);

						Spannable WordtoSpan = new SpannableString(
								Message + names.toString());
						// The red, smaller text covers only the appended names.
						WordtoSpan.setSpan(
								new ForegroundColorSpan(Color.RED),
								Message.length(),
								WordtoSpan.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						WordtoSpan.setSpan(
								new RelativeSizeSpan(0.8f),
								Message.length(),
								WordtoSpan.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						alert.setMessage(WordtoSpan);

						alert.setPositiveButton(
								getResources().getString(R.string.ib_ok_button),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										// Deletes the files and unchecks their rows; the finally
										// block reloads the folder even if a deletion threw
										// partway.
										try {

											int[] positions = toIntArray(selection
													.get_listview_id());

											final int total = positions.length;

											for (int i = 0; i < total; i++) {

												int check_option = Integer
														.valueOf(fileList
																.getItem_type(positions[i]));
												if (check_option == 98) {

												} else {

													File file = new File(
															fileList.getvalue(
																	positions[i])
																	.toString());
													file.delete();

													myList.setItemChecked(
															positions[i],
															false);

												}

											}

										} catch (Throwable t) {
										} finally {
											mTask = new BackgroundAsyncTask()
													.execute();
											dialog.dismiss();
										}

									}
								});

						alert.setNegativeButton(
								getResources().getString(R.string.ib_no_button),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						if (count > 0) {
							alert.show();
						}

						break;

					case 2:

						// Shares the checked files in one ACTION_SEND_MULTIPLE intent. The text
						// body comes from get_subject and the subject count is selected_count.
						try {

							Intent intent2 = new Intent(
									android.content.Intent.ACTION_SEND_MULTIPLE);

							intent2.setType("text/plain");

							intent2.putExtra(android.content.Intent.EXTRA_TEXT,
									Html.fromHtml(get_subject()));
							
							String subject = String.format(" %s %d %s ", getResources()
									.getString(R.string.tit_shr),
									selected_count, getResources().getString(R.string.tit_shr1));
							intent2.putExtra(android.content.Intent.EXTRA_SUBJECT,
									subject);

							ArrayList<Uri> uris = new ArrayList<Uri>();

							for (int i = 0; i < selected_count; i++) {
								int check_option = Integer.valueOf(fileList
										.getItem_type(selectedPositions[i]));
								if (check_option == 98) {

								} else {
									Uri u = Uri.fromFile(new File(fileList
											.getvalue(selectedPositions[i])
											.toString()));
									uris.add(u);
								}
							}
							intent2.putParcelableArrayListExtra(
									Intent.EXTRA_STREAM, uris);
							getActivity().startActivity(intent2);

						} catch (ActivityNotFoundException ex) {

						}

						break;

					case 3:

	try {
							final ArrayList<String> value = new ArrayList<String>();
							for (int i = 0; i < selected_count; i++) {
								int check_option = Integer.valueOf(fileList
										.getItem_type(selectedPositions[i]));

								if ((check_option == 0)
										|| (check_option == 98)) {

								} else {

									value.add(fileList.getvalue(
											selectedPositions[i]).toString());
								}
							}
							// The default zip name is the file count, the compress title and the
							// current time with an underscore between hours and minutes; .zip is
							// appended in the editor.
							SimpleDateFormat formatter = new SimpleDateFormat(
									" dd MMM yy hh_mm_a");
							final String file_name = value.size()
									+ " "
									+ getResources().getString(
											R.string.compress_title)
									+ formatter.format(new Date());

							AlertDialog.Builder alert = new AlertDialog.Builder(
									getActivity());
							alert.setTitle(getResources().getString(
									R.string.comp_tit));
							alert.setMessage(getResources().getString(
									R.string.comp_dest));
							alert.setIcon(R.drawable.ic_zip);

							final EditText input = new EditText(getActivity());
							input.setText(file_name + ".zip");
							alert.setView(input);

							alert.setPositiveButton(
									getResources().getString(R.string.Ok_button),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											String zip_name = input.getText()
													.toString();

											// An empty name does nothing. The zip goes into cmn as
											// it stands when OK is tapped, and compress1 gets an
											// empty first array, so it only zips the given paths.
											if (zip_name.length() > 0) {
												try {

													String zip_path = cmn + "/" + zip_name;
													new compress1(
															getActivity(),
															new String[]{},
															zip_path,
															value.toArray(new String[value
																	.size()]))
															.execute();

													// Set as soon as compression starts, not when it
													// ends.
													settings.set_ref_need_aft_comp(true);

												} catch (Throwable t) {
												}
											}

										}
									});

							alert.setNegativeButton(
									getResources().getString(
											R.string.cancel_button),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									});

							alert.create().show();

						} catch (Throwable t) {

						}


						break;

					}

				} else {
					Toast.makeText(context,
							getResources().getString(R.string.lab_no_selct),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	/**
	 * Unboxes the positions into an array, keeping the list's own order.
	 */
	int[] toIntArray(List<Integer> list) {
		int[] ret = new int[list.size()];
		int i = 0;
		for (Integer e : list)
			ret[i++] = e;
		return ret;
	}

	/**
	 * Counts rows that can be checked, meaning neither folders (0) nor the parent entry (98). It
	 * walks myList.getCount rows against fileList, so both must come from the same load; a parent
	 * row, two folders and three files give 3.
	 */
	int get_count() {
		final int itemCount = myList.getCount();
		
		count = 0;
		
		for (int i = 0; i < itemCount; i++) {

			int check_option = Integer.valueOf(fileList.getItem_type(i));
			
			if ((check_option == 0) || (check_option == 98)) {

			} else {
				count++;
			}

		}
		
		return count;
	}
	
	
	
	
	/**
	 * Shows the label and icon for file mode i. i indexes mode_options, so it must lie within that
	 * array, and only 0 to 3 change the icon.
	 */
	public void default_file_mode(int i) {

		myImageViewText.setText(mode_options[i]);

		switch (i) {
		case 0:
			imageView_setting.setImageResource(R.drawable.ic_install);

			break;

		case 1:
			imageView_setting.setImageResource(R.drawable.ic_file_delete);
			break;

		case 2:
			imageView_setting.setImageResource(R.drawable.ic_share_app);
			break;

		case 3:
			imageView_setting.setImageResource(R.drawable.ic_zip);
			break;

		}

	}
	
	/**
	 * Folders come before files, and within each group newer entries come first because compare1
	 * reverses the order of last-modified times. Folders changed at 200 and 100 sort as 200, then
	 * 100.
	 */
	Comparator<? super File> filecomparator = new Comparator<File>() {

		public int compare(File file1, File file2) {
			if (file1.isDirectory()) {
				if (file2.isDirectory()) {
					return compare1(file1.lastModified(),
							file2.lastModified());

				} else {
					return -1;
				}
			} else {
				if (file2.isDirectory()) {
					return 1;
				} else {
					return compare1(file1.lastModified(),
							file2.lastModified());
				}
			}
		}
	};

	/**
	 * Runs on the UI thread from the loading task's onPostExecute, since it sets the list's choice
	 * mode and clears the adapter, and builds fileList for dirPath. adp then refills the adapter.
	 */
	private void getDir(String dirPath) {

		if (multiple_select == true) {
			myList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} else {
			myList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}

		selection.reset_listview_id();
		fileList = new c_file_list();
		final File f = new File(dirPath);

		total_files = f.listFiles();

		// At the storage root no upward row is added; elsewhere row 0 is the parent entry, so the
		// file rows start at position 1.
		if (!dirPath.equals(root)) {
			viewfile = true;

			// entry leading back to the parent folder
			fileList.setItem(cmn);
			fileList.setItem_size("");
			fileList.setItem_date("");
			fileList.setItem_type("98");
			fileList.setPath(f.getParent());

		} else {

			viewfile = false;

		}

		Arrays.sort(total_files, filecomparator);

		// This raw count, hidden and unreadable entries included, is what set_viewstud later
		// receives.
		list_selected = total_files.length;

		for (int i = 0; i < list_selected; i++) {
			file = total_files[i];

			// Hidden or unreadable entries get no row at all.
			if (!file.isHidden() && file.canRead()) {
				// The path is appended first in both branches, keeping it in step with the name,
				// size and type added below.
				fileList.setPath(file.getPath());
				if (file.isDirectory()) {

					filedate = new Date(file.lastModified());

					// A folder's size column is its number of names from list(), hidden ones
					// included.
					final String[] children = file.list();
					int child_count = children.length;
					fileList.setItem(file.getName());
					fileList.setItem_size(String.valueOf(child_count).concat(iteams));

					try {
						fileList.setItem_date(getTimeDiff(filedate));
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {

					} catch (NullPointerException e) {

					} catch (IllegalStateException e) {

					} catch (Throwable t) {

					}

					fileList.setItem_type("0");

				} else {

					fileName = file.getName().toString();

					// The type comes from the text after the last dot: a.tar.gz gives .gz and so
					// type 99. A name with no dot makes substring throw, leaves the extension
					// empty, and also gives 99.
					set_ext(get_file_ext(fileName));

					filedate = new Date(file.lastModified());

					fileList.setItem(fileName);

					fileList.setItem_size(humanReadableByteCount(file.length()));

					/* get last modified date */

					try {
						fileList.setItem_date(getTimeDiff(filedate));
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {

					} catch (NullPointerException e) {

					} catch (IllegalStateException e) {

					} catch (Throwable t) {

					}

				}
			}

		}

		try {

			// A new adapter over model is created and cleared, which empties model; adp refills it
			// from fileList right after.
			adapter = new FileAdapter();
			adapter.clear();
			
			
			adapter.notifyDataSetChanged();
			

		} catch (IndexOutOfBoundsException e) {

		} catch (NullPointerException e) {

		} catch (IllegalStateException e) {

		} catch (Throwable t) {

		}
		

	}

	/**
	 * Copies each fileList entry into a row object, with the type code carried as the image field
	 * that FileHolder reads. It needs the adapter created by getDir, so it runs after that call.
	 */
	public void adp() {

		final int size = fileList.get_size_iteam();

		for (int i = 0; i < size; i++) {
			file_adpater r = new file_adpater();

			r.setFile_name(fileList.getItem(i));

			r.setFile_size(fileList.getItem_size(i));

			r.setFile_date(fileList.getItem_date(i));

			r.setFile_img(fileList.getItem_type(i));

			adapter.add(r);

		}

	}

	/**
	 * multiple_select sets the list's choice mode in getDir and the checkbox visibility in
	 * FileHolder, so the folder is reloaded for the change to show.
	 */
	public void change_chacked_list(boolean multiple) {

		multiple_select = multiple;

		if (settings.get_loading() == false) {
			mTask = new BackgroundAsyncTask().execute();
		}

	}

	/**
	 * Returns o2 compared with o1, which reverses the natural order: 200 against 100 gives a
	 * negative value, so the newer time sorts first.
	 */
	public int compare1(Long o1, Long o2) {
		return o2.compareTo(o1);
	}

	/**
	 * Returns the extension with its dot, from the last dot to the end. If substring throws, the
	 * call is tried once more before ext is returned as it stands.
	 */
	public String get_file_ext(String name) {
		String ext = "";
		try {
			ext = name.substring(name.lastIndexOf("."), name.length());

		} catch (IndexOutOfBoundsException e) {
			error2 = 1;
		} catch (NullPointerException e) {

		}

		if (error2 == 1) {
			try {
				ext = name.substring(name.lastIndexOf("."), name.length());
				error2 = 0;
			} catch (IndexOutOfBoundsException e) {

			} catch (NullPointerException e) {

			}
		}

		return ext;
	}

	/**
	 * Picks the power of 1024 from the logarithm and prints at most one decimal. 1536 bytes give a
	 * log ratio near 1.06, so group 1 and 1536/1024 = 1.5, shown as 1.5 KB; 500 bytes give 500 B.
	 * Zero or negative sizes give 0 with no unit.
	 */
	public static String humanReadableByteCount(long bytes) {
		String s;
		if ((bytes <= 0L)) {
			s = "0";
		} else {
			final int digitGroups = (int) (Math.log10(bytes) / Math
					.log10(1024.0F));
			s = (new DecimalFormat("#,##0.#")).format((bytes / Math.pow(1024.0F, digitGroups))) 
			+ " " + units[digitGroups];
		}

		return s;
	}

	/**
	 * Maps an extension to the item type code stored in fileList. Matching ignores case, so ".APK"
	 * is also type 1. Codes 0 (folder) and 98 (parent entry) are set in getDir, and any unlisted
	 * extension becomes 99. FileHolder picks icons from the same codes.
	 */
	public void set_ext(String ext) {

		if (ext.equalsIgnoreCase(".apk")) {
			fileList.setItem_type("1");
		} else if (ext.equalsIgnoreCase(".mp4")) {
			fileList.setItem_type("4");

		} else if (ext.equalsIgnoreCase(".3gp")) {
			fileList.setItem_type("5");

		} else if (ext.equalsIgnoreCase(".zip")) {
			fileList.setItem_type("6");

		} else if (ext.equalsIgnoreCase(".pdf")) {
			fileList.setItem_type("7");

		} else if (ext.equalsIgnoreCase(".html")) {
			fileList.setItem_type("8");

		} else if (ext.equalsIgnoreCase(".txt")) {
			fileList.setItem_type("9");

		} else if (ext.equalsIgnoreCase(".csv")) {
			fileList.setItem_type("10");

		} else if (ext.equalsIgnoreCase(".doc")) {
			fileList.setItem_type("11");

		} else if (ext.equalsIgnoreCase(".mp3") || ext.equalsIgnoreCase(".m4v")
				|| ext.equalsIgnoreCase(".wmv") || ext.equalsIgnoreCase(".ogg")
				|| ext.equalsIgnoreCase(".wav")) {

			fileList.setItem_type("2");

		} else if (ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".jpg")
				|| ext.equalsIgnoreCase(".png") || ext.equalsIgnoreCase(".gif")
				|| ext.equalsIgnoreCase(".tiff")) {

			fileList.setItem_type("3");

		} else {
			fileList.setItem_type("99");
		}

	}

	/**
	 * entry_count is the raw entry count from getDir. The stub is shown for 0 and hidden for
	 * anything above. Each branch calls setVisibility twice: a ViewStub's first call only
	 * inflates layout/empty_view.xml, which stays shown, and the second reaches that view.
	 */
	public void set_viewstud(int entry_count) {

		if (entry_count >= 1) {
			viewStub.setVisibility(ViewStub.INVISIBLE);
			viewStub.setVisibility(View.INVISIBLE);

		} else {
			viewStub.setVisibility(ViewStub.VISIBLE);
			viewStub.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Turns the modification time into a phrase relative to now in the device locale, with no
	 * minimum resolution; callers catch the declared ParseException.
	 */
	private String getTimeDiff(Date time) throws ParseException {

		Date now = new Date();

		CharSequence timeago = DateUtils.getRelativeTimeSpanString(
				time.getTime(), now.getTime(), 0);

		return timeago.toString();

	}

	/**
	 * True only in the MEDIA_MOUNTED state, so read-only or removed storage counts as absent.
	 */
	public static boolean isSdPresent() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	/**
	 * Builds an HTML fragment for an APK row's size: the installed label when the package is on
	 * the device, otherwise the RESTORE label, followed by the size in grey.
	 */
	static String check_installed_apk(String size, String package_name) {
		if (isPackageExists(package_name)) {
			return "<font color='#009eb7'>"+installed+ "</font>" + "<font color='#6C6C6C'>" + size + "</font>";
		} else {
			return "<font color='#009eb7'>" + RESTORE + "</font>" + "<font color='#6C6C6C'>" + size + "</font>";
		}

	}
	
	/**
	 * getPackageInfo throws NameNotFoundException when no package by that name is installed, which
	 * maps to false.
	 */
	public static boolean isPackageExists(String targetPackage) {
		boolean returnValue = false;
		try {
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
			returnValue = true;
		} catch (PackageManager.NameNotFoundException e) {
			returnValue = false;
		}
		return returnValue;
	}

	/**
	 * Reads selected_list_item when OK is tapped, not when the dialog opens. Keeping the same name
	 * does nothing; otherwise the file is renamed inside its own folder and the list reloads.
	 */
	public void file_rename() {

		alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getResources().getString(R.string.d_ren_fil));
		alert.setMessage(getResources().getString(R.string.lib_ren_fil));
		alert.setIcon(R.drawable.ic_rename);

		final EditText input = new EditText(getActivity());
		input.setText(fileList.getItem(selected_list_item));
		alert.setView(input);

		alert.setPositiveButton(getResources().getString(R.string.Ok_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (fileList.getItem(selected_list_item).equals(
								input.getText().toString())) {

						} else {

							String filepaths = fileList.getvalue(
									selected_list_item).toString();
							String[] separated = filepaths.split("/");
							int n = separated.length;
							String name = separated[n - 1].toString();
							// The parent folder is found by splitting the full path on "/" plus
							// the file name at its end. "/sdcard/a/b.txt" gives the name "b.txt"
							// and the first piece "/sdcard/a", and the rename happens inside that
							// folder.
							separated = filepaths.split("/" + Pattern.quote(name) + "$");
							// Source and target share the folder found above; the source uses the
							// displayed name and the target the edited text.
							File from = new File(separated[0].toString(),
									fileList.getItem(selected_list_item)
											.toString());
							File to = new File(separated[0].toString(), input
									.getText().toString());
							from.renameTo(to);
							mTask = new BackgroundAsyncTask().execute();

							quickAction.dismiss();

						}

					}

				});

		alert.setNegativeButton(getResources()
				.getString(R.string.cancel_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.show();

	}

	public void share_file() {

		try {

			String title = fileList.getItem(selected_list_item);
			String pagename = "";

			// Only APKs get a package name, read from the archive. "no" marks a file without one,
			// and get_share then leaves out the link for it.
			if (Integer.valueOf(fileList.getItem_type(selected_list_item)) == 1) {

				String path = fileList.getvalue(selected_list_item);

				final PackageInfo packageInfo = context.getPackageManager()
						.getPackageArchiveInfo(
								fileList.getvalue(selected_list_item), PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					final ApplicationInfo appInfo = packageInfo.applicationInfo;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						appInfo.sourceDir = path;
						appInfo.publicSourceDir = path;
					}

				}

				pagename = packageInfo != null ? packageInfo.packageName : "no";

			} else {

				pagename = "no";

			}

			File file = new File(fileList.getvalue(selected_list_item)
					.toString());
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_SEND);

			// The count in the subject is fixed at 1, since one file is sent.
			String subject = String.format(" %s %d %s ", this.getActivity().getResources()
					.getString(R.string.tit_shr),
					1, this.getActivity().getResources().getString(R.string.tit_shr1));
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					subject);
			intent.putExtra(android.content.Intent.EXTRA_TEXT,
					Html.fromHtml(get_share(new String[] { title },
							new String[] { pagename })));

			// The MIME type comes from the file's extension through MimeTypeMap, the same lookup
			// file_open uses.
			String extension = MimeTypeMap.getFileExtensionFromUrl(Uri
					.fromFile(file).toString());
			String mimetype = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension);

			intent.setType(mimetype);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {

			}

		} catch (IndexOutOfBoundsException e) {
		} catch (NullPointerException e) {
		} catch (IllegalStateException e) {
		} catch (Throwable t) {
		}

	}

	/**
	 * Confirms, then deletes the file at selected_list_item as read when OK is tapped, reloads the
	 * folder and closes the quick action menu.
	 */
	public void file_delete() {

		alert = new AlertDialog.Builder(getActivity());

		alert.setIcon(R.drawable.ic_file_delete);
		alert.setTitle(getResources().getString(R.string.ib_con_del));
		alert.setMessage(getResources().getString(R.string.ib_con_del1) 
				+ " "
				+ getResources().getString(R.string.ib_con_del2)+ "\n" 
				+ fileList.getItem(selected_list_item) + " ");

		alert.setPositiveButton(
				getResources().getString(R.string.ib_ok_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						File file = new File(fileList.getvalue(
								selected_list_item).toString());

						file.delete();

						mTask = new BackgroundAsyncTask().execute();
						quickAction.dismiss();
						dialog.dismiss();

					}
				});

		alert.setNegativeButton(getResources().getString(R.string.ib_no_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alert.show();

	}

	/**
	 * Opens the long-pressed file with ACTION_VIEW and the MIME type of its extension, and any
	 * failure shows a toast. The loading-need flag is set after either outcome.
	 */
	public void file_open() {

		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW);

			File file = new File(fileList.getvalue(selected_list_item));

			String extension = MimeTypeMap.getFileExtensionFromUrl(Uri
					.fromFile(file).toString());
			String mimetype = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(extension);
			myIntent.setDataAndType(Uri.fromFile(file), mimetype);

			startActivity(myIntent);

		} catch (IndexOutOfBoundsException e) {

			Toast.makeText(getActivity(),
					getResources().getString(R.string.file_error),
					Toast.LENGTH_SHORT).show();

		} catch (NullPointerException e) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.file_error),
					Toast.LENGTH_SHORT).show();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(),
					getResources().getString(R.string.file_error),
					Toast.LENGTH_SHORT).show();

		} catch (Throwable t) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.file_error),
					Toast.LENGTH_SHORT).show();
		}
		settings.set_loading_need(true);

	}

	/**
	 * Builds the HTML share text: a bold header from settings.get_url, then one numbered line per
	 * title. Titles whose package is "no" get only their name; the others add a search link. With
	 * titles a.apk and b.txt and packages p.q and no, the lines read 1. a.apk [ link ] and 2.
	 * b.txt. package_name needs at least as many entries as title.
	 */
	public String get_share(String[] title, String[] package_name) {
		
		final StringBuilder builder = new StringBuilder();
		final int total = title.length;

		try {
			
			String subject = String.format(" %s %d %s ", context.getResources()
					.getString(R.string.tit_shr),
					total, context.getResources().getString(R.string.tit_shr1));
			builder.append("<br/>");
			builder.append("<b>"+settings.get_url(subject,context.getApplicationContext().getPackageName())+"</b>");
			builder.append("<br/>");
			builder.append("<br/>");

			String new_value = "";
			
			String link_text = context.getResources().getString(R.string.App_link);
			
			for (int i = 0; i < total; i++) {
				builder.append("<br/>");
				
				if (!package_name[i].equals("no")) {
					new_value = String.format("%s %s [ %s ]",
							String.valueOf(Integer.valueOf(i + 1)+". "),
							title[i],get_url(link_text,package_name[i]));
				}else{
					new_value = String.format("%s %s ",
							String.valueOf(Integer.valueOf(i + 1)+". "),
							title[i]);
				}
				builder.append(new_value);
				
				
				
			}
		} catch (NumberFormatException e) {


		}

		return builder.toString();

	}
	
	/**
	 * Wraps title in an HTML anchor whose store search query is the package name.
	 */
	String get_url(String title,String package_name){
		return "<a href=\"http://market.android.com/search?q=" + package_name + "\"> "+title+"</a>";
	}

	/**
	 * Walks the current selection in order. APKs contribute their archive's package name, or "no"
	 * when the archive can't be parsed, and other files contribute "no". Also replaces
	 * selectedPositions with this fresh snapshot.
	 */
	public String get_subject() {
		final ArrayList<String> names = new ArrayList<String>();
		final ArrayList<String> packages = new ArrayList<String>();

		selectedPositions = toIntArray(selection.get_listview_id());

		final int total = selectedPositions.length;

		for (int i = 0; i < total; i++) {

			if (Integer.valueOf(fileList.getItem_type(selectedPositions[i])) == 1) {


				String path = fileList.getvalue(selectedPositions[i]);

				final PackageInfo packageInfo = context.getPackageManager()
						.getPackageArchiveInfo(
								fileList.getvalue(selectedPositions[i]), PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					final ApplicationInfo appInfo = packageInfo.applicationInfo;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						appInfo.sourceDir = path;
						appInfo.publicSourceDir = path;
					}

				}

				names.add(fileList.getItem(selectedPositions[i]));
				packages.add(packageInfo != null ? String.valueOf(packageInfo.packageName) : "no");

			} else {
				names.add(fileList.getItem(selectedPositions[i]));
				packages.add("no");
			}

		}

		return get_share(
				names.toArray(new String[names.size()]), 
				packages.toArray(new String[packages.size()]));

	}

	/**
	 * Starts a load without checking the loading flag; onPostExecute and compress1 call it.
	 */
	public void reload() {

		try {
			mTask = new BackgroundAsyncTask().execute();

		} catch (Exception e) {

			mTask.cancel(true);

		}

	}

	/**
	 * Adapter for the quick action menus. items[i] is paired with icons[i], so icons needs at
	 * least items.length entries. getView inflates a new row every time rather than reusing arg1.
	 */
	static class ActionItemAdapter extends BaseAdapter {

		LayoutInflater mLayoutInflater;
		List<ActionItemText> mItems;


		public ActionItemAdapter(Context context, String[] items, int[] icons) {
			mLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mItems = new ArrayList<ActionItemText>();

			final int total = items.length;
			for (int i = 0; i < total; i++) {

				ActionItemText item = new ActionItemText(context, items[i],
						icons[i]);

				mItems.add(item);
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mItems.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			final View view = mLayoutInflater.inflate(R.layout.action_item,
					arg2, false);

			final ActionItemText item = (ActionItemText) getItem(position);

			ImageView image = (ImageView) view.findViewById(R.id.image);
			TextView text = (TextView) view.findViewById(R.id.title);

			image.setImageDrawable(item.getIcon());
			text.setText(item.getTitle());

			return view;
		}

	}

	/**
	 * ArrayAdapter over model. getView inflates a file_list row when no recycled view is given and
	 * otherwise reuses the FileHolder stored in the row's tag.
	 */
	class FileAdapter extends ArrayAdapter<file_adpater> {

		LayoutInflater inflater;
		FileHolder holder = null;

		FileAdapter() {
			super(getActivity(), R.layout.file_list, model);

		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;

			if (row == null) {
				try {
					inflater = getActivity().getLayoutInflater();
					row = inflater.inflate(R.layout.file_list, parent, false);
					holder = new FileHolder(row);
					row.setTag(holder);

				} catch (IndexOutOfBoundsException e) {

					try {
						inflater = getActivity().getLayoutInflater();
						row = inflater
								.inflate(R.layout.file_list, parent, false);
						holder = new FileHolder(row);
						row.setTag(holder);

					} catch (IndexOutOfBoundsException e1) {
						
					}
				} catch (NullPointerException e) {

					try {
						inflater = getActivity().getLayoutInflater();
						row = inflater
								.inflate(R.layout.file_list, parent, false);
						holder = new FileHolder(row);
						row.setTag(holder);

					} catch (IndexOutOfBoundsException e1) {
						
					} catch(NullPointerException  e1) {
						
					}

				}
			} else {
				holder = (FileHolder) row.getTag();
			}

			try {

				holder.populateFrom(model.get(position));

			} catch (IndexOutOfBoundsException e) {

				error = 1;

			} catch (NullPointerException e) {

			}

			if (error == 1) {
				error = 0;
				try {

					holder.populateFrom(model.get(position));

				} catch (IndexOutOfBoundsException e) {

					error = 1;

				} catch (NullPointerException e) {

				}

			}

			return (row);

		}
	}

	/**
	 * Static, so it reads the fragment's static cmn, context and multiple_select rather than
	 * instance state.
	 */
	static class FileHolder {
		private TextView file_name = null;
		private TextView file_size = null;
		private TextView file_date = null;
		private ImageView icon = null;
		private CheckBox select = null;

		FileHolder(View row) {
			file_name = (TextView) row.findViewById(R.id.tv_filename1);
			file_date = (TextView) row.findViewById(R.id.tv_filedate1);
			select = (CheckBox) row.findViewById(R.id.check);
			file_size = (TextView) row.findViewById(R.id.tv_filesize1);
			icon = (ImageView) row.findViewById(R.id.img_fileimage1);

		}

		void populateFrom(file_adpater r) {
			file_name.setText(r.getFile_name());
			file_size.setText(r.getFile_size());
			file_date.setText(r.getFile_date());
			
			final int type = Integer.valueOf(r.getFile_img());

			// Checkboxes appear only on file rows and only in multiple-select mode.
			if (multiple_select == true && ((type != 98) && (type != 0))) {
				select.setVisibility(CheckBox.VISIBLE);
			} else {
				select.setVisibility(CheckBox.GONE);
			}

			switch (type) {

			case 0:
				icon.setImageResource(R.drawable.ic_folder);
				break;

			case 1:
				// The archive path is rebuilt from cmn and the row name, so this expects the row
				// to belong to the folder currently in cmn.
				String filePath = cmn + "/" + r.getFile_name();
				final PackageInfo packageInfo = context.getPackageManager()
						.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					final ApplicationInfo appInfo = packageInfo.applicationInfo;
					// loadIcon reads the archive's resources through sourceDir and
					// publicSourceDir, so both are pointed at the file.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
						appInfo.sourceDir = filePath;
						appInfo.publicSourceDir = filePath;
					}
					icon.setImageDrawable(appInfo.loadIcon(context
							.getPackageManager()));
					
					// Replaces the plain size with the installed or restore label; archives that
					// can't be parsed keep the plain size and a generic APK icon.
					file_size.setText(Html.fromHtml(check_installed_apk(r.getFile_size(),packageInfo.packageName)));
					
				} else {
					icon.setImageResource(R.drawable.ic_apk);
				}

				break;

			case 2:
				icon.setImageResource(R.drawable.ic_mp3);
				break;

			case 3:
				icon.setImageResource(R.drawable.ic_jpef);
				break;

			case 4:
				icon.setImageResource(R.drawable.ic_mp4);
				break;

			case 5:
				icon.setImageResource(R.drawable.ic_3gp);
				break;

			case 6:
				icon.setImageResource(R.drawable.ic_zip);
				break;

			case 7:
				icon.setImageResource(R.drawable.ic_pdf);
				break;

			case 8:
				icon.setImageResource(R.drawable.ic_html);
				break;

			case 9:
				icon.setImageResource(R.drawable.ic_txt);
				break;

			case 10:
				icon.setImageResource(R.drawable.ic_csv);
				break;

			case 11:
				icon.setImageResource(R.drawable.ic_doc);
				break;

			case 98:
				icon.setImageResource(R.drawable.ic_back);
				break;

			case 99:
				icon.setImageResource(R.drawable.ic_unknow);
				break;
			default:
				icon.setImageResource(R.drawable.ic_unknow);
				break;
				
			}
			
		}
	}

	/**
	 * Reloads the folder in cmn. onPreExecute raises the loading flag that other entry points
	 * check before starting another load. onPostExecute rebuilds fileList through getDir, fills
	 * the list and lowers the flag, all on the UI thread.
	 */
	class BackgroundAsyncTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			settings.set_loading(true);
			
			// A fresh selection drops the positions checked in the old list.
			selection = new global1();
			// Saved before the list is rebuilt; onPostExecute restores it and then clears it.
			state = myList.onSaveInstanceState();
			
			select_all = false;
			imageView_selectall.setImageResource(R.drawable.ic_uncheck_box);
			((appmanager) getActivity()).tab2.setText(String.format("%s (%d/%d)", getActivity().getString(R.string.tab_archived),selection.size_listview_id(),get_count()));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// No background work is done; the listing happens in onPostExecute.
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Void result) {

			try {

				getDir(cmn);

				adp();
				
				
				// getDir created a new adapter, so it must be set on the list again at each load.
				myList.setAdapter(adapter);
				
				adapter.notifyDataSetChanged();

				((appmanager) getActivity()).getSupportActionBar().setSubtitle(
						Html.fromHtml("<font color='#01dbfe'> " + cmn
										+ "</font>"));
				
				
				
				
				settings.set_loading(false);

				myList.requestLayout();

				// Shows the empty view only when listFiles returned nothing for this folder.
				set_viewstud(list_selected);
				
				myList.onRestoreInstanceState(state); 
				state = null;
				
				int size = myList.getCount();
				// Unchecks the rows to match the new, empty selection.
				for (int i = 0; i < size; i++) {
					myList.setItemChecked(i, false);
				}
				
				
				((appmanager) getActivity()).tab2.setText(String.format("%s (%d/%d)", getActivity().getString(R.string.tab_archived),selection.size_listview_id(),get_count()));
				show();
				
				if (adapter != null) {
				     // A list left empty although the folder had rows starts another load. A
				     // folder without rows shows the empty view.
				     if (myList.getCount() == 0 && fileList.get_size_iteam() > 0) {
				    	reload();
				       }
				}

				
				

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				Log.i("1502 Error", "codeSize: " + e);
			} catch (NullPointerException e) {
				Log.i("1507 Error", "codeSize: " + e);
			} catch (Throwable t) {
				Log.i("1512 Error", "codeSize: " + t);
			}

			super.onPostExecute(result);

		}

	}
	
	/**
	 * Shows the default-folder button whenever cmn differs from the saved folder and hides it
	 * otherwise. The entrance animation plays only the first time during a view's life, since
	 * onCreateView resets default_folder_vist.
	 */
	public void show() {
			String des_folder = cmnData.get_sd(context);
			if (!cmn.equals(des_folder)) {
				default_folder.setVisibility(View.VISIBLE);
				if (default_folder_vist == false) {
					
						default_folder_vist = true;
						
						// applyDimension converts density-independent pixels to pixels: 160 dp at
						// density 2.0 is 320 px, the distance the button slides in from over one
						// second.
						width = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 160, getResources()
										.getDisplayMetrics());
						// Start animating the layout
						 animation_set = ObjectAnimator
								.ofFloat(default_folder, "translationX", new float[] {
										width, 0, 0, 0 })
								.setDuration(1000);
						
						 animation_set.start();
						
						width = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 120, getResources()
										.getDisplayMetrics());
						
						// At the same time a three-second view animation moves it 120 dp to the
						// right, and fillAfter keeps it there when done.
						Animation animation = new TranslateAnimation(
										0.0f, width, 0.0f, 0.0f); 
						animation.setDuration(3000);
						animation.setFillAfter( true ); 
						default_folder.startAnimation(animation);
						
						width = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 120, getResources()
										.getDisplayMetrics());
					
				}

			} else {
				default_folder.setVisibility(View.GONE);
			}

	}
	
	/**
	 * Zips the files in new_filename into zipFile, one entry per file. If old_files is not empty,
	 * each old_files[p] is first copied to new_filename[p] unless that target exists, and after
	 * zipping the copies made this way are deleted again; already_exits records which targets
	 * existed. The progress dialog counts files.
	 */
	public class compress1 extends AsyncTask<String, String, String> {

		private static final int BUFFER = 2048;
		private Context context;
		private String[] _files;
		private String _zipFile;

		private String[] file_rename;
		private ProgressDialog mProgressDialog;
		private Boolean[] already_exits;
		
		public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

		public compress1(Context context, String[] old_files, String zipFile,
				String[] new_filename) {
			this.context = context;

			_files = new_filename;
			_zipFile = zipFile;

			file_rename = old_files;

			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setIndeterminate(false);
			// The maximum is the file count. Progress is published as the zero-based index after
			// each file, so the bar ends at count - 1.
			mProgressDialog.setMax(_files.length);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);

			already_exits = adj(_files.length);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog.show();
		}

		@Override
		public String doInBackground(String... aurl) {

			try {
				BufferedInputStream origin = null;
				FileOutputStream dest = new FileOutputStream(_zipFile);
				ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
						dest));
				byte data[] = new byte[BUFFER];

				// old_files must be no longer than new_filename, since p indexes both arrays.
				if (file_rename.length != 0) {
					int p = 0;
					for (String f : file_rename) {
						File target = new File(_files[p]);
						if (target.exists()) {
							already_exits[p] = true;
						} else {

							copyFile(f, _files[p]);

						}
						p++;
					}

				}

				for (int i = 0; i < _files.length; i++) {

					FileInputStream fi = new FileInputStream(_files[i]);
					origin = new BufferedInputStream(fi, BUFFER);

					// The entry is named after the last path segment, so /sdcard/a/b.txt becomes
					// b.txt. Two files with the same name make putNextEntry throw a ZipException,
					// and the catch below ends the loop.
					ZipEntry entry = new ZipEntry(_files[i].substring(_files[i]
							.lastIndexOf("/") + 1));
					out.putNextEntry(entry);
					int count;

					// Copies in BUFFER-sized chunks until read returns -1.
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					origin.close();

					publishProgress("" + i);
				}

				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		public void onPostExecute(String unused) {

			// Removes only the copies this task made; targets that existed before stay.
			if (file_rename.length != 0) {
				for (int i = 0; i < _files.length; i++) {

					if (already_exits[i] == false) {

						File file = new File(_files[i]);
						file.delete();

					}

				}

			}
			// Reloads the folder so the new zip shows, then closes the dialog.
			reload();
			mProgressDialog.dismiss();
		}

		/**
		 * Copies only while the storage root is writable, creating the target first. It returns
		 * true whenever no exception occurs, even when the source is missing and nothing was
		 * copied.
		 */
		public boolean copyFile(String sourceLocation, String destLocation) {

			try {

				File sd = Environment.getExternalStorageDirectory();

				if (sd.canWrite()) {
					File source = new File(sourceLocation);
					File dest = new File(destLocation);

					if (!dest.exists()) {
						dest.createNewFile();
					}

					if (source.exists()) {
						InputStream src = new FileInputStream(source);
						OutputStream dst = new FileOutputStream(dest);

						// Copy the bits from instream to outstream
						byte[] buf = new byte[1024];
						int len;
						// Writes each chunk of up to 1024 bytes until read returns no more data.
						while ((len = src.read(buf)) > 0) {
							dst.write(buf, 0, len);
						}
						src.close();
						dst.close();
					}
				}

				

				return true;

			} catch (Exception e) {

				e.printStackTrace();

			}

			return false;
		}

		/**
		 * Builds count boxed false values. Each slot is a non-null Boolean, so comparing a slot with
		 * false never meets null.
		 */
		public Boolean[] adj(int count) {
			ArrayList<Boolean> flags = new ArrayList<Boolean>();
			for (int i = 0; i < count; i++) {
				flags.add(false);
			}

			return flags.toArray(new Boolean[flags.size()]);
		}

	}

}
