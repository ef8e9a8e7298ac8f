/*
 * Lists conversation summaries in a RecyclerView. onCreateView builds the list, the adapter and
 * the layout manager and registers with App.mObservable; onDestroyView unregisters. onReflush
 * calls getChatSurvey, which empties the list and fetches summaries through SystemManagerApi
 * inside the parent's waiting dialog. It then refills the same list and sends message 1001, so
 * mHander passes the list to the adapter on the main thread. The adapter also receives the list's
 * touch events as its item-touch listener.
 */
package cn.norlenor.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norlenor.android.App;
import cn.norlenor.android.R;
import cn.norlenor.android.activity.ChatItemsActivity;
import cn.norlenor.android.activity.MainHomeActivity;
import cn.norlenor.android.activity.SysChatItemsActivity;
import cn.norlenor.android.adapter.MessageRecyclerViewAdapter;
import cn.norlenor.android.base.BaseFragment;
import cn.norlenor.android.http.api.ApiCallback;
import cn.norlenor.android.http.api.SystemManagerApi;
import cn.norlenor.android.vo.MessageVO;
import cn.norlenor.android.vo.base.BaseVO;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

public class MessageFragment extends BaseFragment implements Observer{
    private static final String TAG = "MessageFragment";
    private RecyclerView msgRecyclerView = null;
    private MessageRecyclerViewAdapter messageRecyclerViewAdapter;
    private LinkedList<MessageVO> messageList;

    private MainHomeActivity mParent;
    private static MessageFragment fragment = null;

    /**
     * One shared fragment is reused. The parent is reset on every call so that dialogs are shown
     * on the activity passed most recently.
     */
    public static final MessageFragment getInstance(MainHomeActivity mParent){
        if(fragment == null){
            fragment = new MessageFragment();
        }
        fragment.setmParent(mParent);
        return fragment;
    }

    public void setmParent(MainHomeActivity mParent){
        this.mParent = mParent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_message, container, false);

        // A new list is created for each view and the adapter keeps this same object, which
        // getChatSurvey clears and refills in place.
        messageList = new LinkedList<MessageVO>();
        msgRecyclerView = (RecyclerView) view.findViewById(R.id.messageRecyclerView);
        // setHasFixedSize tells RecyclerView that content changes do not alter its own size, so a
        // full re-layout can be skipped.
        msgRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        msgRecyclerView.setLayoutManager(mLayoutManager);
        messageRecyclerViewAdapter = new MessageRecyclerViewAdapter(this, messageList);
        msgRecyclerView.setAdapter(messageRecyclerViewAdapter);
        msgRecyclerView.setItemAnimator(new DefaultItemAnimator());
        msgRecyclerView.addOnItemTouchListener(messageRecyclerViewAdapter);

        Log.e(TAG, "加载 MessageFragment");

        // This registration is paired with deleteObserver in onDestroyView, so a destroyed view is
        // no longer notified.
        App.mObservable.addObserver(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        App.mObservable.deleteObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onReflush() {
        super.onReflush();
        getChatSurvey();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "*** onResune");
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    // 拉取会话概要并刷新列表
    private void getChatSurvey(){
        // If the request fails the list stays empty, since only onSuccess refills it.
        if(messageList != null){
            messageList.clear();
        }
        mParent.showWaittingDialog(new Runnable() {
            @Override
            public void run() {
                SystemManagerApi.getInstence().getChatSurvey(new ApiCallback() {
                    @Override
                    public void onSuccess(LinkedList<BaseVO> mList, String msg) {
                        mParent.closeWaitingDialog(null);
                        // Each element is cast to MessageVO, so a success list must contain only
                        // those.
                        for( BaseVO vo: mList){
                            messageList.add((MessageVO) vo);
                        }
                        // The adapter is updated through mHander on the main looper rather than
                        // here, whatever thread the callback runs on.
                        mHander.sendEmptyMessage(1001);
                        Log.e(TAG, "更新列表: size: " + messageList.size());
                    }

                    @Override
                    public void onError(int resultCode, String msg) {
                        mParent.closeWaitingDialog(null);
                        mParent.createErrorDialog(msg, null);
                    }
                });
            }
        });
    }

    public void goSysChatsPage() {
        switchActivity(SysChatItemsActivity.class, true);
    }

    public void goChatsPage(){
        switchActivity(ChatItemsActivity.class, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void update(Observable observable, Object data) {
        Log.e(TAG, "*******>>>>>> MessageFragment Update");
    }

    /**
     * The handler is bound to the main looper, so handleMessage runs on the UI thread. 1001 is the
     * only code it handles and must match the value sent in getChatSurvey.
     */
    final Handler mHander = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1001:
                    Log.e(TAG, "***更新列表: size: " + messageList.size());
                    messageRecyclerViewAdapter.updateList(messageList);
                    break;

            }
            super.handleMessage(msg);
        }
    };
}
