// Stand-in for the loading-button library's CircularProgressButton (br.com.simplepass:loading-button-android is not
// served): a plain Button with the four members Cart1Activity calls. It draws no animation: while loading it is
// disabled and shows "…", done shows the given colour and icon, revert brings the button back as it was.
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {
    private CharSequence idleText;
    private Drawable idleBackground;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loading: the button keeps its text aside and takes no clicks until done or reverted. */
    public void startAnimation() {
        idleText = getText();
        idleBackground = getBackground();
        setEnabled(false);
        setText("…");
    }

    /** Back to the button as it was before startAnimation. */
    public void revertAnimation() {
        if (idleText != null) setText(idleText);
        if (idleBackground != null) setBackground(idleBackground);
        setCompoundDrawables(null, null, null, null);
        setEnabled(true);
    }

    /** Done: the button takes the colour and shows the icon in place of its text, and stays disabled. */
    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        setEnabled(false);
        setText("");
        setBackgroundColor(fillColor);
        setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmap), null, null);
    }

    /** Lets go of the kept text and background. */
    public void dispose() {
        idleText = null;
        idleBackground = null;
    }
}
