/*
 * Builds one FaceCheckView page per product surface and serves these prebuilt views to a
 * ViewPager, keeping a DotView indicator in step with the selected page. The constructor order
 * matters: screenW and productVO are set before initSurfaceData fills mViewList, and only then is
 * dotView sized from mViewList.size(). initSurfaceData finds the product's detection definition
 * from its type. For each surface result it marks each defined point 1 when the result holds that
 * point's key and 0 otherwise, and has Picasso load the surface image into the page.
 * notifyDataSetChanged also runs an optional listener.
 */
package cn.norlenor.android.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.norlenor.android.App;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.view.DotView;
import cn.norlenor.android.view.FaceCheckView;
import cn.norlenor.android.vo.DetectionVO;
import cn.norlenor.android.vo.FaceCheckVO;
import cn.norlenor.android.vo.PointVO;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.SurfaceVO;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FaceCheckViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
    private static final String TAG = "FaceCheckViewPager";
    private ProductVO productVO;
    private List<View> mViewList;
    private ViewPager mViewPager;
    private BaseActivity act;
    private int screenW;
    private DotView dotView;
    /**
     * Runs after each notifyDataSetChanged; stays null and is skipped until
     * setNotityDataChangedListener is called.
     */
    private Runnable notityDataChangedListener=null;

    public FaceCheckViewPagerAdapter(BaseActivity act, LinkedList<Integer> statusList,
                                     ViewPager viewPager, int start, DotView dotView, ProductVO productVO) {
        this.act = act;
        this.mViewList = new ArrayList<>();
        this.mViewPager = viewPager;
        // screenW must be set before initSurfaceData, which derives every page's width from it.
        screenW = SystemUtil.getScreenWidth(act);
        this.productVO = productVO;
        initSurfaceData();
        // setOnPageChangeListener keeps a single listener, so this replaces any earlier one;
        // onPageSelected then moves the dot indicator.
        viewPager.setOnPageChangeListener(this);

        this.dotView = dotView;
        // Sized after initSurfaceData so it matches the page count; an unknown detection leaves
        // zero pages.
        this.dotView.setMax(mViewList.size());
        this.dotView.setSel(0);
    }

    public void initSurfaceData() {
        // Page width is the screen less 32dp, e.g. a 1080 px screen where dip2px returns 96 gives
        // 984 px.
        int dialogW = screenW - SystemUtil.dip2px(act, 32);

        //  查询当前页面的vo.type对应的id,再通过这个id取到检测VO
        String type = this.productVO.getType();
        Log.e(TAG, "******* <product type>: " + type);
        int did = App.goodCategoryTools.getDidByPdcType(type);
        Log.e(TAG, "****** did: " + did);
        // Looks up the detection with did - 1; null returns before any page is built, so getCount
        // reports 0.
        DetectionVO detectionVO = App.detectionsTools.getDetectionVOById(did-1);
        if (detectionVO==null)
            return;

        //  用产品VO中的检测列表来设置表面视图中的点
        int idx = 0;
        LinkedList<HashMap<String, Integer>> surfaceList = productVO.getSurfaceList();
        Iterator<HashMap<String, Integer>> iterator = surfaceList.iterator();

        //  表面列表循环
        while (iterator.hasNext()) {
            HashMap<String, Integer> surfaceResult = iterator.next();
            idx++;

            // idx is raised before use, so the nth surface result pairs with getSurfaceVO(n - 1);
            // a result without a matching surface is skipped and adds no page, while later results
            // keep their own index.
            SurfaceVO surfaceVO = detectionVO.getSurfaceVO(idx-1);
            if(surfaceVO == null)
                continue;
            HashMap<String, PointVO> pointsHm = surfaceVO.getPointsHm();
            // 用来控制点的VO,取PointVO中坐标
            FaceCheckVO faceCheckVO = new FaceCheckVO();
            // HashMap iteration order isn't defined, so points are added to faceCheckVO in no
            // fixed order.
            Iterator<Map.Entry<String, PointVO>> pointsEntries = pointsHm.entrySet().iterator();
            while (pointsEntries.hasNext()) {
                Map.Entry<String, PointVO> points = pointsEntries.next();
                PointVO pointVO = points.getValue();

                // 该表面的检测结果中包含此点时状态为1, 否则为0
                if (surfaceResult.containsKey(pointVO.key)) {
                    faceCheckVO.addPoint(pointVO.x, pointVO.y, pointVO.tx, pointVO.ty, 1, pointVO.getValue(1));
                } else {
                    faceCheckVO.addPoint(pointVO.x, pointVO.y, pointVO.tx, pointVO.ty, 0, pointVO.getValue(0));
                }
            }

            //  设置视图对应的图片
            FaceCheckView faceCheckView = new FaceCheckView(act, dialogW, faceCheckVO);
            // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving the memory for
            // each surface image.
            Picasso.with(act).load(surfaceVO.getImages()).config(Bitmap.Config.RGB_565).into(faceCheckView);

            mViewList.add(faceCheckView);
        }
    }

    public void setNotityDataChangedListener(Runnable notityDataChangedListener) {
        this.notityDataChangedListener = notityDataChangedListener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.e(TAG, "position: " + position);
        dotView.setSel(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View)object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE makes the pager destroy and re-instantiate every page on
        // notifyDataSetChanged, which re-adds the views kept in mViewList.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Pages are the prebuilt views, not new ones; a View can have only one parent, so this
        // relies on destroyItem having removed it before its position is instantiated again.
        View view = mViewList.get(position);
        ((ViewPager)container).addView(view, 0);
        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(notityDataChangedListener != null)
            notityDataChangedListener.run();
        Log.e(TAG, "******");
    }

    private Bitmap decodeFile(File path, String filename) {
        // Decodes path/filename with default options, then copies it at its decoded size; any
        // exception, including createBitmap on a failed decode, is logged, and the method returns
        // null or the last bitmap assigned.
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            File f = new File(path, filename);
            BitmapFactory.Options o = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, o.outWidth, o.outHeight, null, true);
        }catch (Exception e) {
            Log.e(TAG, "ERROR: " + e.getLocalizedMessage());
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
