/*
 * Shows the user's requested books in a RecyclerView and lets each row be bought or removed.
 * onBindViewHolder maps the server status text to one of four display states, and that state
 * decides whether the buy button or the delete icon shows. Buying opens an amount dialog and
 * merges the book into six parallel cart lists read and written through Utility, which stay
 * aligned by index. Removing starts RemoveRequestedBookTask, which sends the requester ID, title
 * and author to the remove endpoint. Only on success does it drop the row from the shared list and
 * pass the new count to the requested-books page.
 */
package com.solsaren.papertownsd;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RequestedBooksObjectAdapter extends RecyclerView.Adapter<RequestedBooksObjectAdapter.MyViewHolder> {

    /**
     * Stored by reference, not copied, so the removal done after a successful server delete is
     * also seen by whoever passed this list in.
     */
    private List<RequestedBooksObject> requestedBook;

    private Context context;

    /**
     * Read from stored settings in the constructor. The remove endpoint is this value with a fixed
     * path appended and no separator added, so the stored value must end where that path can
     * follow.
     */
    private String Server_URL;
    private String RequestedBookRemove_URL;

    /**
     * Shared by every RemoveRequestedBookTask this adapter starts, and so is jsonObjectResult
     * below; each task overwrites that result with its own response before reading it.
     */
    private JSONParser jsonParser = new JSONParser();
    //Instance of a JSONObject
    private JSONObject jsonObjectResult = null;

    private Utility utility=new Utility();


    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each inflated row looks its views up once, so binding only sets values. statues first
         * shows the raw status text, which binding may then replace with a label or a price.
         */
        public TextView name, author,date,statues;
        public Button buy;
        public ImageView delete;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            author = (TextView) view.findViewById(R.id.author);
            date = (TextView) view.findViewById(R.id.date);
            statues = (TextView) view.findViewById(R.id.statues);
            buy = (Button) view.findViewById(R.id.buy);
            delete = (ImageView) view.findViewById(R.id.delete_icon);

        }
    }


    /**
     * Server_URL is read once, here, so it must already be stored when the adapter is built, and a
     * later change to it is not seen by this adapter.
     */
    public RequestedBooksObjectAdapter(Context context,List<RequestedBooksObject> requestedBook) {
        this.context=context;
        this.requestedBook = requestedBook;

        Server_URL=utility.readString(context,"Server_URL");
        RequestedBookRemove_URL=Server_URL+"SudaBookie/removeRequestedBook.php";


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shape_requested_books, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // position and book are captured as finals by the click listeners below, so a click acts
        // on the item as it was at this bind.
        final RequestedBooksObject book = requestedBook.get(position);
        holder.name.setText(book.getrequestedBookTitle());
        holder.author.setText("" + book.getrequestedBookAuthor());
        holder.date.setText(book.getrequestedDate());
        // The raw status stays visible when it is none of the four known values, because Statues
        // then remains -1 and no case below matches.
        holder.statues.setText(book.getrequestedBookStatues());

        String CheckStatues=book.getrequestedBookStatues();
        int Statues=-1;
        // a recycled row starts from the layout's state: no buy button, a delete icon
        holder.buy.setVisibility(View.GONE);
        holder.delete.setVisibility(View.VISIBLE);
        // A switch on a String throws NullPointerException when the value is null, so every item
        // needs a status. For example, "Book Found" gives 2.
        switch ( CheckStatues )
        {
            case "New" : Statues = 0; break;
            case "Looking for Book" : Statues = 1; break;
            case "Book Found" : Statues = 2; break;
            case "Done" : Statues = 3; break;
        }

        switch (Statues) {
            case 0:
                holder.statues.setText(context.getResources().getString(R.string.requested_book_new));
                break;
            case 1:
                holder.statues.setText(context.getResources().getString(R.string.requested_book_search));
                break;
            case 2:
                // Only a found book shows its price, with a fixed suffix, and the buy button.
                holder.statues.setText(book.getrequestedBookPrice() + " SDG ");
                holder.buy.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.statues.setText(context.getResources().getString(R.string.requested_book_done));
                // A finished request hides the delete icon, so it cannot be removed from this
                // list.
                holder.delete.setVisibility(View.GONE);
                break;
        }

        holder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each index across these six lists describes one cart entry. They are read when
                // buy is tapped, changed in place on confirm, and then written back.
                ArrayList<String> CartTitle = utility.readList(context, "CartTitle");
                ArrayList<String> CartAuthor = utility.readList(context, "CartAuthor");
                ArrayList<Integer> CartVendor = utility.readListInt(context, "CartVendor");
                ArrayList<Integer> CartAmount = utility.readListInt(context, "CartAmount");
                ArrayList<String> CartSubscription = utility.readList(context, "CartSubscription");
                ArrayList<Integer> CartPrice = utility.readListInt(context, "CartPrice");

                final Utility utility=new Utility();


                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_book_amount);

                final Spinner amount = (Spinner) dialog.findViewById(R.id.spinnerAmount);
                Button addCart=(Button)dialog.findViewById(R.id.add_to_cart);
                dialog.show();



                addCart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The selected spinner entry must be an integer string, or parseInt throws
                        // NumberFormatException and the dialog stays open.
                        int add_amount = Integer.parseInt(amount.getSelectedItem().toString());


                        boolean Same=false ;

                        // Matching is by title only. Every matching index has its amount raised
                        // and its other fields overwritten; for example, an entry with amount 2
                        // plus a chosen 3 becomes 5.
                        for (int i = 0; i < CartTitle.size(); i++) {

                            if (CartTitle.get(i).equals(book.getrequestedBookTitle())) {
                                CartVendor.set(i,145);
                                CartTitle.set(i, book.getrequestedBookTitle());
                                CartAuthor.set(i, book.getrequestedBookAuthor());
                                CartSubscription.set(i,  "BookRequested");
                                CartAmount.set(i, CartAmount.get(i) + add_amount);
                                CartPrice.set(i,  book.getrequestedBookPrice());

                                Same=true;
                                Toast toast = Toast.makeText(context, context.getResources().getString(R.string.toast_book_update), Toast.LENGTH_SHORT);
                                toast.show();
                            }

                        }


                        // A new book is appended to all six lists, so it sits at the same index in
                        // each. Only this path raises the cart_updated counter.
                        if (Same != true) {

                            CartVendor.add(145);
                            CartTitle.add(book.getrequestedBookTitle());
                            CartAuthor.add(book.getrequestedBookAuthor());
                            CartAmount.add(add_amount);
                            CartSubscription.add("BookRequested");
                            CartPrice.add(book.getrequestedBookPrice());

                            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.toast_book_add), Toast.LENGTH_SHORT);
                            toast.show();

                            int n_update = utility.readNumber(context, "cart_updated");
                            n_update++;
                            utility.writeNumber(context, n_update, "cart_updated");

                        }

                        // All six lists are written back even when an existing entry was only
                        // updated, which keeps their lengths equal.
                        utility.writeListInt(context, CartVendor, "CartVendor");
                        utility.writeList(context, CartTitle, "CartTitle");
                        utility.writeList(context, CartAuthor, "CartAuthor");
                        utility.writeListInt(context, CartAmount, "CartAmount");
                        utility.writeList(context, CartSubscription, "CartSubscription");
                        utility.writeListInt(context, CartPrice, "CartPrice");


                        // The cart refresh runs only when the adapter's context is Main2Activity,
                        // passing null, -1 and that context.
                        if (context instanceof Main2Activity) {
                            Main2Activity main2Activity = new Main2Activity();
                            main2Activity.refreshCartData(null,-1,context);
                        }


                        dialog.dismiss();
                    }
                });


            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request runs in the background. This catch only covers creating and starting
                // the task, not failures inside it.
                try {

                    new RemoveRequestedBookTask(utility.readString(context.getApplicationContext(),"UserID"), book.getrequestedBookTitle(), book.getrequestedBookAuthor(),position)
                            .execute();

                } catch (Exception e) {
                    Toast.makeText(context, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return requestedBook.size();
    }

    /**
     * Handles one removal in three steps. onPreExecute shows a spinner, doInBackground sends the
     * request and records an error text on failure, and onPostExecute updates the list and reports
     * the outcome. Being an inner class, it edits the adapter's list and calls its notify methods
     * directly.
     */
    private class RemoveRequestedBookTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Built when the task is created, shown in onPreExecute and dismissed in onPostExecute.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(context);
        private String requestedBookRequesterID, requestedBookAuthor,requestedBookTitle;
        private String error;
        /**
         * Index in requestedBook to remove on success; it is fixed when the row was bound.
         */
        private int position;

        private RemoveRequestedBookTask(String requestedBookRequesterID, String requestedBookTitle, String requestedBookAuthor,int position){

            this.requestedBookRequesterID = requestedBookRequesterID;
            this.requestedBookTitle = requestedBookTitle;
            this.requestedBookAuthor = requestedBookAuthor;
            this.position=position;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("Removing Requested Book...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The listener is empty, so cancelling only closes the dialog. The request still runs,
            // and onPostExecute still updates the list.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("requestedBookRequesterID", requestedBookRequesterID));
            pairs.add(new BasicNameValuePair("requestedBookTitle", requestedBookTitle));
            pairs.add(new BasicNameValuePair("requestedBookAuthor", requestedBookAuthor));

            // Runs off the main thread and stores the response in the adapter-wide field.
            jsonObjectResult=jsonParser.makeHttpRequest(RequestedBookRemove_URL,pairs);
            //No response means no internet connection
            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }
            try {

                // Only a success value of 1 counts as removed. Any other value takes the server's
                // message, and a missing key or wrong type falls to the catch.
                if (jsonObjectResult.getInt("success") == 1) {

                    return true;


                } else {

                    error=jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {
                error = "error in object";
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            try {

                // The dialog is dismissed first, so it closes whatever the outcome.
                mProgressDialog.dismiss();

                if (aBoolean) {


                    //Removing the item from the list
                    requestedBook.remove(position);

                    //Updating the recylerview
                    notifyItemRemoved(position);
                    // Rebinding from the removed index onward refreshes the positions that the
                    // click listeners captured for rows that moved up.
                    notifyItemRangeChanged(position, requestedBook.size());

                    Toast.makeText(context.getApplicationContext(), "Successfully Removed", Toast.LENGTH_LONG).show();


                    // getItemCount here already reflects the removal, so the page receives the
                    // remaining count.
                    FragmentRequestedBooks fragmentRequestedBooks = new FragmentRequestedBooks();

                    //Update Tab Layout
                    fragmentRequestedBooks.updateRequestedBooksPage(getItemCount(), context);


                } else {
                    // error holds the text set in doInBackground: the no-connection text, the
                    // server's message or the parse-failure text.
                    Toast.makeText(context.getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, "Exception: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }


        }

    }

}
