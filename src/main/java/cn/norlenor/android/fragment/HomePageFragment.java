/*
 * Runs the app's home screen as a fragment whose ViewPager holds two pages: a search page (three
 * main category icons, a pager of sub-categories, an item list and the login state) and a page
 * listing recommended products. Behind them an ImageSwitcher cycles three pictures with fades, and
 * three captions are swapped to match. All deferred work goes through mHandler: message 1001
 * redraws the product list, 3001 shows the next picture, and 3002 updates the captions after the
 * fade-in. onCreate must run before onCreateView, which builds every view that onResume and
 * onReflush later touch.
 */
package cn.norlenor.android.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.LoginActivity;
import cn.norlenor.android.activity.ProductDetailActivity;
import cn.norlenor.android.activity.SearchActivity;
import cn.norlenor.android.adapter.HomePageViewPagerAdapter;
import cn.norlenor.android.adapter.ProductListViewAdapter;
import cn.norlenor.android.adapter.SearchItemsAdapter;
import cn.norlenor.android.adapter.SearchSubItemsAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.base.BaseFragment;
import cn.norlenor.android.file.FileTools;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.ProductManagerApi;
import cn.norlenor.android.view.RoundedImageView;
import cn.norlenor.android.view.UpScrollMenu;
import cn.norlenor.android.vo.CategoryVO;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.SearchItemVO;
import cn.norlenor.android.vo.base.BaseVO;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements ViewFactory so that makeView supplies the switcher's image views, and OnClickListener
 * for the two tab buttons.
 */
public class HomePageFragment extends BaseFragment implements View.OnClickListener, ViewSwitcher.ViewFactory{
	private final static String TAG = "HomePageFragment";
	
	//标签页
	private int tabIndex = 0;
	private RelativeLayout tabBtn1;
	private RelativeLayout tabBtn2;
	private TextView tabTitle1;
	private TextView tabTitle2;
	
	/**
	 * Kept by getInstance so that every call returns the same instance once one exists.
	 */
	private static HomePageFragment fragment = null;
	private HomePageViewPagerAdapter homePageViewPagerAdapter;
	private ViewPager mViewPager;
	private LinkedList<View> mViewList;
	/**
	 * Copied from App in onCreate and handed to the sub-item pager adapter.
	 */
	int screenWidth;
	
	//首页底图
	private static final int BACKGROUND_SWITCH_TIME = 5 * 1000;	//底图切换时间间隔
	private ImageSwitcher bg_iv;
	private TextView hg_word1;
	private TextView hg_word2;
	private TextView hg_word3;
	private Animation animationIn;
	private Animation animationOut;
	private static final int BG_SWITCH_LENGTH = 3;
	/**
	 * Each row holds the three caption lines for the picture at the same index in BG_SWITCH_IMG;
	 * both arrays have BG_SWITCH_LENGTH entries.
	 */
	private static final String[][] BG_SWITCH_WORD = {
		{"让您的数码产品，","再次获得生命。","全国专业二手数码产品交易平台。"},
		{ "我们，","致力于保护环境。","自然资源无法创造，因此我们想方设法物尽其用。"},
		{ "平台认证的产品，","可提供一年保修服务。","我们用专业的团队，为您提供检测与保修服务。"}};
	private static final int[] BG_SWITCH_IMG = {R.mipmap.frame1, R.mipmap.frame0, R.mipmap.frame2};
	/**
	 * Indexes BG_SWITCH_IMG and BG_SWITCH_WORD; handler message 3001 advances it through 0, 1, 2
	 * and back to 0.
	 */
	private int switch_id = 0;	//切换轮询标志位

