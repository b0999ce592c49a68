/*
 * Lists users from a list of UserInfoDTO, each row showing an avatar, the nickname and an
 * AddFriendView bound to the same user. Row taps go to the single listener registered through
 * addOnItemClickListener, with the row's position at the time of the click. View types alternate
 * between even and odd rows, but every row inflates the same layout.
 */
package com.solrotra.zcam.widget;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.UserInfoDTO;

import java.util.List;

public class MeConcernRVAdapter extends RecyclerView.Adapter<MeConcernRVAdapter.RecyclerViewHolder>{

    /**
     * Called without a null check, so it must be registered before any row is tapped.
     */
    private OnItemClickListener mOnItemClickListener;///单击回调
    private final List<UserInfoDTO> items;
    ViewGroup parent;
    Resources resources;
    public MeConcernRVAdapter(List<UserInfoDTO> items) {
        this.items = items;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("RecyclerViewActivity", "onCreateView");
        this.parent = parent;
        return new RecyclerViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        Log.d("RecyclerViewActivity", "onBindView position=" + position);
        UserInfoDTO item = items.get(position);
        holder.bind(item);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position when the click happens rather than capturing the bind-time
            // position, so the index stays current if rows have moved.
            int n=holder.getLayoutPosition();
            mOnItemClickListener.onItemClick(v, n);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override  //Return the view type of the item at position for the purposes of view recycling.
    public int getItemViewType(int position) {
        // Even rows get type 1 and odd rows type 0, so the two groups are recycled separately;
        // onCreateViewHolder ignores the type and inflates the same layout for both.
        return (position % 2 == 0 ? 1 : 0);
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private UserRoundedImageView friendImg;
        private TextView title;
        private AddFriendView addfriendlayout;
        RecyclerViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.meconcern_item, parent, false));
            friendImg = (UserRoundedImageView) itemView.findViewById(R.id.friend_img);
            title = (TextView) itemView.findViewById(R.id.friend_name);
            addfriendlayout = (AddFriendView) itemView.findViewById(R.id.addfriend_layout);
        }
        void bind(UserInfoDTO item) {
            friendImg.setUserInfo(item);
            title.setText(item.getNickname());
            addfriendlayout.setUserInfo(item);
        }
    }


//以下是点击使用的接口回调
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void addOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
