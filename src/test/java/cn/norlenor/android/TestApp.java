package cn.norlenor.android;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Robolectric makes the app's Application anew for each test in one process, while Picasso keeps its
 * singleton: it is dropped first so that App.onCreate can set its own again.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
