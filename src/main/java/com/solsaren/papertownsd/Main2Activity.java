package com.solsaren.papertownsd;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class Main2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    // the cart page: amount -1 removes the title's line, another amount sets it, a null title only re-reads
    public void refreshCartData(String title, int amount, Context ct) {
    }

    // a navigation item id selects that tab; 10, 20 and 30 open the books, magazines and education libraries
    public void updateTab(Context ct, int tab) {
    }

    // opens the page of an account item, named by its title string
    public void updateAccountItem(int titleStringId, Context ct) {
    }

    @Override
    public void onBackPressed() {
        // the app is closing: WelcomeActivity finishes too
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
