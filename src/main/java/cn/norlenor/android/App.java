/*
 * Keeps process-wide state in static fields: the API helper, the preferences wrapper, the login
 * token and account, the address-area tree, screen metrics and the red-dot observable. onCreate
 * builds the shared helpers once per process and installs a Picasso singleton whose OkHttp
 * downloader caches in FileTools' cache directory. loginSuccess, logout and judgeAutoLogin keep
 * the "access_token" preference and the static token in step. Activities store themselves in
 * baseActivity, and showLoginWindow and goHomeActivity act on whichever one was stored last.
 */
package cn.norlenor.android;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import cn.norlenor.android.activity.MainHomeActivity;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.file.FileTools;
import cn.norlenor.android.http.ApiUtils;
import cn.norlenor.android.pay.wx.WxPayListener;
import cn.norlenor.android.util.AppSharedPreferences;
import cn.norlenor.android.util.DetectionsTools;
import cn.norlenor.android.util.GoodCategoryTools;
import cn.norlenor.android.vo.AccountVO;
import cn.norlenor.android.vo.AddrAreaVO;
import cn.norlenor.android.vo.GlobalCheckVO;
import cn.norlenor.android.vo.SaleTypeVO;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.LinkedList;

public class App extends Application
{

    private static final String TAG = "App";
    /**
     * VERSION_INFO, PLATFORM_INFO and APP_HEADER stay at their defaults until SplashActivity fills
     * them; APP_HEADER then reads "android:<SDK level>,<version code>", e.g. "android:23,5".
     */
    public static int VERSION_INFO = 0;
    
    public static int PLATFORM_INFO = 0;
    
    public static String APP_HEADER = "";
    
    // api操作对象 全局唯一
    public static ApiUtils apiUtils = null;
    
    // 是否已经登陆
    public static boolean isLogin = false;
    
    // 当前登陆的账户信息
    public static AccountVO accountVO;
    
    // 可用的地址库资源
    public static LinkedList<AddrAreaVO> addrAreaList;
    
    // 总共的物流信息类型
    public static LinkedList<SaleTypeVO> expressInfoList;
    
    // 异常app 辅助工具类
    public static DetectionsTools detectionsTools;
    
    // app商品分类管理工具类
    public static GoodCategoryTools goodCategoryTools;
    
    // 程序SharedPreferences管理类
    public static AppSharedPreferences sharedPreferences;
    
    // top bar height 
    public static int topBarHeight = 0;
    
    /**
     * Width, height and scaled density are written by SplashActivity through SystemUtil and read
     * as zero before that.
     */
    public static int screenWidth = 0;
    
    public static int screenHeight = 0;
    
    public static float scaledDensity = 0;
    
    // 存放根路径 之后在此根路径上创建缓存文件
    public static File storageRootPath;
    
    // 存放access_token 此处均用字符串
    public static String access_token = "";

    // 全局的那些检查性的数据 比如是否有公告 是否有未读状态
    public static GlobalCheckVO globalCheckVO = null;
    
    // 由于微信支付是一个异步的回调 但是跳转类的界面在此 所以将当前交易回调写在此
    public static WxPayListener wxPayListener = null;
    
    // 当前的主动涌现观察者实体
    public static RedDotObserable mObservable;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // 首先创建ApiUtils
        apiUtils = new ApiUtils();
        
        // 创建AppSharedPreferences
        sharedPreferences = new AppSharedPreferences(getApplicationContext());
        
        // 现在磁盘根目录
        storageRootPath = Environment.getExternalStorageDirectory();
        
        // 商品分类活动工具类
        goodCategoryTools = new GoodCategoryTools();
        
        // app 异常app工具类
        detectionsTools = new DetectionsTools();
        
        // 初始化全局检查数据对象
        globalCheckVO = new GlobalCheckVO();
        
        // 初始化缓存
        loadImageCache();
        
