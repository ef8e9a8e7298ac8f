/*
 * Runs the platform consignment publish flow as a paged screen: a FlowViewPager holds the step
 * pages and a FlowView above it highlights one of four step titles. Every page change goes through
 * mHander, whose message codes 1000 to 1005 each map to a page index and a step number, so
 * onCreate and the server callbacks move the flow the same way. publishVO, handed out by
 * getPublishVO, is what uploadPdcInformation sends, while productVO holds the server's latest
 * product, whose status picks the next page. A picked picture goes through album pick, crop into
 * the upload cache and downsampling before its path reaches the waiting callback.
 */
package cn.norlenor.android.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.AddressChooseCallback;
import cn.norlenor.android.activity.inf.ChoosePictureListener;
import cn.norlenor.android.activity.inf.ChooseSaleTypeListener;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.activity.inf.PicSelectedCallback;
import cn.norlenor.android.adapter.FaceCheckViewPagerAdapter;
import cn.norlenor.android.adapter.FuncCheckGridViewAdapter;
import cn.norlenor.android.adapter.ParamsRecyclerViewAdapter;
import cn.norlenor.android.adapter.PlatformPublishFlowViewAdapter;
import cn.norlenor.android.adapter.SaleTypeListViewAdapter;
import cn.norlenor.android.adapter.value.ProductParams;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.file.FileTools;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.util.Global;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.view.DotView;
import cn.norlenor.android.view.FlowView;
import cn.norlenor.android.view.FlowViewPager;
import cn.norlenor.android.vo.AddressVO;
import cn.norlenor.android.vo.CategoryVO;
import cn.norlenor.android.vo.FuncVO;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.PublishVO;
import cn.norlenor.android.vo.SaleTypeVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * 发布流程Activity (平台寄售)
 */
public class PlatformPublishFlowActivity extends BaseActivity implements ChoosePictureListener {

    /** TAG */
    private static final String TAG = "PlatformPub...Activity";
    /** 选取图片 */
    private static final int REQUEST_CODE_ALBUM = 1021;
    /** 截取图片 */
    private static final int REQUEST_CODE_PHOTO_CUT = 1022;

    /**
     * Request code for AddressChooseActivity; its result carries an AddressVO under the
     * "AddressChoose" extra and is passed to addressChooseCallback.
     */
    private static final int REQUEST_CODE_ADDR_CHOOSE = 1023;

    /** 步骤列表头 **/
    private static final String[] FLOW_TITLE = new String[] { "产品信息", "平台预估", "官方认证", "发布" };

    /**
     * Upload cache directory; the crop output, the downsampled JPEG and every path lookup resolve
     * file names against it.
     */
    private File cacheFile = null;

    /**
     * Category tree taken from App.goodCategoryTools in onCreate; getSaleTypeList and getPdcType
     * walk it, so it must be loaded before either dialog or lookup is used.
     */
    private LinkedList<CategoryVO> categoryList = null;

    /** 取得图片的文件名 */
    private String photoFileName = "";

    /** 选取图片后的回调 */
    private PicSelectedCallback picSelectCallback = null;

    /**
     * Set by goAddressChoosePage and invoked when the address screen returns RESULT_OK; stays null
     * until a page asks for an address.
     */
    private AddressChooseCallback addressChooseCallback = null;

    /** 流程滑动控件 */
    private FlowViewPager mViewPager = null;
    /** 流程控件 */
    private RelativeLayout flowLayout = null;

    /**
     * Step indicator built over FLOW_TITLE, so nextFlow's step number selects one of its four
     * titles (0 to 3).
     */
    private FlowView flowView = null;

    /**
     * Screen width in pixels, read once in onCreate and handed to the pager adapter, the step
     * indicator and the dialog views for sizing.
     */
    private int screenWidth = 0;

    /**
     * Adapter that owns the step pages; it is also asked to refill the edit page
     * (updateEditPdcInfoPage) and the publish page (loadProductContent) from productVO.
     */
    private PlatformPublishFlowViewAdapter mViewAdapter = null;

    /**
     * publishVO is created empty in onCreate and seeded from productVO when one arrives in the
     * intent; productVO is replaced by each successful uploadPdcInformation so later calls use the
     * server's id and status.
     */
    private PublishVO publishVO = null;
    private ProductVO productVO = null;

