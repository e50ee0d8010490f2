/*
 * Inflates the content_first_page_collage layout without attaching it to the container and reads
 * the stored server address into Server_URL; it starts no request and fills no views.
 */
package com.solsaren.papertownsd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentFirstPageCollage extends Fragment {

    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    private String Server_URL;
    private Utility utility = new Utility();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.content_first_page_collage, container, false);

        // Read again each time the view is created, so a changed stored address is seen the next
        // time the view is built.
        Server_URL = utility.readString(getActivity(), "Server_URL");

        return rootView;
    }
}
