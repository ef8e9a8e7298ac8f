/*
 * Builds one four-slot page view per group of search items and feeds them to a ViewPager. The
 * constructor and updateList compute the page count and call initView, which inflates every page,
 * wraps its slots in SubItemsObjects held by a ViewHolder, and fills them through updateItems.
 * Page selection updates mViewHolder and curSubItemNum, which the slide animations act on and
 * count against. Slot clicks go through doOnClick, which moves the selection and asks
 * HomePageFragment for that item's details. Scroll state locks and unlocks the fragment's buttons.
 */
package cn.norlenor.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.file.FileTools;
import cn.norlenor.android.fragment.HomePageFragment;
import cn.norlenor.android.vo.SearchItemVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Pager that shows search items in pages of up to ITEMS_PER_PAGE (4) fixed slots. It also tracks the
 * selected slot and runs the slide-in and slide-out animations for the visible page.
 */
public class SearchSubItemsAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private static final String TAG = "SearchSubItemsAdapter";

    private static final int ITEMS_PER_PAGE = 4;
    private List<LinearLayout> viewList;
    private List<SearchItemVO> itemsList;
    private ViewPager mViewPager;
    private HomePageFragment parentFragment;
    private int screenWidth;
    /**
     * Never below 1, even with no items, so the pager always has one (empty) page.
     */
    private int iPageCount = 0;
    /**
     * Number of filled slots on the page being animated. onAnimationEnd waits until this many
     * animations have finished.
     */
    int curSubItemNum = 0;
    /**
     * Count of finished slot animations in the current batch. It is reset to 0 before each
     * slide-in or slide-out.
     */
    int iAniFinishNum = 0;
    /**
     * Direction of the current batch (ANI_SLIDE_IN or ANI_SLIDE_OUT). It is passed into each
     * animation's listener when the animation starts.
     */
    int iAniStauts = 0;
    /**
     * Kept across updateList, so the rebuilt views choose the same page as the animation target.
     */
    int iCurrentPage = 0;
    public static final int ANI_SLIDE_IN = 0;
    public static final int ANI_SLIDE_OUT = 1;

    /**
     * Holder of the page whose slots the public slide methods animate.
     */
    private ViewHolder mViewHolder = null;

    public SearchSubItemsAdapter(HomePageFragment parentFragment,
                                 ViewPager viewPager, List<SearchItemVO> list, int screenWidth) {
        this.parentFragment = parentFragment;
        mViewPager = viewPager;
        itemsList = list;
        this.screenWidth = screenWidth;
        // Item count is rounded up to whole pages: 9 items give 9 / 4 = 2 with remainder 1, so 3
        // pages; 8 items give 2 pages; 0 items give 1 page.
        if (list.size() <= 0) {
            iPageCount = 1;
            curSubItemNum = 0;
            iAniFinishNum = 0;
        } else if (list.size() % ITEMS_PER_PAGE > 0) {
            iPageCount = (list.size() / ITEMS_PER_PAGE) + 1;
        } else {
            iPageCount = list.size() / ITEMS_PER_PAGE;
        }
        viewPager.setOnPageChangeListener(this);
        initView();
    }

    private void initView() {
        viewList = new ArrayList<LinearLayout>();
        // Every page gets four slot objects, even the last partial one. Unfilled slots keep isShow
        // false, so they are skipped by the animations.
        SubItemsObject obj01, obj02, obj03, obj04;
        for (int i = 0; i < iPageCount; i++) {
            LinearLayout view = (LinearLayout) parentFragment.getActivity().getLayoutInflater()
                    .inflate(R.layout.item_search_sub_list, null);
            ViewHolder viewHolder = new ViewHolder();

            // item 01
            obj01 = new SubItemsObject(i * ITEMS_PER_PAGE + 0);
            obj01.itemLayout = (LinearLayout) view.findViewById(R.id.sub_item01);
            obj01.imageView = (ImageView) view.findViewById(R.id.sub_item01_iv);
            obj01.textView = (TextView) view.findViewById(R.id.sub_item01_tv);
            // All four slots route clicks to doOnClick. doOnClick ignores a view whose tag is
            // null, so the tag set in updateData is what makes a slot clickable.
            obj01.itemLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    doOnClick(v);
                }
            });
            viewHolder.itemsHm.put(0, obj01);
            // item 02
            obj02 = new SubItemsObject(i * ITEMS_PER_PAGE + 1);
            obj02.itemLayout = (LinearLayout) view.findViewById(R.id.sub_item02);
            obj02.imageView = (ImageView) view.findViewById(R.id.sub_item02_iv);
            obj02.textView = (TextView) view.findViewById(R.id.sub_item02_tv);
            obj02.itemLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    doOnClick(v);
                }
            });
            viewHolder.itemsHm.put(1, obj02);
            // item 03
            obj03 = new SubItemsObject(i * ITEMS_PER_PAGE + 2);
            obj03.itemLayout = (LinearLayout) view.findViewById(R.id.sub_item03);
            obj03.imageView = (ImageView) view.findViewById(R.id.sub_item03_iv);
            obj03.textView = (TextView) view.findViewById(R.id.sub_item03_tv);
            obj03.itemLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    doOnClick(v);
                }
            });
            viewHolder.itemsHm.put(2, obj03);
            // item 04
            obj04 = new SubItemsObject(i * ITEMS_PER_PAGE + 3);
            obj04.itemLayout = (LinearLayout) view.findViewById(R.id.sub_item04);
            obj04.imageView = (ImageView) view.findViewById(R.id.sub_item04_iv);
            obj04.textView = (TextView) view.findViewById(R.id.sub_item04_tv);
            obj04.itemLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    doOnClick(v);
                }
            });
            viewHolder.itemsHm.put(3, obj04);

            // The page view carries its holder so onPageSelected can recover it from viewList.
            view.setTag(viewHolder);
            updateItems(viewHolder, i);
            viewList.add(view);
            // The page the pager shows (the first one at the start, the last one when fewer pages
            // remain) is the animation target, and curSubItemNum becomes the number of items it
            // shows.
            if (i == Math.min(iCurrentPage, iPageCount - 1)) {
                mViewHolder = viewHolder;
                curSubItemNum = getCurrentItemNum(i);

            }
        }
    }

    public void updateList(List<SearchItemVO> list) {
        itemsList = list;
        if (list.size() <= 0) {
            iPageCount = 1;
            curSubItemNum = 0;
            iAniFinishNum = 0;
        } else if (list.size() % ITEMS_PER_PAGE > 0) {
            iPageCount = (list.size() / ITEMS_PER_PAGE) + 1;
        } else {
            iPageCount = list.size() / ITEMS_PER_PAGE;
        }
        // The old page views are dropped and initView builds new ones. updateList does not call
        // notifyDataSetChanged itself. When that is called, getItemPosition makes the pager swap
        // in the new views.
        viewList.removeAll(viewList);
        initView();
        Log.e(TAG, "***** iPageCount: " + iPageCount);
    }

    /**
     * 销毁position位置的界面
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager destroy and re-instantiate all
        // pages on notifyDataSetChanged. This is needed because initView replaces the view
        // objects.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * 实例化position位置的页卡，并将其装入容器中
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are built ahead of time, so this only attaches the stored view for the position.
        View view = viewList.get(position);
        ((ViewPager) container).addView(view, 0);
        return view;
    }

    /**
     * Full pages hold 4 items, and the last page holds the remainder. For example, with 10 items
     * and 3 pages, pages 0 and 1 give 4 and page 2 gives 10 % 4 = 2. An empty list gives 0.
     */
    private int getCurrentItemNum(int position) {
        int icurSubItemNum = ITEMS_PER_PAGE;
        int listSize = itemsList.size();
        if (listSize <= 0) {
            icurSubItemNum = 0;
        } else if (listSize % ITEMS_PER_PAGE != 0) {
            if (position == iPageCount - 1) {
                icurSubItemNum = listSize % ITEMS_PER_PAGE;
            }
        }

        return icurSubItemNum;
    }

    /**
     * Fills a page's slots with the items it covers, using the same count rule as
     * getCurrentItemNum.
     */
    private void updateItems(ViewHolder holder, int position) {
        int listSize = itemsList.size();
        if (listSize > 0) {
            int icurSubItemNum = ITEMS_PER_PAGE;
            if (listSize % ITEMS_PER_PAGE != 0) {
                if (position == iPageCount - 1) {
                    icurSubItemNum = listSize % ITEMS_PER_PAGE;
                }
            }

            for (int i = 0; i < icurSubItemNum; i++) {
                int voidx = position * ITEMS_PER_PAGE + i;
                if (voidx < listSize) {
                    SearchItemVO vo = itemsList.get(voidx);
                    if (holder.itemsHm.containsKey(i)) {
                        SubItemsObject obj = holder.itemsHm.get(i);
                        obj.updateData(vo);
                        // The item at index 0 becomes the default selection: its selected icon is
                        // shown. The returned id is ignored, so the fragment is not asked for
                        // details here.
                        if (voidx == 0) {
                            curSelectItems = obj;
                            curSelectItems.onClickForSubItemsId();
                            Log.e(TAG, "初始化默认选择：idx: " + curSelectItems.idx + ", voidx: " + voidx);
                        }
                    } else {
                        break;
                    }

                }
            }
        }
    }

    class ViewHolder {
        /**
         * Keyed by slot number 0 to 3 within the page.
         */
        public HashMap<Integer, SubItemsObject> itemsHm = new HashMap<Integer, SubItemsObject>();

        public ViewHolder() {
        }

        /**
         * Each slot is asked to animate, but only filled slots start one. So the number of
         * onAnimationEnd calls matches curSubItemNum.
         */
        public void setSlideInAni() {
            Iterator<Entry<Integer, SubItemsObject>> iter = itemsHm.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, SubItemsObject> entry = iter.next();
                SubItemsObject obj = entry.getValue();
                obj.setSlideInAni();
            }
        }

        public void setSlideOutAni() {
            Iterator<Entry<Integer, SubItemsObject>> iter = itemsHm.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, SubItemsObject> entry = iter.next();
                SubItemsObject obj = entry.getValue();
                obj.setSlideOutAni();
            }
        }
    }

    /**
     * One slot on a page. bSel records whether it is the selected slot and decides which of the
     * two icons is shown.
     */
    class SubItemsObject {
        private SearchItemVO vo;
        public LinearLayout itemLayout;
        public ImageView imageView;
        public TextView textView;
        public boolean isShow = false;
        private boolean bSel = false;
        public int idx;

        public SubItemsObject(int idx) {
            this.idx = idx;
        }

        public void reset() {

        }

        /**
         * A null item hides the slot and excludes it from animation. A real item shows it and tags
         * itemLayout with this object, so doOnClick can find it.
         */
        public void updateData(SearchItemVO vo) {
            if (vo == null) {
                isShow = false;
                if (itemLayout != null) {
                    itemLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                this.vo = vo;
                isShow = true;
                updateView();
                itemLayout.setTag(this);
            }
        }

        private void updateView() {
            if (vo != null) {
                if (imageView != null) {
                    if (!bSel) {
                        FileTools.getInstance().ShowImageWhthPicasso(parentFragment.getActivity(), vo.getIcon(), imageView);
                    } else {
                        FileTools.getInstance().ShowImageWhthPicasso(parentFragment.getActivity(), vo.getIconSel(), imageView);
                    }

                }
                if (textView != null) {
                    textView.setText(vo.getTitle());
                }

                if (itemLayout != null) {
                    itemLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setSlideInAni() {
            if (isShow) {
                // Slides in from one screen width to the right to its place over 200 ms. Slide-out
                // moves from its place to one screen width to the left.
                setSlideAnimation(itemLayout, 200, 0, screenWidth, 0, iAniStauts);
            }
        }

        public void setSlideOutAni() {
            if (isShow) {
                setSlideAnimation(itemLayout, 200, 0, 0, -screenWidth, iAniStauts);
            }

        }

        /**
         * Clears the selection and restores the normal icon.
         */
        public void resetClick() {
            if (imageView != null) {
                bSel = false;
                FileTools.getInstance().ShowImageWhthPicasso(parentFragment.getActivity(), vo.getIcon(), imageView);
            }
        }

        /**
         * The first click selects the slot and returns idx. A click on an already selected slot
         * returns -1, so the fragment is not asked again.
         */
        public int onClickForSubItemsId() {

            int retId = -1;
            if (bSel) {
                retId = -1;
            } else {
                if (imageView != null) {
                    bSel = true;
                    FileTools.getInstance().ShowImageWhthPicasso(parentFragment.getActivity(), vo.getIconSel(), imageView);
                }
                retId = idx;
            }
            return retId;
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public int getCount() {
        return iPageCount;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        iCurrentPage = position;
        curSubItemNum = getCurrentItemNum(position);
        // Guards against a page change arriving before any page view exists.
        if (viewList.size() > 0) {
            View view = viewList.get(position);
            mViewHolder = (ViewHolder) view.getTag();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Buttons stay locked while the pager is being dragged or is settling, and are released
        // once it is idle.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            parentFragment.setButtonLock(false);
        } else {
            parentFragment.setButtonLock(true);
        }
    }

    /**
     * Currently selected slot. updateItems sets it to item 0, and doOnClick moves it.
     */
    private SubItemsObject curSelectItems = null;

    public void doOnClick(View v) {
        SubItemsObject obj = (SubItemsObject) v.getTag();
        if (obj != null) {
            if (curSelectItems != null) {
                Log.e(TAG, "old: " + curSelectItems.idx + ", now: " + obj.idx);
            }
            // Switching to a different slot resets the old slot's icon before the new one is
            // selected. The same slot keeps its selection, and onClickForSubItemsId then returns
            // -1.
            if ((curSelectItems != null) && (obj.idx != curSelectItems.idx)) {
                curSelectItems.resetClick();
                curSelectItems = obj;
            }
            int item_id = obj.onClickForSubItemsId();
            if (item_id != -1) {
                parentFragment.getSearchListDetails(item_id);
            }

        }
    }

    private void setSlideAnimation(final View view, long duration, long startOffset, float fromXDelta,
                                      float toXDelta, final int iStatus) {
        // The movement is horizontal only. fillAfter keeps the slot at its end offset, so slid-out
        // slots stay off screen until they slide in again.
        TranslateAnimation ani = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        ani.setInterpolator(new AccelerateInterpolator());
        ani.setDuration(duration);
        ani.setStartOffset(startOffset);
        ani.setFillAfter(true);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each finished slot adds one. The batch is complete when the count reaches
                // curSubItemNum. For example, with 3 filled slots the third end completes it. Only
                // a completed slide-out notifies the fragment.
                iAniFinishNum++;
                if (iAniFinishNum >= curSubItemNum) {
                    if (iStatus == ANI_SLIDE_IN) {

                        Log.e(TAG, ">>>>>>>> 二级菜单入场动画 结束: curSubItemNum: " + curSubItemNum);
                    } else {
                        Log.e(TAG, ">>>>>>>> 二级菜单出场动画 结束: curSubItemNum: " + curSubItemNum);
                        parentFragment.subItemsFinishedSlideInAni();
                    }

                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Moves the view's real layout by the translation distance and drops the
                // animation, so its position no longer depends on the animation transform.
                int left = view.getLeft() + (int) (toXDelta - fromXDelta);
                int top = view.getTop();
                int width = view.getWidth();
                int height = view.getHeight();
                view.clearAnimation();
                view.layout(left, top, left + width, top + height);
            }
        });
        view.startAnimation(ani);
    }

    public void setSlideInAni() {
        // A null holder means initView has not picked a target page, so nothing is animated.
        if (mViewHolder == null) {
            Log.e(TAG, "mViewHolder == null");
        } else {

            // With no items no animation would ever finish, so the pager is hidden instead, and
            // shown again once there are items to slide in.
            if (curSubItemNum <= 0) {
                Log.e(TAG, ">>>>>>>>>>>>> 无入场数据");
                mViewPager.setVisibility(View.GONE);
            } else {
                mViewPager.setVisibility(View.VISIBLE);
                iAniFinishNum = 0;
                iAniStauts = ANI_SLIDE_IN;
                mViewHolder.setSlideInAni();
            }

        }

    }

    public void setSlideOutAni() {
        if (mViewHolder != null) {

            // With no filled slots no onAnimationEnd would ever come, so the fragment is notified
            // at once. The pager is also made visible again, since setSlideInAni may have hidden
            // it.
            if (curSubItemNum <= 0) {
                mViewPager.setVisibility(View.VISIBLE);
                parentFragment.subItemsFinishedSlideInAni();
                Log.e(TAG, ">>>>>>>>>>>>> 无出场数据");
            } else {
                iAniFinishNum = 0;
                iAniStauts = ANI_SLIDE_OUT;
                mViewHolder.setSlideOutAni();
            }
        }
    }

}
