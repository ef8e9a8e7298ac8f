/*
 * Shows a list of picture URLs as fixed-height image rows. Tapping a row's image opens a
 * full-screen dialog with a swipeable gallery of all the pictures, starting at the tapped one.
 * getItem and getCount read the adapter's own mList, which updateList swaps out. getView reuses
 * rows through a ViewHolder whose position field is rewritten on each bind, so the click listener
 * attached when the row was created opens the right picture. showGallary builds the dialog, a
 * DotView page indicator and a GallaryViewPagerAdapter over mList; that inner adapter inflates one
 * page per URL up front and moves the indicator as pages change.
 */
package cn.norlenor.android.adapter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.view.Dlg;
import cn.norlenor.android.view.DotView;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class MyListViewAdapter extends ArrayAdapter<String> {

    private static final String TAG = "MyListViewAdapter";
    private BaseActivity mContext;
    private LinkedList<String> mList;

    /**
     * The superclass always gets the item_picture layout. The same list object is handed to the
     * superclass and kept as mList.
     */
    public MyListViewAdapter(BaseActivity ctx, int textViewResourceId, LinkedList<String> list) {

        super(ctx, R.layout.item_picture, list);
        mContext = ctx;
        mList = list;

    }

    public void updateList(LinkedList<String> list) {

        // getItem and getCount read mList, not the superclass storage, so the list set here is
        // what gets shown. The old list is left as its holder has it.
        mList = list;

        Log.e(TAG, "list size: " + mList.size());
        notifyDataSetChanged();
    }

    /**
     * Reads mList, so items follow the latest updateList call.
     */
    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return mList.size();
    }

    /**
     * When convertView is null, this inflates item_picture, adds a full-width ImageView 300 pixels
     * high, and tags the row with its holder. Later calls for a recycled row take the holder from
     * the tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        String url = getItem(position);
        SystemUtil.dip2px(mContext, 10.0f);

        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            // A final copy lets the anonymous click listener reach the holder.
            final ViewHolder holder = viewHolder;

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_picture, null);

            viewHolder.imageView = new ImageView(mContext);
            // The height is in raw pixels, because LayoutParams sizes are pixel values.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);

            ((RelativeLayout) convertView).addView(viewHolder.imageView, params);

            viewHolder.imageView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {

                    // recycled rows show a different item, so read the current one
                    showGallary(holder.position);
                }
            });

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rewritten on every bind, including reuse, so the listener created with the row opens the
        // item the row shows now.
        viewHolder.position = position;

        // Only URLs starting with "http" go to Picasso. fit() waits until the view has been
        // measured, and centerCrop fills the 300-pixel row.
        if (url.startsWith("http")) {

            Picasso.with(mContext).
                    load(url).config(Bitmap.Config.RGB_565).fit().centerCrop().into(viewHolder.imageView);
        }

        return convertView;
    }

    /**
     * Per-row cache of the added image view and the position last bound to it.
     */
    private class ViewHolder {

        ImageView imageView;

        int position;
    }


    /**
     * Builds and shows the gallery dialog for mList, opened at page idx. The order matters: the
     * pager adapter is built before setAdapter, and setCurrentItem comes after setAdapter, so idx
     * falls within a page count that is already known.
     */
    private void showGallary(int idx) {

        Dlg dlg = new Dlg(mContext, 1.0f, 1.0f);

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        // The window animation is set before show, so the dialog opens with the ani_dlg_scale
        // style.
        dlg.getWindow().setWindowAnimations(R.style.ani_dlg_scale);

        RelativeLayout gallaryLayout = (RelativeLayout)mContext.getLayoutInflater().inflate(R.layout.dlg_gallary, null);

        // Returning true consumes every touch that reaches the background layout itself.
        gallaryLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                return true;
            }
        });

        RelativeLayout dotLayout = (RelativeLayout)gallaryLayout.findViewById(R.id.dotLayout);
        // The indicator gets the screen width here. The pager adapter calls setMax and setSel on
        // it later.
        DotView dotView = new DotView(mContext, SystemUtil.getScreenWidth(mContext), 0);

        dotLayout.addView(dotView);

        ViewPager mViewPager = (ViewPager)gallaryLayout.findViewById(R.id.gallaryViewPager);
        // The adapter is given mList itself, so the gallery pages match the list as it stands when
        // the dialog opens.
        GallaryViewPagerAdapter adapter = new GallaryViewPagerAdapter(mContext, mList, dlg, dotView);

        if (mViewPager == null) {
            Log.e(TAG, "***** mViewpager == null");
        }

        mViewPager.setAdapter(adapter);
        // The same object supplies the pages and listens for page changes, which keeps the dot
        // indicator in step with swipes.
        mViewPager.setOnPageChangeListener(adapter);
        mViewPager.setCurrentItem(idx);

        dlg.setContentView(gallaryLayout);
        dlg.show();


    }

    /**
     * Builds every page once in its constructor and hands those same view objects to the ViewPager
     * each time a page is needed.
     */
    class GallaryViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        LinkedList<String> picList;

        BaseActivity mAcitivty;

        LinkedList<View> mViewList;

        Dlg mDlg;

        DotView mDotView;

        boolean canSel = true;

        public GallaryViewPagerAdapter(BaseActivity act,
                                       LinkedList<String> list, Dlg dlg, DotView dotView) {

            picList = list;
            mAcitivty = act;
            mViewList = new LinkedList<View>();
            mDlg = dlg;
            mDotView = dotView;
            initView();
        }

        /**
         * Makes one page with a black background for each URL, in picList order. Tapping a page's
         * image dismisses the dialog. The indicator gets one dot per page and starts on the first;
         * with three URLs that is setMax(3) and setSel(0).
         */
        public void initView() {

            for (String url : picList) {

                RelativeLayout layout = (RelativeLayout)mAcitivty.getLayoutInflater().inflate(R.layout.item_picture, null);
                layout.setBackgroundColor(Color.BLACK);

                ImageView iv = (ImageView)layout.findViewById(R.id.mIV);

                if (url.startsWith("http")) {

                    // Loads through the outer adapter's mContext. centerInside shows the whole
                    // picture within the page.
                    Picasso.with(mContext).
                            load(url).config(Bitmap.Config.RGB_565).fit().centerInside().into(iv);
                }

                iv.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {

                        mDlg.dismiss();
                    }
                });
                mViewList.add(layout);
            }

            mDotView.setMax(mViewList.size());
            mDotView.setSel(0);
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // Pages are the view objects themselves, so an identity check is enough.
            return view == (View)object;
        }

        //remove当前的view
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ViewPager mViewPager =  (ViewPager)container;
            // Only detaches the view. It stays in mViewList, and instantiateItem adds it again
            // when the page comes back.
            mViewPager.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object){

            // POSITION_NONE makes the ViewPager drop and re-create every page on
            // notifyDataSetChanged instead of keeping them.
            return PagerAdapter.POSITION_NONE; //强制viewpager刷新
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            View view = mViewList.get(position);
            ViewPager mViewPager =  (ViewPager)container;

            // Index 0 only sets the child order; the ViewPager places pages by their position.
            mViewPager.addView(view, 0);//添加页卡
            return view;
        }

        @Override
        public void setPrimaryItem(final ViewGroup container, final int position,
                                   final Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            return;
        }

        @Override
        public void onPageSelected(int position) {

            // Moves the indicator to the page just selected.
            mDotView.setSel(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
