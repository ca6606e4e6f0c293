/*
 * Main activity of the app: it shows two action-bar tabs, installed apps in FragmentA and archived
 * files in FragmentB, and swaps them into the content area. onCreate builds the helper objects,
 * runs the startup prompts through checking() and adds the tabs. Menu items with IDs 1000 to 7000
 * are dispatched in onOptionsItemSelected. batch_backup copies file pairs on a background task
 * behind a shared static progress dialog, then shares the copies or uninstalls the apps, depending
 * on FragmentA's selection state or the saved mode. onPostResume reloads either fragment when
 * flags kept in the settings object ask for it.
 */
package jalsaro.apkmanagerpro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.view.Window;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as an item-click listener, but its handler does nothing, so clicks are left to the
 * fragments.
 */
public class appmanager extends SherlockFragmentActivity  implements
        AdapterView.OnItemClickListener {
    /** Whether or not to include system applications in the list. */
   
    private static final boolean INCLUDE_SYSTEM_APPS = false;
    ViewPager mPager;

    
    /**
     * Helper that holds the intro counter, sort order, mode and loading flags read throughout this
     * class; created in onCreate before anything reads it.
     */
    data settings;
    cmn_data cmnData;
   

    /** The progress dialog. */
    private static ProgressDialog mProgressDialog;
    /**
     * Set to the number of source files in batch_backup.
     */
    public static int max = 0;
    /**
     * Loop index of DownloadFileAsync.doInBackground; being static, it is shared by every running
     * task.
     */
    private static int i = 0;

    /**
     * Each fragment is created once per activity and reused on every tab switch, so its fields
     * survive being replaced.
     */
    private FragmentA frag1 = new FragmentA();
    private FragmentB frag2 = new FragmentB();
    Parcelable state;

  
    /**
     * Adds one overflow submenu whose item IDs 1000 to 7000 are matched in onOptionsItemSelected.
     * The third argument is the sort order, so settings (2) comes before sort (3), feedback (4),
     * help (5), remove ads (6), share and rate (7). Each label is wrapped in a font tag and turned
     * into styled text by Html.fromHtml.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getSupportMenuInflater().inflate(R.menu.moreapps, menu);
        final SubMenu subMenu = menu.addSubMenu(0, 0, 0, "");

        subMenu.add(0, 1000, 2,
                Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.lab_settings) + "</font>"))
                .setIcon(R.drawable.ic_menu_settings);

        subMenu.add(0, 2000, 3,
                Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.lab_Asc) + "</font>"))
                .setIcon(R.drawable.ic_sort);
        subMenu.add(
                0,
                3000,
                4,
                Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.lab_feedback) + "</font>"))
                .setIcon(R.drawable.ic_mail);

        subMenu.add(0, 4000, 7,
                Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.lab_share_app) + "</font>"))
                .setIcon(R.drawable.ic_share_app);

        subMenu.add(0, 5000, 5,
                Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.lab_help) + "</font>"))
                .setIcon(R.drawable.ic_help);
        subMenu.add(0, 6000, 6,
                Html.fromHtml("<font color='#000000'>" + getResources().getString(R.string.lab_rmv_ads) + "</font>"))
                .setIcon(R.drawable.remove_ads);

        subMenu.add(0, 7000, 7,
                Html.fromHtml("<font color='#e3ad00'>" + getResources().getString(R.string.lab_rate_us) + "</font>"))
                .setIcon(R.drawable.ic_rate);

        // The submenu's own item carries the overflow icon and is always shown, so it appears as
        // an action-bar button.
        final MenuItem subMenuItem = subMenu.getItem();
        subMenuItem.setIcon(R.drawable.abs__ic_menu_moreoverflow_normal_holo_dark);
        subMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    ActionBar bar;

    
    /**
     * Percent counter for the window progress bar; times 100 it gives the 0 to 10000 scale that
     * setSupportProgress takes.
     */
    int mProgress = 100;
    /**
     * Created with the activity, so runnables posted to it run on the UI thread's looper.
     */
    final Handler mHandler = new Handler();
    String title = "";
    
    /**
     * requestWindowFeature must come before any content is set. settings and cmnData must exist
     * before checking(), which uses both. The first tab added is selected automatically, which
     * puts frag1 on screen through MyTabListener.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTheme(R.style.YOURTHEME);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        getSupportActionBar().setLogo(R.drawable.ic_launcher);

        getSupportActionBar().setDisplayUseLogoEnabled(true);
        
        settings = new data(this);
        cmnData = new cmn_data(this);
       
        EasyTracker.getInstance().setContext(context);
        
        checking();
        
        
        getSupportActionBar().setTitle(
                Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.app_name) + "</font>"));

        getSupportActionBar().setSubtitle(
                Html.fromHtml("<font color='#009eb7'> " + getResources().getString(R.string.app_name) + "</font>"));

        bar = getSupportActionBar();

        bar.setDisplayShowTitleEnabled(true);

        bar.setDisplayShowHomeEnabled(true);

        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        tab1 = bar.newTab();
        tab2 = bar.newTab();

        tab1.setText(getResources().getString(R.string.tab_instal));
        tab2.setText(getResources().getString(R.string.tab_archived));

        tab1.setIcon(R.drawable.ic_apk1);
        tab2.setIcon(R.drawable.ic_sd_card2);
        tab1.setTabListener(new MyTabListener());
        tab2.setTabListener(new MyTabListener());
        bar.addTab(tab1);
        bar.addTab(tab2);
    }

    /**
     * Example: a counter of 15 is a multiple of 3, so the update check runs. It is at least 3, so
     * help is skipped. It is below 50 and a multiple of 5, so the rate prompt shows, and
     * random_ads runs.
     */
    private void checking() {
    	int intro = settings.intro();
        // The counter from settings.intro() drives several prompts. An update check runs on
        // multiples of 3, including 0. Help shows below 3. From 3 to 49 the rate prompt shows on
        // multiples of 5 (5, 10 … 45). From 50 on it shows on multiples of 11 (55, 66 …).
        if (intro % 3 == 0) // check for update
        {
            new check_update(this).execute();
        }

        if (intro < 3) {

                new help_dialog().show_dia(this);
            
        } else if (intro < 50) {
            if (intro % 5 == 0) {
                settings.rateus(this);
            }
        } else {
            if (intro % 11 == 0) {
                settings.rateus(this);
            }
        }
        if (intro >= 3) new random_ads(this).execute(); // recommended app when help is not shown
        PreferenceManager.getDefaultSharedPreferences(this);
        // Runs last so the directory from cmn_data.get_sd exists before either tab lists it.
        check_sd();

        
    }
   
    /**
     * Creates the directory and its parents when the path is missing or is not a directory; an
     * existing directory is left alone.
     */
    private void check_sd() {
        String cmn = cmnData.get_sd(appmanager.this);

        File myDir = new File(cmn);
        if (myDir.exists() && myDir.isDirectory()) {
        } else {
            myDir.mkdirs();
        }

    }

    public ActionBar.Tab tab1, tab2;

    /**
     * Starts helper screens by explicit class name inside this package. Returns true for every
     * item, unknown IDs included, so no item reaches the superclass. ID 6000 has no action.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        if (itemId == R.id.show_moreapps) {
            final Intent intents = new Intent();
            intents.setClassName("jalsaro.apkmanagerpro",
                    "jalsaro.apkmanagerpro.moreapps");
            startActivity(intents);

        } else if (itemId == 1000) {
//************************************************************************settings
            final Intent intents = new Intent();
            intents.setClassName("jalsaro.apkmanagerpro",
                    "jalsaro.apkmanagerpro.settings");
            startActivity(intents);
        } else if (itemId == 2000) // sort
        {

            // The sort index is stored as a decimal string, so Integer.valueOf turns it back into
            // the checked row. A pick saves the row index, reloads frag1 and closes the dialog
            // through levelDialog, which create() assigns before show() makes any click possible.
            final CharSequence[] items = getResources().getStringArray(R.array.app_sort);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setSingleChoiceItems(items, Integer.valueOf(settings.get_sort()),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int item) {
                            settings.set_sort(String.valueOf(item));
                            frag1.reload();
                            levelDialog.dismiss();
                        }
                    });
            levelDialog = builder.create();
            levelDialog.show();

        } else if (itemId == 3000) // feedback
        {
            settings.feed_back(this);

        } else if (itemId == 4000) // share App
        {
            settings.share_app(this);

        } else if (itemId == 5000) // help
        {
            new help_dialog().show_dia(this);
        } else if (itemId == 6000) // remove ads
        {
           
        } else if (itemId == 7000) // rate us
        {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=jalsaro.apkmanagerpro"));
            startActivity(myIntent);
        }

        return true;
    }

    AlertDialog levelDialog = null;

    /**
     * The activity itself, handed to EasyTracker in onCreate.
     */
    Context context = this;

 

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * One listener class serves both tabs and branches on position: 0 shows frag1 and restores the
     * logo, and any other position shows frag2 with the current directory path as subtitle.
     */
    class MyTabListener implements ActionBar.TabListener{

        @Override
        //*******************************************************ontabselected****
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
           
            if(tab.getPosition()==0){
            
                
                ft.replace(android.R.id.content, frag1);
                getSupportActionBar().setLogo(R.drawable.ic_launcher);
            }
            else
            {
              state=null;
              
              ft.replace(android.R.id.content, frag2);
              getSupportActionBar().setSubtitle(
                      Html.fromHtml("<font color='#009eb7'> " + (new cmn_data(appmanager.this)).get_sd(appmanager.this) + "</font>"));
             
            }
            
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

    }

    /**
     * Lets other code relabel the installed-apps tab.
     */
    public void tab(String s) {
        tab1.setText(s);

    }

    /**
     * old1[k] is copied to new1[k], so new1 must be at least as long as old1.
     */
    public void batch_backup(String[] old1, String[] new1) {
        max = old1.length;

        mProgressDialog = new ProgressDialog(appmanager.this);

        mTask = new DownloadFileAsync(old1, new1).execute();

    }

   
    
    /**
     * Static handle to the most recent batch-copy task.
     */
    public static AsyncTask<String, String, String> mTask;

    /**
     * Copies each source path to its paired destination off the UI thread; execute() passes no
     * arguments, so the varargs stay empty.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        String[] old_file, new_file;
        // Stays true only while every backup is written; an app is not uninstalled without one.
        boolean copied = true;

        /**
         * Runs on the caller's thread. The dialog's maximum is the file count, and it cannot be
         * cancelled while copying.
         */
        public DownloadFileAsync(String[] old, String[] new2) {

            old_file = old;
            new_file = new2;
            mProgressDialog = new ProgressDialog(appmanager.this);

            mProgressDialog.setMax(old.length);
            mProgressDialog.setProgress(0);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            mProgressDialog.show();
        }

        /**
         * A failed copy clears copied but does not stop the loop. Progress is published before the
         * increment, so 3 files report 0, 1 and 2 against a maximum of 3, and onPostExecute
         * dismisses the dialog.
         */
        @Override
        public String doInBackground(String... aurl) {

            int count = old_file.length;

            i = 0;

            while (i < count) {
                if (!appmanager.this.copyFile(old_file[i], new_file[i])) {
                    copied = false;
                }
                publishProgress("" + (i));
                i++;
            }

            return null;

        }

        /**
         * Runs on the UI thread, so the index string is parsed back to set the bar.
         */
        @Override
        public void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
            mProgressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the UI thread after every copy. The backup list is refreshed first, then the
         * action is chosen: frag1's one_sele_int when a single selection is active, otherwise the
         * saved mode. Code 4 shares the new files, code 0 uninstalls only if copied stayed true,
         * and any other code only refreshes.
         */
        @Override
        public void onPostExecute(String unused) {

            frag1.refresh_backup();

            if (frag1.one_sele) // one_sele
            {

                if (frag1.one_sele_int == 4) // share
                {
                    share_all(new_file);

                } else if (frag1.one_sele_int == 0 && copied) {
                    frag1.uninstall_all();
                }

            } else {
                if (Integer.valueOf((settings.get_mode())) == 0) {
                    if (copied) {
                        frag1.uninstall_all();
                    }

                } else if (Integer.valueOf((settings.get_mode())) == 4) {
                    share_all(new_file);
                }
            }

            mProgressDialog.dismiss();

        }
    }

   

    /**
     * An existing destination is left untouched. A missing source leaves an empty new destination.
     * The result is false when storage is not writable or an exception is thrown.
     */
    public boolean copyFile(String in_path, String out_path) {
        // Writability is checked on the external storage root, not on the destination's folder.
        // The result is true whenever that check passes and nothing throws, even when out already
        // existed and nothing was copied.
        boolean ans = false;
        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                File in = new File(in_path);
                File out = new File(out_path);
                if (!out.exists()) {
                    out.createNewFile();

                    if (in.exists()) {
                        // try-with-resources closes both streams even when a read or write throws.
                        try (InputStream src = new FileInputStream(in);
                                OutputStream dst = new FileOutputStream(out)) {

                            // Transfer bytes from in to out
                            byte[] buf = new byte[1024];
                            int len;
                            // read returns -1 at end of file, which ends the loop; each pass
                            // writes only the len bytes actually read.
                            while ((len = src.read(buf)) > 0) {
                                dst.write(buf, 0, len);
                            }
                        }
                    }

                }

                ans = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("test", e.toString());
        }

        return ans;
    }

    /**
     * Takes a percent, e.g. 40 becomes 4000 on the window's progress scale.
     */
    public void set_pro(int i) {

        setSupportProgress(i * 100);

    }

    /**
     * Shows both progress indicators, then animates the bar to full. The first run is synchronous
     * on the caller's thread. Each later run is reposted through mHandler 5 ms apart, raising
     * mProgress by 2, so 50 runs pass through 2, 4 … 100 and stop at 100. mProgress is reset to 0
     * only after the runnable is built and just before its first run.
     */
    public void set_pro_show() {
        setSupportProgressBarIndeterminateVisibility(true);
        setProgressBarVisibility(true);
        try{
         // Advance the progress bar step by step through the handler
         mProgressRunner = new Runnable()  {
            public void run() {
                mProgress = mProgress+2;
                
                     appmanager.this.setSupportProgress(mProgress * 100);
                    
                // Update the progress bar
                
                    if(mProgress < 100)
                    {
                   
                    	
                        mHandler.postDelayed(mProgressRunner, 5);
                    }
                

                
            }
        };
        mProgress = 0;
        mProgressRunner.run();
        }catch(IndexOutOfBoundsException e){Log.i("486 Error", "codeSize: " + e);}
        catch(NullPointerException e){Log.i("490 Error", "codeSize: " + e);}
        catch(IllegalStateException e){ Log.i("498 Error", "codeSize: " + e);
        e.printStackTrace();
        }
        catch(Throwable e){Log.i("509 Error", "codeSize: " + e);}
        
    }

    /**
     * Kept in a field so the runnable can repost itself by reference.
     */
    Runnable mProgressRunner;

    public void set_pro_hide() {
        setSupportProgressBarIndeterminateVisibility(false);
        setProgressBarVisibility(false);
    }

  
    /**
     * super is never called, so back does not finish the activity. On the installed tab it sends
     * the user to the home screen. On the archive tab, if FragmentB's static path differs from
     * get_sd's path, back returns to that path and reloads; only at that path does it go home.
     */
    @Override
    public void onBackPressed() {
        
        if(bar.getSelectedNavigationIndex()==0)
        {
            
            Intent i = new Intent(Intent.ACTION_MAIN);
             i.addCategory(Intent.CATEGORY_HOME);
             i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             startActivity(i);
        }
        else{
               
                if(!FragmentB.cmn.equals(cmnData.get_sd(this))){
                    FragmentB.cmn = cmnData.get_sd(this);
                    frag2.reload();
                }
                else
                {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                 
             }
        
    }

/**
 * Any exception is shown as a toast, and super.onPostResume still runs afterwards.
 */
@Override
protected void onPostResume() {
    try{
        if (settings.get_loading() == false && settings.get_loading_need() == true) {
         
          if(bar.getSelectedNavigationIndex()==0){
              // The flag is cleared before the refresh so one request produces one reload. Nothing
              // reloads while settings reports loading.
              settings.set_loading_need(false);
              frag1.refresh_needed(check_count());
          }
        }
        
        // The archive tab reloads once per ref_need_aft_comp request, because the flag is cleared
        // before the reload.
        if(bar.getSelectedNavigationIndex()==1){
            
            if(settings.get_ref_need_aft_comp())
            {
                settings.set_ref_need_aft_comp(false);
                frag2.reload();
            }
        }
     }catch(IndexOutOfBoundsException e){
         Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }catch(NullPointerException e){
            Toast.makeText(this, "570"+e.toString(), Toast.LENGTH_SHORT).show();
        }
        catch(IllegalStateException e){ e.printStackTrace(); Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();}
        catch(Throwable e){Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();}
   
    super.onPostResume();
}

/**
 * Sends every file in one ACTION_SEND_MULTIPLE intent, with file URIs as the stream list and
 * frag1's HTML subject converted to the text extra. The subject format with 3 files yields "
 * <tit_shr> 3 <tit_shr1> ". Failures are shown as toasts.
 */
public void share_all(String[] file) {

    String sub=frag1.get_subject();

    try {

    	Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);

        share.setType("text/plain");

        share.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(sub));

        ArrayList<Uri> uris = new ArrayList<Uri>();
        String subjet=" %s %d %s ";
        String tit = String.format(subjet, getResources().getString(R.string.tit_shr),file.length, getResources().getString(R.string.tit_shr1));
       
        share.putExtra(Intent.EXTRA_SUBJECT,tit );
        for (String item : file) {

            File file_in = new File(item);
            Uri u = Uri.fromFile(file_in);

            uris.add(u);

        }

        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivity(share);
        
    }catch(IndexOutOfBoundsException e){
    	Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
       }catch(NullPointerException e){
    	   Toast.makeText(this, "627"+e.toString(), Toast.LENGTH_SHORT).show();
       }
       catch(IllegalStateException e){ e.printStackTrace(); Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();}
       catch(Throwable e){Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();}


}

