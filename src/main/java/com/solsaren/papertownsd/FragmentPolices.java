/*
 * Fragment that inflates the polices layout and reads the server base address through Utility when
 * its view is created.
 */
package com.solsaren.papertownsd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public class FragmentPolices extends Fragment {
    private JSONParser jsonParser = new JSONParser();
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    private String Server_URL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.polices,container,false);
        // Read again on every view creation and kept only in this field.
        Server_URL = utility.readString(getActivity(), "Server_URL");
        return rootView;
    }
}
