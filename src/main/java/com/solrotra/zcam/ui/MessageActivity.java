/*
 * Shows the signed-in user's new messages in a list and marks them as read. On each start the
 * RecyclerView is wired up, then a background thread asks AICloudService whether the cloud is
 * available and pulls the message JSON strings. Those strings are parsed on the UI thread into the
 * shared items list that backs MessageRVAdapter. The ids just shown are then reported as read in
 * the background, and GetNewMessageService is started for its clean action. Tapping a row reads a
 * share id from that message's content, fetches the media details in the background and passes
 * them to DetailActivity_ through APPPararms under "DetailItem".
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.dto.ZebraMessage;
import com.solrotra.zcam.dto.ZebraMessageRequest;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.service.GetNewMessageService;
import com.solrotra.zcam.utils.APPPararms;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.widget.CustomItem;
import com.solrotra.zcam.widget.MessageRVAdapter;
import com.solrotra.zcam.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.message_activity)
@Fullscreen
@WindowFeature({Window.FEATURE_NO_TITLE})
public class MessageActivity extends Activity implements MessageRVAdapter.OnItemClickListener{

    public static final String TAG = "MessageActivity";
    // Position in the list of the row to bring to the top of the screen; RecyclerViewListener
    // reads it when a scroll reports progress or ends.
    private int mIndex = 0;
    @Bean APPPararms mAPPPararms;

    @ViewById RecyclerView recyclerView;
    @ViewById TextView title;

    private MessageRVAdapter mAdapter;
    private WrapContentLinearLayoutManager mLinearLayoutManager;

    // RecyclerViewListener adjusts the position only while move and scroll are both true. It
    // clears move when it acts, so each request is applied once.
    private boolean move = false;
    private boolean scroll = true;

    // MessageRVAdapter holds this same list by reference. It is cleared and refilled in place, so
    // the adapter must be notified after every change.
    private List<ZebraMessage> items = new ArrayList<>();

    // Runs once the views are bound. It builds the layout manager and adapter that initView
    // attaches later, and sets the title text.
    @AfterViews
    void initAll(){

        mLinearLayoutManager = new WrapContentLinearLayoutManager(this);
        mAdapter = new MessageRVAdapter(items);
        mAdapter.addOnItemClickListener(this);

        title.setText("新消息");
    }

    // Runs on every start. Clearing scroll listeners before adding one keeps repeated onStart
    // calls from stacking several RecyclerViewListener instances on the same view.
    @UiThread
    public void initView(){
        if(recyclerView != null){
            recyclerView.setLayoutManager(mLinearLayoutManager);
            recyclerView.setAdapter(mAdapter);
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new RecyclerViewListener());
        }

    }

    // Re-attaching the list and refetching on each start means returning to this screen always
    // refreshes the messages.
    @Override
    public void onStart(){
        super.onStart();
        initView();
        getData();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    // Runs off the UI thread because both calls go to the cloud service. When the service reports
    // unavailable, nothing is pulled and the list keeps its current rows.
    @Background
    void getData(){
        boolean isAvailable = AICloudService.getInstance().available();
        if(isAvailable){
            List<String> messageList = AICloudService.getInstance().pullMessage(ShareProperty.getUserid());
            updateAdapter(messageList);
        }

    }

    // Public way to refetch; it follows the same path as onStart.
    public void updateLayout(){
        getData();
    }

    // A null list leaves the current rows untouched. An empty list clears them and still sends an
    // empty read request. Each row copies only id, type and content from the parsed message, and
    // cleanMessageList collects the ids in the same order.
    @UiThread
    void updateAdapter(List<String> messagelist){
        if(messagelist != null) {
            items.clear();
            List<String> cleanMessageList = new ArrayList<>();
            Gson gson = new Gson();

            for (int i = 0; i < messagelist.size(); i++) {
                String strmessage = messagelist.get(i);
                ZebraMessage message = gson.fromJson(strmessage, ZebraMessage.class);
                ZebraMessage item = new ZebraMessage();

                //added the message as already read
                cleanMessageList.add(i, message.getMessageid());
                item.setMessageid(message.getMessageid());
                item.setMessagetype(message.getMessagetype());
                item.setContent(message.getContent());
                items.add(item);
            }

            // The read report runs afterwards on a background thread, so the rows appear without
            // waiting on that call.
            mAdapter.notifyDataSetChanged();

            cleanReadMessage(cleanMessageList);
        }
    }

    // Sends the shown ids to the cloud as read, and only after that starts GetNewMessageService's
    // clean action.
    @Background
    void cleanReadMessage(List<String> messages){
        ZebraMessageRequest msgRequest =new ZebraMessageRequest();
        msgRequest.setUserid(ShareProperty.getUserid());
        msgRequest.setMessages(messages);
        AICloudService.getInstance().readMessage(msgRequest);

        GetNewMessageService.startActionClean(this);
    }

    @Click(R.id.back)
    void clickBack() {
        onBackPressed();
    }

    // Runs in the background because it fetches media details over the network. The row's content
    // must be JSON holding both userid and shareid; if it fails to parse or lacks either key, the
    // JSONException is logged and nothing opens. Only shareid is used in the lookup, paired with
    // the signed-in user's id.
    @Background
    void gotoDetailActivity(int position) {

        String userid = "";
        String shareid = "";
        try {
            JSONObject myJsonObject = new JSONObject(items.get(position).getContent());
            userid = myJsonObject.getString("userid");
            shareid = myJsonObject.getString("shareid");

            if (userid == null || shareid == null) {
                return;
            }
        } catch (JSONException e) {
            Log.d(TAG, e.getMessage());
            return;
        }

        MediaInfo mediaInfo = AICloudService.getInstance().getShareimagedetail(ShareProperty.getUserid(), shareid);

        // The detail screen gets its item from APPPararms rather than from the intent, so the put
        // below must happen before startActivity.
        Intent intent = new Intent(this, DetailActivity_.class);
        CustomItem item = new CustomItem();
        item.setMediaInfo(mediaInfo);
        // 保存参数
        mAPPPararms.put("DetailItem", item);

        startActivity(intent);
    }

    @Override
    public void onItemClick(View view, int position) {
        // 图片的点击事件
        gotoDetailActivity(position);
    }

    // After a programmatic scroll brings the row at mIndex into view, this listener moves that row
    // flush with the top of the list.
    class RecyclerViewListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE && scroll) {
                move = false;
                //获取要置顶的项在当前屏幕的位置，mIndex是记录的要置顶项在RecyclerView中的位置
                int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                // n is the row's index among the attached child views. For example, mIndex 7 with
                // first visible position 5 gives child 2. Outside 0..childCount-1 the row has no
                // view yet, so nothing moves.
                if (n >= 0 && n < recyclerView.getChildCount()) {
                    //获取要置顶的项顶部离RecyclerView顶部的距离
                    int top = recyclerView.getChildAt(n).getTop();
                    //最后的移动
                    recyclerView.smoothScrollBy(0, top);
                }
            }
        }

        /**
         * @param recyclerView RecyclerView
         * @param dx           水平滚动距离
         * @param dy           垂直滚动距离
         */
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Makes the same correction instantly with scrollBy while scrolling, where the idle
            // callback above scrolls smoothly. Whichever runs first clears move, so only one of
            // them acts per request.
            super.onScrolled(recyclerView, dx, dy);
            if (move && scroll) {
                move = false;
                //获取要置顶的项在当前屏幕的位置，mIndex是记录的要置顶项在RecyclerView中的位置
                int n = mIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                if (n >= 0 && n < recyclerView.getChildCount()) {
                    //获取要置顶的项顶部离RecyclerView顶部的距离
                    int top = recyclerView.getChildAt(n).getTop();
                    //最后的移动
                    recyclerView.scrollBy(0, top);
                }
            }
        }
    }
}