    // 外观检测
    private ViewPager faceCheckViewPager = null;
    /**
     * Kept in fields so the dialog's OnShowListener can reach loadingTV after showBaseDialog
     * builds the dialog.
     */
    private FaceCheckViewPagerAdapter faceCheckAdapter = null;
    /**
     * Loading label in the appearance-check dialog, hidden once the dialog is shown.
     */
    private TextView loadingTV = null;
    
    // 参数
    private LinkedList<ProductParams> paramsList = null;

    /**
     * Every step change is posted here, so a step requested during onCreate or from an API
     * callback is applied later, on the thread whose looper this Handler was bound to when the
     * activity was built.
     */
    final Handler mHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Each case calls nextFlow(page, step): page is the pager index and step is the
            // FLOW_TITLE index, so pages 1 and 2 both light up step 1 ("平台预估") and pages 4 and 5
            // both light up step 3 ("发布").
            case 1000:
                // 跳转到编辑信息步骤
                nextFlow(0, 0);
                break;
            case 1001:
                // 跳转到平台预估步骤1
                nextFlow(1, 1);
                break;
            case 1002:
                // 跳转到平台预估步骤2
                nextFlow(2, 1);
                break;
            case 1003:
                // 跳转到官方认证步骤
                nextFlow(3, 2);
                break;
            // The publish page is filled from productVO before it is shown, so it displays the
            // product returned by the latest upload.
            case 1004:
                mViewAdapter.loadProductContent(productVO);
                nextFlow(4, 3);
                // 跳转到发布步骤
                break;
            case 1005:
                nextFlow(5, 3);
                // 发布成功
                break;
            }
            // Calls the base Handler after the switch, whatever code the message carried.
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_publish_platform);

        // Screen width is read before the adapter and FlowView are created because both receive it
        // in their constructors.
        screenWidth = SystemUtil.getScreenWidth(this);

        // publishVO must exist before the intent check below, because seeding it and the status
        // switch both read it.
        cacheFile = FileTools.getInstance().getUploadCache();
        publishVO = new PublishVO();

        TextView title = (TextView) this.findViewById(R.id.titleTextView);
        title.setText("平台寄售");

        View backBtn = this.findViewById(R.id.backButton);
        backBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // The back button ends the activity at any step; NoDoubleClickListener is used so
                // a quick double tap does not finish it twice.
                finishActivity(null);
            }
        });

        // The extra is optional; without it productVO stays null and the flow starts on the
        // pager's first page with an empty publishVO.
        if (this.getIntent().getSerializableExtra("PublishProductVO") != null) {
            productVO = (ProductVO) this.getIntent().getSerializableExtra("PublishProductVO");
        }

        // The category tree is shared with App, so getSaleTypeList sees whatever
        // App.goodCategoryTools holds at the time a dialog opens.
        categoryList = App.goodCategoryTools.categoryList;

        mViewPager = (FlowViewPager) this.findViewById(R.id.flowViewPager);
        mViewAdapter = new PlatformPublishFlowViewAdapter(this, mViewPager, screenWidth);
        mViewPager.setAdapter(mViewAdapter);

        flowLayout = (RelativeLayout) this.findViewById(R.id.flowLayout);
        // FLOW_TITLE has four titles, which fixes the valid step numbers for nextFlow at 0 through
        // 3.
        flowView = new FlowView(this, screenWidth, FLOW_TITLE);
        flowLayout.addView(flowView);

        // 判断是否外激活进入发布流程。
        if (productVO != null) {
            // Status chooses where a resumed product re-enters the flow; statuses without a case
            // here (for example 0) send no message and leave the pager on its first page.
            int iStatus = productVO.getStatus();
            Log.e(TAG, "**** pdc status: " + iStatus);
            // 以备后用
            publishVO.setI_type(productVO.getCid());
            publishVO.setId(productVO.getId());
            publishVO.setInspection(productVO.getInspection());
            publishVO.setPdcName(productVO.getType());
            publishVO.setPrice(productVO.getPrice_fee());

            switch (iStatus) {
            case 1: {
                // A price of "" or "0" counts as not yet estimated: status 1 with price "0" opens
                // page 1, while status 1 with price "2999" opens page 2.
                if ("".equals(publishVO.getPrice()) || "0".equals(publishVO.getPrice())) {
                    mHander.sendEmptyMessage(1001);
                    break;
                }
                mHander.sendEmptyMessage(1002);
                break;
            }
            // Statuses 2 and 3 both open page 3 (step 2).
            case 3: {
                mHander.sendEmptyMessage(1003);
                break;
            }
            case 2: {
                mHander.sendEmptyMessage(1003);
                break;
            }
            case 4: {
                mHander.sendEmptyMessage(1004);
                break;
            }
            // Status 9 refreshes the edit page with the product's data but sends no message, so
            // the pager stays on page 0.
            case 9: {
                // 进入更新页面。
                Log.e(TAG, "更新货品信息");
                mViewAdapter.updateEditPdcInfoPage(productVO);
                break;
            }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity in the app-wide App.baseActivity field on every resume, so code
        // that reads that field reaches this screen while it is in front.
        App.baseActivity = this;
    }

    /**
     * 步骤列进入下一步
     * 
     * @param flow
     * @param flowNum
     */
    public void nextFlow(int flow, int flowNum) {
        // 当前页面设置为下一步
        mViewPager.setCurrentItem(flow);
        // 设置列表控件
        if (flowView != null) {
            // Guarded because nextFlow is public and may be called while flowView is null; the
            // pager still moves in that case.
            flowView.setFlow(flowNum);
        }
    }

    /**
     * The callback is kept in a field because the picked image arrives later in onActivityResult,
     * after crop and downsampling; a second call before that replaces the earlier callback.
     */
    public void onSelectAlbum(PicSelectedCallback callback) {
        this.picSelectCallback = callback;
        Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.startActivityForResult(picture, REQUEST_CODE_ALBUM);
    }

    public void startPhotoZoom(Uri uri) {
        // The crop output gets a fresh name from the current millisecond and is stored in the
        // field because the crop result intent does not carry it; onActivityResult reads it back.
        photoFileName = System.currentTimeMillis() + ".jpg";
        File cache = new File(cacheFile, photoFileName);
        // Any leftover file under that name is removed first so an old image cannot stand in for a
        // failed crop.
        if (cache.exists()) {
            cache.delete();
        }
        Uri nUri = Uri.fromFile(cache);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // "return-data" false with EXTRA_OUTPUT set makes the crop activity write the image to the
        // cache file instead of returning a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, nUri);
        this.startActivityForResult(intent, REQUEST_CODE_PHOTO_CUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ALBUM) {
            // A cancelled pick or a null intent ends the chain here, so picSelectCallback is never
            // called for that pick.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Log.e(TAG, ">>>>>>>>>>>>> 从相册中返回");
                    Uri uri = data.getData();
                    this.startPhotoZoom(uri);
                }
            }
        } else if (requestCode == REQUEST_CODE_PHOTO_CUT) {
            if (resultCode == RESULT_OK) {
                // calculateInSampleSize replaces photoFileName with the downsampled file's name on
                // success; if it fails, the name still points at the crop output, so the callback
                // gets that path instead.
                if (!"".equals(photoFileName)) {
                    calculateInSampleSize(photoFileName);
                    if (picSelectCallback != null) {
                        // getFilePath returns "" when the file does not exist, so the callback can
                        // receive an empty path.
                        picSelectCallback.onSelect(getFilePath(photoFileName));
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_ADDR_CHOOSE) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK result is expected to carry an AddressVO under "AddressChoose"; avo
                // is used without a null check.
                AddressVO avo = (AddressVO) data.getSerializableExtra("AddressChoose");
                Log.e(TAG, "address vo: " + avo.debug());
                if (addressChooseCallback != null) {
                    addressChooseCallback.onChoose(avo);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onChoose(PicSelectedCallback callback) {
        // The ChoosePictureListener entry point; it just starts the album pick, so pages can
        // request a picture without holding a reference to this activity's type.
        this.onSelectAlbum(callback);
    }

    /**
     * 选择商品类型
     * 
     * @param sid
     * @param listener
     */
    public void showSaleTypeDialog(int sid, ChooseSaleTypeListener listener) {
        // The list comes from getSaleTypeList(sid), so sid must be a valid index into
        // categoryList.
        SaleTypeListViewAdapter mAdapter = null;
        LinkedList<SaleTypeVO> saleTypeList = this.getSaleTypeList(sid);
        RelativeLayout layout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_sale_type, null);
        ListView listView = (ListView) layout.findViewById(R.id.typeListView);
        mAdapter = new SaleTypeListViewAdapter(this, 0, saleTypeList);
        mAdapter.setChooseSaleTypeListener(listener);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mAdapter);
        // The adapter is both the ListView adapter and its item click listener, so the chosen
        // entry reaches listener through the adapter; the dialog is sized wrap-content by 320dp.
        this.showBaseDialog("产品名称", layout, null, ViewGroup.LayoutParams.WRAP_CONTENT, SystemUtil.dip2px(this, 320));
    }

    /** 产品类别名称 */
    String[] PDC_TYPE_STR = new String[] { "iPhone", "iPad", "Mac" };

    /**
     * 选择产品类别
     * 
     * @param listener
     */
    public void showProductTypeDialog(ChooseSaleTypeListener listener) {
        SaleTypeListViewAdapter mAdapter = null;
        // Ids are the array positions 0, 1 and 2, the same ids getPdcType returns for a category
        // at that top-level position.
        LinkedList<SaleTypeVO> saleTypeList = new LinkedList<SaleTypeVO>();
        int idx = 0;
        for (String s : PDC_TYPE_STR) {
            SaleTypeVO svo = new SaleTypeVO();
            svo.setId(idx);
            svo.setType(s);
            saleTypeList.add(svo);
            idx++;
        }

        RelativeLayout layout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_sale_type, null);
        ListView listView = (ListView) layout.findViewById(R.id.typeListView);
        mAdapter = new SaleTypeListViewAdapter(this, 0, saleTypeList);
        mAdapter.setChooseSaleTypeListener(listener);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mAdapter);
        // Reuses the sale-type dialog layout and adapter with a fixed list instead of the category
        // tree.
        this.showBaseDialog("产品类别", layout, null, ViewGroup.LayoutParams.WRAP_CONTENT, SystemUtil.dip2px(this, 320));
    }

    /**
     * 选择物流公司
     * @param expressList
     * @param listener
     */
    public void showExpressInfoDialog(LinkedList<SaleTypeVO> expressList, ChooseSaleTypeListener listener) {
        // Same dialog as the other two choosers, but the caller supplies the entries, for example
        // the courier list from an earlier API response.
        SaleTypeListViewAdapter mAdapter = null;
        RelativeLayout layout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_sale_type, null);
        ListView listView = (ListView) layout.findViewById(R.id.typeListView);
        mAdapter = new SaleTypeListViewAdapter(this, 0, expressList);
        mAdapter.setChooseSaleTypeListener(listener);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mAdapter);
        this.showBaseDialog("物流公司", layout, null, ViewGroup.LayoutParams.WRAP_CONTENT, SystemUtil.dip2px(this, 320));
    }

    /**
     * Returns a file URI inside the cache directory, or null when no file of that name exists.
     */
    private Uri getFileUri(String photoFileName) {
        File file = new File(cacheFile, photoFileName);
        if (file.exists()) {
            return Uri.fromFile(file);
        } else {
            return null;
        }
    }

    /**
     * Resolves a cache file name to an absolute path, returning "" when the file is missing;
     * onActivityResult hands this straight to the picture callback.
     */
    private String getFilePath(String photoFileName) {
        Log.e(TAG, "****photoFileName: " + photoFileName);
        String path = "";
        File file = new File(cacheFile, photoFileName);
        if (file.exists()) {
            Log.e(TAG, "****PATH: " + file.getPath());
            path = file.getPath();
        }
        return path;
    }

    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // Looks up the DATA column of the media row behind contentUri; the value comes from the
        // first row, so the URI is expected to match exactly one row.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * 上传产品信息
     */
    public void uploadPdcInformation() {
        // The API call runs from the waiting dialog's Runnable; each callback path closes that
        // dialog before doing anything else.
        showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                AccountManagerApi.getInstence().submitPubPdcInfo(publishVO, true, new ApiCallback() {
                    @Override
                    public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                        closeWaitingDialog(null);
                        // Only the first returned item is used; it replaces productVO and its id
                        // is copied into publishVO so the next upload updates the same product
                        // rather than creating a new one.
                        if (mList.size() > 0) {
                            productVO = (ProductVO) mList.get(0);
                            // 设置最近的ID
                            publishVO.setId(productVO.getId());
                            Log.e(TAG, "***** pdc status: " + productVO.getStatus());
                            // Status 1 with price "" opens page 1, any other status-1 price opens
                            // page 2, status 2 opens page 3 and status 4 fills and opens the
                            // publish page; other statuses leave the page unchanged.
                            switch (productVO.getStatus()) {
                            case 1: {
                                if ("".equals(productVO.getPrice())) {
                                    mHander.sendEmptyMessage(1001);
                                    break;
                                }
                                mHander.sendEmptyMessage(1002);
                                break;
                            }
                            case 2: {
                                mHander.sendEmptyMessage(1003);
                                break;
                            }
                            case 4: {
                                mHander.sendEmptyMessage(1004);
                                break;
                            }
                            }
                        }
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        closeWaitingDialog(null);
                        // The server message is shown in an error dialog and the flow stays on its
                        // current page.
                        createErrorDialog(msg, null);
                    }

                });
            }
        });
    }

    /**
     * 创建寄件
     */
    public void uploadExpressInfo(final int addr_id, final String expNum, final int com_id) {
        // Needs productVO to be set, since its id names the product the shipment belongs to.
        Log.e(TAG, "<uploadExpressInfo> pid: " + productVO.getId() + ", aid: " + addr_id + ", num: " + expNum + ", com_id" + com_id);

        showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                AccountManagerApi.getInstence().submitExpressInfo(productVO.getId(), addr_id, expNum, com_id, new ApiCallback() {
                    @Override
                    public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                        closeWaitingDialog(null);
                        if (msg != null) {
                            // On success the message string carries the new status as a number
                            // (for example "3"), which is stored on productVO; a non-numeric
                            // message would make parseInt throw.
                            int status = Integer.parseInt(msg);
                            productVO.setStatus(status);
                            // 上传成功
                            mHander.sendEmptyMessage(1003);
                        }
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        closeWaitingDialog(null);
                        createErrorDialog(msg, null);
                    }

                });
            }
        });
    }
    /**
     * 获取发布信息
     * @return
     */
    public PublishVO getPublishVO() {
        // Returns the live object, not a copy, so pages that change it change what
        // uploadPdcInformation later sends.
        return publishVO;
    }

    /**
     * 跳转到选择地址的页面
     * @param callback
     */
    public void goAddressChoosePage(AddressChooseCallback callback) {
        // Stored before starting the activity because the chosen address only comes back in
        // onActivityResult.
        addressChooseCallback = callback;
        Intent intent = new Intent(this.getApplicationContext(), AddressChooseActivity.class);
        this.startActivityForResult(intent, REQUEST_CODE_ADDR_CHOOSE);
        // Must follow startActivityForResult so the slide animation applies to that transition.
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void submitProduct() {
        // Nothing is sent until the user confirms; the confirm dialog stays open while the request
        // runs.
        createConfirmDialog("确定发布？", "确定", new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                showWaittingDialog(new Runnable() {
                    @Override
                    public void run() {
                        // Publishes the product identified by productVO's id, so productVO must
                        // already hold the server's product.
                        AccountManagerApi.getInstence().submitProduct(productVO.getId(), new ApiCallback() {
                            @Override
                            public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                                // Both result paths close the confirm and waiting dialogs first;
                                // success then moves to page 5, failure shows the server message
                                // and stays put.
                                closeConfirmDialog();
                                closeWaitingDialog(null);
                                // 发布成功
                                mHander.sendEmptyMessage(1005);
                            }

                            @Override
                            public void onError(int resultCode, String msg) {
                                closeConfirmDialog();
                                closeWaitingDialog(null);
                                createErrorDialog(msg, null);
                            }

                        });
                    }
                });
            }
        }, "取消");
    }

    public void editPdcInfo() {
        // 进入更新界面
        mViewAdapter.updateEditPdcInfoPage(productVO);
        mHander.sendEmptyMessage(1000);
    }

    public void success() {
        // Called by the final page to leave the flow once publishing is done.
        this.finishActivity(null);
    }

    /*** 展示多维度参数 ***/

    private void loadParamsList() {
        // Rebuilt from productVO on every call, so the dialog always shows the product's current
        // values; rows appear in list order, each group led by a header row created with the
        // three-argument constructor.
        paramsList = new LinkedList<ProductParams>();
        paramsList.add(new ProductParams(true, "基础参数", true));
        // Each row takes its label from Global.PRODUCT_DETAIL_PARAMS and its value from productVO
        // by the same key, for example "net".
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("type"), productVO.getDetailParamsByKeys("type"), false));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("net"), productVO.getDetailParamsByKeys("net"), false));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("version"), productVO.getDetailParamsByKeys("version"), false));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("color"), productVO.getDetailParamsByKeys("color"), false));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("capacity"), productVO.getDetailParamsByKeys("capacity"), false));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("new_pct"), productVO.getDetailParamsByKeys("new_pct"), false));

        paramsList.add(new ProductParams(true, "屏幕信息", true));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("display_size"), productVO.getDetailParamsByKeys("display_size"), false));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("display_resolution"), productVO.getDetailParamsByKeys("display_resolution"), false));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("weight"), productVO.getDetailParamsByKeys("weight"), false));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("size"), productVO.getDetailParamsByKeys("size"), false));

        paramsList.add(new ProductParams(true, "硬件信息", true));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("camera"), productVO.getDetailParamsByKeys("camera"), false));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("camera_front"), productVO.getDetailParamsByKeys("camera_front"), false));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("bluetooth"), productVO.getDetailParamsByKeys("bluetooth"), false));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("chip"), productVO.getDetailParamsByKeys("chip"), false));

        paramsList.add(new ProductParams(true, "其它", true));
        paramsList.add(new ProductParams(false, Global.PRODUCT_DETAIL_PARAMS.get("other"), productVO.getDetailParamsByKeys("other"), true));
    }

    public void showParamsDialog() {
        // The list must be rebuilt before the adapter is created, because the adapter receives the
        // new list object.
        loadParamsList();
        RelativeLayout layout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_params_detail, null);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.paramsListView);
        // setHasFixedSize tells RecyclerView its own size does not change with the adapter's
        // contents, so updates skip a full relayout.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        ParamsRecyclerViewAdapter adapter = new ParamsRecyclerViewAdapter(this, paramsList);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The show listener is empty; showBaseDialog is given one here but not in the other
        // choosers.
        this.showBaseDialog("详细参数", layout, new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        }, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showFaceCheckDialog() {
        RelativeLayout layout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_face_check, null);

        RelativeLayout dotLayout = (RelativeLayout) layout.findViewById(R.id.dotLayout);
        // The dot indicator is 32dp narrower than the screen to fit inside the dialog's padding.
        DotView dotView = new DotView(this, screenWidth - SystemUtil.dip2px(this, 32), 0);
        dotLayout.addView(dotView);

        faceCheckViewPager = (ViewPager) layout.findViewById(R.id.faceViewPager);
        // The adapter gets productVO, the pager and the dot view, so it can fill the pages from
        // the product and move the dots as pages change.
        faceCheckAdapter = new FaceCheckViewPagerAdapter(this, null, faceCheckViewPager, 0, dotView, productVO);

        loadingTV = (TextView) layout.findViewById(R.id.loadingTV);

        faceCheckViewPager.setAdapter(faceCheckAdapter);
        faceCheckAdapter.notifyDataSetChanged();

        this.showBaseDialog("外观检测", layout, new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Checked because loadingTV is a field; the loading text is hidden as soon as the
                // dialog appears.
                if (loadingTV != null) {
                    loadingTV.setVisibility(View.INVISIBLE);
                }
            }
        }, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showFuncCheckDialog() {
        LinkedList<FuncVO> voL = productVO.getFuncList();
        // A product without function results gets an empty list, so the grid shows no cells
        // instead of failing on null.
        if (voL == null) {
            voL = new LinkedList<FuncVO>();
        }
        RelativeLayout layout = (RelativeLayout) this.getLayoutInflater().inflate(R.layout.dialog_func_check, null);

        GridView gv = (GridView) layout.findViewById(R.id.funcTable);
        FuncCheckGridViewAdapter gridViewAdapter = new FuncCheckGridViewAdapter(this, 0, voL, screenWidth);
        gv.setAdapter(gridViewAdapter);

        this.showBaseDialog("功能检测", layout, null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 取得子类型
     * 
     * @param idx
     * @return
     */
    private LinkedList<SaleTypeVO> getSaleTypeList(int idx) {
        LinkedList<SaleTypeVO> saleTypeList = new LinkedList<SaleTypeVO>();

        // idx selects a top-level category and must be a valid index; LinkedList.get throws for
        // anything out of range.
        CategoryVO mainvo = categoryList.get(idx);
        LinkedList<CategoryVO> subCategoryList = mainvo.getSubCategory();
        // 第一个类别按两层算，其它按三层算
        if (idx == 0) {
            for (CategoryVO subvo : subCategoryList) {
                SaleTypeVO svo = new SaleTypeVO();
                svo.setId(subvo.getId());
                svo.setType(subvo.getLabel());
                saleTypeList.add(svo);
            }
        } else {
            for (CategoryVO subvo : subCategoryList) {
                LinkedList<CategoryVO> third = subvo.getSubCategory();
                for (CategoryVO thvo : third) {
                    SaleTypeVO svo = new SaleTypeVO();
                    svo.setId(thvo.getId());
                    svo.setType(thvo.getLabel());
                    saleTypeList.add(svo);
                }
            }
        }
        return saleTypeList;
    }

    public SaleTypeVO getPdcType(String saleType, int id) {
        // idx counts top-level categories as the loop goes, so it ends up as the matched
        // category's position and doubles as the index into PDC_TYPE_STR.
        int idx = 0;
        for (CategoryVO main : categoryList) {
            LinkedList<CategoryVO> sub = main.getSubCategory();
            for (CategoryVO sec : sub) {
                // A second-level node with children is matched only through those children; only a
                // leaf at the second level is compared by its own id.
                if (sec.getSubCategory().size() > 0) {
                    LinkedList<CategoryVO> thSub = sec.getSubCategory();
                    for (CategoryVO th : thSub) {
                        // The first match wins: for an id found under the second top-level
                        // category this returns id 1 with type "iPad".
                        if (th.getId() == id) {
                            SaleTypeVO svo = new SaleTypeVO();
                            svo.setType(PDC_TYPE_STR[idx]);
                            svo.setId(idx);
                            return svo;
                        }
                    }
                } else {
                    if (sec.getId() == id) {
                        SaleTypeVO svo = new SaleTypeVO();
                        svo.setType(PDC_TYPE_STR[idx]);
                        svo.setId(idx);
                        return svo;
                    }
                }
            }
            idx++;
        }
        // No node in the tree has this id.
        return null;
    }

    private void calculateInSampleSize(String filename) {
        FileInputStream fis = null;
        try {
            File f = new File(cacheFile, filename);

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // The bounds pass reads only the image size; RGB_565 (two bytes per pixel) then also
            // applies to the full decode below.
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            fis = new FileInputStream(f);
            // 这里只是拿到原来图的宽和高
            BitmapFactory.decodeStream(fis, null, o);

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;

            // Doubles scale until one more halving would drop both sides below 400: for 3000x2000,
            // scale 2 gives 750 and 500, scale 4 gives 375 and 250, so inSampleSize is 4 and the
            // result is about 750x500; a 600x400 image keeps scale 1.
            while (true) {
                if (width_tmp / scale / 2 < 400 && height_tmp / scale / 2 < 400) {
                    break;
                }
                scale *= 2;
            }
            o.inSampleSize = scale;
            o.inJustDecodeBounds = false;

            // The bounds pass has already read the stream, so it is closed and the file reopened
            // for the full decode.
            fis.close();
            fis = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, o);
            Log.e(TAG, "*** 原图片大小：w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight());
            // After the full decode outWidth and outHeight hold the decoded size, so this copies
            // the whole bitmap at that size.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, o.outWidth, o.outHeight, null, true);
            Log.e(TAG, "*** 压缩后图片大小：w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight());
            String nf = saveJpeg(bitmap);
            // The crop file is deleted only after saveJpeg returns, so a failed save leaves it in
            // place.
            f.delete();

            // The new file name replaces the field, so onActivityResult passes the downsampled
            // file's path to the callback.
            photoFileName = nf;
            Log.e(TAG, "**** 新文件名: " + photoFileName);
        } catch (Exception e) {

        } finally {
            // Closes the second stream on both the success and the exception path.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected String saveJpeg(Bitmap bitmap) throws IOException {
        // The output is named by the current millisecond. A failed write throws, so the caller
        // keeps the crop.
        String filename = System.currentTimeMillis() + ".jpg";
        // Written into the same cache directory as the crop output, so getFilePath finds it by its
        // bare name.
        File output = new File(cacheFile, filename);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(output));
            // JPEG at quality 80; the bitmap's size is kept and only the file's compression
            // changes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            // The stream is closed on every path; a failure while closing is only printed, so the
            // file name is still returned.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filename;
    }

}
