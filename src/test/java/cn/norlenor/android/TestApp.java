package cn.norlenor.android;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric makes the Application anew for each test in one class loader, so the state a process
 * keeps in statics (Picasso's singleton, the app's singleton fragments and database helper, App's
 * login fields) is cleared first, as a new process would have it.
 */
public class TestApp extends App {

    private static final String[] SINGLETONS = {
            "cn.norlenor.android.fragment.HomePageFragment", "cn.norlenor.android.fragment.PublishFragment",
            "cn.norlenor.android.fragment.MessageFragment", "cn.norlenor.android.fragment.MyFragment",
            "cn.norlenor.android.fragment.LoginFragment", "cn.norlenor.android.fragment.RegistarFragment",
            "cn.norlenor.android.db.base.DataBaseOpenHelper"};

    @Override
    public void onCreate() {
        try {
            clear(Picasso.class, "singleton");
            for (String name : SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType().getName().equals(name)) {
                        clear(Class.forName(name), field.getName());
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        App.isLogin = false;
        App.accountVO = null;
        App.access_token = "";
        App.addrAreaList = null;
        App.expressInfoList = null;
        App.wxPayListener = null;
        super.onCreate();
    }

    private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
