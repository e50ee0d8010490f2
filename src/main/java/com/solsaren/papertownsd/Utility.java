/*
 * Persists app data in one private SharedPreferences file, "YourApp", and in private app files,
 * under caller-chosen keys. Single numbers and strings are stored under the key plus a trailing
 * underscore, so "UserID" lives at "UserID_". Lists store each element at key_i plus a count at
 * key_size, and 2D arrays store cells at key_i_j plus key_size and key_size2. Readers rebuild
 * these shapes from the counts. Bitmaps skip preferences and go to private files named by the key,
 * and downloadImage fetches one from a URL.
 */
package com.solsaren.papertownsd;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Utility {
    /**
     * Static, so one value is shared by every Utility instance in the process.
     */
    public static int changeMain;

    //To write list of string in memory using key
    public void writeList(Context context,List<String> list, String key) {
        SharedPreferences prefs = context.getSharedPreferences("YourApp", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The old count is read first so that entries past the new length are deleted. For
        // example, going from 5 items to 3 removes key_0 to key_4, then rewrites key_0 to key_2,
        // leaving no stale key_3 or key_4.
        int size2 = prefs.getInt(key + "_size", 0);

        for(int i = 0; i < size2; i++) {
            editor.remove(key + "_" + i);
        }

        for(int i = 0; i < list.size(); i++) {
            editor.putString(key + "_" + i, list.get(i));
        }
        // commit writes synchronously before returning, so a read right after this call sees the
        // new list.
        editor.putInt(key + "_size", list.size());
        editor.commit();
    }
    //To read list of string from memory using key
    public ArrayList<String> readList(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("YourApp", context.MODE_PRIVATE);
        // A key that was never written gives a size of 0 and an empty list. An element missing
        // under a stored size comes back as null.
        int size = prefs.getInt(key + "_size", 0);
        ArrayList<String> array = new ArrayList<String>(size);
        for(int i = 0; i < size; i++) {
            array.add(prefs.getString(key + "_" + i, null));
        }

        return array;
    }
    //To write 2D array of string in memory using key
    public void writeArray2String(Context context, String[][] array, String key) {
        SharedPreferences prefs = context.getSharedPreferences("YourApp", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Both stored dimensions are needed to find every old cell for removal.
        int size1 = prefs.getInt(key + "_size", 0);
        int size2 = prefs.getInt(key + "_size2", 0);

        for(int i = 0; i < size1; i++) {
            for(int j = 0; j < size2; j++) {
                editor.remove(key + "_" + i + "_" + j);
            }
        }

        for(int i = 0; i < array.length; i++) {
            // The column count comes from row 0, so every row must be at least that long. Longer
            // rows are cut to that width.
            for(int j = 0; j < array[0].length; j++) {
                editor.putString(key + "_" + i + "_" + j, array[i][j]);
            }
        }
        editor.putInt(key + "_size", array.length);
        editor.putInt(key + "_size2", array[0].length);
        editor.commit();
    }
    //To read 2D array of string from memory using key
    public String[][] readArray2String(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("YourApp", context.MODE_PRIVATE);
        int size1 = prefs.getInt(key + "_size", 0);
        int size2 = prefs.getInt(key + "_size2", 0);
        String[][] array = new String[size1][size2];
        for(int i = 0; i < size1; i++) {
            for(int j = 0; j < size2; j++) {
                // A missing cell reads as "Empty", not null, unlike readList.
                array[i][j] = prefs.getString(key + "_" + i + "_" + j, "Empty");
            }
        }
        return array;
    }
    //To write list of Int in memory using key
    public void writeListInt(Context context,List<Integer> list, String key) {
        SharedPreferences prefs = context.getSharedPreferences("YourApp", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int size2 = prefs.getInt(key + "_size", 0);

        for(int i = 0; i < size2; i++) {
            editor.remove(key + "_" + i);
        }

        for(int i = 0; i < list.size(); i++) {
            editor.putInt(key + "_" + i, list.get(i));
        }
        editor.putInt(key + "_size", list.size());
        editor.commit();
    }
    //To read list of Int from memory using key
    public ArrayList<Integer> readListInt(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("YourApp", context.MODE_PRIVATE);
        int size = prefs.getInt(key + "_size", 0);
        ArrayList<Integer> array = new ArrayList<Integer>(size);
        for(int i = 0; i < size; i++) {
            // A missing element reads as 0, which looks the same as a stored zero.
            array.add(prefs.getInt(key + "_" + i, 0));
        }

        return array;
    }
    //To write 2D array of Int in memory using key
    public void writeArray2Int(Context context, int[][] array, String key) {
        SharedPreferences prefs = context.getSharedPreferences("YourApp", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        int size1 = prefs.getInt(key + "_size", 0);
        int size2 = prefs.getInt(key + "_size2", 0);

        for(int i = 0; i < size1; i++) {
            for(int j = 0; j < size2; j++) {
                editor.remove(key + "_" + i + "_" + j);
            }
        }

        for(int i = 0; i < array.length; i++) {
            for(int j = 0; j < array[0].length; j++) {
                 editor.putInt(key + "_" + i + "_" + j, array[i][j]);
            }
        }
        editor.putInt(key + "_size", array.length);
        editor.putInt(key + "_size2", array[0].length);
        editor.commit();
    }
    //To read 2D array of Int from memory using key
    public int[][] readArray2Int(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("YourApp", context.MODE_PRIVATE);
        int size1 = prefs.getInt(key + "_size", 0);
        int size2 = prefs.getInt(key + "_size2", 0);
        // With no stored sizes, this returns a 0-by-0 array.
        int[][] array = new int[size1][size2];
        for(int i = 0; i < size1; i++) {
            for(int j = 0; j < size2; j++) {
                array[i][j] = prefs.getInt(key + "_" + i + "_" + j,  0);
            }
        }
        return array;
    }

    //To write one Int to memory
    public void writeNumber(Context context, int num, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YourApp", context.MODE_PRIVATE).edit();
        // The remove and the put go through the same editor, and the put wins at commit.
        editor.remove(key + "_");
        editor.putInt(key + "_",num);
        editor.commit();
    }

    //To write one String to memory
    public void writeString(Context context, String str, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("YourApp", context.MODE_PRIVATE).edit();
        editor.remove(key + "_");
        // Android treats putString with a null value as a removal, so writing null makes
        // readString return null again.
        editor.putString(key + "_",str);
        editor.commit();
    }

    //To Read Int from memory
    public int readNumber(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("YourApp", context.MODE_PRIVATE);
        // An absent key returns 0, so callers cannot tell "never set" from a stored 0.
        return prefs.getInt(key + "_", 0);
    }

    //To Read String from memory
    public String readString(Context context,String key) {
        SharedPreferences prefs = context.getSharedPreferences("YourApp", context.MODE_PRIVATE);
        // An absent key returns null. Callers such as the location fallback rely on this to detect
        // an unset value.
        return prefs.getString(key + "_", null);
    }


    //To write bitmap in memory
    public void saveBitmap(Context context, Bitmap bmp, String key) {
        FileOutputStream out = null;

        try {
            // The key is the file name in the app's private files directory, separate from the
            // preferences file.
            out = context.openFileOutput(key, Context.MODE_PRIVATE);
            // JPEG at quality 100 is still lossy and drops any transparency. Use saveBitmapIcon
            // where alpha matters.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //To read bitmap from memory
    public  Bitmap loadBitmap(Context context, String key) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(key);
            // decodeStream detects the format, so this reads both JPEG and PNG files. It returns
            // null when the bytes cannot be decoded.
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (FileNotFoundException e) {
            // A missing file is only logged, and the method returns null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //To write icon in memory
    public void saveBitmapIcon(Context context, Bitmap bmp, String key) {
        FileOutputStream out = null;

        try {
            out = context.openFileOutput(key, Context.MODE_PRIVATE);
            // PNG is lossless and keeps the alpha channel, so icons keep transparent edges.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //To read icon from memory
    public  Bitmap loadBitmapIcon(Context context, String key) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(key);
            // Same steps as loadBitmap; both methods read either save format.
            bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    //Used to get bitmap from URL
    public Bitmap downloadImage(String... args){
        Bitmap bitmap = null;
        // Only the first argument is used. Any further arguments are ignored, and calling with
        // none throws outside the try block.
        String url = args[0];
        // The network read runs on the calling thread. Android rejects network access on the main
        // thread, so that case lands in the catch and yields null.
        try (InputStream in = new URL(url).openStream()) {
            bitmap = BitmapFactory.decodeStream(in);
        }catch (Exception e){
            // Every failure is printed to standard output, and the caller gets null instead of an
            // exception.
            System.out.println("Error "+e.getMessage());
        }
        return bitmap;
    }
}
