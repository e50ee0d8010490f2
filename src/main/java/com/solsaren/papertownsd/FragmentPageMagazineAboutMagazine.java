/*
 * Shows a magazine's description on its page. The host fills the text through displayDescription
 * once the view exists.
 */
package com.solsaren.papertownsd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

public class FragmentPageMagazineAboutMagazine extends Fragment {

    private String Server_URL;

    private String MagazineDescription;

    private TextView description;
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.page_magazine_about_magazine, container, false);
        Server_URL = utility.readString(getActivity(), "Server_URL");
        description = (TextView)rootView.findViewById(R.id.magazine_description);

        return rootView;
    }

    /**
     * Needs onCreateView to have run first, because the text view is only looked up there.
     */
    protected void displayDescription(String strDesc) {
        description.setText(strDesc);
    }
}