	//首页搜索tab
	private RoundedImageView userlogoIV;
	private TextView usernameTV;
	private Button loginButton;
	private RelativeLayout loginSuccessLayout;		//已登陆显示
	private UpScrollMenu mUpScrollMenu;
	private int sortCurrentSelect = 0;
	private SearchItemsAdapter itemsAdapter;
	private ListView itemsListView;
	private List<SearchItemVO> itemsVO;		//列表菜单数据
	private int subCurrentSelect = 0;
	private ViewPager subItemsViewPager;
	private SearchSubItemsAdapter subItemsAdapter;
	private List<SearchItemVO> subItemsList; //二级菜单容器
	private ImageView _iphoneItemIV;
	private ImageView _ipadItemIV;
	private ImageView _macItemIV;
	private TextView _iphoneItemTV;
	private TextView _ipadItemTV;
	private TextView _macItemTV;
	private ImageView sxSignL;			//右方向标签-左
	private ImageView sxSignR;			//右方向标签-右
	private LinkedList<CategoryVO> categoryList;
	
	/**
	 * While true, taps on the three category icons are ignored. It starts true, so nothing reacts
	 * until the scroll menu reports iflag 0 or setButtonLock(false) is called.
	 */
	private boolean buttonLock = true;		//二级菜单切换锁
	
	//首页商品tab
	private ListView productListView;
	private LinkedList<ProductVO> productList;
	private ProductListViewAdapter mProductListViewAdaptere;
	/**
	 * Set by onResume so that onReflush does nothing before the login views exist.
	 */
	private boolean bInitEnd = false;
	
	private RelativeLayout tab1Layout;
	
	/**
	 * Creates the fragment on the first call only; later calls return that same object.
	 */
	public static final HomePageFragment getInstance(){
		if (fragment == null) {
			fragment = new HomePageFragment();
		}
		return fragment;
	}
	
