/*
 * Robolectric tests of the account screens, driven through the app's real UI against the
 * in-process backend server: login, registration and password reset with SMS codes, logout, avatar
 * upload, the service phone and an expired token. setUp resets the server's store to its seed and
 * empties SMSSDK's static handler list before each test. Each test then launches the app through
 * AppRun and moves between activities with follow and back. Results are read from toasts, alert
 * dialogs, App's static login state, the shared preferences and the server's store. The private
 * helpers open screens, fill and submit forms, read the latest SMS code from the log and count
 * requests from HttpTools log lines.
 */
package cn.norlenor.android;

import static cn.norlenor.android.AppRun.back;
import static cn.norlenor.android.AppRun.closeAlert;
import static cn.norlenor.android.AppRun.confirm;
import static cn.norlenor.android.AppRun.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import cn.norlenor.android.activity.AgreementActivity;
import cn.norlenor.android.activity.ForgotPsdActivity;
import cn.norlenor.android.activity.LoginActivity;
import cn.norlenor.android.activity.MainHomeActivity;
import cn.norlenor.android.activity.MyFavorActivity;
import cn.norlenor.android.activity.ProductDetailActivity;
import cn.norlenor.android.activity.ProductFeedbackActivity;
import cn.norlenor.android.activity.SystemSettingActivity;
import cn.norlenor.android.fragment.HomePageFragment;
import cn.norlenor.android.fragment.LoginFragment;
import cn.norlenor.android.fragment.RegistarFragment;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.vo.base.BaseVO;
import cn.smssdk.SMSSDK;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // server() creates the backend once per process and resets its store on every call, so
        // accounts, passwords or tokens a test changes do not carry into the next test.
        server = AppRun.server();
        // a new process: no SMS handler of an earlier test's screens
        ReflectionHelpers.<List<?>>getStaticField(SMSSDK.class, "handlers").clear();
    }

    @Test
    public void logInFromTheMyTabShowsTheNickThere() {
        MainHomeActivity home = AppRun.startToHome();
        LoginActivity login = openLogin(home);
        // The seed buyer's credentials. back() then delivers the login screen's result to home and
        // resumes it before the nick is read from the My tab.
        logIn(login, "13800000001", "buyer123");
        back(login, home);
        assertTrue(App.isLogin);
        assertEquals("买家小王", text(home, R.id.userTitle));
    }

    @Test
    public void logInChecksItsFieldsAndShowsTheServersRefusalOrABadReply() throws Exception {
        LoginActivity login = openLogin(AppRun.startToHome());
        // Empty phone is checked first. A password of a single space is then reported as empty
        // too, so blank input counts as missing.
        logIn(login, "", "buyer123");
        assertEquals("手机号为空.", ShadowToast.getTextOfLatestToast());
        logIn(login, "13800000001", " ");
        assertEquals("密码为空.", ShadowToast.getTextOfLatestToast());
        // A wrong password gets past the local checks and comes back as the server's refusal,
        // shown in an alert rather than a toast.
        logIn(login, "13800000001", "wrong");
        closeAlert("手机号或密码错误");
        // a reply without the account's nick
        server.store.accounts.getJSONObject(0).remove("nick");
        logIn(login, "13800000001", "buyer123");
        closeAlert("数据异常");
        // Even with the right password, a reply lacking nick leaves the app logged out.
        assertFalse(App.isLogin);
    }

    @Test
    public void anApiMissingFromTheAppsListIsReportedOnce() throws Exception {
        // Removing both keys from the app's api map means neither call below can find its
        // endpoint.
        App.apiUtils.apiMap.remove("account_login");
        App.apiUtils.apiMap.remove("goods_detail");
        // A CopyOnWriteArrayList, because the callbacks can be run from threads other than the
        // test's.
        List<String> answers = new CopyOnWriteArrayList<>();
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onSuccess(LinkedList<BaseVO> list, String msg) {
                answers.add(msg);
            }

            @Override
            public void onError(int code, String msg) {
                answers.add(code + " " + msg);
            }
        };
        AccountManagerApi.getInstence().doLogin(new HashMap<>(), callback);
        ProductManagerApi.getInstence().getProductDetails(1, callback);
        Thread.sleep(500); // a request sent anyway would fail on its worker thread by now
        // Exactly two answers, both the error code 500 with the same message: one per call, none
        // duplicated and no success.
        assertEquals(Collections.nCopies(2, "500 请求无响应，未找到接口数据"), answers);
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithTheNewAccount() {
        MainHomeActivity home = AppRun.startToHome();
        LoginActivity login = openLogin(home);
        View form = openRegister(login);
        // register requests the SMS code and takes it from the log, so the code typed is the one
        // that was just sent.
        register(form, "13900000003", "pass123");
        closeAlert("注册成功");
        // After a successful registration the login fragment is shown again inside the same
        // activity, ready for the new account.
        assertTrue(LoginFragment.getInstance(login).isVisible());
        logIn(login, "13900000003", "pass123");
        back(login, home);
        // The account's uname is the registered phone number.
        assertEquals("13900000003", App.accountVO.getUname());
    }

    @Test
    public void registerChecksItsFieldsTheSmsCodeAndTakenPhones() {
        View form = openRegister(openLogin(AppRun.startToHome()));
        // The send-code button checks the phone before sending: first that it is present, then
        // that it is a valid number; seven digits are refused.
        form.findViewById(R.id.verityBtn).performClick();
        assertEquals("请填写手机号.", ShadowToast.getTextOfLatestToast());
        type(form, R.id.telET, "1380000");
        form.findViewById(R.id.verityBtn).performClick();
        assertEquals("手机号不正确.", ShadowToast.getTextOfLatestToast());
        // Each row is phone, code, password, repeated password and the expected toast. Rows run in
        // order, and each adds one more valid field than the one before. The agreement check comes
        // before the empty-phone check, so row 0 fails on the agreement and row 1 on the phone.
        String[][] checks = {
                {"", "1", "a", "a", "请详细阅读《…的相关协议》。"},
                {"", "1", "a", "a", "手机号为空。"},
                {"13800000001", "", "a", "a", "请填写验证码."},
                {"13800000001", "1", "", "", "密码为空。"},
                {"13800000001", "1", "a", "b", "两次密码不一致。"},
                {"13800000001", "1", "a", "a", "验证失败，手机号不符。"}};
        for (String[] check : checks) {
            type(form, R.id.telET, check[0]);
            type(form, R.id.verityET, check[1]);
            type(form, R.id.passwordET, check[2]);
            type(form, R.id.repsdET, check[3]);
            ((CheckBox) form.findViewById(R.id.checkBox)).setChecked(check != checks[0]);
            form.findViewById(R.id.btn_login).performClick();
            // the agreement's toast names the product after 《: the name is left out
            assertEquals(check[4], ShadowToast.getTextOfLatestToast().replaceFirst("《.+的相关", "《…的相关"));
        }
        // The phone left from the last row is valid, so this tap sends a real code. A typed code
        // of 0 is then refused with an alert, not a toast.
        form.findViewById(R.id.verityBtn).performClick();
        type(form, R.id.verityET, "0");
        form.findViewById(R.id.btn_login).performClick();
        closeAlert("手机号与验证码不符.");
        // With the right code the SMS check passes, but the seed already has this phone, so
        // registration is refused.
        type(form, R.id.verityET, smsCode());
        form.findViewById(R.id.btn_login).performClick();
        closeAlert("该手机号已注册");
    }

    @Test
    public void smsScreensOpenedTwiceSendOneRequestPerConfirmedCode() {
        MainHomeActivity home = AppRun.startToHome();
        LoginActivity login = openLogin(home);
        openRegister(login);
        // Leaves the register screen without submitting anything.
        login.findViewById(R.id.backButton).performClick();
        back(login, home);
        login = openLogin(home);
        register(openRegister(login), "13900000003", "pass123");
        closeAlert("注册成功");
        assertEquals(1, posts("account_register"));
        login.findViewById(R.id.backButton).performClick();
        back(login, home);
        login = openLogin(home);
        ForgotPsdActivity forgot = openForgot(login);
        forgot.findViewById(R.id.backButton).performClick();
        back(forgot, login);
        resetPassword(openForgot(login), "13800000001", "newpass1");
        closeAlert("密码重置成功!");
        assertEquals(1, posts("account_pwdreset"));
    }

    @Test
    public void theAgreementShowsTheLicenceText() throws Exception {
        LoginActivity login = openLogin(AppRun.startToHome());
        openRegister(login).findViewById(R.id.agreementTV).performClick();
        AgreementActivity agreement = AppRun.follow(login, AgreementActivity.class);
        // The licence is read from the assets source file by a path relative to the working
        // directory, so the test must run from the module root.
        String lic = new String(Files.readAllBytes(Paths.get("src/main/assets/lic.txt")), StandardCharsets.UTF_8);
        // Line endings are normalised and both texts trimmed, so only the licence text itself is
        // compared.
        assertEquals(lic.trim(), text(agreement, R.id.agreementTV).replace("\r\n", "\n").trim());
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() {
        MainHomeActivity home = AppRun.startToHome();
        LoginActivity login = openLogin(home);
        ForgotPsdActivity forgot = openForgot(login);
        resetPassword(forgot, "13800000001", "newpass1");
        closeAlert("密码重置成功!");
        back(forgot, login);
        // After the reset the old password is refused and only the new one logs in.
        logIn(login, "13800000001", "buyer123");
        closeAlert("手机号或密码错误");
        logIn(login, "13800000001", "newpass1");
        back(login, home);
        assertTrue(App.isLogin);
    }

    @Test
    public void logOutForgetsTheTokenOnBothSidesAndGoesHome() {
        MainHomeActivity home = AppRun.startLoggedIn(1);
        // The token is kept so it can be stored again after logout.
        String token = App.access_token;
        myTab(home);
        SystemSettingActivity settings = openSettings(home);
        settings.findViewById(R.id.logOut).performClick();
        confirm("确定登出？");
        back(settings, home);
        assertFalse(App.isLogin);
        // The login button shows again on the My tab once logged out.
        assertTrue(home.findViewById(R.id.loginButton).isShown());
        assertEquals("", App.sharedPreferences.readPreference("access_token", "x"));
        // the server forgot the token too: a start with it stays logged out
        App.sharedPreferences.writePreference("access_token", token);
        // A new start reads the stored token again; staying logged out shows the server no longer
        // accepts it.
        AppRun.startToHome();
        assertFalse(App.isLogin);
    }

    @Test
    public void aCroppedAlbumPictureBecomesTheAvatarTheServerKeeps() throws Exception {
        MainHomeActivity home = AppRun.startLoggedIn(1);
        myTab(home);
        // Tapping the avatar opens a chooser dialog. Item 1 is the album choice, as the
        // ACTION_PICK of the next started intent confirms.
        home.findViewById(R.id.userLogo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // the album and the crop are other apps: their answers are handed back
        Intent album = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // The album's answer is a content URI, which becomes the data of the crop intent that
        // follows.
        shadowOf(home).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals("content://media/external/images/media/7", crop.getDataString());
        // a crop that wrote no picture: the upload fails and says so
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, null);
        closeAlert("上传失败: 网络异常");
        // The picture is written to the file the crop intent names as its output. The same crop
        // result is then delivered again, this time with a picture to upload.
        byte[] picture = Files.readAllBytes(Paths.get("stubs/backend/files/face.png"));
        Files.write(Paths.get(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), picture);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, null);
        closeAlert("上传成功");
        // The avatar URL the app now holds is fetched over HTTP and must return exactly the
        // uploaded bytes.
        String url = App.accountVO.getHead_img();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
        ImageView logo = home.findViewById(R.id.userLogo);
        // The image loads asynchronously. Each check advances the main looper by 300 ms until the
        // view holds the drawable Picasso sets after loading.
        AppRun.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return logo.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        // A fresh logged-in start reads the profile from the server again, and it still carries
        // the same URL.
        AppRun.startLoggedIn(1);
        assertEquals(url, App.accountVO.getHead_img());
    }

    @Test
    public void theMyTabShowsTheServicePhoneNumber() {
        MainHomeActivity home = AppRun.startLoggedIn(1);
        myTab(home);
        // The number arrives from the server after the tab opens, so the test waits for the text
        // instead of reading it once.
        AppRun.waitUntil(() -> "400-000-0000".equals(text(home, R.id.serviceTelTV)));
    }

    @Test
    public void anExpiredLoginClosesEveryOpenScreenDownToHomeLoggedOut() throws Exception {
        MainHomeActivity home = AppRun.startLoggedIn(1);
        myTab(home);
        // screens over home: my favourites, a favourite's detail, its comment screen
        home.findViewById(R.id.myFaver).performClick();
        MyFavorActivity favor = AppRun.follow(home, MyFavorActivity.class);
        ListView favourites = favor.findViewById(R.id.favorListView);
        // The favourites list fills asynchronously; row 0 can only be tapped once it is loaded.
        AppRun.waitUntil(() -> favourites.getChildCount() > 0);
        favourites.performItemClick(null, 0, 0);
        ProductDetailActivity detail = AppRun.follow(favor, ProductDetailActivity.class);
        detail.findViewById(R.id.feedbackBtn).performClick();
        ProductFeedbackActivity feedback = AppRun.follow(detail, ProductFeedbackActivity.class);
        // the server forgets the token: the comment gets 1010 (the clock stands, so home's red-dot poll waits)
        server.store.reset();
        type(feedback, R.id.pdcFeedback, "还在吗？");
        feedback.findViewById(R.id.onSubmitFeedback).performClick();
        // The expired login is reported in an alert on the comment screen.
        closeAlert("检测到退出登录");
        // Each screen finishes in turn. back hands its result down and resumes the screen below,
        // ending at home with the home page fragment showing.
        back(feedback, detail);
        back(detail, favor);
        back(favor, home);
        assertFalse(App.isLogin);
        assertEquals("", App.sharedPreferences.readPreference("access_token", "x"));
        assertTrue(HomePageFragment.getInstance().isVisible());
    }

    private static void myTab(MainHomeActivity home) {
        home.findViewById(R.id.id_tab_four).performClick();
        // A condition that already holds makes waitUntil just run the main looper once, so work
        // posted by the tab switch completes.
        AppRun.waitUntil(() -> true);
    }

    /**
     * While logged out, the My tab button starts the login activity, which follow waits for and
     * builds.
     */
    private static LoginActivity openLogin(MainHomeActivity home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a tab takes one click a second
        home.findViewById(R.id.id_tab_four).performClick();
        return AppRun.follow(home, LoginActivity.class);
    }

    /**
     * Registration is a fragment inside the login activity, not a new activity, so its form view
     * comes from RegistarFragment.
     */
    private static View openRegister(LoginActivity login) {
        login.findViewById(R.id.regButton).performClick();
        AppRun.waitUntil(() -> true);
        return RegistarFragment.getInstance(login).getView();
    }

    private static ForgotPsdActivity openForgot(LoginActivity login) {
        login.findViewById(R.id.forgotButton).performClick();
        return AppRun.follow(login, ForgotPsdActivity.class);
    }

    private static SystemSettingActivity openSettings(MainHomeActivity home) {
        home.findViewById(R.id.settingImageView).performClick();
        return AppRun.follow(home, SystemSettingActivity.class);
    }

    private static void logIn(LoginActivity login, String phone, String password) {
        // The login form is the LoginFragment's view inside the login activity.
        View form = LoginFragment.getInstance(login).getView();
        type(form, R.id.telET, phone);
        type(form, R.id.passwordET, password);
        form.findViewById(R.id.btn_login).performClick();
        // Only the looper is run once here. A server reply may still be pending, so callers follow
        // with closeAlert or back, which wait for it.
        AppRun.waitUntil(() -> true);
    }

    /** Fills the form with the SMS code sent to the phone, ticks the agreement and submits it. */
    private static void register(View form, String phone, String password) {
        type(form, R.id.telET, phone);
        // The code must be requested before smsCode reads the log, since smsCode takes the last
        // SMSSDK line.
        form.findViewById(R.id.verityBtn).performClick();
        type(form, R.id.verityET, smsCode());
        type(form, R.id.passwordET, password);
        type(form, R.id.repsdET, password);
        ((CheckBox) form.findViewById(R.id.checkBox)).setChecked(true);
        form.findViewById(R.id.btn_login).performClick();
    }

    /** Fills the form with the SMS code sent to the phone and submits it. */
    private static void resetPassword(ForgotPsdActivity forgot, String phone, String password) {
        type(forgot, R.id.telET, phone);
        forgot.findViewById(R.id.verityBtn).performClick();
        type(forgot, R.id.verityET, smsCode());
        type(forgot, R.id.passwordET, password);
        type(forgot, R.id.repsdET, password);
        forgot.findViewById(R.id.btn_login).performClick();
    }

    /** How many requests of the api the app sent. */
    private static long posts(String api) {
        // Counts HttpTools log lines containing the api in the <API: name> form. This relies on
        // one such line being logged per request sent.
        return ShadowLog.getLogsForTag("HttpTools").stream().filter(item -> item.msg.contains("<API: " + api + ">")).count();
    }

    /** The code the SMS stand-in wrote to the log last. */
    private static String smsCode() {
        // Takes the last SMSSDK log line and returns what follows its final space. With no line
        // logged yet, get(-1) throws an IndexOutOfBoundsException.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String line = logs.get(logs.size() - 1).msg;
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /**
     * Sets the text directly, with no key events; the view's text watchers still run as for any
     * setText.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void type(Activity activity, int id, String text) {
        // The decor view is the root of the activity's window, so any view in the activity can be
        // found from it.
        type(activity.getWindow().getDecorView(), id, text);
    }
}
