/*
 * Drives a four-page publishing flow inside a ViewPager: an example-image page, a product edit
 * form, a publish preview and a success page. The constructor inflates every page once and keeps
 * them in viewList in that order, so the page constants match list positions and instantiateItem
 * only re-attaches stored views. Form input is checked in submitPdcInfo and copied into the
 * PublishVO shared with the activity, which then performs navigation, upload and submission. The
 * two picker dialogs are opened through mHandler messages and share the indices _pdcTypeIdx and
 * _saleTypeIdx, which the form and the dialogs keep in step.
 */
package cn.norlenor.android.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norlenor.android.R;
import cn.norlenor.android.activity.SelfPublishFlowActivity;
import cn.norlenor.android.activity.inf.ChooseSaleTypeListener;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.view.FlowViewPager;
import cn.norlenor.android.view.MyGridView;
import cn.norlenor.android.view.MyListView;
import cn.norlenor.android.vo.DescVO;
import cn.norlenor.android.vo.ProductVO;
import cn.norlenor.android.vo.PublishVO;
import cn.norlenor.android.vo.SaleTypeVO;
import cn.norlenor.android.vo.base.SaleReferImageVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class SelfPublishFlowViewAdapter extends PagerAdapter
{
	/**
	 * Page positions in viewList, used as targets for mParent.nextFlow; the success page sits at
	 * position 3 and has no constant.
	 */
	public static final int SHOW_EXP      = 0;      //示例页
	public static final int WRITE_INFO    = 1;		//写产品信息页
	public static final int PUBLISH_PREVIEW     = 2;	//发布预览页
	
	private static final String TAG = "SPFViewAdapter";
	
	private  SelfPublishFlowActivity mParent;
	private  FlowViewPager mViewPager;
	private LinkedList<View> viewList;
	
	//上传图片组件
	private MyGridView mGridView = null;          //用于显示已拍照的图片
	private UploadPicGridViewAdapter gridViewAdapter = null;   
	private LinkedList<String> uploadPicList = new LinkedList<String>();
	
	private EditText pdcNameET;                   //产品名称
	private EditText pdcTypeET;                   //产品类型
	
	private EditText pdccolorET;                  //功能颜色
	private EditText pdcsizeET;                   //容量大小
	private EditText priceET;                     //价格
	private EditText contentET;                   //产品描述内容
	private RadioGroup radioGroup;                //新旧程度
	
	private Button pdcnameButton;                 //弹出选择产品名称对话框
	private Button pdcTypeButton;                 //弹出选择产品类型对话框
	
    /**
     * Index picked in the product-name dialog, later written to publishVO as I_type; it resets to
     * 0 whenever a different product type is chosen.
     */
    private int _saleTypeIdx = 0;
    /**
     * -1 means no product type has been chosen yet, and while it stays -1 createSaleTypeDialog
     * refuses to open the name dialog.
     */
    private int _pdcTypeIdx = -1;                   //产品类型id
    /**
     * 0 for brand new and 1 for second-hand; it stays 1 until the radio group reports a change.
     */
    private int iOld = 1;
	
    /**发布预览画面的变量**/	
	private MyListView mPreviewListView = null;                  //用于显示预览的产品介绍列表
	private MyListViewAdapter previewListViewAdapter = null;
	private TextView productTitleTV;    //产品名称
	private TextView productNO;           //编号
	private TextView priceTV;          //期望价格
	private TextView pdcIntroText;
	private LinearLayout showParams;
	private LinearLayout funcCheck;
	private LinearLayout faceCheck;
	
	/**示例画面**/
	private LinkedList<ImageView> iphoneExp;
	private LinkedList<ImageView> ipadExp;
	private LinkedList<ImageView> macExp;
	
	/*屏幕宽度*/
	private int screenWidth;
	
	/*产品编辑画面中产品名称选择对话框定制监听器*/
    final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 1001:                    //产品分类类别
                	createSaleTypeDialog();
                    break;
                case 1003:              
                	createProductTypeDialog();
                	break;
                default:
                	break;
            }
            super.handleMessage(msg);
        }
    };
	
	private PublishVO publishVO;
	/**
	 * 构造函数
	 */
	public SelfPublishFlowViewAdapter( SelfPublishFlowActivity act, FlowViewPager viewPager, int screenWidth ) {
		
		this.screenWidth = screenWidth;
		this.mParent = act;
		this.mViewPager = viewPager;
		
		viewList = new LinkedList<View>();
		iphoneExp = new LinkedList<ImageView>();
		ipadExp   = new LinkedList<ImageView>();
		macExp    = new LinkedList<ImageView>();
		
		// The call order fixes page order: example page at 0, edit form at 1, then preview at 2
		// and success at 3.
		initFlowOne( mParent.getLayoutInflater() );
		initFlowTwo( mParent.getLayoutInflater() );
		initFlowFour( mParent.getLayoutInflater() );

		// publishVO is set after the pages are built, which is enough because only click handlers
		// and the public update methods use it, and those run after construction.
		publishVO = act.getPublishVO();
	}
	
	/**
	 * 初始化第一步：显示示例图片
	 **/
	@SuppressLint("InflateParams") 
	private void initFlowOne( LayoutInflater inflater ) {
		
		ScrollView mView = (ScrollView)inflater.inflate( R.layout.self_publish_flow_one, null );
		mView.findViewById( R.id.nextFlowButton ).setOnClickListener( new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Log.e(TAG, "to Flow two..");
				// Moves the pager on to the edit form page.
				mParent.nextFlow( 1, WRITE_INFO );
			}
		} );
		//获取显示示例的组件
		iphoneExp.add( (ImageView)mView.findViewById(R.id.iphoneExp01) );
		iphoneExp.add( (ImageView)mView.findViewById(R.id.iphoneExp02) );
		iphoneExp.add( (ImageView)mView.findViewById(R.id.iphoneExp03) );
		iphoneExp.add( (ImageView)mView.findViewById(R.id.iphoneExp04) );
		
		
		ipadExp.add( (ImageView)mView.findViewById(R.id.ipadExp01) );
		ipadExp.add( (ImageView)mView.findViewById(R.id.ipadExp02) );
		ipadExp.add( (ImageView)mView.findViewById(R.id.ipadExp03) );
		ipadExp.add( (ImageView)mView.findViewById(R.id.ipadExp04) );
		
		macExp.add( (ImageView)mView.findViewById(R.id.macExp01) );
		macExp.add( (ImageView)mView.findViewById(R.id.macExp02) );
		macExp.add( (ImageView)mView.findViewById(R.id.macExp03) );
		macExp.add( (ImageView)mView.findViewById(R.id.macExp04) );
		
		viewList.add(mView);
	}
	
	/**
	 * 更新Flow One显示图片
	 * @param svo
	 */
	public void updateFlowOne( SaleReferImageVO svo ) {
		
		// A null svo leaves the current example images as they are; otherwise URL i of each
		// product's list is loaded by Picasso into slot i of that product's ImageView list.
		if( svo != null ) {
			
			LinkedList<String> iphoneLs = svo.getImageList("iphone");
			for( int i = 0 ; i < iphoneLs.size() ; i++ ) {
				Picasso.with(mParent).load( iphoneLs.get(i) ).into( iphoneExp.get(i) );
			}

			LinkedList<String> ipadLs = svo.getImageList("ipad");
			for( int i = 0 ; i < ipadLs.size() ; i++ ) {
				Picasso.with(mParent).load( ipadLs.get(i) ).into( ipadExp.get(i) );
			}

			LinkedList<String> macLs = svo.getImageList("mac");
			for( int i = 0 ; i < macLs.size() ; i++ ) {
				Picasso.with(mParent).load( macLs.get(i) ).into( macExp.get(i) );
			}
		}
	}
	
	/**
	 * 初始化第二步：  上传旧货信息
	 **/
	@SuppressLint("InflateParams") 
	private void initFlowTwo( LayoutInflater inflater ){
		
		ScrollView mView = (ScrollView)inflater.inflate( R.layout.self_publish_flow_two, null );
		
		mGridView = (MyGridView)mView.findViewById(R.id.uploadpicGridView);
		// The grid adapter keeps the chosen pictures and passes choose-picture events to the
		// activity; submitPdcInfo reads them back through getExistPicList.
		gridViewAdapter = new UploadPicGridViewAdapter( mParent, 0, screenWidth );
		
		gridViewAdapter.setChoosePictureListener( mParent );
		mGridView.setAdapter( gridViewAdapter);
		
		mView.findViewById( R.id.nextFlowButton ).setOnClickListener( new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				Log.e(TAG, "发布个人产品信息");
				submitPdcInfo();
 			}
		} );
		
		//产品名称
		pdcNameET = (EditText)mView.findViewById(R.id.pdcnameET);
		pdcNameET.setKeyListener(null);                         //不使用键盘输入产品名称,只能通过修改按钮更改产品名称
		pdcnameButton = (Button)mView.findViewById(R.id.pdcnameButton);    //修改按钮
		pdcnameButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Focus moves to the name field first, then the dialog request is queued for
				// mHandler.
				pdcNameET.requestFocus();
				mHandler.sendEmptyMessage(1001);
			}
		});
        
		pdcTypeET = (EditText)mView.findViewById(R.id.pdcTypeET);    //产品类型名称
		pdcTypeET.setKeyListener(null);                              //不使用键盘输入产品类型,只能通过修改按钮更改产品类型名称
		pdcTypeButton = (Button)mView.findViewById(R.id.pdcTypeButton);//产品类型修改按钮
		pdcTypeButton.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				pdcTypeET.requestFocus();
		     	mHandler.sendEmptyMessage(1003);
			}
		});
		pdccolorET = (EditText)mView.findViewById(R.id.pdccolorET);
		pdcsizeET = (EditText)mView.findViewById(R.id.pdcsizeET);
		priceET = (EditText)mView.findViewById(R.id.priceET);
		contentET = (EditText)mView.findViewById(R.id.contentET);
		radioGroup = (RadioGroup)mView.findViewById(R.id.radioGroup);
		// Keeps iOld in step with the selected radio button; programmatic radioGroup.check calls
		// in updateEditPdcInfoPage also reach this listener when they change the selection.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.radio_new){
					iOld=0;
					Log.e(TAG, "当前为全新");
				}else if(checkedId==R.id.radio_sechand){
					iOld=1;	
					Log.e(TAG, "当前为二手");
				}
			}
		});
		
		viewList.add( mView );
	}
	/**
	 * 更新发布旧产品页面相关信息
	 * @param vo
	 */
	public void updateEditPdcInfoPage( ProductVO vo ) {
		
		// Refills the edit form from an existing product so it can be edited again, and copies its
		// id into publishVO so a later submit refers to the same product.
		publishVO.setId(vo.getId());

		pdcNameET.setText( vo.getType() );
		_saleTypeIdx = vo.getCid();
		// The activity resolves the product type from the type name and the cid, and its id
		// becomes _pdcTypeIdx, which unlocks the name dialog.
		SaleTypeVO svo = mParent.getPdcType( vo.getType(), _saleTypeIdx );
		_pdcTypeIdx = svo.getId();
		pdcTypeET.setText( svo.getType() );
		pdccolorET.setText( vo.getColor() );
		pdcsizeET.setText( vo.getCapacity() );
		// Only the exact text 全新 selects brand new; every other value selects second-hand.
		if( vo.getNew_pct().equals("全新")) {
			radioGroup.check(R.id.radio_new);
		} else {
			radioGroup.check(R.id.radio_sechand);
		}
		
	    // Stored price is in hundredths, and integer division drops the remainder: "12300" shows
	    // 123 and "12350" also shows 123. submitPdcInfo multiplies by 100 again.
	    int price = Integer.parseInt( vo.getPrice_fee() )/100;
	    priceET.setText( Integer.toString(price) );

	    LinkedList<DescVO> detailsData = vo.getDetailsData();
	    LinkedList<String> imgList = new LinkedList<String>();
	    // Each "text" entry overwrites contentET, so the last one is what the form shows; every
	    // "image" entry is collected and handed to the grid adapter along with the product id.
	    for(DescVO dvo : detailsData) {
	    	if( dvo.getKey().equals("text") ) {
	    		contentET.setText( dvo.getValue() );
	    	} else if( dvo.getKey().equals("image") ) {
	    		imgList.add( dvo.getValue() );
	    	}
	    }
	    gridViewAdapter.updatePicList( vo.getId(), imgList );
	}
	/**
	 * 产品编辑页面选择表面成色对话框
	 */
	private void createSaleTypeDialog() {
		
		// The name choices depend on the product type, so the dialog needs _pdcTypeIdx set and
		// shows a toast otherwise.
		if(_pdcTypeIdx == -1) {
			mParent.showToast("请选择产品类别.", Toast.LENGTH_SHORT);
		} else {
			mParent.showSaleTypeDialog( _pdcTypeIdx,
					new ChooseSaleTypeListener(){
		                public void onChoose(String str, int typeIdx){
		                     mParent.closeBaseDialog(null);
		                     pdcNameET.setText(str);
		                     _saleTypeIdx = typeIdx;
		                }});
		}
	}
	
	/**
	 * 产品编辑页面选择产品类别对话框
	 */
	private void createProductTypeDialog() {
		
		mParent.showProductTypeDialog( new ChooseSaleTypeListener(){
			public void onChoose(String str, int idx){
				mParent.closeBaseDialog(null);
				pdcTypeET.setText(str);
				// Choosing a different type clears the name and resets _saleTypeIdx to 0, because
				// the old name belongs to the old type; choosing the same type again keeps the
				// name.
				if(_pdcTypeIdx != idx) {
					_pdcTypeIdx = idx;
					_saleTypeIdx = 0;
					pdcNameET.setText("");
				}
			}
		});
	}
	/**
	 * 初始化Flow View四：产品发布
	 */
	@SuppressLint("InflateParams") 
	private void initFlowFour( LayoutInflater inflater ) {
		//初始化旧货上传成功图页组件
		RelativeLayout  sucLayout = (RelativeLayout)inflater.inflate( R.layout.platform_publish_flow_four2, null );
		// The confirm button on the success page hands control back to the activity through
		// success().
		sucLayout.findViewById( R.id.sureButton ).setOnClickListener( new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				mParent.success();
			}
		} );
		
		////初始化产品预览页面组件
		RelativeLayout mView = (RelativeLayout)inflater.inflate( R.layout.self_publish_flow_four, null );
		mPreviewListView = (MyListView) mView.findViewById( R.id.picListView );
		mPreviewListView.setFocusable(false); 
		
		productTitleTV = (TextView)mView.findViewById(R.id.productTitleTV);
		productNO = ((TextView)mView.findViewById(R.id.productNO));
		priceTV = (TextView)mView.findViewById(R.id.priceTV);
		pdcIntroText = (TextView)mView.findViewById(R.id.pdcIntroText);

		showParams = (LinearLayout)mView.findViewById(R.id.showParams);
		funcCheck = (LinearLayout)mView.findViewById(R.id.funcCheck);
		faceCheck = (LinearLayout)mView.findViewById(R.id.faceCheck);
		//产品编辑完成，提交产品信息
		mView.findViewById( R.id.publishBtn ).setOnClickListener( new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				mParent.submitProduct();
			}
		} );
		//上一步
		mView.findViewById( R.id.prevBtn ).setOnClickListener( new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				mParent.editPdcInfo();
			}
		} );
		
		// The preview goes in before the success page so that it lands at PUBLISH_PREVIEW (2) and
		// the success page at 3, even though the success layout was inflated first.
		viewList.add(mView);
		viewList.add(sucLayout);
	}
	/**
	 * 加载发布产品信息
	 * @param productVO
	 */
	public void loadProductContent( ProductVO productVO ) {
		// The title joins type, capacity and color with single spaces, e.g. type "X", capacity
		// "64G" and color "black" give "X 64G black".
		productTitleTV.setText( productVO.getType() + " " + productVO.getCapacity() + " " + productVO.getColor() );
		productNO.setText( productVO.getId() + "" );
		
		priceTV.setText( productVO.getPrice() );
		
		// Unlike the edit form, the preview joins every "text" entry with no separator, and the
		// images go into a new list adapter each time this runs.
		StringBuffer sb = new StringBuffer();
		LinkedList<String> imgList = new LinkedList<String>();
		LinkedList<DescVO> details = productVO.getDetailsData();
		Log.e(TAG, "**details size: " + details.size() );
		for( DescVO descVO : details ) {
			if(descVO.getKey().equals("text")) {
				sb.append( descVO.getValue() );
			} else if(descVO.getKey().equals("image")) {
				imgList.add( descVO.getValue() );
			}
		}
		pdcIntroText.setText( sb.toString() );
		Log.e(TAG, "*** imgList size: " + imgList );
		previewListViewAdapter = new MyListViewAdapter( mParent, 0, imgList );
		mPreviewListView.setAdapter( previewListViewAdapter );
	}
	
	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are their own keys, so this is a plain identity check.
		return view == (View)object;
	}
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) { 
		 ((ViewPager)container).removeView((View)object); 
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // Returning POSITION_NONE makes the ViewPager drop and re-instantiate every attached page
	    // on each notifyDataSetChanged, which re-adds the stored views.
	    return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same stored view instance is handed out each time; destroyItem has already detached
		// it, so adding it again does not find it still attached to a parent.
		View view = viewList.get(position);
		((ViewPager) container).addView( view, 0 );
        return view;
	}
	
	@Override
    public void setPrimaryItem(ViewGroup container, int position, Object object){
        super.setPrimaryItem(container, position, object);
    }

	
	@Override
	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}

	/***
	 * 1. 旧货上传
	 */
	private void submitPdcInfo() {
		
		// Checks run in a fixed order (pictures, name, color, size, price, description, then
		// description length), and only the first failure is reported in a toast.
		uploadPicList = gridViewAdapter.getExistPicList();  //图片列表	
		if ( uploadPicList.size() <= 0 ) {
            mParent.showToast("请上传有瑕疵的图片.", Toast.LENGTH_LONG);
		} else {
            String name = pdcNameET.getText().toString();  //产品名称
            String color = pdccolorET.getText().toString();//产品颜色
            String size = pdcsizeET.getText().toString();              //存储容量
            String price = priceET.getText().toString();               //价格
            String content = contentET.getText().toString();           //内容描述
            if ("".equals(name)) {
                mParent.showToast("产品名称不能为空.", Toast.LENGTH_LONG);     
            } else if ( "".equals(color) ) {
                mParent.showToast("产品颜色不能为空.", Toast.LENGTH_LONG); 
            } else if ( "".equals(size) ) {
                mParent.showToast("产品容量不能为空.", Toast.LENGTH_LONG);
            } else if ( "".equals(price) ) {
                mParent.showToast("产品价格不能为空.", Toast.LENGTH_LONG);
            } else if ( "".equals(content) ) {
                mParent.showToast("产品描述不能为空.", Toast.LENGTH_LONG);
            } else if ( content.length() < 10 ) {
            	Log.e(TAG, "描述长度: " + content.length() );
                mParent.showToast("产品描述不得少于10个字符.", Toast.LENGTH_LONG);
            } else {
                // Once every check passes, the form values go into the shared publishVO, and the
                // activity is then asked to upload it.
                publishVO.setPdcName(name);
                publishVO.setI_type(_saleTypeIdx);
                publishVO.setPdcColor(color);
                publishVO.setPdcSize(size);
                publishVO.setRemark(content);
                publishVO.setiOld(iOld);
                publishVO.setImgList(uploadPicList);
                // The price is entered in whole units and stored in hundredths: "123" becomes
                // "12300", matching the division in updateEditPdcInfoPage.
                int mPrice = Integer.parseInt(price);
                publishVO.setPrice(Integer.toString(mPrice*100));
                // Inspection is always set to 0 from this form.
                publishVO.setInspection(0);                //是否加急鉴定
                //出现提示对话框
                mParent.uploadPdcInformation();
            }
		}
	}
	
}