	/**
	 * Prepares the lists that initTab1 and initTab2 fill, and keeps the same category list object
	 * that App holds. This must run before onCreateView.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = App.screenWidth;
		mViewList = new LinkedList<View>();
		itemsVO = new ArrayList<SearchItemVO>();
		categoryList = App.goodCategoryTools.categoryList;
	}
	
	/**
	 * Shows either the login button or the signed-in user's avatar and nickname; the same logic
	 * appears in onReflush.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(!App.isLogin){
			loginButton.setVisibility(View.VISIBLE);
			loginSuccessLayout.setVisibility(View.GONE);
		}else{
			loginButton.setVisibility(View.GONE);
			loginSuccessLayout.setVisibility(View.VISIBLE);
			// An empty head-image URL shows the default logo; otherwise Picasso shows that logo
			// while it loads the URL.
			if(!"".equals(App.accountVO.getHead_img())){
				Picasso.with(getContext()).load(App.accountVO.getHead_img()).placeholder(R.drawable.detail_user_deflogo).fit().centerInside().into(userlogoIV);
			}else{
				userlogoIV.setImageResource(R.drawable.detail_user_deflogo);
			}
			usernameTV.setText(App.accountVO.getNick());
		}
		bInitEnd = true;
	}
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fm_homepage, container, false);
		
		// Tab 1's title starts white and tab 2's gray, which matches the initial tabIndex of 0.
		tabBtn1 = (RelativeLayout)view.findViewById(R.id.tabBtn01);
		tabBtn1.setOnClickListener(this);
		tabBtn2 = (RelativeLayout)view.findViewById(R.id.tabBtn02);
		tabBtn2.setOnClickListener(this);
		tabTitle1 = (TextView) view.findViewById(R.id.tabTV01);
		tabTitle2 = (TextView) view.findViewById(R.id.tabTV02);
		tabTitle1.setTextColor(Color.WHITE);
		tabTitle2.setTextColor(getResources().getColor(R.color.gray_word));
		
		initBackground(view);	//初始化底图
		// Tab 1 is added to mViewList before tab 2, so page 0 is the search tab and page 1 the
		// product tab, matching onClick. The pages of an earlier view are dropped first.
		mViewList.clear();
		initTab1(getActivity().getLayoutInflater());
		initTab2(getActivity().getLayoutInflater());
		
		// The adapter also serves as the page-change listener.
		mViewPager=(ViewPager) view.findViewById(R.id.homePageViewPager);
		homePageViewPagerAdapter = new HomePageViewPagerAdapter(this, mViewPager, mViewList);
		mViewPager.setAdapter(homePageViewPagerAdapter);
		mViewPager.setOnPageChangeListener(homePageViewPagerAdapter);
		// The fetch is asynchronous; its results reach the list through handler message 1001.
		getProductList();
		
		// Starts the background rotation; the first picture change comes five seconds after the
		// view is built.
		mHandler.postDelayed(BackgroundSwitch, BACKGROUND_SWITCH_TIME);
		
		return view;
	}
	
	/**
	 * Sets the factory and the fade animations on the background switcher. Each finished fade-in
	 * updates the captions and schedules the next change, so the five-second gap is measured from
	 * the end of each fade-in.
	 */
	private void initBackground(View mView){
		bg_iv = (ImageSwitcher)mView.findViewById(R.id.bg_iv);
		// setFactory calls makeView for both children right away, so the switcher has two image
		// views before any image is set.
		bg_iv.setFactory(this);

		animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		animationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		
		bg_iv.setInAnimation(animationIn);
		bg_iv.setOutAnimation(animationOut);
		
		animationIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// Message 3002 swaps the captions, and the delayed post keeps the rotation going for
			// as long as fade-ins keep finishing.
			public void onAnimationEnd(Animation animation) {
				mHandler.sendEmptyMessage(3002);
				mHandler.postDelayed(BackgroundSwitch, BACKGROUND_SWITCH_TIME);
			}
		});
		animationOut.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	public void onDestroyView() {
		// The rotation stops with this view; onCreateView starts it again for the next one.
		mHandler.removeCallbacks(BackgroundSwitch);
		super.onDestroyView();
	}
	
	/**
	 * Clears the support Fragment's private child fragment manager through reflection, so a later
	 * attach creates a new one instead of reusing the one bound to the old activity. If the field
	 * is missing or cannot be written, this throws a RuntimeException.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Inflates the search page with no parent view. Its category views must exist before
	 * updateSearchMainItemsStyle and the item adapter use them, and the page is added to mViewList
	 * last.
	 */
	@SuppressLint("InflateParams")
	private void initTab1(LayoutInflater inflater) {
		tab1Layout = (RelativeLayout) inflater.inflate(R.layout.homepage_tab1, null);
		
		initSearchView(tab1Layout);	// 一级搜索列表
		
		hg_word1 = (TextView)tab1Layout.findViewById(R.id.hp_word1);
		hg_word2 = (TextView)tab1Layout.findViewById(R.id.hp_word2);
		hg_word3 = (TextView)tab1Layout.findViewById(R.id.hp_word3);
		
		mUpScrollMenu = (UpScrollMenu) tab1Layout.findViewById(R.id.searchScrollView);
		mUpScrollMenu.setOnScrollEndListener(new UpScrollMenu.OnScrollEndListener(){
			@Override
			public void scrollEnd(int iflag) {
				// iflag 0 shows the sd_ arrow pictures and unlocks the category icons; any other
				// value shows the s_ pictures and locks them again.
				if(iflag == 0){
					sxSignL.setImageResource(R.drawable.sd_01);
					sxSignR.setImageResource(R.drawable.sd_02);
					buttonLock = false;
				}else{
					sxSignL.setImageResource(R.drawable.s_01);
					sxSignR.setImageResource(R.drawable.s_02);
					buttonLock = true;
				}
			}
		});
		itemsListView = (ListView)tab1Layout.findViewById(R.id.appleItemsList);
		updateSearchMainItemsStyle(sortCurrentSelect);
		itemsAdapter = new SearchItemsAdapter(this, itemsVO);
		itemsListView.setAdapter(itemsAdapter);
		itemsListView.setOnItemClickListener(itemsAdapter);
		
		userlogoIV = (RoundedImageView)tab1Layout.findViewById(R.id.userlogoIV);
		usernameTV = (TextView)tab1Layout.findViewById(R.id.usernameTV);
		
		sxSignL = (ImageView)tab1Layout.findViewById(R.id.sxleftSignIV);
		sxSignR = (ImageView)tab1Layout.findViewById(R.id.sxRightSignIV);
		tab1Layout.findViewById(R.id.iphoneItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the icons are unlocked and a different category was tapped. It
				// highlights the icon, refills the item list from sub-category 0 and starts the
				// sub-item pager's slide-out. The pager keeps the old category's entries until
				// subItemsFinishedSlideInAni rebuilds it.
				if(!buttonLock && sortCurrentSelect != 0){
					Log.e(TAG, ">>>> 点击'iphone'分类");
					sortCurrentSelect = 0;
					updateSearchMainItemsStyle(sortCurrentSelect);
					getSearchListDetails(0);
					subItemsAdapter.setSlideOutAni();
				}
			}
		});
		tab1Layout.findViewById(R.id.ipadItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!buttonLock && sortCurrentSelect != 1){
					sortCurrentSelect = 1;
					updateSearchMainItemsStyle(sortCurrentSelect);
					getSearchListDetails(0);
					Log.e(TAG, ">>>> 点击'ipad'分类");
					subItemsAdapter.setSlideOutAni();
				}
			}
		});
		tab1Layout.findViewById(R.id.macItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!buttonLock && sortCurrentSelect != 2){
					sortCurrentSelect = 2;
					updateSearchMainItemsStyle(sortCurrentSelect);
					getSearchListDetails(0);
					Log.e(TAG, ">>>> 点击'mac'分类");
					subItemsAdapter.setSlideOutAni();
				}
			}
		});
		loginButton = (Button)tab1Layout.findViewById(R.id.loginButton);
		loginSuccessLayout = (RelativeLayout) tab1Layout.findViewById(R.id.loginSuccessLayout);
		if(App.isLogin){
			loginButton.setVisibility(View.GONE);
			loginSuccessLayout.setVisibility(View.VISIBLE);
		}else{
			loginButton.setVisibility(View.VISIBLE);
			loginSuccessLayout.setVisibility(View.GONE);
		}
		// Login is opened through the activity with REQUEST_CODE_LOGIN; the screen shows the new
		// login state when onResume or onReflush runs next.
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity)getActivity()).pushActivity(LoginActivity.class, BaseActivity.REQUEST_CODE_LOGIN);
			}
		});
		// Fills the item list for the initial category; this call needs itemsAdapter, which was
		// set above.
		getSearchListDetails(0);
		mViewList.add(tab1Layout);
	}
	
	/**
	 * Finds the three category views and builds the sub-category pager. Because sortCurrentSelect
	 * starts at 0, the pager starts with no entries.
	 */
	private void initSearchView(View view){
		_iphoneItemIV = (ImageView)view.findViewById(R.id.iphoneSearchIV);
		_ipadItemIV = (ImageView)view.findViewById(R.id.ipadSearchIV);
		_macItemIV = (ImageView)view.findViewById(R.id.macSearchIV);
		_iphoneItemTV = (TextView)view.findViewById(R.id.iphoneSearchTV);
		_ipadItemTV = (TextView)view.findViewById(R.id.ipadSearchTV);
		_macItemTV = (TextView)view.findViewById(R.id.macSearchTV);
		subItemsList =new ArrayList<SearchItemVO>();
		subItemsViewPager = (ViewPager)view.findViewById(R.id.subItemsViewPager);
		subItemsAdapter = new SearchSubItemsAdapter(this, subItemsViewPager, subItemsList, screenWidth);
		subItemsViewPager.setAdapter(subItemsAdapter);
		// Must follow setAdapter, because resetSearchSubItems notifies and moves this pager.
		resetSearchSubItems(sortCurrentSelect);
		updateSearchMainItemsStyle(sortCurrentSelect);
	}
	
	private void resetSearchSubItems(int idx){
		setSearchSubItem(idx);
		subItemsViewPager.setVisibility(View.VISIBLE);
		subItemsAdapter.updateList(subItemsList);
		// The pager learns of the new page count before it is moved, else it throws.
		subItemsAdapter.notifyDataSetChanged();
		if(subItemsList.size() > 0){
			subItemsViewPager.setCurrentItem(0);
		}
		subItemsAdapter.setSlideInAni();
	}	
	
	/**
	 * Rebuilds subItemsList for category idx, but only when categoryList has entries; otherwise
	 * the list is left as it was. Category 0 leaves the list empty, because its children go
	 * straight into the item list. For example, idx 1 with four sub-categories gives four pager
	 * entries, each with icon, selected icon, id and label.
	 */
	private void setSearchSubItem(int idx){
		if(categoryList != null && categoryList.size() > 0){
			subItemsList.removeAll(subItemsList);
			subCurrentSelect = 0;
			if(idx != 0){
				CategoryVO mainvo = categoryList.get(idx);
				LinkedList<CategoryVO> subCategory = mainvo.getSubCategory();
				for (CategoryVO subvo : subCategory) {
					SearchItemVO vo = new SearchItemVO();
					vo.setIcon(subvo.getIcon());
					vo.setIconSel(subvo.getIcon_sel());
					vo.setId(subvo.getId());
					vo.setTitle(subvo.getLabel());
					subItemsList.add(vo);
				}
			}
		}
	}	
	
	/**
	 * Rebuilds the item list for sortCurrentSelect and then tells itemsAdapter to redraw. For
	 * category 0 the list shows that category's direct children, with their selected icons. For
	 * any other category it shows the children of sub-category subIdx, without selected icons.
	 */
	public void getSearchListDetails(int subIdx){
		if(categoryList != null && categoryList.size() > 0){
			itemsVO.removeAll(itemsVO);
			CategoryVO mainvo = categoryList.get(sortCurrentSelect);
			LinkedList<CategoryVO> subCategoryList = mainvo.getSubCategory();
			if(sortCurrentSelect == 0){
				for (CategoryVO subvo : subCategoryList) {
					SearchItemVO vo = new SearchItemVO();
					vo.setIcon(subvo.getIcon());
					vo.setIconSel(subvo.getIcon_sel());
					vo.setId(subvo.getId());
					vo.setTitle(subvo.getLabel());
					itemsVO.add(vo);
				}
			}else{
				// An out-of-range subIdx leaves the list empty. For example, subIdx 3 with three
				// sub-categories yields no items, while subIdx 2 yields the third one's children.
				if(subCategoryList.size() > subIdx){
					CategoryVO subCategory = subCategoryList.get(subIdx);
					LinkedList<CategoryVO> itemsList = subCategory.getSubCategory();
					for (CategoryVO cvo : itemsList) {
						SearchItemVO vo = new SearchItemVO();
						vo.setIcon(cvo.getIcon());
						vo.setId(cvo.getId());
						vo.setTitle(cvo.getLabel());
						itemsVO.add(vo);
					}
				}
			}
			itemsAdapter.updateList(itemsVO);
			itemsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Needs at least three categories once the list is non-empty. All three icons are loaded in
	 * their normal form, then the one at sel_idx is loaded again in its selected form. A sel_idx
	 * outside 0 to 2 leaves all three normal.
	 */
	private void updateSearchMainItemsStyle(int sel_idx){
		if(categoryList != null && categoryList.size() > 0){
			FileTools.getInstance().ShowImageWhthPicasso(getActivity(), categoryList.get(0).getIcon(), _iphoneItemIV);
			FileTools.getInstance().ShowImageWhthPicasso(getActivity(), categoryList.get(1).getIcon(), _ipadItemIV);
			FileTools.getInstance().ShowImageWhthPicasso(getActivity(), categoryList.get(2).getIcon(), _macItemIV);
			switch(sel_idx){
			case 0:
				FileTools.getInstance().ShowImageWhthPicasso(getActivity(), categoryList.get(0).getIcon_sel(), _iphoneItemIV);
				break;
			case 1:
				FileTools.getInstance().ShowImageWhthPicasso(getActivity(), categoryList.get(1).getIcon_sel(), _ipadItemIV);
				break;
			case 2:
				FileTools.getInstance().ShowImageWhthPicasso(getActivity(), categoryList.get(2).getIcon_sel(), _macItemIV);
				break;
			}
		}
	}
	
	/**
	 * Rebuilds the sub-item pager for the category chosen most recently and plays its slide-in.
	 */
	public void subItemsFinishedSlideInAni(){
		resetSearchSubItems(sortCurrentSelect);
	}
	
	/**
	 * Lets code outside this class lock or unlock the category icons.
	 */
	public void setButtonLock(boolean b){
		buttonLock = b;
	}
	
	/**
	 * Builds the product page with an empty list, which getProductList fills later; the page goes
	 * into mViewList after tab 1, so it is page 1.
	 */
	@SuppressLint("InflateParams")
	private void initTab2(LayoutInflater inflater){
		RelativeLayout mView = (RelativeLayout) inflater.inflate(R.layout.homepage_tab2, null);
		productList = new LinkedList<ProductVO>();
		productListView = (ListView)mView.findViewById(R.id.productListView);
		mProductListViewAdaptere = new ProductListViewAdapter(this, productListView, 0, productList);
		productListView.setAdapter(mProductListViewAdaptere);
		mViewList.add(mView);
	}
	
	/**
	 * 进入搜索页面
	 * @param id
	 * @param sType
	 */
	public void goSearchPage(int id, String sType){
		// Any failure while starting the search screen is logged and swallowed, and the user stays
		// on this page. The id and type travel as the extras searchItemId and searchType.
		try {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("searchItemId", id);
			intent.putExtra("searchType", sType);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} catch (Exception e) {
			Log.e(TAG, "#ERR: "+e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Repaints the titles only when idx differs from the stored index. Values other than 0 or 1
	 * are stored but change no colors.
	 */
	public void switchTab(int idx){
		if (tabIndex != idx) {
			tabIndex = idx;
			switch (tabIndex) {
			case 0:	// 切换回TAB1
				tabTitle1.setTextColor(Color.WHITE);
				tabTitle2.setTextColor(getResources().getColor(R.color.gray_word));
				break;
			case 1:	// 切换到TAB2
				tabTitle2.setTextColor(Color.WHITE);
				tabTitle1.setTextColor(getResources().getColor(R.color.gray_word));
				break;
			}
		}
	}
	
	/**
	 * 获取首页产品列表
	 */
	private void getProductList(){
		// The success callback fills productList and sends message 1001, so the adapter is updated
		// from mHandler rather than inside the callback.
		ProductManagerApi.getInstence().getRecommendProductAtHomepage(new ApiCallback() {
			
			@Override
			public void onSuccess(LinkedList<BaseVO> mList, String msg) {
				// An empty result keeps the earlier products and sends no message. Each element is
				// cast to ProductVO, so the API must return only products.
				if(mList.size() > 0){
					if(productList == null)
						productList = new LinkedList<ProductVO>();
					productList.clear();
					for (BaseVO vo : mList) {
						productList.add((ProductVO)vo);
					}
					mHandler.sendEmptyMessage(1001);
				}
			}
			
			@Override
			public void onError(int resultCode, String msg) {
			}
		});
	}
	
	/**
	 * 显示商品详情
	 * @param product_id
	 */
	public void getProductDetail(final int product_id) {
		// Shows a waiting dialog, and both the success and the error callback close it. On success
		// the first element of the result opens the detail screen, so that result must not be
		// empty.
		Log.e(TAG, "显示商品详情: productid: "+product_id);
		((BaseActivity)getActivity()).showWaittingDialog(new Runnable() {
			@Override
			public void run() {
				ProductManagerApi.getInstence().getProductDetails(product_id, new ApiCallback() {
					
					@Override
					public void onSuccess(LinkedList<BaseVO> mList, String msg) {
						((BaseActivity)getActivity()).closeWaitingDialog(null);
						ProductVO productVO = (ProductVO) mList.get(0);
						switchProductDetailActivity(ProductDetailActivity.class, productVO);
					}
					
					@Override
					public void onError(int resultCode, String msg) {
						((BaseActivity)getActivity()).closeWaitingDialog(null);
					}
				});
			}
		});
	}
	
	/**
	 * Sends the product as a Serializable under the key ProductVO, which the target activity must
	 * read under the same key.
	 */
	public void switchProductDetailActivity(Class<?> cls,ProductVO productVO) {
		Intent intent = new Intent(getActivity(), cls);
		Bundle bundle =new Bundle();
		bundle.putSerializable("ProductVO",productVO);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	/**
	 * Only moves the pager; the title colors are changed by switchTab, not here.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tabBtn01:	// 切换回TAB1
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tabBtn02:	// 切换到TAB2
			mViewPager.setCurrentItem(1);
			break;
		}
	}
	
	/**
	 * Runs all deferred view work for this fragment; codes 1001, 3001 and 3002 are the only ones
	 * it acts on.
	 */
	final Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:	// 首页商品列表加载完成
				if(mProductListViewAdaptere != null){
					mProductListViewAdaptere.updateList(productList);
					mProductListViewAdaptere.notifyDataSetChanged();
				}
				break;
			case 3001:	// 切换到下一张底图
				// For example, a switch_id of 2 becomes (2 + 1) % 3 = 0, so the first picture
				// returns after the third. Setting the image makes the switcher play the fade
				// animations.
				switch_id = (switch_id + 1) % BG_SWITCH_LENGTH;
				// An OutOfMemoryError while loading the picture is swallowed so the handler keeps
				// running; the old picture then stays on screen and, with no fade-in to queue it,
				// the next switch is queued here.
				try {
					bg_iv.setImageResource(BG_SWITCH_IMG[switch_id]);
				} catch (OutOfMemoryError e) {
					mHandler.postDelayed(BackgroundSwitch, BACKGROUND_SWITCH_TIME);
				}
				break;
			case 3002:	// 底图淡入完成，更新文字
				// Runs after the fade-in has ended, so the captions change once the new picture is
				// fully shown.
				bgSwitchProcFadeIn();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Repeats onResume's login display, and only after onResume has set bInitEnd, so the views it
	 * touches already exist.
	 */
	public void onReflush() {
		super.onReflush();
		if(bInitEnd){
			if(!App.isLogin){
				loginButton.setVisibility(View.VISIBLE);
				loginSuccessLayout.setVisibility(View.GONE);
			}else{
				loginButton.setVisibility(View.GONE);
				loginSuccessLayout.setVisibility(View.VISIBLE);
				if(!"".equals(App.accountVO.getHead_img())){
					Picasso.with(getContext()).load(App.accountVO.getHead_img()).placeholder(R.drawable.detail_user_deflogo).fit().centerInside().into(userlogoIV);
				}else{
					userlogoIV.setImageResource(R.drawable.detail_user_deflogo);
				}
				usernameTV.setText(App.accountVO.getNick());
			}
		}
	}
	
	/**
	 * Only passes the result to the base class.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts message 3001 rather than touching the switcher, so picture changes always run inside
	 * mHandler. onDestroyView removes the pending post.
	 */
	private Runnable BackgroundSwitch = new Runnable() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(3001);
		}
	};
	
	/**
	 * Uses the switch_id already advanced by message 3001. The null checks skip the update when
	 * the views do not exist, and any error from setting the captions is logged.
	 */
	private void bgSwitchProcFadeIn() {
		if (bg_iv != null && hg_word1 != null && hg_word2 != null && hg_word3 != null) {
			try {
				hg_word1.setText(BG_SWITCH_WORD[switch_id][0]);
				hg_word2.setText(BG_SWITCH_WORD[switch_id][1]);
				hg_word3.setText(BG_SWITCH_WORD[switch_id][2]);
			} catch (Exception e) {
				Log.e(TAG, "ERROR: "+e.getLocalizedMessage(), e);
			}
		}
	}

	/**
	 * Called by the switcher for each of its two children. Each starts with the picture for the
	 * current switch_id, fills the frame and is center-cropped. If loading the picture runs out of
	 * memory, the view is returned without an image.
	 */
	@Override
	public View makeView() {
		Log.e(TAG, "**** makeView: "+switch_id);
        ImageView i = new ImageView(getActivity());
        try {
        	i.setImageResource(BG_SWITCH_IMG[switch_id]);
		} catch (OutOfMemoryError e) {}
        i.setScaleType(ImageView.ScaleType.CENTER_CROP);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return i;
    }

}
