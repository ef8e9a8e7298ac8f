/*
 * A system-message list screen that pages messages from SystemManagerApi backwards in time and
 * opens a detail dialog when a row is tapped. A time cursor starts at the current second and falls
 * to the oldest timestamp received, so each request asks for messages older than those already
 * shown. Network callbacks append to mSysChatList, which the adapter shares, then post message
 * 1001 to uiHandler to refresh the list. A tap fetches the full message by id and posts 1002 with
 * the result, which shows it in a dialog.
 */
package cn.norlenor.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.inf.NoDoubleClickListener;
import cn.norlenor.android.adapter.SysChatsListViewAdapter;
import cn.norlenor.android.base.BaseActivity;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.SystemManagerApi;
import cn.norlenor.android.util.SystemUtil;
import cn.norlenor.android.vo.SysChatVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;

/**
 * 系统消息列表页
 *
 */
public class SysChatItemsActivity extends BaseActivity {
    private static final String TAG = "SysChatItemsActivity";

    /**
     * Page size passed as the count argument of every list request, so each fetch asks for at most
     * 7 messages.
     */
    private static final int PAGE_COUNT = 7;
    /**
     * Epoch seconds used as the upper time bound of the next list request; it only ever decreases,
     * moving to the smallest timestamp seen so far.
     */
    private long searchTimeCursor = 0;
    private long searchTimeCursorOld = 0;
    /**
     * Busy flag, reset to false when a fetched page has been displayed or a list request fails.
     */
    private boolean bLock = false;

    private ListView mListView;

    /**
     * Backing list handed to the adapter by reference; new pages are appended to its end in the
     * order the server returns them.
     */
    private LinkedList<SysChatVO> mSysChatList;
    private SysChatsListViewAdapter mListViewAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_chatitems);

        TextView titleTV = (TextView) findViewById(R.id.titleTV);
        titleTV.setText("系统消息");

        RelativeLayout backButton = (RelativeLayout)findViewById(R.id.backButton);
        backButton.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                SysChatItemsActivity.this.finishActivity(null);
            }
        });

        mSysChatList = new LinkedList<>();

        mListView = (ListView) this.findViewById(R.id.listView);
        // The adapter receives the same list object, so additions to mSysChatList show up once
        // notifyDataSetChanged runs.
        mListViewAdapter = new SysChatsListViewAdapter(this, mListView, 0, mSysChatList);
        mListView.setAdapter(mListViewAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Guards the position before indexing, so a position past the end of the list is
                // ignored rather than throwing.
                if(mSysChatList.size()>i){
                    SysChatVO sysChatItem = mSysChatList.get(i);
                    getChatDetail(sysChatItem.getId());
                }
            }
        });



        // currentTimeMillis is divided by 1000 so the cursor is in seconds, the unit compared
        // against item timestamps in doSysChatsItem.
        searchTimeCursor = System.currentTimeMillis() / 1000;
        searchTimeCursorOld = searchTimeCursor;
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.baseActivity = SysChatItemsActivity.this;
    }


    public void doSysChatsItem(){
        // Requests up to PAGE_COUNT messages bounded by the current cursor; the second argument is
        // passed as 0.
        SystemManagerApi.getInstence().getSystemMsgList(searchTimeCursor, 0, PAGE_COUNT, new ApiCallback() {
            @Override
            public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                SysChatItemsActivity.this.closeWaitingDialog(null);
                // An empty page changes nothing: the list, adapter and cursor stay as they were
                // and no refresh message is posted.
                if(mList.size()>0){
                    LinkedList<SysChatVO> voList = new LinkedList<>();
                    for (BaseVO b : mList){
                        voList.add((SysChatVO)b);
                        // Lowers the cursor to the oldest timestamp in the page, e.g. cursor 5000
                        // with items at 4800, 4500 and 4900 becomes 4500, so the next page starts
                        // below the oldest item shown.
                        long newCursor = ((SysChatVO) b).getTimestamp();
                        if(searchTimeCursor>newCursor)
                            searchTimeCursor = newCursor;
                    }
                    Log.e(TAG, "*** 获取系统留言列表成功, 新增数据长度: " + voList.size());
                    mSysChatList.addAll(voList);
                    // The list is changed here in the callback, but adapter refresh is left to
                    // uiHandler so view updates run on the thread that owns the handler.
                    uiHandler.sendEmptyMessage(1001);
                }
            }
            @Override
            public void onError(int resultCode, String msg) {
                SysChatItemsActivity.this.closeWaitingDialog(null);
                SysChatItemsActivity.this.createErrorDialog(msg, null);
                bLock = false;
            }
        });
    }

    /** 获取系统留言列表 */
    private void getSysChatsItems(){
        // The fetch is handed to showWaittingDialog as a Runnable rather than called directly,
        // tying the request to the waiting dialog that the callbacks close.
        showWaittingDialog(new Runnable() {
            public void run() {
                doSysChatsItem();
            }
        });
    }

    private void getChatDetail(final int id){
        showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                SystemManagerApi.getInstence().getSystemMsgContent(id, new ApiCallback() {
                    @Override
                    public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                        SysChatItemsActivity.this.closeWaitingDialog(null);
                        if (mList.size() > 0) {
                            SysChatVO sysVo = (SysChatVO) mList.get(0);
                            // The detail object travels as the message obj and is cast back to
                            // SysChatVO in the handler's 1002 case; only the first returned item
                            // is used.
                            uiHandler.obtainMessage(1002, sysVo).sendToTarget();
                        }
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        // A failed detail request only closes the waiting dialog, with no error
                        // shown and no message posted.
                        SysChatItemsActivity.this.closeWaitingDialog(null);
                    }
                });
            }
        });
    }

    private void showChatDialog(SysChatVO vo){
        // Inflated with a null parent because the view is placed inside a dialog rather than this
        // activity's layout.
        ScrollView layout = (ScrollView)getLayoutInflater().inflate(R.layout.dialog_syschat_content, null);
        final TextView chatTitle = (TextView) layout.findViewById(R.id.chatTitle);
        final TextView chatContent = (TextView) layout.findViewById(R.id.chatContent);
        final TextView chatTime = (TextView) layout.findViewById(R.id.chatTime);
        chatTitle.setText(vo.getTitle());
        chatContent.setText(vo.getContent());
        chatTime.setText(vo.getDate());

        // The dialog receives WRAP_CONTENT and 320 dp converted to pixels through dip2px as its
        // size arguments.
        showBaseDialog("消息详情", layout, new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        }, ScrollView.LayoutParams.WRAP_CONTENT, SystemUtil.dip2px(this, 320));
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created during field initialization, so the no-argument Handler binds to the main thread's
     * looper and every case here runs on the UI thread.
     */
    final Handler uiHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch(msg.what){
                case 1001:
                    mListViewAdapter.updateList(mSysChatList);
                    mListViewAdapter.notifyDataSetChanged();
                    bLock = false;
                    break;
                case 1002:
                    showChatDialog((SysChatVO)msg.obj);
                    break;
            }
        }
    };
}
