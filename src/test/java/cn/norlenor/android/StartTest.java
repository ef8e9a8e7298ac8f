/*
 * Robolectric tests of what the app does at start against the local backend: it reaches home with
 * categories and products, replays cached categories while their stamp matches, and logs in
 * automatically with a stored token the server knows. Each test starts the app through AppRun and
 * then checks App's static state, preferences or views.
 */
package cn.norlenor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import cn.norlenor.android.activity.MainHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    @Test
    public void startReachesHomeWithCategoriesAndRecommendedProducts() {
        MainHomeActivity home = AppRun.startToHome();
        assertEquals("iPhone", App.goodCategoryTools.categoryList.get(0).getLabel());
        assertEquals(3, App.goodCategoryTools.categoryList.size());
        ListView products = home.findViewById(R.id.productListView);
        // The list is polled until it has six rows instead of being checked once, because its
        // adapter may still be empty when startToHome returns.
        AppRun.waitUntil(() -> products.getAdapter().getCount() == 6);
        assertEquals("iPhone 6 64G 深空灰 95新 ￥ 1999.00", AppRun.row(products, 0));
        assertFalse(App.isLogin);
    }

    @Test
    public void categoriesComeFromTheCacheOnlyWhileTheStampIsTheSame() {
        AppRun.startToHome();
        // The first start stored the category reply, stamp included, under "goods_category".
        // Changing a label in that text shows whether a later start used the cache or the server.
        String cached = App.sharedPreferences.readPreference("goods_category", "");
        // same stamp: the server answers 1 and the app replays its cache
        App.sharedPreferences.writePreference("goods_category", cached.replace("\"iPhone\"", "\"Cached\""));
        AppRun.startToHome();
        assertEquals("Cached", App.goodCategoryTools.categoryList.get(0).getLabel());
        // another stamp: the server sends the whole list again
        App.sharedPreferences.writePreference("goods_category",
                cached.replace("\"iPhone\"", "\"Cached\"").replace("\"stamp\":", "\"stamp\":9"));
        // Putting 9 in front of the stored stamp's digits (123 becomes 9123) makes it differ from
        // the server's stamp, so the full list replaces the "Cached" label.
        AppRun.startToHome();
        assertEquals("iPhone", App.goodCategoryTools.categoryList.get(0).getLabel());
    }

    @Test
    public void aStoredTokenTheServerKnowsLogsInAtStart() {
        AppRun.startLoggedIn(1);
        assertTrue(App.isLogin);
        assertEquals("买家小王", App.accountVO.getNick());
    }

    @Test
    public void anUnknownStoredTokenLeavesTheAppLoggedOutOnHome() {
        App.sharedPreferences.writePreference("access_token", "forgotten");
        MainHomeActivity home = AppRun.startToHome();
        assertFalse(App.isLogin);
        // isShown is true only when the button and all its ancestors are visible.
        assertTrue(home.findViewById(R.id.loginButton).isShown());
    }
}
