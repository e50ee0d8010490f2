/*
 * Lets a signed-in user list a book for sale with two to four photos. Each picked image is
 * decoded, re-encoded, scaled to 400x700 and saved under DCIM/PaperTownSD; the imagePath,
 * imageExtension and imageCounter fields record each saved image. On submit, condition and
 * category are mapped to fixed English values, one URL per image is built from baseImageName and
 * its slot, and SetSellItemTask posts every field to uploadSellItem.php off the main thread. Only
 * when the server answers success 1 does uploadMultipart send each saved file under the same base
 * name, then the screen finishes with RESULT_OK after five seconds.
 */
package com.solsaren.papertownsd;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.gotev.uploadservice.MultipartUploadRequest;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SellItemActivity extends AppCompatActivity {

    /**
     * Sends the form fields in the background task; its result lands in jsonObjectResult.
     */
    private JSONParser jsonParser = new JSONParser();
    /**
     * Server_URL is read from stored settings in onCreate; the listing endpoint and both upload
     * paths are built on it.
     */
    private String UPLOADSellItem_URL, Server_URL;
    private static final String TAG = "upload";
    EditText title, author, comments, price;
    Button btn_image, submit;
    TextView image_counter;
    /**
     * Written on the background thread by SetSellItemTask and read there right after; it holds the
     * last server reply.
     */
    private JSONObject jsonObjectResult = null;
    private Utility utility = new Utility();
    private int LoginStatus = 0;
    /**
     * Each value is Math.random()*100 rounded, so it lies in 0 to 100. Both are fixed once per
     * screen instance and go into baseImageName, so every image of one listing shares the same
     * prefix.
     */
    int random = (int) Math.round(Math.random() * 100), random2 = (int) Math.round(Math.random() * 100);
    Spinner condition, category;
    private RadioGroup radioBtnCollection;
    /**
     * sell_* hold the form values taken at submit. baseImageName is the shared file name prefix.
     * imageExt is the extension of the image being processed and is overwritten by each pick.
     */
    String sell_title, sell_author, sell_comments, sell_price, sell_condition, sell_category, sell_url, baseImageName, imageExt;
    /**
     * Set by getPath to the MediaStore DATA column of the last query.
     */
    int column_index;
    /**
     * Takes one of two fixed strings that go to the server as sellItemCollection.
     */
    String collectionOption;
    /**
     * Tags the storage permission request so its answer can be told apart in
     * onRequestPermissionsResult.
     */
    private final static int STORAGE_PERMISSION_CODE = 123;
    /**
     * Slot i holds the saved file of the (i+1)th picked image. imageCounter counts filled slots,
     * from 0 to 4, and is also the index of the next free slot.
     */
    String[] imagePath = new String[4]; int imageCounter = 0;
    // the extension of each saved image, slot by slot
    String[] imageExtension = new String[4];
    // the progress dialog on screen, closed with the screen
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_item);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.page_sell_item));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read once at start from stored settings.
        LoginStatus = utility.readNumber(getApplicationContext(), "LoginStatus");
        //Finding the add book URL, using the server url read from string.
        Server_URL = utility.readString(getApplicationContext(),"Server_URL");
        // Endpoint that receives the text fields of the listing; the image files go to a separate
        // endpoint in uploadMultipart.
        UPLOADSellItem_URL = Server_URL+"SudaBookie/uploadSellItem.php";

        //creating random number names for images and profile user id by user id.
        baseImageName = "user_id_"+utility.readString(getApplicationContext(),"UserID") + "_"+ random + "_" + random2+"_";

        //connecting with layout items and initialize them.
        title = findViewById(R.id.item_name);
        author = findViewById(R.id.item_author);
        comments = findViewById(R.id.item_comments);
        price = findViewById(R.id.item_price);
        btn_image = findViewById(R.id.btn_image);
        submit = findViewById(R.id.submit);
        image_counter = findViewById(R.id.image_counter);
        // Starts the counter label at zero; saveImage updates it after each stored image.
        image_counter.setText(getResources().getString(R.string.page_sell_item_image_number,0));
        condition = findViewById(R.id.spinnerSellCondition);
        category = findViewById(R.id.spinnerSellCategory);
        radioBtnCollection = (RadioGroup)findViewById(R.id.radioBtnCollection);

        //when user clicks the select image button.
        btn_image.setOnClickListener(new View.OnClickListener() {
            // The cap of four matches the four slots of imagePath and imageExtension, so saveImage
            // never writes past the arrays.
            public void onClick(View v) {
                //user can only upload 4 images per book, if user selected more than 4 an error message will emerge.
                if (imageCounter < 4) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    // Request code 1 is the only code onActivityResult handles.
                    startActivityForResult(photoPickerIntent, 1);
                }else {
                    Toast.makeText(getApplicationContext(), "You Can Only Upload 4 Images", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Default used until the radio group reports a change, so a submit with no tap sends this
        // value.
        collectionOption = "Send to PaperTown";
        //Add a change listener for the collection option radio button group.
        radioBtnCollection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);

                // A null button or an id outside the two known buttons leaves collectionOption
                // unchanged.
                if (checkedRadioButton != null && checkedId == R.id.radioBtnCollection1) {
                    collectionOption = "Pickup From Seller";
                }else if (checkedRadioButton != null && checkedId == R.id.radioBtnCollection2) {
                    collectionOption = "Send to PaperTown";
                }
            }
        });

        //Submit button. when the user uploads it.
        submit.setOnClickListener(new View.OnClickListener() {

            // Runs the checks in order: image count first, then the empty-field checks. Only after
            // both pass is one SetSellItemTask started.
            public void onClick(View v) {

                //only works if there are at least 2 images.
                if (imageCounter > 1) {
                    // Values are copied at tap time; later edits to the form do not reach a task
                    // already running.
                    sell_title = title.getText().toString();
                    sell_author = author.getText().toString();
                    sell_comments = comments.getText().toString();
                    sell_price = price.getText().toString();
                    // The raw spinner text is kept here, so a label outside the switch below is
                    // sent as shown.
                    sell_condition = condition.getSelectedItem().toString();
                    sell_category = category.getSelectedItem().toString();

                    //this switch sets the condition of the sold item to English so it can be saved on the database
                    //regardless what the user input was.
                    switch(condition.getSelectedItem().toString()){
                        // The English and Arabic labels of each choice map to the same stored
                        // value. For example, either label for the first choice gives "Good".
                        case "Good": case"جيد":
                            sell_condition = "Good";
                            break;
                        case "Acceptable": case"مقبول":
                            sell_condition = "Acceptable";
                            break;
                        case "Bad": case"سيء":
                            sell_condition = "Bad";
                            break;
                    }

                    //this switch sets the category of the sold item to English so it can be saved on the database
                    //regardless what the user input was.
                    switch(category.getSelectedItem().toString()){
                        // Several categories are shortened, for example "Science and technology"
                        // becomes "Science"; an unmatched label keeps the raw text from above.
                        case "Science and technology": case "العلوم و التكنولوجيا": sell_category = "Science";
                            break;
                        case "Business and Investing": case"التجارة": sell_category = "Business";
                            break;
                        case "News and Entertainment": case"الأخبار": sell_category = "News";
                            break;
                        case "Magazine": case "المجلات": sell_category = "Magazine";
                            break;
                        case "Educational Book": case"الكتب التعليمية": sell_category = "Education";
                            break;
                        case "Diaries": case"يوميات": sell_category = "Diaries";
                            break;
                        case "Novels": case"روايات": sell_category = "Novels";
                            break;
                    }
                    //check empty fields.
                    if (sell_title.isEmpty()) {
                        // Only the first empty field among title, author and price gets an error
                        // and nothing is sent. Comments may stay empty.
                        title.setError(getString(R.string.error_empty_field));
                    }else if (sell_author.isEmpty()) {
                        author.setError(getString(R.string.error_empty_field));
                    }else if (sell_price.isEmpty()) {
                        price.setError(getString(R.string.error_empty_field));
                    }else if (imageCounter == 2) {
                        // Each URL is the upload folder, baseImageName, the 1-based slot and
                        // imageExt. With baseImageName "user_id_7_42_13_" and imageExt "jpg", slot
                        // 1 becomes ".../SudaBookie/uploadsSell/user_id_7_42_13_1.jpg". Each URL
                        // carries the extension of its own image, as the upload keeps it. Slots
                        // with no image are sent as empty strings.
                        new SetSellItemTask(utility.readString(getApplicationContext(),"UserID"), utility.readString(getApplicationContext(),"UserRealName"),sell_title,sell_author,sell_comments,sell_condition, sell_category,Server_URL +"SudaBookie/uploadsSell/"+baseImageName+"1."+imageExtension[0],Server_URL +"SudaBookie/uploadsSell/"+baseImageName+"2."+imageExtension[1],"", "", sell_price, collectionOption, utility.readString(getApplicationContext(),"UserAddress")).execute();
                    }else if (imageCounter == 3) {
                        // Three images fill slots one to three and send slot four as an empty
                        // string. Arguments are positional, so their order must match the task
                        // constructor.
                        new SetSellItemTask(utility.readString(getApplicationContext(),"UserID"), utility.readString(getApplicationContext(),"UserRealName"),sell_title,sell_author,sell_comments,sell_condition, sell_category,Server_URL +"SudaBookie/uploadsSell/"+baseImageName+"1."+imageExtension[0],Server_URL +"SudaBookie/uploadsSell/"+baseImageName+"2."+imageExtension[1],Server_URL +"SudaBookie/uploadsSell/"+baseImageName+"3."+imageExtension[2], "", sell_price, collectionOption, utility.readString(getApplicationContext(),"UserAddress")).execute();
                    } else if (imageCounter == 4) {

                        //if there is 4 images this task tries to upload them.
                        new SetSellItemTask(utility.readString(getApplicationContext(),"UserID"), utility.readString(getApplicationContext(),"UserRealName"), sell_title,sell_author,sell_comments,sell_condition,sell_category,Server_URL +"SudaBookie/uploadsSell/"+baseImageName+"1."+imageExtension[0],Server_URL +"SudaBookie/uploadsSell/"+baseImageName+"2."+imageExtension[1],Server_URL +"SudaBookie/uploadsSell/"+baseImageName+"3."+imageExtension[2],Server_URL +"SudaBookie/uploadsSell/"+baseImageName+"4."+imageExtension[3], sell_price, collectionOption, utility.readString(getApplicationContext(),"UserAddress")).execute();
                    }
                } else {
                    // Counts of zero or one never reach the server.
                    Toast.makeText(getApplicationContext(), "Select at Least 2 Images", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Asked at the end of onCreate so storage access is settled before the first image is
        // saved.
        requestStoragePermission();
    }

    /**
     * The toolbar up arrow closes the screen like a cancel; other items go to the default
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a dialog still showing goes with the screen, so the sent item's result dismisses none
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    /**
     * Handles the image picker result: resolves the file path, checks the extension, then
     * re-encodes, scales and stores the image through saveImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Only the picker request started by btn_image, with code 1, is handled; other codes fall
        // through untouched.
        if(requestCode == 1)
            switch (requestCode) {
                case 1:
                    if(resultCode == RESULT_OK) {
                        try {
                            // The returned content URI is turned into a file path so BitmapFactory
                            // can read the file directly.
                            String selectedPath = getPath(imageReturnedIntent.getData());
                            // Takes the text after the last dot. For "/sdcard/a/photo.JPG" this
                            // gives "JPG", which fails the case-sensitive check below. A path with
                            // no dot gives the whole path, since lastIndexOf returns -1.
                            imageExt = selectedPath.substring(selectedPath.lastIndexOf(".")+1);
                            if(imageExt.equals("jpg") || imageExt.equals("jpeg") || imageExt.equals("png")) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // Decodes at full 32-bit colour before the image is re-encoded.
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                                // A file BitmapFactory cannot decode returns null, so compress
                                // below throws and the catch shows the message.
                                Bitmap btmp = BitmapFactory.decodeFile(selectedPath, options);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // Re-encodes in the file's own format: JPEG at quality 75, and PNG
                                // at 100, which PNG ignores since it is lossless.
                                if(imageExt.equals("jpg") || imageExt.equals("jpeg"))
                                    btmp.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                                if(imageExt.equals("png"))
                                    btmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

                                // The re-encoded bytes are decoded again and stretched to exactly
                                // 400x700, so the aspect ratio is not kept.
                                final Bitmap bitmap = getResizedBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray())),400,700);
                                // Stores the file, records its path and extension in the next
                                // slot, and advances imageCounter.
                                saveImage(bitmap);
                                Toast.makeText(getApplicationContext(), "Image Selected!", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getApplicationContext(), "Not Supported Image Type", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                        break;
            }
    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns the path from the first row.
     * managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getPath(Uri uri)
    {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        // Throws if the column is absent; onActivityResult catches that and shows a toast.
        column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Posts the listing text and the planned image URLs in the background. Only on a success reply
     * does it start the image uploads, so no files are sent for a listing the server refused.
     */
    private class SetSellItemTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Created with the task, so each submit gets its own dialog.
         */
        private ProgressDialog mProgressDialog = new ProgressDialog(SellItemActivity.this);
        /**
         * error holds the text shown in the failure toast: no connection, the server message, or a
         * parse failure.
         */
        private String sellItemRequesterID, sellItemRequesterName, sellItemTitle, sellItemAuthor, sellItemComments, sellItemCondition, sellItemCategory, sellItemImage, sellItemImage2, sellItemImage3, sellItemImage4, sellItemPrice, sellItemCollection, sellItemLocation, error;

        /**
         * Parameters are positional: four image URLs, then price, collection option and location.
         * Callers in the submit handler rely on this order.
         */
        private SetSellItemTask(String sellItemRequesterID, String sellItemRequesterName,String sellItemTitle, String sellItemAuthor,String sellItemComments, String sellItemCondition, String sellItemCategory,String sellItemImage,String sellItemImage2,String sellItemImage3,String sellItemImage4, String sellItemPrice, String sellItemCollection, String sellItemLocation){
            this.sellItemRequesterID = sellItemRequesterID;
            this.sellItemRequesterName = sellItemRequesterName;
            this.sellItemTitle = sellItemTitle;
            this.sellItemAuthor = sellItemAuthor;
            this.sellItemComments = sellItemComments;
            this.sellItemCondition = sellItemCondition;
            this.sellItemCategory = sellItemCategory;
            this.sellItemImage = sellItemImage;
            this.sellItemImage2 = sellItemImage2;
            this.sellItemImage3 = sellItemImage3;
            this.sellItemImage4 = sellItemImage4;
            this.sellItemPrice = sellItemPrice;
            this.sellItemCollection = sellItemCollection;
            this.sellItemLocation = sellItemLocation;
        }

        //Before starting background thread Show Progress Dialog.
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling only hides the dialog; the empty listener does not stop the request,
            // which still runs to onPostExecute.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage(getResources().getString(R.string.sell_item_title_upload));
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });
            mProgressDialog.show();
            // Published to the shared field so onDestroy can close it if the screen goes away
            // mid-request.
            progressDialog = mProgressDialog;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Each pair becomes one form field of the request; keys are the names the server
            // reads.
            List params = new ArrayList();
            //adding all the parameters and values to the arrayList to send to the server.
            params.add(new BasicNameValuePair("sellItemRequesterID", sellItemRequesterID));
            params.add(new BasicNameValuePair("sellItemRequesterName", sellItemRequesterName));
            params.add(new BasicNameValuePair("sellItemTitle", sellItemTitle));
            params.add(new BasicNameValuePair("sellItemAuthor", sellItemAuthor));
            params.add(new BasicNameValuePair("sellItemComments", sellItemComments));
            params.add(new BasicNameValuePair("sellItemCondition", sellItemCondition));
            params.add(new BasicNameValuePair("sellItemCategory", sellItemCategory));
            params.add(new BasicNameValuePair("sellItemImage", sellItemImage));
            params.add(new BasicNameValuePair("sellItemImage2", sellItemImage2));
            params.add(new BasicNameValuePair("sellItemImage3", sellItemImage3));
            params.add(new BasicNameValuePair("sellItemImage4", sellItemImage4));
            params.add(new BasicNameValuePair("sellItemPrice", sellItemPrice));
            params.add(new BasicNameValuePair("sellItemCollection", sellItemCollection));
            params.add(new BasicNameValuePair("sellItemLocation", sellItemLocation));     //sending the parameters the server.

            // A null reply is treated as no connection.
            jsonObjectResult = jsonParser.makeHttpRequest(UPLOADSellItem_URL,params);

            if (jsonObjectResult == null) {
                error = "No Internet Connection";
                return false;
            }
            try {
                // A missing or non-numeric "success" key throws and is reported as "error in
                // object".
                int success = jsonObjectResult.getInt("success");

                if (success == 1) {
                    return true;
                } else {
                    // Any value other than 1 counts as refused, and the server's "message" becomes
                    // the toast text.
                    error = jsonObjectResult.getString("message");
                    return false;
                }
            } catch (Exception e) {
                error = "error in object";
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Closed before either branch, so the upload dialog in uploadMultipart never overlaps
            // it.
            mProgressDialog.dismiss();

            if (success) {
                // Image files are sent only after the listing is accepted, under the names its
                // URLs already point to.
                uploadMultipart();
            } else {
                try {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns early when write access is already granted; otherwise asks for both read and write
     * access together.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return;

        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        //Checking the request code of our request
        if (requestCode == STORAGE_PERMISSION_CODE) {

            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying a toast
                Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /*
     * This is the method responsible for image upload
     * We need the full image path and the name for the image in this method
     * */
    public void uploadMultipart() {

        // One upload per filled slot, from 0 to imageCounter-1. Slot i is named baseImageName plus
        // i+1; for example "user_id_7_42_13_" with i=0 gives "user_id_7_42_13_1", the name part of
        // the first URL sent at submit.
        for(int i = 0; i< imageCounter;i++) {
            // one upload id per image: the upload service refuses an id that is already in progress
            String id = UUID.randomUUID().toString();
            try {
                // Each request carries the file as field "image" plus the name and user id. It
                // retries up to five times, and startUpload hands the transfer to the upload
                // service so it goes on outside this screen.
                new MultipartUploadRequest(this, id, Server_URL + "SudaBookie/uploadImageSellItem.php")
                        .addFileToUpload(imagePath[i], "image")

                        .addParameter("name", baseImageName + (i+1)) //Adding text parameter to the request
                        .addParameter("user", utility.readString(getApplicationContext(),"UserID"))
                        .setMaxRetries(5)
                        .startUpload(); //Starting the upload

            } catch (Exception e) {
                // A request that fails to start shows its message, and the loop still goes on to
                // the next image.
                Toast.makeText(getApplicationContext(), "Message " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // a screen closed or turned meanwhile shows no dialog: the uploads go on without it
        if (isFinishing() || isChangingConfigurations())
            return;
        // Not cancelable, so the user waits out the delay below.
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.sell_item_title_upload_image));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();
        // Shared with onDestroy so the dialog is closed if the screen goes first.
        progressDialog = mProgressDialog;
        //After 5 seconds the dialog is dismissed and the activity finishes with RESULT_OK.
        new Handler().postDelayed(new Runnable() {
            // Runs on the main thread after the five-second delay, while the uploads may still be
            // running in the service.
            public void run() {
                // The result is set before finish so the calling screen receives RESULT_OK.
                setResult(RESULT_OK);
                mProgressDialog.dismiss();
                finish();
            }
        }, 5000);
    }

    //This method is useful for storing the user selected images to the phone storage
    private void saveImage(Bitmap finalBitmap) {
        // Writes the bitmap to DCIM/PaperTownSD and only then claims the next slot, so a failed
        // write leaves imageCounter and both arrays unchanged.
        try {

            // Public DCIM folder on shared storage; writing there relies on the permission asked
            // in onCreate.
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
            File myDir = new File(root + "/PaperTownSD");

            // mkdirs is true only when the folder is created now; if it already exists it returns
            // false and no toast is shown.
            if (myDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "Directory Created", Toast.LENGTH_SHORT).show();
            }
            // The name is "ImageUpload_0_" plus a timestamp down to the second and the picked
            // file's extension.
            String fileName = "ImageUpload_0" + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "." + imageExt;
            File file = new File(myDir, fileName);

            OutputStream fOut;
            fOut = new FileOutputStream(file);
            // JPEG is written at quality 80; for PNG the quality value is ignored since it is
            // lossless.
            if(imageExt.equals("jpg") || imageExt.equals("jpeg"))
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut); // saving the Bitmap to a file compressed as a JPEG with quality 80
            if(imageExt.equals("png"))
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 80, fOut);
            fOut.flush();
            // The stream is flushed and closed before the path is recorded, so a write error skips
            // the slot update.
            fOut.close();
            // The slot index is imageCounter before the increment, so the first saved image goes
            // to slot 0.
            imagePath[imageCounter] = file.getPath();
            imageExtension[imageCounter] = imageExt;
            imageCounter++;
            // Shows the new count, at most 4 because the picker button refuses a fifth image.
            image_counter.setText(getResources().getString(R.string.page_sell_item_image_number,imageCounter));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error: "+e.getMessage(), Toast.LENGTH_LONG).show();
            System.out.println(e.getMessage());
        }
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        // True only for MEDIA_MOUNTED; a read-only mount gives false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    //Resize the bitmap before saving it.
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        // Scale factors are computed per axis. A 1200x1600 input gets 400/1200≈0.333 across and
        // 700/1600=0.4375 down, so width and height are stretched differently.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float)newWidth) / width;
        float scaleHeight = ((float)newHeight) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // The source bitmap is freed here, so callers must not use bm after this call.
        bm.recycle();
        return resizedBitmap;
    }
}
