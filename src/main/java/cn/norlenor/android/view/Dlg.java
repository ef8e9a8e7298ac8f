/*
 * Builds a themed dialog that sizes and centers its window once, at construction, as fractions of
 * the default display's pixel size. Volume keys adjust music volume while it shows, and a touch
 * outside does not close it.
 */
package cn.norlenor.android.view;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import cn.norlenor.android.R;

public class Dlg extends Dialog {

    /**
     * Rates of 1 make the window fill the screen both ways.
     */
    public Dlg(Context ctx) {
        this(ctx, 1, 1);
    }

    public Dlg(Context ctx, float rateX, float rateY) {
        super(ctx, R.style.DlgTheme);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.setCanceledOnTouchOutside(false);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A rate of 1 or more fills the parent, and a rate between 0 and 1 scales the display
        // size, so 0.8 of a 1080-pixel width gives 864. Zero or a negative rate leaves the theme's
        // size as it is.
        if (rateX >= 1) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else if (rateX > 0) {
            params.width = (int) (dm.widthPixels * rateX);
        }

        if (rateY >= 1) {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else if (rateY > 0) {
            params.height = (int) (dm.heightPixels * rateY);
        }
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
