/*
 * Shows a book's description text in a single TextView. onCreateView inflates the layout and finds
 * that view, and displayDescription later sets its text. displayDescription works only after
 * onCreateView has run, since the description field is null until then.
 */
package com.solsaren.papertownsd;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;

/*
 * A simple {@link Fragment} subclass.
 */
public class FragmentPageBookAboutBook extends Fragment {
	private String Server_URL;
	// JSON parser class
	private JSONParser jsonParser = new JSONParser();
	private JSONObject jsonObjectResult = null;
	private Utility utility = new Utility();
	private TextView description;
	private String BookDescription;

	public FragmentPageBookAboutBook() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_book_about_book, container, false);
		Server_URL = utility.readString(getActivity(), "Server_URL");
		description = (TextView)view.findViewById(R.id.book_description);
		return view;
	}

	/** ***************************************************************
	 *
	 *To Show the description passed to the page
	 *
	 /***************************************************************/

	protected void displayDescription(String description) {
		// Replaces whatever text the view showed before.
		this.description.setText(description);

	}

}
