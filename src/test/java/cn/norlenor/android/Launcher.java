package cn.norlenor.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.norlenor.android.activity.MainHomeActivity;

/**
 * The start (README): the backend stand-in, then the app from its launcher to the home screen,
 * printing the recommended products that the home tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        System.out.println("backend server at " + AppRun.server().getUrl());
        MainHomeActivity home = AppRun.startToHome();
        ListView products = home.findViewById(R.id.productListView);
        AppRun.waitUntil(() -> products.getAdapter().getCount() > 0);
        System.out.println("Home tab, recommended products:");
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            System.out.println("  " + texts(products.getAdapter().getView(i, null, products)));
        }
    }

    /** The texts a row shows, in order. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString().trim() : "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(' ').append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString().replaceAll(" +", " ").trim();
    }
}