        // 初始化 观察者模式
        mObservable = new RedDotObserable();
    }
    
    /**
     * 当登陆成功后 调用此方法记录当前数据
     * @param vo
     */
    public static void loginSuccess(AccountVO vo)
    {
        // Marks the session logged in and keeps the token in two places: the "access_token"
        // preference, which judgeAutoLogin reads on the next launch, and the static field used for
        // requests now.
        isLogin = true;
        
        // 写入本地TOKEN
        App.sharedPreferences.writePreference("access_token", vo.getToken());
        access_token = vo.getToken();
        
        // 设置当前的登陆VO
        App.accountVO = vo;
    }
    
    
    /**
     * 注销 清空本地保存的TOKEN
     */
    public static void logout()
    {
        // Only the flag and the stored preference are reset; the in-memory access_token and
        // accountVO keep their values.
        isLogin = false;
        App.sharedPreferences.writePreference("access_token", "");
    }
    
    /**
     * 尝试获取持久化的TOKEN 如果存在 提示登陆处理
     * @return
     */
    public static boolean judgeAutoLogin()
    {
        // Returns true only when a non-empty token was stored. An empty token also clears isLogin,
        // while a non-empty one leaves isLogin unchanged for the caller to set once the server
        // accepts it.
        boolean result = false;
        
        // 从文件中读取
        App.access_token = sharedPreferences.readPreference("access_token", "");
        
        Log.e(TAG, ">read TOKEN: " + ("".equals(access_token) ? "" : "***"));
        
        if ("".equals(access_token))
        {
            isLogin = false;
        }
        else
        {
            Log.e(TAG, ">>>> 需要自动登录");
            result = true;
        }
        
        return result;
    }
    
    /**
     * 加载缓存管和方法(图片缓存管理机制))
     */
    public void loadImageCache()
    {
    	// 缓存在此处
		File _cacheDir = FileTools.getInstance()._cacheDir;
		
        // 创建下载器
        OkHttpDownloader downloader = new OkHttpDownloader(_cacheDir);
        
        // Picasso.setSingletonInstance below throws if a singleton already exists, so this has to
        // run before any other Picasso use.
        Picasso picasso = new Picasso.Builder(this).downloader(downloader).build();
        	
        // 实例化 Picasso
        Picasso.setSingletonInstance(picasso);
    }
    
    /**
     * showLoginWindow and goHomeActivity dereference this field, so an activity must have stored
     * itself here before either runs.
     */
    public static BaseActivity baseActivity;
    /**
     * 根据province city area code 获取具体的信息
     * @param code
     * @return
     */
    public static AddrAreaVO getAddrAreaCode(long code)
    {
        // Returns null when the area list is not loaded yet or no root contains the code;
        // otherwise it returns the first match in list order.
        AddrAreaVO rtn = null;
        
        Log.e(TAG, "search code: " + code);
        if (null != App.addrAreaList)
        {
            for (AddrAreaVO vo : App.addrAreaList)
            {
                rtn = _getAddrAreaCode(vo, code);
                if (null != rtn)
                {
                    break;
                }
            }
        }
        
        return rtn;
    }
    
    /**
     * 深度计算area
     * @param vo
     * @return
     */
    private static AddrAreaVO _getAddrAreaCode(AddrAreaVO vo, long code)
    {
        AddrAreaVO rtn = null;

        // Compares the code only against entries two levels below vo, the children of its
        // children. vo and its direct children are never matched, so in a province-city-area tree
        // only area codes are found. Each child's sub-list must be non-null.
        for (AddrAreaVO subAddr : vo.getSubAddrarea())
        {
            if (subAddr.getSubAddrarea().size() > 0)
            {
                for (AddrAreaVO subVo : subAddr.getSubAddrarea())
                {
                    if (subVo.getCode() == code)
                    {
                        rtn = subVo;
                        break;
                    }
                }
                
                // 如果已经找到内容 那么就是说全部遍历完毕
                if (null != rtn)
                {
                    break;
                }
            }
        }
        
        return rtn;
    }
    
    
    /**
     * 更新所有观察者
     */
    public static void updateObserver()
    {
        // setChanged must come first, because Observable.notifyObservers does nothing unless the
        // changed flag is set, and it clears the flag afterwards.
        Log.e(TAG, "**** updateobserver: " + mObservable.countObservers());
        
        mObservable.setChanged();
        mObservable.notifyObservers("message");
    }
    
    /**
     * 显示重新登陆窗口
     */
    public static void showLoginWindow()
    {
        // 注销登陆
        App.logout();
        // The token is cleared before the dialog appears. Confirming the dialog closes any waiting
        // dialog and heads back to the home screen.
        baseActivity.createErrorDialog("检测到退出登录", new Runnable()
        {
            @Override
            public void run()
            {
                baseActivity.closeWaitingDialog(null);
                goHomeActivity();
            }
        });
    }
    
    /**
     * 跳转到home fragment
     */
    private static void goHomeActivity()
    {
        // Inside MainHomeActivity the home fragment is shown in place. Any other activity finishes
        // with result code 991010 for the activity that started it.
        if (App.baseActivity instanceof MainHomeActivity)
        {
            ((MainHomeActivity)App.baseActivity).goHomeFragment();
        }
        else
        {
            // 进入到主界面去
            App.baseActivity.setResult(991010);
            App.baseActivity.finishActivity(null);
        }
    }
}
