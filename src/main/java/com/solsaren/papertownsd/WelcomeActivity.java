/*
 * Runs the app's start screen. On a first launch, or when the saved version differs from
 * CURRENT_VERSION, it shows a language-choice slide, then four intro slides in a ViewPager, and
 * downloads homepage data before opening Main2Activity; otherwise it goes straight to
 * Main2Activity. The Skip and Next buttons first act as English and Arabic choosers and later as
 * pager navigation. Downloads run in AsyncTask subclasses that fetch JSON from endpoints built
 * from a stored server URL, copy the fields into parallel lists or fixed-width tables, and hand
 * them to Utility's write methods under string keys; the book, magazine and medical tasks chain
 * one after another. The tasks share the activity's retry count, progress bar, counter and result
 * fields, and a doneLoading flag keeps them from launching the home screen twice.
 */
package com.solsaren.papertownsd;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity shown at launch. Every field below lives as long as the activity and is shared by the
 * click listeners, the page listener and the inner download tasks, whose doInBackground methods
 * run off the main thread.
 */
public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * One bullet TextView per slide, rebuilt by addBottomDots each time the page or the slide set
     * changes.
     */
    private TextView[] dots;
    /**
     * Layout resource IDs of the current slides: one language slide until a language is picked,
     * then four intro slides. The adapter, the dots and the last-page checks all read its length,
     * so it must be replaced before they are rebuilt.
     */
    private int[] layouts;
    private Button btnSkip, btnNext;
    /**
     * Holds the first-launch flag and the version of the last completed welcome flow.
     */
    private PrefManager prefManager;
    private static final String TAG = "WelcomeActivity";
    /**
     * Language code, "en" or "ar", set by the buttons or from the stored language number;
     * onPageSelected compares it, so it must be set before the intro slides are shown.
     */
    String lan;
    /**
     * Last Locale applied by setLocaleLan; kept so that a null code reapplies it.
     */
    private Locale Language;
    /**
     * 0 while the language slide is showing and 1 once a language was chosen; switches both
     * buttons from choosing a language to navigating.
     */
    int lanDone;
    Utility utility = new Utility();
    private Bitmap image;
    /**
     * Progress marker shared by all download tasks: each task sets it to a different number as it
     * reads fields, and the catch blocks put it in the error text to show how far parsing got.
     */
    int counter = 0;
    /**
     * Shared by all tasks; its makeHttpRequest is called from their background threads.
     */
    private JSONParser jsonParser = new JSONParser();
    //Making this object is to get data from database
    private JSONObject jsonObjectResult = null;
    /**
     * Retry count shared by all download tasks: a failed task restarts itself while the count is
     * below 2, so one stage gets at most three attempts. A successful homepage, book or magazine
     * task resets it to 0.
     */
    int NOfTries = 0;
    /**
     * Set to 1 by the first task that launches the home screen, so the homepage task and the
     * medical task together call launchHomeScreen at most once.
     */
    int doneLoading = 0;
    //Defining our local variables
    ArrayList<String> CartAuthor = new ArrayList<String>();
    ArrayList<String> CartSubscription = new ArrayList<String>();
    ArrayList<Integer> CartAmount = new ArrayList<Integer>();
    ArrayList<Integer> CartVendor = new ArrayList<Integer>();
    ArrayList<String> CartTitle = new ArrayList<String>();
    ArrayList<Integer> CartPrice = new ArrayList<Integer>();
    //end of lists
    //URL for reading data
    private String Server_URL = "https://bookstore.example/";
    /**
     * Compiled defaults; onCreate rebuilds all four endpoints from the stored server URL, so these
     * values apply only until then.
     */
    private String READHomepage_URL = Server_URL + "SudaBookie/readHomepageInfo.php";
    private String READBook_URL = Server_URL + "SudaBookie/readBooksInfo.php";
    private String READMagazine_URL = Server_URL + "SudaBookie/readMagazinesInfo.php";
    private String READMedical_URL = Server_URL + "SudaBookie/readMedicalsInfo.php";
    // Defining Homepages Lists
    private ArrayList<Integer> HomepageID = new ArrayList<Integer>();
    /**
     * The homepage lists that GetHomepageTask clears are parallel: index k of each holds one field
     * of the same homepage item.
     */
    private ArrayList<String> HomepageType = new ArrayList<String>();
    private ArrayList<String> HomepageType2 = new ArrayList<String>();
    private ArrayList<Integer> HomepageItemID = new ArrayList<Integer>();
    private ArrayList<String> HomepageItemTitle = new ArrayList<String>();
    private ArrayList<Integer> HomepageItemDBID = new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemVendorID = new ArrayList<Integer>();
    private ArrayList<String> HomepageItemVendorName  = new ArrayList<String>();
    private ArrayList<String> HomepageItemImage  = new ArrayList<String>();
    private ArrayList<String> HomepageItemImageURL  = new ArrayList<String>();
    private ArrayList<Bitmap> HomepageItemImage_bitmap  = new ArrayList<Bitmap>();
    private ArrayList<String> HomepageItemDescription  = new ArrayList<String>();
    private ArrayList<String> HomepageItemAuthor  = new ArrayList<String>();
    private ArrayList<Integer> HomepageItemPrice = new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemPriceUpdated = new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemPrice2Issues = new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemPrice3Issues = new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemPrice6Issues = new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemPrice12Issues = new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemStars = new ArrayList<Integer>();
    //end of lists
    //lists
    private ArrayList<Integer> j_id = new ArrayList<Integer>();
    /**
     * The book lists are parallel in the same way, one entry per book in each, filled together by
     * GetBookTask.
     */
    private ArrayList<Integer> j_vendorid = new ArrayList<Integer>();
    private ArrayList<String> j_vendorname = new ArrayList<String>();
    private ArrayList<String> j_name = new ArrayList<String>();
    private ArrayList<String> j_author = new ArrayList<String>();
    private ArrayList<String> j_category = new ArrayList<String>();
    private ArrayList<String> j_Description = new ArrayList<String>();
    private ArrayList<Bitmap> j_cover = new ArrayList<Bitmap>();
    private ArrayList<String> j_coverURL = new ArrayList<String>();
    private ArrayList<Integer> j_price_New = new ArrayList<Integer>();
    private ArrayList<Integer> j_price_New_updated= new ArrayList<Integer>();
    private ArrayList<String> j_statues = new ArrayList<String>();
    private ArrayList<String> j_type  = new ArrayList<String>();
    private ArrayList<Integer> j_stars = new ArrayList<Integer>();
    /**
     * Circular progress bar on the last slide. It is looked up when the download starts, and the
     * retry and next-stage animations in the tasks reuse it.
     */
    ProgressBar mprogressBar;
    // Defining Magazines and Medicals tables
    private int[][] j_magazine_int = new int[100][10];
    /**
     * Magazine and medical tables hold one row per item with fixed columns, numbers in the int
     * table and text in the String table; the column layout is listed in each task.
     */
    private String[][] j_magazine_string  = new String[100][10];
    private int[][] j_medical_int = new int[100][7];
    private String[][] j_medical_string  = new String[100][10];
    //true while the data is being downloaded from the server
    Boolean isUpdating = false;
    /**
     * Version stamp saved by launchHomeScreen. When the stored value differs, onCreate shows the
     * welcome flow again, so changing it replays the intro for existing installs.
     */
    int CURRENT_VERSION = 191;
    /**
     * Stored language number: 0 selects English and 1 selects Arabic.
     */
    int language;
    /**
     * Error text for the Volley request in getHomepageTask; each AsyncTask keeps its own error
     * field.
     */
    String error;

    /**
     * Logs signing-key hashes, logs out of Facebook login, loads the server settings, then either
     * builds the welcome pager or forwards to the home screen. Any exception in that second part
     * also ends in launchHomeScreen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.solsaren.papertownsd",
                    PackageManager.GET_SIGNATURES);
            // For each signing certificate, the SHA-1 digest ("SHA" is the standard alias) is
            // Base64-encoded and logged. A missing package or algorithm is ignored and startup
            // continues.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                Log.d("KeyHash: ", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // Ends any Facebook login session each time this activity is created.
        LoginManager.getInstance().logOut();
        // the server and the SMS gateway are settings: keep their defaults when none is stored
        if (utility.readString(getApplicationContext(), "Server_URL") == null)
            utility.writeString(getApplicationContext(), Server_URL, "Server_URL");
        // Utility's write methods take the value first and the key second. A key is written only
        // when reading it returns null, so a stored server or gateway URL is never overwritten
        // here.
        if (utility.readString(getApplicationContext(), "SMS_URL") == null)
            utility.writeString(getApplicationContext(), "https://sms.nilogy.com/app/gateway/gateway.php", "SMS_URL");
        // Reading the setting back lets a stored server URL override the compiled default. The
        // four endpoint URLs are rebuilt from it so that all tasks use the same server.
        Server_URL = utility.readString(getApplicationContext(), "Server_URL");
        READHomepage_URL = Server_URL + "SudaBookie/readHomepageInfo.php";
        READBook_URL = Server_URL + "SudaBookie/readBooksInfo.php";
        READMagazine_URL = Server_URL + "SudaBookie/readMagazinesInfo.php";
        READMedical_URL = Server_URL + "SudaBookie/readMedicalsInfo.php";
        // Checking for first time launch - before calling setContentView()
        prefManager = new PrefManager(this);
        try {
            // The welcome flow runs on the very first launch or when the saved version differs
            // from CURRENT_VERSION, for example a stored 190 against CURRENT_VERSION 191.
            if (prefManager.isFirstTimeLaunch()|| prefManager.getCurrentVersion() != CURRENT_VERSION) {
                // Making notification bar transparent
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Lets the layout draw under the status bar on API 21 and later;
                    // changeStatusBarColor then makes the bar transparent.
                    View decorView = getWindow().getDecorView();
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }

                // Only this branch inflates a layout; the other branch opens Main2Activity without
                // calling setContentView.
                setContentView(R.layout.activity_welcome);
                viewPager = (ViewPager) findViewById(R.id.view_pager);
                dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
                btnSkip = (Button) findViewById(R.id.btn_skip);
                btnNext = (Button) findViewById(R.id.btn_next);
                // first slide is the language selection
                layouts = new int[]{
                        R.layout.welcome_slide0};
                // With lanDone at 0, both buttons act as language choosers until one of them is
                // pressed.
                lanDone = 0;
                // adding bottom dots
                addBottomDots(0);

                // making notification bar transparent
                changeStatusBarColor();
                // The adapter reads layouts on each call, so it shows the single language slide
                // until the slide set is replaced.
                myViewPagerAdapter = new MyViewPagerAdapter();
                viewPager.setAdapter(myViewPagerAdapter);
                viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
                // Keeps up to four pages on each side inflated, which covers every slide of the
                // four-slide intro.
                viewPager.setOffscreenPageLimit(4);
                // Skip has two roles. While lanDone is 0 it picks English and swaps in the intro
                // slides; afterwards it jumps to the last slide and starts the homepage download.
                btnSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lanDone == 1) {

                            // Jumping to the last slide fires onPageSelected, which may also call
                            // startUpdate; the isUpdating check below keeps a second download from
                            // being started.
                            viewPager.setCurrentItem(layouts.length - 1);
                            // If there is no internet, ask for a connection
                            if (isNetworkAvailable(getApplicationContext())) {
                                // isUpdating stays true after the first start, so repeated presses
                                // do not start parallel downloads.
                                if (!isUpdating) {
                                    isUpdating = true;
                                    //starting progress bar
                                    mprogressBar = (ProgressBar) findViewById(R.id.circular_progress_bar);
                                    // Animates the bar from 0 to 100 over 10 seconds at a steady
                                    // rate; the animation is not tied to the real download
                                    // progress.
                                    ObjectAnimator anim = ObjectAnimator.ofInt(mprogressBar, "progress", 0, 100);
                                    anim.setDuration(10000);
                                    anim.setInterpolator(new LinearInterpolator());
                                    //getting data of homepage from server
                                    new GetHomepageTask(utility.readString(getApplicationContext(), "UserID"), 0).execute();
                                    anim.start();
                                }
                            } else {
                                // Without a connection the dialog is shown, and closing it
                                // finishes the activity.
                                NoInternetDialog();
                            }
                        }
                        else {
                            //English Selected
                            lanDone = 1;
                            // English path: stores language 0 and ChangeSetting 0, applies the
                            // locale, relabels both buttons, then replaces the single language
                            // slide with the four intro slides.
                            lan = "en";
                            utility.writeNumber(getApplicationContext(), 0, "language");
                            setLocaleLan(lan);
                            // ChangeSetting is reset to 0 here and again in launchHomeScreen.
                            utility.writeNumber(getApplicationContext(), 0, "ChangeSetting");
                            btnSkip.setText("Skip");
                            btnSkip.setTextColor(Color.parseColor("#ffffff"));
                            btnNext.setText("Next");
                            btnNext.setTextColor(Color.parseColor("#ffffff"));
                            // A new adapter is set after this so that the pager picks up the new
                            // page count and the dots match it.
                            layouts = new int[]{
                                    R.layout.welcome_slide1,
                                    R.layout.welcome_slide2,
                                    R.layout.welcome_slide3,
                                    R.layout.welcome_slide4};
                            // adding bottom dots
                            addBottomDots(0);
                            // making notification bar transparent
                            changeStatusBarColor();
                            myViewPagerAdapter = new MyViewPagerAdapter();
                            viewPager.setAdapter(myViewPagerAdapter);
                            viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
                        }
                    }
                });
                // Next also has two roles. While lanDone is 0 it picks Arabic; afterwards it moves
                // one slide forward.
                btnNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (lanDone == 1) {
                            // checking for last page
                            int current = getItem(+1);
                            // getItem(+1) is the current index plus one. On slide 1 of 4 it
                            // returns 2, which is below 3, so the pager simply moves on. From
                            // slide 2 it returns 3, the last index, and selecting that page starts
                            // the download through onPageSelected.
                            if (current < layouts.length - 1) {
                                // moving to next screen
                                viewPager.setCurrentItem(current);
                            } else if (current >= layouts.length - 1) {
                                viewPager.setCurrentItem(current);
                                // If there is no internet, ask for a connection
                                if (isNetworkAvailable(getApplicationContext())) {
                                    // Only looks up the progress bar; the download itself is
                                    // started by onPageSelected when the last page is selected.
                                    mprogressBar = (ProgressBar) findViewById(R.id.circular_progress_bar);
                                } else {
                                    // Without a connection, a toast and the no-internet dialog are
                                    // shown.
                                    Toast.makeText(getApplicationContext(), "Check Network Connection", Toast.LENGTH_SHORT).show();
                                    NoInternetDialog();
                                }
                            }
                        }
                        else{
                            //Arabic Selected
                            lanDone = 1;
                            // The Arabic path mirrors the English one, with language 1 and Arabic
                            // button labels.
                            lan = "ar";
                            utility.writeNumber(getApplicationContext(), 1, "language");
                            setLocaleLan(lan);
                            utility.writeNumber(getApplicationContext(), 0, "ChangeSetting");
                            btnSkip.setText("انهاء");
                            btnSkip.setTextColor(Color.parseColor("#ffffff"));
                            btnNext.setText("التالي");
                            btnNext.setTextColor(Color.parseColor("#ffffff"));
                            layouts = new int[]{
                                    R.layout.welcome_slide1,
                                    R.layout.welcome_slide2,
                                    R.layout.welcome_slide3,
                                    R.layout.welcome_slide4};
                            // adding bottom dots
                            addBottomDots(0);
                            // making notification bar transparent
                            changeStatusBarColor();
                            myViewPagerAdapter = new MyViewPagerAdapter();
                            viewPager.setAdapter(myViewPagerAdapter);
                            viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
                        }
                    }
                });
            } else {
                // Returning users: any launch extras are logged by key and value before the app
                // goes straight to the home screen.
                if (getIntent().getExtras() != null) {
                    for (String key : getIntent().getExtras().keySet()) {
                        Object value = getIntent().getExtras().get(key);
                        Log.d(TAG, "Key: " + key + " Value: " + value);
                    }
                    // When no "Test" extra is present, getString yields null and the equals call
                    // throws. The catch below then launches the home screen, so it still opens
                    // once.
                    if (getIntent().getExtras().getString("Test").equals("Book")) {
                    }
                }
                launchHomeScreen();
            }
        } catch (Exception e) {

            // Any failure while building the welcome UI falls back to the home screen.
            launchHomeScreen();
        }
    }

    /**
     * Same start sequence as the Skip button's. With a connection and no download running, it
     * marks isUpdating, animates the bar and starts GetHomepageTask with the stored UserID;
     * without a connection it shows the no-internet dialog.
     */
    private void startUpdate() {
        // If there is no internet, ask for a connection
        if (isNetworkAvailable(getApplicationContext())) {
            if (!isUpdating) {
                isUpdating = true;
                //starting progress bar
                mprogressBar = (ProgressBar) findViewById(R.id.circular_progress_bar);
                ObjectAnimator anim = ObjectAnimator.ofInt(mprogressBar, "progress", 0, 100);
                anim.setDuration(10000);
                anim.setInterpolator(new LinearInterpolator());
                //getting data of homepage from server
                new GetHomepageTask(utility.readString(getApplicationContext(), "UserID"), 0).execute();
                anim.start();
            }
        } else {
            NoInternetDialog();
        }
    }

    //  viewpager change listener
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Runs on each page change. It refreshes the dots and, on the last slide, hides both
        // buttons and starts the download once.
        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
            if (position == layouts.length - 1) {
                // last page: hide the buttons and start downloading the data
                btnNext.setVisibility(View.GONE);
                btnSkip.setVisibility(View.GONE);
                // isUpdating is set to true after the call, so later visits to the last page do
                // not start another download.
                if(isUpdating == false)
                startUpdate();
                isUpdating = true;
            } else
            {
                // Off the last page, both buttons are shown again with the Next label in the
                // chosen language; lan is already set once a language button has been pressed.
                if (lan.equals("ar"))
                    btnNext.setText("التالي");
                else btnNext.setText("Next");
                btnNext.setVisibility(View.VISIBLE);
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    /**
     * Rebuilds the dot row from scratch: one bullet per slide in the inactive colour for the
     * current page, then the current dot in the active colour. Both colour arrays are indexed by
     * the page number, so each needs at least as many entries as there are slides; with four
     * slides and currentPage 3, index 3 of both arrays is read.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        // Removing the old views first keeps the row at exactly layouts.length dots after the
        // slide set changes from one to four.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // The guard skips the highlight when there are no slides.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Returns the index i pages away from the current one without a range check; callers compare
     * it with layouts.length.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Clears the UpdatedHomepage flag, reapplies the stored language, records that the welcome
     * flow has run for this version, and opens Main2Activity with request code 100, which
     * onActivityResult handles.
     */
    private void launchHomeScreen() {
        utility.writeNumber(getApplicationContext(), 0, "UpdatedHomepage");
        language  = utility.readNumber(getApplicationContext(), "language");
        // Only 0 and 1 are mapped. Any other stored number leaves lan at its previous value, and a
        // null lan keeps the last applied Locale.
        if (language == 0) lan = "en";
        if (language == 1) lan = "ar";
        setLocaleLan(lan);
        // Saving both flags makes the next onCreate skip the welcome flow until CURRENT_VERSION
        // changes.
        prefManager.setFirstTimeLaunch(false);
        prefManager.setCurrentVersion(CURRENT_VERSION);
        //starting of main 2 activity
        Intent intent = new Intent(this, Main2Activity.class);
        utility.writeNumber(getApplicationContext(), 0, "ChangeSetting");
        // Started for a result rather than finishing here, so this activity stays underneath and
        // decides on return whether to relaunch Main2Activity or finish.
        startActivityForResult(intent,100);
    }
    /**
     * Making notification bar transparent
     */
    private void changeStatusBarColor() {
        // Transparent status bar on API 21 and later; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
        // for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    //  View pager adapter
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Inflates one slide per position from layouts; the page object is the inflated view
         * itself.
         */
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates with attachToRoot false and then adds the view by hand, so the returned
            // object is exactly the view in the container, which isViewFromObject relies on.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // Reads layouts at call time, so the count follows whichever slide set is current.
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager drops it beyond the offscreen limit.
            View view = (View) object;
            container.removeView(view);
        }

    }

    //A callback function, it will handle the return of acitivities
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1234 from Main2Activity reloads the stored language and launches it again.
        // RESULT_OK finishes this activity, so Back does not return to the welcome screen.
        if(requestCode == 100 && resultCode == 1234){
            language  = utility.readNumber(getApplicationContext(), "language");
            if (language == 0) lan = "en";
            if (language == 1) lan = "ar";
            setLocaleLan(lan);
            launchHomeScreen();
        }
        if ( requestCode == 100 && resultCode == RESULT_OK) {
            //finish activity
            finish();
        }
    }
    /**
     * Builds a Locale from the code and applies it to the base context's resources, so resource
     * lookups after this call use that language. A null code reuses the last Locale; if none was
     * set yet, the configuration gets a null locale.
     */
    public void setLocaleLan(String lang) {
        if (lang != null) {
            Language = new Locale(lang);
        }

        // A fresh Configuration carries only the locale, and updateConfiguration applies it with
        // the current display metrics.
        Configuration config = new Configuration();
        config.locale = Language;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Shows the no-internet dialog. Its close button dismisses it and finishes the activity, which
     * ends the welcome flow.
     */
    void NoInternetDialog() {
        final Dialog dialog = new Dialog(WelcomeActivity.this);
        dialog.setContentView(R.layout.dialog_no_internet);
        Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
        dialog.show();
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Downloads the homepage items for the stored user, stores them as parallel lists, and on
     * success launches the home screen. On failure it retries itself up to two times before
     * showing the no-internet dialog.
     */
    private class GetHomepageTask extends AsyncTask<Void, Void, Boolean> {
        private String UserID;
        private int firstTime;
        private String imageName;
        private Boolean status = true;
        private String error;

        private GetHomepageTask(String userID, int firstTime) {
            this.UserID = userID;
            this.firstTime = firstTime;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg1) {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // The user ID is sent as the only request parameter, named wishlistRequesterID.
            param.add(new BasicNameValuePair("wishlistRequesterID", UserID));
            // Writes the activity-wide jsonObjectResult, which every task shares; a null result is
            // reported with a fixed connection-or-server error message.
            jsonObjectResult = jsonParser.makeHttpRequest(READHomepage_URL, param);

            if (jsonObjectResult == null) {
                error = "No Internet Connection or Error from Server";
                return false;
            }

            try {
                // The server signals success with "success" equal to 1; any other value is a
                // failure whose text comes from "message".
                if (jsonObjectResult.getInt("success") == 1) {
                    // Items come from the HomepageInfo array.
                    JSONArray products = jsonObjectResult.getJSONArray("HomepageInfo");
                    // Clear all arrays
                    HomepageID.clear();
                    HomepageType.clear();
                    HomepageType2.clear();
                    HomepageItemID.clear();
                    HomepageItemTitle.clear();
                    HomepageItemDBID.clear();
                    HomepageItemVendorID.clear();
                    HomepageItemVendorName.clear();
                    HomepageItemDescription.clear();
                    HomepageItemAuthor.clear();
                    HomepageItemPrice.clear();
                    HomepageItemPriceUpdated.clear();
                    HomepageItemPrice2Issues.clear();
                    HomepageItemPrice3Issues.clear();
                    HomepageItemPrice6Issues.clear();
                    HomepageItemPrice12Issues.clear();
                    HomepageItemStars.clear();
                    HomepageItemImageURL.clear();
                    HomepageItemImageURL.clear();
                    // counter restarts at 0, so an error before the first item reports 0.
                    counter = 0;
                    // Walks the JSON array from its last element to its first, so the stored lists
                    // hold the items in reverse server order: a response of items A, B, C yields
                    // lists ordered C, B, A.
                    for (int i = products.length()-1; i >= 0; i--) {
                        JSONObject c = products.getJSONObject(i);

                        // Updating arrays
                        //lists
                        HomepageID.add(c.getInt("HomepageID"));
                        HomepageType.add(c.getString("HomepageType"));
                        HomepageType2.add(c.getString("HomepageType2"));
                        HomepageItemID.add(c.getInt("HomepageItemID"));
                        HomepageItemTitle.add(c.getString("HomepageItemTitle"));
                        HomepageItemDBID.add(c.getInt("HomepageItemDBID"));
                        HomepageItemVendorID.add(c.getInt("HomepageItemVendorID"));
                        HomepageItemVendorName.add(c.getString("HomepageItemVendorName"));
                        // Each counter assignment marks a parsing step for the error text. A
                        // missing HomepageItemDescription throws after counter became 333, giving
                        // "Homepage: error in object 333 " plus the item's image name. The value
                        // 33 set for magazine and book items is replaced by 2 right after.
                        counter = 1;
                        imageName = c.getString("HomepageItemImage");
                        if (c.getString("HomepageType").equals("Magazines")) {
                            counter = 33;
                        } else if (c.getString("HomepageType").equals("Books")) {
                            counter = 33;
                        }
                        counter = 2;
                        HomepageItemImage_bitmap.add(image);
                        counter = 3;
                        // The image URL is stored as given; no image is downloaded here.
                        HomepageItemImageURL.add(c.getString("HomepageItemImage"));
                        counter = 333;
                        HomepageItemDescription.add(c.getString("HomepageItemDescription"));
                        counter = 3333;
                        HomepageItemAuthor.add(c.getString("HomepageItemAuthor"));
                        counter = 33333;
                        HomepageItemPrice.add(c.getInt("HomepageItemPrice"));
                        HomepageItemPriceUpdated.add(c.getInt("HomepageItemPriceUpdated"));
                        counter = 4;
                        HomepageItemPrice2Issues.add(c.getInt("HomepageItemPrice2Issues"));
                        HomepageItemPrice3Issues.add(c.getInt("HomepageItemPrice3Issues"));
                        HomepageItemPrice6Issues.add(c.getInt("HomepageItemPrice6Issues"));
                        HomepageItemPrice12Issues.add(c.getInt("HomepageItemPrice12Issues"));
                        HomepageItemStars.add(c.getInt("HomepageItemStars"));
                        counter = 5;
                    }
                    // The lists are written only after every item has parsed, because any parsing
                    // exception returns false before this point, so a failed parse never writes a
                    // partial set.
                    utility.writeListInt(getApplicationContext(), HomepageID, "HomepageID");
                    utility.writeList(getApplicationContext(), HomepageType, "HomepageType");
                    utility.writeList(getApplicationContext(), HomepageType2, "HomepageType2");
                    utility.writeListInt(getApplicationContext(), HomepageItemID, "HomepageItemID");
                    utility.writeList(getApplicationContext(), HomepageItemTitle, "HomepageItemTitle");
                    utility.writeListInt(getApplicationContext(), HomepageItemDBID, "HomepageItemDBID");
                    utility.writeListInt(getApplicationContext(), HomepageItemVendorID, "HomepageItemVendorID");
                    utility.writeList(getApplicationContext(), HomepageItemVendorName, "HomepageItemVendorName");
                    utility.writeList(getApplicationContext(), HomepageItemImageURL, "HomepageItemImageURL");
                    utility.writeList(getApplicationContext(), HomepageItemDescription, "HomepageItemDescription");
                    utility.writeList(getApplicationContext(), HomepageItemAuthor, "HomepageItemAuthor");
                    utility.writeListInt(getApplicationContext(), HomepageItemPrice, "HomepageItemPrice");
                    utility.writeListInt(getApplicationContext(), HomepageItemPriceUpdated, "HomepageItemPriceUpdated");
                    utility.writeListInt(getApplicationContext(), HomepageItemPrice2Issues, "HomepageItemPrice2Issues");
                    utility.writeListInt(getApplicationContext(), HomepageItemPrice3Issues, "HomepageItemPrice3Issues");
                    utility.writeListInt(getApplicationContext(), HomepageItemPrice6Issues, "HomepageItemPrice6Issues");
                    utility.writeListInt(getApplicationContext(), HomepageItemPrice12Issues, "HomepageItemPrice12Issues");
                    utility.writeListInt(getApplicationContext(), HomepageItemStars, "HomepageItemStars");

                    return true;
                } else {
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception ex) {
                // counter and imageName locate the failing field and item in the message that
                // onPostExecute shows.
                error = "Homepage: error in object " + counter + " " + imageName;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Runs on the main thread after doInBackground.
            if (success) {
                // SUccessfully updated
                NOfTries = 0;
                utility.writeNumber(getApplicationContext(), 0, "UpdatedHomepage");
                utility.writeNumber(getApplicationContext(), 1, "iconSelected");

                // doneLoading prevents a second launch, since GetMedicalTask can launch the home
                // screen too.
                if(doneLoading == 0){
                    doneLoading = 1;
                    launchHomeScreen();
                }

            } else {
                try {
                    // Retry rule: with NOfTries at 0 or 1, the error is toasted, the count rises
                    // and a fresh task starts; at 2 the dialog is shown. Three failures in a row
                    // therefore give two retries and then the dialog. A new task instance is
                    // needed because an AsyncTask can run only once.
                    if (NOfTries < 2) {
                        NOfTries++;

                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        //starting progress bar
                        ObjectAnimator anim = ObjectAnimator.ofInt(mprogressBar, "progress", 0, 40);
                        // This retry animation runs from 0 to 40 over 30 seconds on the bar looked
                        // up when the download started.
                        anim.setDuration(30000);
                        anim.setInterpolator(new LinearInterpolator());
                        //getting data of homepage from server
                        new GetHomepageTask(utility.readString(getApplicationContext(), "UserID"), 0).execute();
                        anim.start();
                    } else {
                        NoInternetDialog();
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while scheduling a retry also ends in the no-internet dialog.
                    NoInternetDialog();
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Downloads the book catalogue without request parameters into the book lists, then on success
     * starts GetMagazineTask; it retries itself under the shared NOfTries rule.
     */
    private class GetBookTask extends AsyncTask<Void, Void, Boolean> {
        private int firstTime;
        private String error;
        private GetBookTask(int firstTime){
            this.firstTime = firstTime;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg1) {
            jsonObjectResult = jsonParser.makeHttpRequest(READBook_URL, null);
            if (jsonObjectResult == null) {
                error = "No Internet Connection or Error from Server";
                return false;
            }

            try {
                if (jsonObjectResult.getInt("success") == 1) {
                    JSONArray products = jsonObjectResult.getJSONArray("BooksInfo");
                    // Clear all arrayLists
                    j_id.clear();
                    j_vendorid.clear();
                    j_vendorname.clear();
                    j_name.clear();
                    j_author.clear();
                    j_category.clear();
                    j_Description.clear();
                    j_cover.clear();
                    j_coverURL.clear();
                    j_price_New.clear();
                    j_price_New_updated.clear();
                    j_statues.clear();
                    j_type.clear();
                    j_stars.clear();

                    counter = 0;
                    // Same reverse walk as the homepage task: the last JSON book ends up at index
                    // 0 of every list.
                    for (int i = products.length()-1; i >= 0; i--) {
                        JSONObject c = products.getJSONObject(i);
                        counter = 1;
                        j_id.add(c.getInt("BookID"));
                        j_vendorid.add(c.getInt("VendorID"));
                        j_vendorname.add(c.getString("VendorName"));
                        j_name.add(c.getString("BookName"));
                        j_author.add(c.getString("BookAuthor"));
                        counter = 2;
                        j_category.add(c.getString("BookCategory"));
                        j_Description.add(c.getString("BookDescription"));
                        counter = 3;
                        j_coverURL.add(c.getString("BookImage"));
                        counter = 4;
                        j_price_New.add(c.getInt("BookPriceNew"));
                        j_price_New_updated.add(c.getInt("BookPriceNewUpdated"));
                        counter = 40;
                        j_statues.add(c.getString("BookStatus"));
                        counter = 5;
                        j_stars.add(c.getInt("BookStars"));
                    }
                    // The catch reports the last marker reached: 40 when BookStatus fails, or 6
                    // when saving fails.
                    counter = 6;
                    //save changes
                    utility.writeListInt(getApplicationContext(),j_id,"BookID");
                    utility.writeListInt(getApplicationContext(),j_vendorid,"VendorID");
                    utility.writeList(getApplicationContext(),j_vendorname,"VendorName");
                    utility.writeList(getApplicationContext(),j_name,"BookName");
                    utility.writeList(getApplicationContext(),j_author,"BookAuthor");
                    utility.writeList(getApplicationContext(),j_category,"BookCategory");
                    utility.writeList(getApplicationContext(),j_Description,"BookDescription");
                    utility.writeList(getApplicationContext(),j_coverURL,"BookImage");
                    utility.writeListInt(getApplicationContext(),j_price_New,"BookPriceNew");
                    utility.writeListInt(getApplicationContext(),j_price_New_updated,"BookPriceNewUpdated");
                    utility.writeList(getApplicationContext(),j_statues,"BookStatus");
                    utility.writeListInt(getApplicationContext(),j_stars,"BookStars");
                    // Successful
                    return true;
                } else {
                    // No books found
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {
                error = "Books: error in object" + counter;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // SUccessfully updated
                NOfTries = 0;
                // Success resets the shared retry count so the magazine stage gets its own three
                // attempts, then chains to GetMagazineTask with the bar animated from 60 to 80.
                utility.writeNumber(getApplicationContext(), 0, "UpdatedLibraryBook");
                //on finish starting magazine task
                ObjectAnimator anim = ObjectAnimator.ofInt(mprogressBar, "progress", 60, 80);
                anim.setDuration(30000);
                anim.setInterpolator(new LinearInterpolator());
                new GetMagazineTask(0).execute();
                anim.start();
            } else {
                try {
                    // Failure retries the book task up to twice, animating from 40 to 60, then
                    // shows the dialog; unlike the homepage task, it shows no toast.
                    if (NOfTries < 2) {
                        NOfTries++;

                        //starting progress bar
                        ObjectAnimator anim = ObjectAnimator.ofInt(mprogressBar, "progress", 40, 60);
                        anim.setDuration(30000);
                        anim.setInterpolator(new LinearInterpolator());
                        //getting data of books from server again
                        new GetBookTask(0).execute();
                        anim.start();
                    } else {
                        NoInternetDialog();
                    }
                } catch (Exception e) {
                    NoInternetDialog();
                }
            }
        }
    }

    /**
     * Downloads the magazines into the two magazine tables, then on success starts GetMedicalTask;
     * retries follow the shared NOfTries rule.
     */
    private class GetMagazineTask extends AsyncTask<Void, Void, Boolean> {
        private int firstTime;
        private String error;
        private GetMagazineTask(int firstTime){
            this.firstTime = firstTime;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg1) {
            jsonObjectResult = jsonParser.makeHttpRequest(READMagazine_URL, null);
            if (jsonObjectResult == null) {
                error = "No Internet Connection or Error from Server";
                return false;
            }

            try {
                if (jsonObjectResult.getInt("success") == 1) {
                    JSONArray products = jsonObjectResult.getJSONArray("MagazinesInfo");
                    // Resetting the tables
                    j_magazine_int = new int[Math.max(100, products.length())][10];
                    j_magazine_string = new String[Math.max(100, products.length())][10];
                    //0 MagazineID, 1 VendorID, 2 MagazineEditionNumber, 3 MagazinePrice1Issue, 4 MagazinePrice2Issue, 5 MagazinePrice3Issue,
                    //6 MagazinePrice6Issue, 7 MagazinePrice12Issue, 8 MagazineStars, 9 always 0
                    //0 VendorName, 1 MagazineName, 2 MagazinePublisher, 3 MagazineEditionName, 4 MagazineEditionDescription, 5 MagazineCategory,
                    //6 MagazineDescription, 7 MagazineType, 8 MagazineStatus, 9 MagazineImage
                    // looping through All Products
                    counter = 0;
                    // The walk runs backwards but writes row i for element i, so the rows keep the
                    // server order, unlike the list-based tasks.
                    for (int i = products.length()-1; i >= 0; i--) {
                        JSONObject c = products.getJSONObject(i);
                        counter = 1;
                        // Int columns 0 to 8 follow the layout listed above; a missing key throws
                        // and is reported through counter.
                        j_magazine_int[i][0] = c.getInt("MagazineID");
                        j_magazine_int[i][1] = c.getInt("VendorID");
                        j_magazine_int[i][2] = c.getInt("MagazineEditionNumber");
                        j_magazine_int[i][3] = c.getInt("MagazinePrice1Issue");
                        j_magazine_int[i][4] = c.getInt("MagazinePrice2Issue");
                        counter = 2;
                        j_magazine_int[i][5] = c.getInt("MagazinePrice3Issue");
                        j_magazine_int[i][6] = c.getInt("MagazinePrice6Issue");
                        j_magazine_int[i][7] = c.getInt("MagazinePrice12Issue");
                        j_magazine_int[i][8] = c.getInt("MagazineStars");
                        counter = 3;
                        j_magazine_int[i][9] = 0;
                        j_magazine_string[i][0] = c.getString("VendorName");
                        j_magazine_string[i][1] = c.getString("MagazineName");
                        counter = 4;
                        j_magazine_string[i][2] = c.getString("MagazinePublisher");
                        j_magazine_string[i][3] = c.getString("MagazineEditionName");
                        j_magazine_string[i][4] = c.getString("MagazineEditionDescription");
                        j_magazine_string[i][5] = c.getString("MagazineCategory");
                        counter = 5;
                        j_magazine_string[i][6] =  c.getString("MagazineDescription");
                        j_magazine_string[i][7] = c.getString("MagazineType");
                        j_magazine_string[i][8] = c.getString("MagazineStatus");
                        j_magazine_string[i][9] = c.getString("MagazineImage");
                        counter = 6;
                        counter = 7;
                    }
                    // Both tables are saved whole, including the unfilled rows, under MagazineInt
                    // and MagazineString.
                    utility.writeArray2Int(getApplicationContext(),j_magazine_int,"MagazineInt");
                    utility.writeArray2String(getApplicationContext(),j_magazine_string,"MagazineString");
                    // Successful
                    return true;
                } else {
                    // No magazines found
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {
                error = "Magazines: error in object " + counter;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // If successful
            if (success) {
                // SUccessfully updated
                NOfTries = 0;
                // Success resets NOfTries and starts the medical stage with the bar animated from
                // 80 to 100.
                utility.writeNumber(getApplicationContext(), 0, "UpdatedLibraryMagazine");
                //on finish starting medical task
                ObjectAnimator anim = ObjectAnimator.ofInt(mprogressBar, "progress", 80, 100);
                anim.setDuration(30000);
                anim.setInterpolator(new LinearInterpolator());
                new GetMedicalTask(0).execute();
                anim.start();
            } else {
                try {
                    // A retry animates from 60 to 80; after two retries the dialog is shown.
                    if (NOfTries < 2) {
                        NOfTries++;

                        //starting progress bar
                        ObjectAnimator anim = ObjectAnimator.ofInt(mprogressBar, "progress", 60, 80);
                        anim.setDuration(30000);
                        anim.setInterpolator(new LinearInterpolator());
                        //getting data of magazines from server again
                        new GetMagazineTask(0).execute();
                        anim.start();
                    } else {
                        NoInternetDialog();
                    }
                } catch (Exception e) {
                    NoInternetDialog();
                }
            }
        }
    }

    /**
     * Last download stage: fills the medical tables and, on success, launches the home screen
     * unless another task already did.
     */
    private class GetMedicalTask extends AsyncTask<Void, Void, Boolean> {
        private int firstTime;
        private String error;
        private GetMedicalTask(int firstTime){
            this.firstTime = firstTime;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... arg1) {
            jsonObjectResult = jsonParser.makeHttpRequest(READMedical_URL, null);
            if (jsonObjectResult == null) {
                error = "No Internet Connection or Error from Server";
                return false;
            }

            try {
                if (jsonObjectResult.getInt("success") == 1) {
                    JSONArray products = jsonObjectResult.getJSONArray("MedicalsInfo");
                    // Resetting the tables
                    j_medical_int = new int[Math.max(100, products.length())][7];
                    j_medical_string = new String[Math.max(100, products.length())][10];
                    //0 MedicalID, 1 VendorID, 2 MedicalVolume, 3 MedicalPrice, 4 MedicalStars, 5 Approved, 6 always 0
                    //0 VendorName, 1 MedicalTitle, 2 MedicalAuthor, 3 MedicalEdition, 4 MedicalCategory, 5 MedicalTag,
                    //6 MedicalDescription, 7 MedicalImage , 8 MedicalType, 9 MedicalStatus
                    // looping through All Products
                    counter = 0;
                    // Row i gets JSON element i, so the table order equals the server order.
                    for (int i = products.length()-1; i >= 0; i--) {
                        JSONObject c = products.getJSONObject(i);
                        counter = 1;
                        j_medical_int[i][0] = c.getInt("MedicalID");
                        j_medical_int[i][1] = c.getInt("VendorID");
                        j_medical_int[i][2] = c.getInt("MedicalVolume");
                        j_medical_int[i][3] = c.getInt("MedicalPrice");
                        j_medical_int[i][4] = c.getInt("MedicalStars");
                        counter = 2;
                        j_medical_int[i][5] = c.getInt("Approved");
                        j_medical_int[i][6] = 0;
                        counter = 3;
                        j_medical_string[i][0] = c.getString("VendorName");
                        j_medical_string[i][1] = c.getString("MedicalTitle");
                        counter = 4;
                        j_medical_string[i][2] = c.getString("MedicalAuthor");
                        j_medical_string[i][3] = c.getString("MedicalEdition");
                        j_medical_string[i][4] = c.getString("MedicalCategory");
                        j_medical_string[i][5] = c.getString("MedicalTag");
                        counter = 5;
                        j_medical_string[i][6] =  c.getString("MedicalDescription");
                        j_medical_string[i][7] = c.getString("MedicalImage");
                        j_medical_string[i][8] = c.getString("MedicalType");
                        j_medical_string[i][9] = c.getString("MedicalStatus");
                        counter = 6;

                    }
                    // Both tables are saved whole under MedicalInt and MedicalString after every
                    // item has parsed.
                    utility.writeArray2Int(getApplicationContext(),j_medical_int,"MedicalInt");
                    utility.writeArray2String(getApplicationContext(),j_medical_string,"MedicalString");
                    // Successful
                    return true;
                } else {
                    // No medical found
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {
                error = "Medical: error in object " + counter;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Success does not reset NOfTries; the chain ends here, so the count is not read again
            // in this run.
            if (success) {
                // SUccessfully updated
                utility.writeNumber(getApplicationContext(), 0, "UpdatedLibraryMedical");
                // Shares doneLoading with the homepage task, so only the first success between
                // them opens Main2Activity.
                if(doneLoading == 0){
                    doneLoading = 1;
                    launchHomeScreen();
                }
            } else {
                try {
                    // A retry animates from 75 to 100; after two retries the dialog is shown.
                    if (NOfTries < 2) {
                        NOfTries++;

                        //starting progress bar
                        ObjectAnimator anim = ObjectAnimator.ofInt(mprogressBar, "progress", 75, 100);
                        anim.setDuration(30000);
                        anim.setInterpolator(new LinearInterpolator());
                        //getting data of medical from server again
                        new GetMedicalTask(0).execute();
                        anim.start();
                    } else {
                        NoInternetDialog();
                    }
                } catch (Exception e) {
                    NoInternetDialog();
                }
            }
        }
    }

    /**
     * Sends a POST to the homepage endpoint through Volley and shows the raw response, or the
     * error, in a toast. The toasts "1" and "2" appear first, one after the other, because add
     * only queues the request and the listeners run later on the main thread.
     */
    void getHomepageTask() {
        Toast.makeText(getApplicationContext(), "1", Toast.LENGTH_LONG).show();
        StringRequest todoTaskReq = new StringRequest(Request.Method.POST, READHomepage_URL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Toast.makeText(getApplicationContext(),"Response:"+response, Toast.LENGTH_LONG).show();
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    error = "Error: " + volleyError.toString();
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }
            }
        );
        // Sets a 5-second timeout with up to 2 retries, each using the default backoff multiplier.
        todoTaskReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created on each call.
        Volley.newRequestQueue(this).add(todoTaskReq);

        Toast.makeText(getApplicationContext(), "2", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; the two checks
     * each read getActiveNetworkInfo separately.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo() != null &&
                connectivity.getActiveNetworkInfo().isConnected();
    }

    /**
     * Writes the bitmap as JPEG at quality 95 into an app-private directory named Images, as the
     * file "Image" plus imageName, replacing any file of that name. It returns the file's absolute
     * path as a Uri with no scheme.
     */
    protected Uri saveImageToInternalStorage(Bitmap bitmap, String imageName) {
        // Initialize ContextWrapper
        ContextWrapper wrapper = new ContextWrapper(getApplicationContext());
        // Initializing a new file
        // The bellow line return a directory in internal storage
        File file = wrapper.getDir("Images",MODE_PRIVATE);
        // Create a file to save the image
        file = new File(file, "Image" + imageName);
        // On an IOException the stack trace is printed and the same path Uri is still returned.
        try{
            // Initialize a new OutputStream
            OutputStream stream = null;
            // If the output file exists, it is replaced
            stream = new FileOutputStream(file);
            // Compress the bitmap
            bitmap.compress(Bitmap.CompressFormat.JPEG,95,stream);
            // Flushes the stream
            stream.flush();
            // Closes stream
            stream.close();
        }catch (IOException e) // Catch the exception
        {
            e.printStackTrace();
        }
        // Parse the saved image path to uri
        Uri savedImageURI = Uri.parse(file.getAbsolutePath());
        // Return the saved image Uri
        return savedImageURI;
    }

}
