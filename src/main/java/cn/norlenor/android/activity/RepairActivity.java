/*
 * Shows a list of repair records fetched from the server. onCreate wires the back button, attaches
 * a vertical RecyclerView with an empty adapter and then calls getRepairList, which runs the
 * request through showWaittingDialog. A successful reply keeps only the RepairVO entries, hands
 * them to the adapter and asks uiHandler to redraw. A failed reply shows an error dialog whose
 * action closes the screen.
 */
package cn.norlenor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.RepairRecyclerViewAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.AccountManagerApi;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.vo.RepairVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

public class RepairActivity extends BaseActivity {
    private static final String TAG = "RepairActivity";

    //listview
    private RecyclerView recyclerView = null;
    private RepairRecyclerViewAdapter recyclerViewAdapter = null;

    /**
     * Built in a field initializer with no Looper argument, so it binds to the thread that creates
     * the activity. Message 1001 makes the adapter redraw on that thread after its list has been
     * replaced.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    recyclerViewAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_repair);

        findViewById(R.id.backButton).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finishActivity(null);
            }
        });

        //listview
        recyclerView = (RecyclerView) findViewById(R.id.repairListView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        // Starts empty so the list can be attached before the network reply arrives; getRepairList
        // fills it later.
        recyclerViewAdapter = new RepairRecyclerViewAdapter(this, new LinkedList<RepairVO>());
        recyclerView.setAdapter(recyclerViewAdapter);
        getRepairList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen in the static App.baseActivity field each time it comes to the
        // front.
        App.baseActivity = this;
    }

    private void getRepairList() {
        showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                AccountManagerApi.getInstence().getRepairInfo(new ApiCallback() {
                    @Override
                    public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                        closeWaitingDialog(null);
                        LinkedList<RepairVO> newList = new LinkedList<RepairVO>();
                        // Entries of any other BaseVO type are dropped, so a reply of three items
                        // with one non-RepairVO entry shows two rows.
                        for (BaseVO vo : mList) {
                            if (vo instanceof RepairVO) {
                                newList.add((RepairVO) vo);
                            }
                        }
                        recyclerViewAdapter.updateList(newList);
                        // The redraw is queued only after updateList, so the adapter already holds
                        // the new records when it is notified.
                        uiHandler.sendEmptyMessage(1001);
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        closeWaitingDialog(null);
                        // The runnable given to the error dialog closes the screen, so a failed
                        // load does not leave an empty list open.
                        createErrorDialog(msg, new Runnable() {
                            @Override
                            public void run() {
                                finishActivity(null);
                            }
                        });
                    }
                });
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