/**
 * Counts installed packages whose FLAG_SYSTEM bit is clear; INCLUDE_SYSTEM_APPS is false, so
 * system apps never count. count is overwritten with the list size at the end, so after an
 * exception it holds the apps gathered so far, and an empty package list gives 0.
 */
public int check_count() {
	int count = 0;
	List<App> apps = new ArrayList<App>();
	try{
		// Get installed packages
		final List<PackageInfo> packs = getPackageManager()
		        .getInstalledPackages(0);

		 count = packs.size();

		// Loop over packages, add each app to list
		for (int i = 0; i < count; i++) {
			final PackageInfo info = packs.get(i);
			final ApplicationInfo appInfo = info.applicationInfo;

			if (INCLUDE_SYSTEM_APPS || ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1)) {
				final App app = new App();

				// Store some app details
				app.setPackageName(info.packageName);

				apps.add(app);

			}
		}
		
    }catch(IndexOutOfBoundsException e){
   	 Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
      }catch(NullPointerException e){
      	Toast.makeText(this, "687"+e.toString(), Toast.LENGTH_SHORT).show();
       }
	count = apps.size();
	return count;

}


/**
 * Asks for a 32-bit RGBA window surface before the window is attached.
 */
@Override
public void onAttachedToWindow() {

    getWindow().setFormat(PixelFormat.RGBA_8888);

    super.onAttachedToWindow();

}
@Override
protected void onDestroy() {
    super.onDestroy();
}

/**
 * Paired with activityStop in onStop so analytics sees each visible session.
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
