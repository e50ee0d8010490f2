/*
 * Runs the main screen. A bottom navigation bar switches between fragments in frame_container for
 * home, library and account, and a cart page that is a view of the activity itself. The cart lives
 * in storage as six index-aligned lists read and written through Utility. refreshCartData edits
 * and rewrites them, rebuilds cartList for the adapter, and updates the total and the tab badge.
 * Child activities started for a result (checkout 400, search 700, personal data 900, login 123)
 * lead back into onActivityResult, which refreshes the cart or rebuilds the account page.
 */
package com.solsaren.papertownsd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Main2Activity extends AppCompatActivity {

    private Utility utility = new Utility();
    private BottomNavigationView navigation;
    /*Cart page*/
    private List<Cart> cartList = new ArrayList<>();
    private RecyclerView.Adapter cartAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The profile icons, loaded by FragmentMyAccount and the review lists as UserIconBitmap1..8
        int[] icons = {R.drawable.icon1, R.drawable.icon2, R.drawable.icon3, R.drawable.icon4,
                R.drawable.icon5, R.drawable.icon6, R.drawable.icon7, R.drawable.icon8};
        // Each icon is decoded and passed to saveBitmap only while no internal file named
        // UserIconBitmap1..8 exists.
        for (int i = 0; i < icons.length; i++) {
            if (!getFileStreamPath("UserIconBitmap" + (i + 1)).exists()) {
                utility.saveBitmap(this, BitmapFactory.decodeResource(getResources(), icons[i]), "UserIconBitmap" + (i + 1));
            }
        }

        /*Cart page*/
        RecyclerView cartRecyclerView = (RecyclerView) findViewById(R.id.cart_list);
        // refreshCartData changes cartList in place and then notifies this adapter, so the adapter
        // must keep this same list object.
        cartAdapter = new CartListAdapter(this, cartList);
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cartRecyclerView.setItemAnimator(new DefaultItemAnimator());
        cartRecyclerView.addItemDecoration(new MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 16));
        cartRecyclerView.setAdapter(cartAdapter);
        findViewById(R.id.cart_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 400: a RESULT_OK answer empties the cart in onActivityResult.
                startActivityForResult(new Intent(Main2Activity.this, Cart1Activity.class), 400);
            }
        });

        /*Tabs*/
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // the cart tab carries the count of new cart lines
        LayoutInflater.from(this).inflate(R.layout.main_cart_badge, (ViewGroup) navigation.findViewById(R.id.navigation_cart), true);
        // Returning true lets the bar mark the item as selected.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                showTab(item.getItemId());
                return true;
            }
        });
        // Shows whichever tab is selected when the activity is created.
        showTab(navigation.getSelectedItemId());
        // Fills the cart page and badge at start, even when the cart tab is not the one showing.
        refreshCartData(null, -1, this);
    }

    private void showTab(int tab) {
        // a tab starts from its own page: the pages opened inside the last tab are dropped
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The cart page is a view in the activity, not a fragment, so it and the fragment
        // container are swapped by visibility.
        findViewById(R.id.cart_page).setVisibility(tab == R.id.navigation_cart ? View.VISIBLE : View.GONE);
        findViewById(R.id.frame_container).setVisibility(tab == R.id.navigation_cart ? View.GONE : View.VISIBLE);
        if (tab == R.id.navigation_home) {
            setTitle(R.string.main_tab_home);
            loadFragment(new FragmentHomePage(), false);
        } else if (tab == R.id.navigation_library) {
            setTitle(R.string.main_tab_library);
            loadFragment(new FragmentLibrary(), false);
        } else if (tab == R.id.navigation_cart) {
            setTitle(R.string.main_tab_cart);
            refreshCartData(null, -1, this);
        } else if (tab == R.id.navigation_account) {
            setTitle(R.string.main_tab_account);
            loadFragment(new FragmentMyAccount(), false);
        }
    }

    // a tab's page replaces the last; a page opened inside a tab goes over it, and Back shows it again as it was
    private void loadFragment(Fragment fragment, boolean backStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (backStack) {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.frame_container);
            // Hiding instead of removing keeps the page's views and state, and popping the entry
            // undoes both the add and the hide.
            if (current != null) transaction.hide(current);
            transaction.add(R.id.frame_container, fragment);
            transaction.addToBackStack(null);
        } else {
            transaction.replace(R.id.frame_container, fragment);
        }
        // commit applies the change later on the main thread, and it throws if the activity state
        // was already saved.
        transaction.commit();
    }

    // the account page is built anew, for instance after a log-in or a log-out
    private void refreshAccountPage() {
        // Other tabs need nothing, since showTab always builds a fresh account page when that tab
        // is chosen.
        if (navigation.getSelectedItemId() == R.id.navigation_account) showTab(R.id.navigation_account);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // action_refresh is handled by the fragments
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(Main2Activity.this, SearchActivity.class);
                intent.putExtra("Search", query);
                // as the library's pages: items added there show in the cart on return
                startActivityForResult(intent, 700);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default handling; only a submit starts a
                // search.
                return false;
            }
        });
        return true;
    }

    // the cart page: amount -1 removes the title's line, another amount sets it, a null title only re-reads
    public void refreshCartData(String title, int amount, Context ct) {
        // runs on a new instance too (the adapters'): the screen is reached through ct
        Main2Activity main = (Main2Activity) ct;
        int totalPrice = 0;
        // The six lists are read as parallel columns, one cart line per index, and the loops below
        // need them all to have equal length.
        ArrayList<Integer> CartVendor = utility.readListInt(ct, "CartVendor");
        ArrayList<String> CartTitle = utility.readList(ct, "CartTitle");
        ArrayList<String> CartAuthor = utility.readList(ct, "CartAuthor");
        ArrayList<Integer> CartAmount = utility.readListInt(ct, "CartAmount");
        ArrayList<String> CartSubscription = utility.readList(ct, "CartSubscription");
        ArrayList<Integer> CartPrice = utility.readListInt(ct, "CartPrice");

        int index = -1;
        for (int i = 0; i < CartTitle.size(); i++) {
            // Every line with this title gets the new amount. With -1, only the first match is
            // removed, and any later duplicates stay and count. Example: titles A and B, prices
            // 100 and 50, amounts 2 and 1. Title B with 3 gives 100*2 + 50*3 = 350, and title A
            // with -1 removes A and gives 50. A null title matches nothing, so only the total is
            // recomputed.
            if (CartTitle.get(i).equals(title) && amount != -1) {
                CartAmount.set(i, amount);
            } else if (CartTitle.get(i).equals(title) && index == -1) {
                // the removed line is left out of the total
                index = i;
                continue;
            }
            totalPrice = totalPrice + CartPrice.get(i) * CartAmount.get(i);
        }
        // index is an int, so these remove by position, not by value, even on the Integer lists;
        // all six must shrink together to stay aligned.
        if (index != -1) {
            CartVendor.remove(index);
            CartTitle.remove(index);
            CartAuthor.remove(index);
            CartAmount.remove(index);
            CartSubscription.remove(index);
            CartPrice.remove(index);
            // the removed line no longer counts on the cart tab
            if (utility.readNumber(ct, "cart_updated") > 0)
                utility.writeNumber(ct, utility.readNumber(ct, "cart_updated") - 1, "cart_updated");
        }
        // Written back even when nothing changed, so a null title also re-saves the lists and the
        // total.
        utility.writeNumber(ct, totalPrice, "totalPrice");
        utility.writeListInt(ct, CartVendor, "CartVendor");
        utility.writeList(ct, CartTitle, "CartTitle");
        utility.writeList(ct, CartAuthor, "CartAuthor");
        utility.writeListInt(ct, CartAmount, "CartAmount");
        utility.writeList(ct, CartSubscription, "CartSubscription");
        utility.writeListInt(ct, CartPrice, "CartPrice");

        // Cart ids are positions after any removal, so they shift when an earlier line goes.
        main.cartList.clear();
        for (int i = 0; i < CartTitle.size(); i++) {
            main.cartList.add(new Cart(i, CartVendor.get(i), CartTitle.get(i), CartAuthor.get(i), CartPrice.get(i),
                    CartAmount.get(i), CartSubscription.get(i), null, 0));
        }
        main.cartAdapter.notifyDataSetChanged();

        TextView itemsTotal = (TextView) main.findViewById(R.id.cart_items_total);
        // A zero total shows the empty text, also for a cart whose lines all have price or amount
        // 0.
        if (totalPrice == 0) itemsTotal.setText(ct.getResources().getString(R.string.main_cart_empty));
        else itemsTotal.setText(ct.getResources().getString(R.string.main_cart_total, totalPrice));

        TextView badge = (TextView) main.findViewById(R.id.cart_badge);
        // The badge shows cart_updated and is hidden when it is 0 or less.
        int count = utility.readNumber(ct, "cart_updated");
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    // a navigation item id selects that tab; 10, 20 and 30 open the books, magazines and education libraries
    public void updateTab(Context ct, int tab) {
        // Library pages go over the current page on the back stack, so Back returns to it.
        if (tab == 10) {
            loadFragment(new FragmentLibraryBooks(), true);
        } else if (tab == 20) {
            loadFragment(new FragmentLibraryMagazines(), true);
        } else if (tab == 30) {
            loadFragment(new FragmentLibraryEducation(), true);
        } else {
            // Selecting an item fires the listener, so showTab runs and clears any pages opened
            // inside the tab.
            navigation.setSelectedItemId(tab);
        }
    }

    // opens the page of an account item, named by its title string
    public void updateAccountItem(int titleStringId, Context ct) {
        // LoginStatus 1 means logged in, and any other stored number counts as a guest.
        boolean loggedIn = utility.readNumber(ct, "LoginStatus") == 1;
        if (titleStringId == R.string.drawer_used_books) {
            startActivity(new Intent(ct, SellItemActivity.class));
        } else if (titleStringId == R.string.drawer_magazine_sub) {
            loadFragment(new FragmentMyMagazinesSubscription(), true);
        } else if (titleStringId == R.string.drawer_request_book && loggedIn) {
            // Reached only when logged in; a guest's request_book falls through to the login
            // branch at the end.
            loadFragment(new FragmentRequestedBooks(), true);
        } else if (titleStringId == R.string.drawer_my_wish_list) {
            loadFragment(new FragmentMyWishlist(), true);
        } else if (titleStringId == R.string.drawer_my_request_price) {
            loadFragment(new FragmentAskPrice(), true);
        } else if (titleStringId == R.string.drawer_my_orders) {
            loadFragment(new FragmentMyOrders(), true);
        } else if (titleStringId == R.string.page_profile_change_password) {
            // Request code 900: RESULT_OK rebuilds the account page.
            startActivityForResult(new Intent(ct, UpdatePersonalData.class), 900);
        } else if (titleStringId == R.string.drawer_logout) {
            logOut();
        } else if (titleStringId == R.string.drawer_setting) {
            chooseLanguage();
        } else if (titleStringId == R.string.drawer_about_us) {
            loadFragment(new FragmentPolices(), true);
        } else if (titleStringId == R.string.drawer_join_us || titleStringId == R.string.drawer_request_book) {
            // a guest logs in first
            startActivityForResult(new Intent(ct, LoginActivity.class), 123);
        }
    }

    private void logOut() {
        // Logged-out state: the status and rank go to 0, and each listed user string is written as
        // null.
        utility.writeNumber(this, 0, "LoginStatus");
        utility.writeNumber(this, 0, "AccountRank");
        for (String key : new String[]{"UserID", "UserRealName", "UserTelephone", "UserEmail", "UserAddress",
                "UserLocation", "UserPassword", "UserRating", "UserBooks", "UserMagazines", "UserOrders"}) {
            utility.writeString(this, null, key);
        }
        Toast.makeText(this, getResources().getString(R.string.main_logout_done), Toast.LENGTH_SHORT).show();
        // Rebuilds the account page only if that tab is showing; the cart lists are left as they
        // are.
        refreshAccountPage();
    }

    // English or Arabic: WelcomeActivity restarts the main screen in the chosen language
    private void chooseLanguage() {
        String[] languages = {getResources().getString(R.string.welcome_english), getResources().getString(R.string.welcome_arabic)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_setting_language)
                .setItems(languages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index, 0 for English and 1 for Arabic, in the order of
                        // the languages array.
                        utility.writeNumber(Main2Activity.this, which, "language");
                        // The result is set before finish so that the caller receives 1234.
                        setResult(1234);
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from search re-reads the cart, whatever the result code.
        if (requestCode == 700) {
            refreshCartData(null, -1, this);
        }
        if (requestCode == 400 && resultCode == RESULT_OK) {
            // an order was placed: the cart is emptied
            utility.writeListInt(this, new ArrayList<Integer>(), "CartVendor");
            utility.writeList(this, new ArrayList<String>(), "CartTitle");
            utility.writeList(this, new ArrayList<String>(), "CartAuthor");
            utility.writeListInt(this, new ArrayList<Integer>(), "CartAmount");
            utility.writeList(this, new ArrayList<String>(), "CartSubscription");
            utility.writeListInt(this, new ArrayList<Integer>(), "CartPrice");
            refreshCartData(null, -1, this);
        }
        if (requestCode == 900 && resultCode == RESULT_OK) {
            refreshAccountPage();
        }
        // Checked after every result, whatever its request code; request code 123 from the login
        // screen has no branch of its own above.
        if (utility.readNumber(this, "refreshDrawer") == 1) {
            // after a log-in
            utility.writeNumber(this, 0, "refreshDrawer");
            refreshAccountPage();
        }
    }

    @Override
    public void onBackPressed() {
        // the app is closing: WelcomeActivity finishes too
        setResult(RESULT_OK);
        // With pages on the back stack this pops one instead of finishing, and the result matters
        // only once the activity finishes.
        super.onBackPressed();
    }
}
