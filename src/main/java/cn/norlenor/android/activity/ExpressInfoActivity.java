/*
 * Shows one parcel's tracking details passed in by the launching Intent: a logo loaded from the
 * "PdcLogo" string, the status, info and number text from the ExpressInfoVO under "ExpressInfo",
 * and that VO's detail list as a timeline in a RecyclerView. onCreate needs both extras and closes
 * the screen at once when either is absent. The back button finishes the activity, and each resume
 * records it in App.baseActivity.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.TimeLineAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.SystemManagerApi;
import cn.norlenor.android.vo.ExpressInfoVO;
import cn.norlenor.android.vo.base.BaseVO;

import com.squareup.picasso.Picasso;

import java.util.LinkedList;

/**
 * 快递信息
 *
 */
public class ExpressInfoActivity extends BaseActivity {

    private static final String TAG = "ExpressInfoActivity";
    private RecyclerView mRecyclerView;
    private TimeLineAdapter mTimeLineAdapter;
    private ImageView pdcLogo;
    private TextView orderStatus;
    private TextView orderExpressInfo;
    private TextView orderNo;
    /**
     * Read once from the Intent in onCreate and only used there to fill the header texts and the
     * timeline adapter.
     */
    private ExpressInfoVO expressInfoVO;
    private String logoPath;
    private ScrollView exScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_express_info);
        // Both extras are required; without the return below, the later lines would read a null VO
        // or load a null path.
        if (getIntent().getSerializableExtra("ExpressInfo") == null || getIntent().getStringExtra("PdcLogo") == null) {
            finishActivity(null);
            return;
        }

        expressInfoVO = (ExpressInfoVO) getIntent().getSerializableExtra("ExpressInfo");
        logoPath = getIntent().getStringExtra("PdcLogo");

        pdcLogo = (ImageView) findViewById(R.id.pdcLogo);
        orderStatus = (TextView) findViewById(R.id.orderStatus);
        orderExpressInfo = (TextView) findViewById(R.id.orderExpressInfo);
        orderNo = (TextView) findViewById(R.id.orderNum);

        // Picasso shows the placeholder until the image arrives, then fit plus centerInside scales
        // it to lie wholly inside the ImageView's bounds.
        Picasso.with(this)
                .load(logoPath)
                .placeholder(R.drawable.image_placeholder)
                .fit()
                .centerInside()
                .into(pdcLogo);
        orderStatus.setText(expressInfoVO.getMsg());
        orderExpressInfo.setText(expressInfoVO.getExpInfo());
        orderNo.setText(expressInfoVO.getExpNum());

        // NoDoubleClickListener routes the tap to onNoDoubleClick, so repeated taps do not finish
        // the activity twice through this handler.
        findViewById(R.id.backButton).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finishActivity(null);
            }
        });

        /**
         * for timeline
         */
        exScrollView = (ScrollView) findViewById(R.id.exScrollView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A vertical linear layout lists the timeline entries top to bottom, and setHasFixedSize
        // lets RecyclerView skip relayout of itself when only item content changes.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setFocusable(false);

        // The adapter gets the detail list straight from the VO.
        mTimeLineAdapter = new TimeLineAdapter(this, expressInfoVO.getDetailVOs());
        mRecyclerView.setAdapter(mTimeLineAdapter);

        // Turning off focus on both the scroll view and the list keeps focus handling from moving
        // the scroll position when the list is laid out.
        exScrollView.setFocusable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume stores this screen in the static App.baseActivity, so that field points at
        // whichever activity was resumed last.
        App.baseActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getServiceTel() {
        // Requests the service telephone; on success the message text is posted to uiHandler as
        // what 1002, and errors are not handled.
        SystemManagerApi.getInstence().getServiceTel(new ApiCallback() {
            @Override
            public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                uiHandler.obtainMessage(1002, msg).sendToTarget();
            }

            @Override
            public void onError(int errorNo, String errorMsg) {

            }
        });
    }

    final Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            int what = msg.what;
        }
    };
}
