/*
 * Builds the home screen: an image slider, plus horizontal book and magazine carousels that each
 * switch between Trending and New, with whole sections shown or hidden by stored flags. Homepage
 * items live in a set of parallel lists, where one index is one item. They are read from local
 * storage on creation and refreshed by GetHomepageTask, which posts to a server script, refills
 * and persists the lists, then rebuilds the Book and Magazine lists the adapters wrap. A
 * successful fetch stores UpdatedHomepage as 1, so later creations rebuild from storage through
 * UpdateHomepageOffline, and then chains UserProfileActivitiesTask to store the user's counts.
 */
package com.solsaren.papertownsd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHomePage extends Fragment implements  View.OnClickListener
{
    /*SwipeRefreshLayout*/
    SwipeRefreshLayout mSwipeRefreshLayout;
    /*Shared Preferences*/
    SharedPreferences mPrefs;
    /**
     * Kept so helpers outside onCreateView, such as initCollapsingToolbar, can look up views in
     * the inflated layout.
     */
    View rootView;
    private SliderLayout mDemoSlider;
    Button BookTrending,BookNew,BookViewAll,MagazineTrending,MagazineNew,MagazineViewAll;
    /*Variables Homepage*/
    private String Server_URL,READHomepage_URL,USERDATAURL;
    /**
     * Parallel lists: index i of every Homepage list describes the same item, so they must be
     * cleared, filled and persisted together. A list shorter than HomepageID makes the rebuild
     * loops throw IndexOutOfBoundsException. onCreateView replaces each one with the copy read
     * from storage under a key equal to its field name.
     */
    private ArrayList<Integer> HomepageID=new ArrayList<Integer>();
    private ArrayList<String> HomepageType=new ArrayList<String>();
    private ArrayList<String> HomepageType2=new ArrayList<String>();
    private ArrayList<Integer> HomepageItemID=new ArrayList<Integer>();
    private ArrayList<String> HomepageItemTitle=new ArrayList<String>();
    private ArrayList<Integer> HomepageItemDBID=new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemVendorID=new ArrayList<Integer>();
    private ArrayList<String> HomepageItemVendorName=new ArrayList<String>();
    private ArrayList<String> HomepageItemImageURL=new ArrayList<String>();
    /**
     * One bitmap per item. Unlike the other Homepage lists, it is never written as a list. The
     * offline path fills it from images stored per title, and the fetch path fills it from the
     * image field.
     */
    private ArrayList<Bitmap> HomepageItemImage_bitmap=new ArrayList<Bitmap>();
    private ArrayList<String> HomepageItemDescription=new ArrayList<String>();
    private ArrayList<String> HomepageItemAuthor=new ArrayList<String>();
    private ArrayList<Integer> HomepageItemPrice=new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemPriceUpdated=new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemPrice2Issues=new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemPrice3Issues=new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemPrice6Issues=new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemPrice12Issues=new ArrayList<Integer>();
    private ArrayList<Integer> HomepageItemStars=new ArrayList<Integer>();
    /**
     * Assigned only in UpdateHomepageOffline, from the stored image of an AboutUs item.
     * GetHomepageTask appends its current value once for every parsed item.
     */
    private Bitmap image;
    private JSONParser jsonParser=new JSONParser();
    /**
     * Response of the latest GetHomepageTask request. UserProfileActivitiesTask declares its own
     * field with this name, which shadows this one inside that class.
     */
    private JSONObject jsonObjectResult=null;
    private Utility utility=new Utility();
    private ImageView ourServicesBook,ourServicesMagazine,ourServicesMember;
    /**
     * Progress marker set at fixed points while GetHomepageTask parses each item. Its value at the
     * moment of an exception is put at the front of the error text.
     */
    int counter=0;
    /**
     * Shown or hidden as a whole according to the stored showBooks and showMagazines values.
     */
    private LinearLayout booksLayout,magazinesLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView=inflater.inflate(R.layout.content_home_page, container, false);

        mPrefs = getActivity().getPreferences(getActivity().MODE_PRIVATE);

        // Both endpoints are built by plain concatenation, so the stored base must already end
        // with a separator. For example, a base ending in "/" yields base +
        // "SudaBookie/readHomepageInfo.php".
        Server_URL = utility.readString(getActivity().getApplicationContext(), "Server_URL");
        READHomepage_URL = Server_URL + "SudaBookie/readHomepageInfo.php";
        USERDATAURL = Server_URL + "SudaBookie/getProfileActivityInfo.php";

        mDemoSlider=(SliderLayout)rootView.findViewById(R.id.slider);
        BookTrending=(Button)rootView.findViewById(R.id.home_page_books_trending);
        BookNew=(Button)rootView.findViewById(R.id.home_page_books_new);
        BookViewAll=(Button)rootView.findViewById(R.id.view_all_books);
        MagazineTrending=(Button)rootView.findViewById(R.id.home_page_magazines_trending);
        MagazineNew=(Button)rootView.findViewById(R.id.home_page_magazines_new);
        MagazineViewAll=(Button)rootView.findViewById(R.id.view_all_magazines);
        ourServicesBook=(ImageView)rootView.findViewById(R.id.home_page_service1_image);
        ourServicesMagazine=(ImageView)rootView.findViewById(R.id.home_page_service2_image);
        ourServicesMember=(ImageView)rootView.findViewById(R.id.home_page_service3_image);
        booksLayout=(LinearLayout)rootView.findViewById(R.id.home_page_books_layout);
        magazinesLayout=(LinearLayout)rootView.findViewById(R.id.home_page_magazines_layout);

        // The View All buttons and the three service images route to this fragment's onClick. The
        // Trending and New buttons get their own listeners further down.
        BookViewAll.setOnClickListener(this);
        MagazineViewAll.setOnClickListener(this);
        ourServicesBook.setOnClickListener(this);
        ourServicesMagazine.setOnClickListener(this);
        ourServicesMember.setOnClickListener(this);

        // Maps slide captions to drawable ids. A HashMap keeps no insertion order, so the slides
        // appear in the hash order of the captions rather than the order written here.
        HashMap<String,Integer> file_maps = new HashMap<String, Integer>();
        file_maps.put("Paper Town",R.drawable.paper_town_logo_welcome);
        file_maps.put("Paper Town, Were you find your passionate",R.drawable.homepagecover0);
        file_maps.put("The World of books in Your Hand",R.drawable.homepagecover1);

        for(String name : file_maps.keySet()){
            TextSliderView textSliderView = new TextSliderView(getActivity());
            textSliderView
                    .description(name)
                    .image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit);

            mDemoSlider.addSlider(textSliderView);
        }
        // Slides advance every 3000 ms with the default transformer. onStop halts this auto-cycle.
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(3000);

        /*books*/
        recyclerViewBook = (RecyclerView) rootView.findViewById(R.id.home_page_recycler_view_books);
        // Each adapter wraps one list object for its whole life. The rest of the code only clears
        // and refills bookListTrending and bookListNew in place, which is how the adapters keep
        // seeing fresh data. Assigning a new list to either field would leave its adapter on the
        // old one.
        mAdapterBooksTrending = new BooksAdapter(getActivity(), bookListTrending);
        mAdapterBooksNew= new BooksAdapter(getActivity(),bookListNew);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewBook.setLayoutManager(mLayoutManager);
        recyclerViewBook.setItemAnimator(new DefaultItemAnimator());
        recyclerViewBook.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));
        // The New adapter is attached first, so the books carousel starts on New until a tab
        // button is pressed.
        recyclerViewBook.setAdapter(mAdapterBooksNew);

        BookTrending.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // bookList only aliases the active list; the adapter swap is what changes the
                // carousel. The colour swap marks the active tab: the pressed button takes the
                // btn_home_page colours, and the other reverts to MainBackground with black text.
                bookList=bookListTrending;
                recyclerViewBook.setAdapter(mAdapterBooksTrending);
                mAdapterBooksTrending.notifyDataSetChanged();
                BookNew.setBackgroundColor(getResources().getColor(R.color.MainBackground));
                BookNew.setTextColor(getResources().getColor(R.color.black));
                BookTrending.setBackgroundColor(getResources().getColor(R.color.btn_home_page_background));
                BookTrending.setTextColor(getResources().getColor(R.color.btn_home_page_text));
            }
        });
        BookNew.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bookList=bookListNew;
                recyclerViewBook.setAdapter(mAdapterBooksNew);
                mAdapterBooksNew.notifyDataSetChanged();
                BookTrending.setBackgroundColor(getResources().getColor(R.color.MainBackground));
                BookTrending.setTextColor(getResources().getColor(R.color.black));
                BookNew.setBackgroundColor(getResources().getColor(R.color.btn_home_page_background));
                BookNew.setTextColor(getResources().getColor(R.color.btn_home_page_text));
            }
        });

        /*Magazines*/
        recyclerViewMagazine = (RecyclerView) rootView.findViewById(R.id.home_page_recycler_view_magazines);
        // Mirrors the book setup. Each magazine adapter keeps its own list object, and the New
        // adapter is attached first.
        mAdapterMagazinesTrending =new MagazinesAdapter(getActivity(),magazineListTrending);
        mAdapterMagazinesNew =new MagazinesAdapter(getActivity(),magazineListNew);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewMagazine.setLayoutManager(mLayoutManager1);
        recyclerViewMagazine.setItemAnimator(new DefaultItemAnimator());
        recyclerViewMagazine.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.HORIZONTAL, 40));
        recyclerViewMagazine.setAdapter(mAdapterMagazinesNew);

        MagazineTrending.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same pattern as the book tabs: swap the attached adapter, refresh it, then swap
                // the highlight colours between the two buttons.
                magazineList=magazineListTrending;
                recyclerViewMagazine.setAdapter(mAdapterMagazinesTrending);
                mAdapterMagazinesTrending.notifyDataSetChanged();
                MagazineNew.setBackgroundColor(getResources().getColor(R.color.MainBackground));
                MagazineNew.setTextColor(getResources().getColor(R.color.black));
                MagazineTrending.setBackgroundColor(getResources().getColor(R.color.btn_home_page_background));
                MagazineTrending.setTextColor(getResources().getColor(R.color.btn_home_page_text));
            }
        });
        MagazineNew.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                magazineList=magazineListNew;
                recyclerViewMagazine.setAdapter(mAdapterMagazinesNew);
                mAdapterMagazinesNew.notifyDataSetChanged();
                MagazineTrending.setBackgroundColor(getResources().getColor(R.color.MainBackground));
                MagazineTrending.setTextColor(getResources().getColor(R.color.black));
                MagazineNew.setBackgroundColor(getResources().getColor(R.color.btn_home_page_background));
                MagazineNew.setTextColor(getResources().getColor(R.color.btn_home_page_text));
            }
        });

            /*Home Page Info*/
            //Loading Stored Homepage Information from Local Memory
            HomepageID=utility.readListInt(getActivity().getApplicationContext(),"HomepageID");
            // Every list must be read here, before UpdateHomepageOffline runs below, because that
            // method indexes them by position. The keys match those GetHomepageTask writes after a
            // successful parse.
            HomepageType=utility.readList(getActivity().getApplicationContext(),"HomepageType");
            HomepageType2=utility.readList(getActivity().getApplicationContext(),"HomepageType2");
            HomepageItemID=utility.readListInt(getActivity().getApplicationContext(),"HomepageItemID");
            HomepageItemTitle=utility.readList(getActivity().getApplicationContext(),"HomepageItemTitle");
            HomepageItemDBID=utility.readListInt(getActivity().getApplicationContext(),"HomepageItemDBID");
            HomepageItemVendorID=utility.readListInt(getActivity().getApplicationContext(),"HomepageItemVendorID");
            HomepageItemVendorName=utility.readList(getActivity().getApplicationContext(),"HomepageItemVendorName");
            HomepageItemImageURL=utility.readList(getActivity().getApplicationContext(),"HomepageItemImageURL");
            HomepageItemDescription=utility.readList(getActivity().getApplicationContext(),"HomepageItemDescription");
            HomepageItemAuthor=utility.readList(getActivity().getApplicationContext(),"HomepageItemAuthor");
            HomepageItemPrice=utility.readListInt(getActivity().getApplicationContext(),"HomepageItemPrice");
            HomepageItemPriceUpdated=utility.readListInt(getActivity().getApplicationContext(),"HomepageItemPriceUpdated");
            HomepageItemPrice2Issues=utility.readListInt(getActivity().getApplicationContext(),"HomepageItemPrice2Issues");
            HomepageItemPrice3Issues=utility.readListInt(getActivity().getApplicationContext(),"HomepageItemPrice3Issues");
            HomepageItemPrice6Issues=utility.readListInt(getActivity().getApplicationContext(),"HomepageItemPrice6Issues");
            HomepageItemPrice12Issues=utility.readListInt(getActivity().getApplicationContext(),"HomepageItemPrice12Issues");
            HomepageItemStars=utility.readListInt(getActivity().getApplicationContext(),"HomepageItemStars");

        // SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        // Set the color scheme of the SwipeRefreshLayout by providing 4 different colors.
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_1), getResources().getColor(R.color.refresh_2), getResources().getColor(R.color.refresh_3), getResources().getColor(R.color.refresh_4));
        // The background color for the circle for SwipeRefreshLayout.
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.refresh_5));
        //Refresh Listener
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // A pull starts a fetch with firstTime 1, so no progress dialog appears and
                    // onPostExecute clears the pull spinner instead. An exception while starting
                    // the task, for instance a NullPointerException when getActivity() returns
                    // null after detaching, is caught and ignored.
                    new GetHomepageTask(utility.readString(getActivity(),"UserID"),1).execute();
                }catch (Exception e){

                }
            }
        });

            // While the stored UpdatedHomepage value reads 0, the screen fetches from the server
            // with the spinner shown. onPostExecute writes 1 after a success, and from then on
            // creation rebuilds from stored lists with no network call. The adapters and swipe
            // layout set up above must exist first, since both paths use them.
            if(utility.readNumber(getActivity(),"UpdatedHomepage")==0)
            {
                try {
                    mSwipeRefreshLayout.setRefreshing(true);
                    new GetHomepageTask(utility.readString(getActivity(), "UserID"), 1).execute();
                } catch (Exception e) {

                }
            }
            else
            {
                UpdateHomepageOffline();
            }

        // Without this call the host would not route onCreateOptionsMenu and onOptionsItemSelected
        // to this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The refresh action starts the same fetch as a pull and returns true to consume the
        // event. Any other item falls through to the superclass.
        switch (item.getItemId())
        {
            case R.id.action_refresh:
                try {
                    new GetHomepageTask(utility.readString(getActivity(),"UserID"),1).execute();
                }catch (Exception e){

                }
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Both View All buttons ask the host to switch to the library tab. The cast requires the
        // host activity to be a Main2Activity, or it throws ClassCastException.
        if(v==BookViewAll)
        {
            ((Main2Activity)getActivity()).updateTab(getActivity(),R.id.navigation_library);
        }
        else if(v==MagazineViewAll)
        {
            ((Main2Activity)getActivity()).updateTab(getActivity(),R.id.navigation_library);
        }
    }
    /**
     * Attaches a scroll listener to the app bar, which starts expanded. The listener caches the
     * bar's total scroll range and compares the current offset against it.
     */
    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout)rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // -1 marks the range as not yet known. It is read on the first callback and then
                // kept for later callbacks.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the range when collapsed.
                // For example, with a range of 300 the sum is 0 exactly at offset -300, the fully
                // collapsed state.
                if (scrollRange + verticalOffset == 0) {
                } else if (isShow) {
                }
            }
        });
    }
    /*Book RecyclerView*/
    private BooksAdapter mAdapterBooksTrending,mAdapterBooksNew;
    private RecyclerView recyclerViewBook,recyclerViewMagazine;
    /**
     * Alias of whichever book list is active. It starts as its own empty list, separate from the
     * two lists the adapters wrap.
     */
    private List<Book> bookList = new ArrayList<>();
    private List<Book> bookListTrending = new ArrayList<>();
    private List<Book> bookListNew = new ArrayList<>();
    /*Magazine RecyclerView*/
    private MagazinesAdapter mAdapterMagazinesTrending,mAdapterMagazinesNew;
    private List<Magazine> magazineList = new ArrayList<>();
    private List<Magazine> magazineListTrending = new ArrayList<>();
    private List<Magazine> magazineListNew = new ArrayList<>();
    int show=0;
    /**
     * Retry counter shared by both tasks. GetHomepageTask retries while it is below 7 and
     * increments it. UserProfileActivitiesTask increments it on failure and sets it back to 0 once
     * it has reached 7.
     */
    private int tryCount=0;

    /**
     * Rebuilds the four carousel lists from the stored parallel lists without any request. Items
     * are routed by the pair HomepageType and HomepageType2: Books or Magazines crossed with
     * Trending or New. Cover and AboutUs rows add no carousel entry.
     */
    void UpdateHomepageOffline()
    {
        // Decoded once per rebuild and handed to every Book, and OnHeart to every Magazine, rather
        // than decoded per item.
        Bitmap OnStar=BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.star_filled);
        Bitmap OnHeart=BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.heart_filled);
        // Cleared before reloading so that index i here lines up with index i of the other lists.
        HomepageItemImage_bitmap.clear();

        for (int i = 0; i < HomepageID.size(); i++)
        {
            // The key is "Image" plus the title, the same prefix saveImageToInternalStorage uses
            // for file names. Two items with equal titles therefore load the same image. The loop
            // runs to HomepageID.size(), so HomepageItemTitle must be at least that long.
            HomepageItemImage_bitmap.add(utility.loadBitmap(getActivity().getApplicationContext(), "Image"+HomepageItemTitle.get(i)));
        }

        /*SlideShow*/
        HashMap<String,String> url_maps = new HashMap<String, String>();
        /*RecyclerView*/
        bookListTrending.clear();
        // The four lists are cleared in place, not replaced, so the adapters created in
        // onCreateView keep their references.
        bookListNew.clear();
        magazineListTrending.clear();
        magazineListNew.clear();

        for (int i = 0; i < HomepageID.size(); i++)
        {
            // A Cover row maps its title to Server_URL plus its relative image path. An AboutUs
            // row loads the image stored under "ImageHomepageItemImage" followed by its index, so
            // that image is keyed by position, not by title.
            if(HomepageType.get(i).equals("Cover"))
                url_maps.put(HomepageItemTitle.get(i),Server_URL+HomepageItemImageURL.get(i));
            if(HomepageType.get(i).equals("AboutUs"))
                image=utility.loadBitmap(getActivity(),"ImageHomepageItemImage"+i);

            // The four type pairs are mutually exclusive, so each item lands in at most one
            // carousel list.
            if(HomepageType.get(i).equals("Books")&&HomepageType2.get(i).equals("Trending"))
            {
                // Argument order must match the Book constructor. The book branches here and in
                // onPostExecute pass the same constants at the positions not taken from the
                // Homepage lists, and they should stay in step.
                Book book=new Book(
                        "HomepageItemImage",
                        HomepageItemDBID.get(i),
                        HomepageItemVendorID.get(i),
                        HomepageItemVendorName.get(i),
                        HomepageItemTitle.get(i),
                        HomepageItemAuthor.get(i),
                        " ",
                        " ",
                        HomepageItemImage_bitmap.get(i),
                        HomepageItemPrice.get(i),
                        HomepageItemPriceUpdated.get(i),
                        0,
                        0,
                        " ",
                        HomepageItemStars.get(i),
                        OnStar,1,OnHeart,HomepageItemImageURL.get(i),1
                );
                bookListTrending.add(book);
            }
            if(HomepageType.get(i).equals("Books")&&HomepageType2.get(i).equals("New"))
            {
                Book book=new Book(
                        "HomepageItemImage",
                        HomepageItemDBID.get(i),
                        HomepageItemVendorID.get(i),
                        HomepageItemVendorName.get(i),
                        HomepageItemTitle.get(i),
                        HomepageItemAuthor.get(i),
                        " ",
                        " ",
                        HomepageItemImage_bitmap.get(i),
                        HomepageItemPrice.get(i),
                        HomepageItemPriceUpdated.get(i),
                        0,
                        0,
                        " ",
                        HomepageItemStars.get(i),
                        OnStar,1,OnHeart,HomepageItemImageURL.get(i),1
                );
                bookListNew.add(book);
            }
            if(HomepageType.get(i).equals("Magazines")&&HomepageType2.get(i).equals("Trending"))
            {
                // Magazines take the four issue-count prices from their own lists, which book
                // items ignore. The argument pattern is repeated in onPostExecute and should be
                // kept identical.
                Magazine magazineTrending=new Magazine(
                        HomepageItemDBID.get(i),
                        0,
                        "",
                        HomepageItemTitle.get(i),
                        HomepageItemAuthor.get(i),
                        0,
                        " ",
                        " ",
                        " ",
                        "",
                        HomepageItemImage_bitmap.get(i),
                        " ",
                        HomepageItemPrice.get(i),
                        HomepageItemPrice2Issues.get(i),
                        HomepageItemPrice3Issues.get(i),
                        HomepageItemPrice6Issues.get(i),
                        HomepageItemPrice12Issues.get(i),
                        "",
                        HomepageItemStars.get(i),1,OnHeart,HomepageItemImageURL.get(i),1
                );
                magazineListTrending.add(magazineTrending);
            }
            if(HomepageType.get(i).equals("Magazines")&&HomepageType2.get(i).equals("New"))
            {
                Magazine magazineNew=new Magazine(
                        HomepageItemDBID.get(i),
                        0,
                        "",
                        HomepageItemTitle.get(i),
                        HomepageItemAuthor.get(i),
                        0,
                        " ",
                        " ",
                        " ",
                        "",
                        HomepageItemImage_bitmap.get(i),
                        " ",
                        HomepageItemPrice.get(i),
                        HomepageItemPrice2Issues.get(i),
                        HomepageItemPrice3Issues.get(i),
                        HomepageItemPrice6Issues.get(i),
                        HomepageItemPrice12Issues.get(i),
                        "",
                        HomepageItemStars.get(i),1,OnHeart,HomepageItemImageURL.get(i),1
                );
                magazineListNew.add(magazineNew);
            }
            if(HomepageType.get(i).equals("AboutUs"))
            {

            }
        }

        // Only the Trending adapters are notified here. The New lists are filled in place and get
        // their notify call when the New button is pressed.
        bookList=bookListTrending;
        mAdapterBooksTrending.notifyDataSetChanged();
        magazineList=magazineListTrending;
        mAdapterMagazinesTrending.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data); }

    @Override
    public void onStop() {
        // Halts the slider's timer while the fragment is not visible.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplies the stored flags on every resume, so values written by the last successful
        // fetch take effect. A value of 1 shows the section, and any other value sets it to GONE,
        // which frees its space.
        if(utility.readNumber(getActivity(),"showBooks")==1)
            booksLayout.setVisibility(View.VISIBLE);
        else
            booksLayout.setVisibility(View.GONE);
        if(utility.readNumber(getActivity(),"showMagazines")==1)
            magazinesLayout.setVisibility(View.VISIBLE);
        else
            magazinesLayout.setVisibility(View.GONE);
    }

    //Get Homepage Task
    private class GetHomepageTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Runs one homepage fetch. onPreExecute and onPostExecute run on the UI thread, and
         * doInBackground posts, parses and persists. UserID is sent to the server as
         * wishlistRequesterID.
         */
        private String UserID;
        /**
         * 0 shows a blocking progress dialog and dismisses it afterwards. Any other value assumes
         * the swipe spinner is showing and clears it in onPostExecute. Every call in this file
         * passes 1.
         */
        private int firstTime;
        private String error;
        /**
         * Built when the task is constructed, from getActivity(), so the task must be created
         * while the fragment is attached.
         */
        private ProgressDialog mProgressDialog=new ProgressDialog(getActivity());

        private GetHomepageTask(String userID,int first)
        {
            UserID = userID;
            firstTime=first;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the back key cannot close the dialog while the request is
            // running.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Updating Homepage...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            if(firstTime==0)
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {

            List<NameValuePair> p = new ArrayList<NameValuePair>();
            p.add(new BasicNameValuePair("wishlistRequesterID", UserID));
            // A null response is reported as "No Internet Connection" and leaves the lists and
            // stored values untouched.
            jsonObjectResult = jsonParser.makeHttpRequest(READHomepage_URL,p);
            if(jsonObjectResult==null)
            {
                error="No Internet Connection";
                return false;
            }
            try
            {
                // Only a success value of 1 counts. A missing success key throws JSONException,
                // which is caught below.
                boolean success=jsonObjectResult.getInt("success")==1;
                if(success)
                {
                    // These flags and strings are stored before the item array is parsed. They are
                    // kept even if a later item fails, while the half-filled lists are then not
                    // persisted.
                    utility.writeNumber(getActivity().getBaseContext(), jsonObjectResult.getInt("showBooks"), "showBooks");
                    utility.writeNumber(getActivity().getBaseContext(), jsonObjectResult.getInt("showMagazines"), "showMagazines");
                    utility.writeNumber(getActivity().getBaseContext(), jsonObjectResult.getInt("showMedical"), "showMedical");
                    utility.writeNumber(getActivity().getBaseContext(), jsonObjectResult.getInt("showUsedBooks"), "showUsedBooks");
                    utility.writeNumber(getActivity().getBaseContext(), jsonObjectResult.getInt("updateCart"), "updateCart");
                    utility.writeString(getActivity().getBaseContext(), jsonObjectResult.getString("operationNumber"),"operationNumber");
                    utility.writeString(getActivity().getBaseContext(), jsonObjectResult.getString("sendmessage"),"sendmessage");
                    utility.writeString(getActivity().getBaseContext(), jsonObjectResult.getString("username"),"username");
                    utility.writeString(getActivity().getBaseContext(), jsonObjectResult.getString("password"),"password");
                    utility.writeString(getActivity().getBaseContext(), jsonObjectResult.getString("sender"),"sender");
                    JSONArray books = jsonObjectResult.getJSONArray("HomepageInfo");
                    //Clearing Lists
                    HomepageID.clear();
                    HomepageType.clear();
                    HomepageType2.clear();
                    HomepageItemID.clear();
                    HomepageItemTitle.clear();
                    HomepageItemDBID.clear();
                    HomepageItemVendorID.clear();
                    HomepageItemVendorName.clear();
                    HomepageItemImage_bitmap.clear();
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
                    // Clearing every list before the loop keeps them the same length as long as
                    // each item adds exactly one entry to each.
                    counter=0;
                    // counter marks the parsing step reached, reported on error
                    for (int i = books.length()-1; i >=0 ; i--)
                    {
                        // Walking from the last index to the first stores items in reverse of the
                        // server's order. An array [A, B, C] becomes lists [C, B, A], and the
                        // carousels show them in that order.
                        JSONObject book = books.getJSONObject(i);
                        HomepageID.add(book.getInt("HomepageID"));
                        HomepageType.add(book.getString("HomepageType"));
                        HomepageType2.add(book.getString("HomepageType2"));
                        HomepageItemID.add(book.getInt("HomepageItemID"));
                        HomepageItemTitle.add(book.getString("HomepageItemTitle"));
                        HomepageItemDBID.add(book.getInt("HomepageItemDBID"));
                        HomepageItemVendorID.add(book.getInt("HomepageItemVendorID"));
                        HomepageItemVendorName.add(book.getString("HomepageItemVendorName"));

                        // Each item's fields are read in a fixed order. The counter values set
                        // between reads tell the error text how far the item got.
                        counter=1;
                        if(book.getString("HomepageType").equals("Magazines"))
                        {
                            counter=33;
                        }else if(book.getString("HomepageType").equals("Books")){
                            counter=33;
                        }
                           counter=2;
                        // The bitmap list receives the image field's current value, while the
                        // image path from the response goes to HomepageItemImageURL. Every add in
                        // this body must run once per item, or later indexes shift.
                        HomepageItemImage_bitmap.add(image);//image
                            counter=3;
                        HomepageItemImageURL.add(book.getString("HomepageItemImage"));//image
                            counter=333;
                        HomepageItemDescription.add(book.getString("HomepageItemDescription"));
                            counter=3333;
                        // For example, if an item lacks HomepageItemAuthor, getString throws with
                        // counter at 3333, and the error text begins "3333 error in object".
                        HomepageItemAuthor.add(book.getString("HomepageItemAuthor"));
                        counter=33333;
                        HomepageItemPrice.add(book.getInt("HomepageItemPrice"));
                        HomepageItemPriceUpdated.add(book.getInt("HomepageItemPriceUpdated"));
                            counter=4;
                        HomepageItemPrice2Issues.add(book.getInt("HomepageItemPrice2Issues"));
                        HomepageItemPrice3Issues.add(book.getInt("HomepageItemPrice3Issues"));
                        HomepageItemPrice6Issues.add(book.getInt("HomepageItemPrice6Issues"));
                        HomepageItemPrice12Issues.add(book.getInt("HomepageItemPrice12Issues"));
                        HomepageItemStars.add(book.getInt("HomepageItemStars"));
                            counter=5;
                    }
                    // Persisted under the same keys onCreateView reads, and only after every item
                    // parsed. A failure part-way therefore leaves the previously stored lists in
                    // place.
                    utility.writeListInt(getActivity().getBaseContext(),HomepageID,"HomepageID");
                    utility.writeList(getActivity().getBaseContext(),HomepageType,"HomepageType");
                    utility.writeList(getActivity().getBaseContext(),HomepageType2,"HomepageType2");
                    utility.writeListInt(getActivity().getBaseContext(),HomepageItemID,"HomepageItemID");
                    utility.writeList(getActivity().getBaseContext(),HomepageItemTitle,"HomepageItemTitle");
                    utility.writeListInt(getActivity().getBaseContext(),HomepageItemDBID,"HomepageItemDBID");
                    utility.writeListInt(getActivity().getBaseContext(),HomepageItemVendorID,"HomepageItemVendorID");
                    utility.writeList(getActivity().getBaseContext(),HomepageItemVendorName,"HomepageItemVendorName");
                    utility.writeList(getActivity().getBaseContext(),HomepageItemImageURL,"HomepageItemImageURL");
                    utility.writeList(getActivity().getBaseContext(),HomepageItemDescription,"HomepageItemDescription");
                    utility.writeList(getActivity().getBaseContext(),HomepageItemAuthor,"HomepageItemAuthor");
                    utility.writeListInt(getActivity().getBaseContext(),HomepageItemPrice,"HomepageItemPrice");
                    utility.writeListInt(getActivity().getBaseContext(),HomepageItemPriceUpdated,"HomepageItemPriceUpdated");
                    utility.writeListInt(getActivity().getBaseContext(),HomepageItemPrice2Issues,"HomepageItemPrice2Issues");
                    utility.writeListInt(getActivity().getBaseContext(),HomepageItemPrice3Issues,"HomepageItemPrice3Issues");
                    utility.writeListInt(getActivity().getBaseContext(),HomepageItemPrice6Issues,"HomepageItemPrice6Issues");
                    utility.writeListInt(getActivity().getBaseContext(),HomepageItemPrice12Issues,"HomepageItemPrice12Issues");
                    utility.writeListInt(getActivity().getBaseContext(),HomepageItemStars,"HomepageItemStars");
                }
                else
                    error=jsonObjectResult.getString("message");
                return success;
            }
            catch (Exception e) {
                // Any exception while parsing or storing ends the task as a failure, with the
                // counter prefixed to the exception message.
                error=counter+ " error in object"+e.getMessage();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            try
            {
                // Matches the choice made in onPreExecute: dismiss the dialog when it was shown,
                // otherwise stop the pull spinner.
                if(firstTime==0)
                mProgressDialog.dismiss();
                else
                    mSwipeRefreshLayout.setRefreshing(false);

                if(success)
                {
                    // Writing 1 makes later onCreateView calls rebuild from storage instead of
                    // fetching.
                    utility.writeNumber(getActivity(), 1, "UpdatedHomepage");
                    Bitmap OnStar=BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.star_filled);
                    Bitmap OnHeart=BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.heart_filled);
                    // Applies the freshly stored flags immediately, the same way onResume does.
                    if(utility.readNumber(getActivity(),"showBooks")==1)
                        booksLayout.setVisibility(View.VISIBLE);
                    else
                        booksLayout.setVisibility(View.GONE);
                    if(utility.readNumber(getActivity(),"showMagazines")==1)
                        magazinesLayout.setVisibility(View.VISIBLE);
                    else
                        magazinesLayout.setVisibility(View.GONE);

                    /*SlideShow*/
                    HashMap<String,String> url_maps = new HashMap<String, String>();
                    /*RecyclerView*/
                    bookList.clear();
                    magazineList.clear();
                    // bookList may alias one of these lists or the initial empty one. Clearing all
                    // of them before the loop prevents entries from piling up across refreshes.
                    bookListTrending.clear();
                    bookListNew.clear();
                    magazineListTrending.clear();
                    magazineListNew.clear();

                    // Uses the same routing as UpdateHomepageOffline, but the bitmaps come from
                    // the list filled during parsing rather than from stored image files.
                    for (int i = 0; i < HomepageID.size(); i++)
                    {
                        if(HomepageType.get(i).equals("Cover"))
                        {

                        }
                        if(HomepageType.get(i).equals("AboutUs"))
                        {

                        }
                        if(HomepageType.get(i).equals("Books")&&HomepageType2.get(i).equals("Trending"))
                        {
                            Book book=new Book(
                                    "HomepageItemImage",
                                    HomepageItemDBID.get(i),
                                    HomepageItemVendorID.get(i),
                                    HomepageItemVendorName.get(i),
                                    HomepageItemTitle.get(i),
                                    HomepageItemAuthor.get(i),
                                    " ",
                                    " ",
                                    HomepageItemImage_bitmap.get(i),
                                    HomepageItemPrice.get(i),
                                    HomepageItemPriceUpdated.get(i),
                                    0,
                                    0,
                                    " ",
                                    HomepageItemStars.get(i),
                                    OnStar,1,OnHeart,HomepageItemImageURL.get(i),1
                            );
                            bookListTrending.add(book);
                        }
                        if(HomepageType.get(i).equals("Books")&&HomepageType2.get(i).equals("New"))
                        {
                            Book book=new Book(
                                    "HomepageItemImage",
                                    HomepageItemDBID.get(i),
                                    HomepageItemVendorID.get(i),
                                    HomepageItemVendorName.get(i),
                                    HomepageItemTitle.get(i),
                                    HomepageItemAuthor.get(i),
                                    " ",
                                    " ",
                                    HomepageItemImage_bitmap.get(i),
                                    HomepageItemPrice.get(i),
                                    HomepageItemPriceUpdated.get(i),
                                    0,
                                    0,
                                    " ",
                                    HomepageItemStars.get(i),
                                    OnStar,1,OnHeart,HomepageItemImageURL.get(i),1
                            );
                            bookListNew.add(book);
                        }
                        if(HomepageType.get(i).equals("Magazines")&&HomepageType2.get(i).equals("Trending"))
                        {
                            Magazine magazineTrending=new Magazine(
                                    HomepageItemDBID.get(i),
                                    0,
                                    "",
                                    HomepageItemTitle.get(i),
                                    HomepageItemAuthor.get(i),
                                    0,
                                    " ",
                                    " ",
                                    " ",
                                    "",
                                    HomepageItemImage_bitmap.get(i),
                                    " ",
                                    HomepageItemPrice.get(i),
                                    HomepageItemPrice2Issues.get(i),
                                    HomepageItemPrice3Issues.get(i),
                                    HomepageItemPrice6Issues.get(i),
                                    HomepageItemPrice12Issues.get(i),
                                    "",
                                    HomepageItemStars.get(i),1,OnHeart,HomepageItemImageURL.get(i),1
                            );
                            magazineListTrending.add(magazineTrending);
                        }
                        if(HomepageType.get(i).equals("Magazines")&&HomepageType2.get(i).equals("New"))
                        {
                            Magazine magazineNew=new Magazine(
                                    HomepageItemDBID.get(i),
                                    0,
                                    "",
                                    HomepageItemTitle.get(i),
                                    HomepageItemAuthor.get(i),
                                    0,
                                    " ",
                                    " ",
                                    " ",
                                    "",
                                    HomepageItemImage_bitmap.get(i),
                                    " ",
                                    HomepageItemPrice.get(i),
                                    HomepageItemPrice2Issues.get(i),
                                    HomepageItemPrice3Issues.get(i),
                                    HomepageItemPrice6Issues.get(i),
                                    HomepageItemPrice12Issues.get(i),
                                    "",
                                    HomepageItemStars.get(i),1,OnHeart,HomepageItemImageURL.get(i),1
                            );
                            magazineListNew.add(magazineNew);
                        }
                    }

                    // All four adapters are notified because all four lists were refilled. Here
                    // bookList and magazineList alias the New lists, whereas the offline path
                    // aliases the Trending ones.
                    bookList=bookListNew;
                    mAdapterBooksNew.notifyDataSetChanged();
                    mAdapterBooksTrending.notifyDataSetChanged();
                    magazineList=magazineListNew;
                    mAdapterMagazinesNew.notifyDataSetChanged();
                    mAdapterMagazinesTrending.notifyDataSetChanged();

                    // Each url_maps entry becomes a URL-backed slide. Its bundle carries the
                    // caption under "extra", and the slide is appended after the existing slides.
                    for(String name : url_maps.keySet())
                    {
                        TextSliderView textSliderView = new TextSliderView(getActivity());
                        textSliderView
                                .description(name)
                                .image(url_maps.get(name))
                                .setScaleType(BaseSliderView.ScaleType.Fit);
                        //add your extra information
                        textSliderView.bundle(new Bundle());
                        textSliderView.getBundle()
                                .putString("extra",name);
                        mDemoSlider.addSlider(textSliderView);
                    }
                    // The profile counts are requested only after a successful homepage fetch,
                    // using the stored UserID.
                    UserProfileActivitiesTask task=new UserProfileActivitiesTask(utility.readString(getActivity().getBaseContext(), "UserID"));
                    task.execute();
                }
                else
                {
                    // On failure the spinner stops and a new task retries with firstTime 1.
                    // Starting from 0 with every attempt failing, tryCount climbs from 1 to 7,
                    // giving eight requests in all, unless UserProfileActivitiesTask changes the
                    // counter in between.
                    mSwipeRefreshLayout.setRefreshing(false);
                    if(tryCount<7)
                    {
                        tryCount++;
                        new GetHomepageTask(utility.readString(getActivity(), "UserID"),1).execute();
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    // User Data Task

    private class UserProfileActivitiesTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Message holds the full response as JSON text. error holds the reason for a failed
         * request.
         */
        private String Message,error;
        private JSONObject jsonObjectResult=null;
        private String UserID,userBooks;
        private ProgressDialog mProgressDialog;

        private UserProfileActivitiesTask(String userID)
        {
            UserID=userID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            List<NameValuePair> p = new ArrayList<NameValuePair>();
            p.add(new BasicNameValuePair("UserID", UserID));
            // Posts the user id as UserID to the profile script. A null result is reported the
            // same way as in GetHomepageTask.
            jsonObjectResult= jsonParser.makeHttpRequest(USERDATAURL, p);

            if(jsonObjectResult==null)
            {
                error="No Internet Connection";
                return false;
            }
            Message=jsonObjectResult.toString();
            try
            {
                // On success the three counts are stored as strings under UserBooks, UserMagazines
                // and UserOrders, and PickupMARAD is stored as a number. Any missing key throws
                // and is reported as "Wrong in Data".
                if(jsonObjectResult.getInt("success")==1)
                {
                    userBooks=jsonObjectResult.getString("BooksCount");
                    utility.writeString(getActivity().getBaseContext(),userBooks, "UserBooks");
                    utility.writeString(getActivity().getBaseContext(),jsonObjectResult.getString("MagazineCount"), "UserMagazines");
                    utility.writeString(getActivity().getBaseContext(),jsonObjectResult.getString("OrdersCount"), "UserOrders");
                    utility.writeNumber(getActivity().getBaseContext(),jsonObjectResult.getInt("PickupMARAD"),"PickupMARAD");
                    return true;
                }
                else
                {
                    error=jsonObjectResult.getString("message");
                    return false;
                }

            }catch (Exception e)
            {
                error="Wrong in Data";
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            super.onPostExecute(success);
            // A failure only adjusts the shared tryCount and starts no retry of its own. Below 7
            // the counter is incremented, and at 7 or more it is reset to 0.
            if(!success)
            {
                try
                {
                    if(tryCount<7)
                    {
                        tryCount++;
                    }
                    else
                    {
                        tryCount=0;
                    }
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    /**
     * Writes a bitmap as a JPEG file named "Image" plus Name into the app's private Images
     * directory and returns its path as a Uri.
     */
    protected Uri saveImageToInternalStorage(Bitmap image,String Name)
    {
// Initializing a new ContextWrapper
        ContextWrapper cw = new ContextWrapper(getActivity());
        // getDir creates the directory if needed. On disk Android names it with an "app_" prefix,
        // inside the app's private data area.
        File directory = cw.getDir("Images", Context.MODE_PRIVATE);
        // Create a file to save the image
        File file = new File(directory, "Image"+Name);
        try{
// Initialize a new OutputStream
            OutputStream stream =null;
            // FileOutputStream replaces any existing file with the same name, so saving the same
            // Name twice keeps only the latest image.
            stream = new FileOutputStream(file);

// Compress the bitmap
            image.compress(Bitmap.CompressFormat.JPEG,95,stream);

// Flush the output stream
            stream.flush();
// Close stream
            stream.close();

        }catch (IOException e) // Catch the exception
        {
            // On an IOException the trace is printed and the method still returns the path, which
            // may point to a missing or partly written file.
            e.printStackTrace();
        }

// Return the saved image absolute path
        return Uri.parse(file.getAbsolutePath());
    }
}
