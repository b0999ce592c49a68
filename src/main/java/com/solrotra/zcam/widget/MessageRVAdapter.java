/*
 * Turns a list of ZebraMessage notices into rows built from the message_item layout. Each row's
 * content is a JSON string that is parsed when the row is bound. The parsed values supply the
 * notice text, the time shown in the name view, and a UserInfoDTO for the avatar. Row clicks go to
 * the single OnItemClickListener set through addOnItemClickListener. That listener must be
 * registered before any row is clicked, because the click handler calls it directly.
 */
package com.solrotra.zcam.widget;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.UserInfoDTO;
import com.solrotra.zcam.dto.ZebraMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRVAdapter extends RecyclerView.Adapter<MessageRVAdapter.RecyclerViewHolder> {


    public static final String TAG = "MessageRVAdapter";

    /**
     * The list is kept as passed, not copied, so anyone who changes it must notify the adapter for
     * the rows to follow.
     */
    private final List<ZebraMessage> items;

    /**
     * Holds the parent of the most recently created holder.
     */
    ViewGroup parent;

    public MessageRVAdapter(List<ZebraMessage> items) {
        this.items = items;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        return new RecyclerViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        Log.d("RecyclerViewActivity", "onBindView position=" + position);
        holder.bind(items.get(position));

        // The position is read from the holder when the click happens rather than captured here,
        // so a row that has moved since binding reports where it is now.
        holder.itemView.setOnClickListener(view -> {
            //程序选中的position位置,mOnItemClickListener已经添加过监听事件了
            int n=holder.getLayoutPosition();
            mOnItemClickListener.onItemClick(view,n);
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give type 1 and odd positions give type 0, so position 4 gives 1 and
        // position 3 gives 0; onCreateViewHolder ignores the type, so both use the same layout.
        if (position % 2 == 0) {
            return 1;
        } else
            return 0;
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private UserRoundedImageView friendImg;
        private TextView name;
        private TextView message;


        RecyclerViewHolder(ViewGroup parent) {
            // The row is inflated with attachToRoot false because RecyclerView adds the view to
            // the parent itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false));

            friendImg = (UserRoundedImageView) itemView.findViewById(R.id.friend_img);
            message = (TextView) itemView.findViewById(R.id.friend_message);
            name = (TextView) itemView.findViewById(R.id.friend_name);
        }

        void bind(ZebraMessage item) {

            try {
                // The keys nickname, createtime, userid, headimgurl and relationship are required,
                // plus commenttype or followtype depending on the message type; a missing key
                // throws before the later views are set, so a recycled row can keep part of the
                // previous item's text.
                JSONObject myJsonObject = new JSONObject(item.getContent());
                String strName = myJsonObject.getString("nickname");

                // For comment messages, commenttype 0 shows a like notice and any other value a
                // comment notice; for follow messages, followtype 0 shows an unfollow notice and
                // any other value a follow notice; other message types leave the message text as
                // it was.
                if (item.getMessagetype().equals("comment")) {
                    int commenttype = myJsonObject.getInt("commenttype");
                    if (commenttype == 0) {
                        message.setText(strName + ":点赞了你的图片");
                    } else {
                        message.setText(strName + ":对你的图片发表了一条评论");
                    }
                } else if (item.getMessagetype().equals("follow")) {
                    int followtype = myJsonObject.getInt("followtype");
                    if (followtype == 0) {
                        message.setText(strName + ":取消关注了你");
                    } else {
                        message.setText(strName + ":关注了你");
                    }
                }

                // The createtime value is shown in the view named name, while the nickname goes
                // into the message text.
                name.setText(myJsonObject.getString("createtime"));

                // The avatar gets a fresh UserInfoDTO built only from the JSON fields, not from
                // the message object.
                UserInfoDTO userInfo = new UserInfoDTO();
                userInfo.setUserid(myJsonObject.getString("userid"));
                userInfo.setNickname(strName);
                userInfo.setHeadimgurl(myJsonObject.getString("headimgurl"));
                userInfo.setRelationship(myJsonObject.getInt("relationship"));


                friendImg.setUserInfo(userInfo);

            } catch (JSONException e) {
                // Parse failures are only logged, so the row simply shows whatever the views
                // already held.
                Log.d(TAG, e.toString());
            }



        }

    }


    // ***************************************************************************
    // On click listener
    // ***************************************************************************
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Only one listener is kept, and each call replaces the one before.
     */
    public void addOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
