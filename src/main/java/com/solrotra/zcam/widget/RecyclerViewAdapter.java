/*
 * Shows CustomItem entries as feed rows built from the concern_item layout: an image, the poster's
 * avatar and name, an optional description, the time, and like and comment counts. The image is
 * loaded through Glide into a SimpleTarget that resizes the row's frame to keep the picture's
 * aspect ratio. Image, share and like taps go to one OnItemClickListener. The like tap also
 * updates the count and icon and writes the new state back into items. The holder's bLike flag
 * copies each item's islike in bind and is flipped on every like tap, and it decides which way the
 * next tap goes.
 */
package com.solrotra.zcam.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.solrotra.zcam.R;
import com.solrotra.zcam.utils.Utils;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolder> {

    public static final String TAG = "RecyclerViewAdapter";


    /**
     * The like handler edits entries of this list in place.
     */
    private final List<CustomItem> items;

    public RecyclerViewAdapter(List<CustomItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateView");
        return new RecyclerViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        Log.d(TAG, "onBindView position=" + position);
        // Binding runs before the listeners are attached, and those listeners replace the ones
        // from any item this holder showed earlier.
        holder.bind(items.get(position));
        //!!! 绑定监听 !!!
        holder.imageView.setOnClickListener(v -> {
            //程序选中的position位置,mOnItemClickListener已经添加过监听事件了
            int n=holder.getLayoutPosition();
            mOnItemClickListener.onItemClick(v,n);
        });

        holder.share.setOnClickListener(v -> {
            //程序选中的position位置,mOnItemClickListener已经添加过监听事件了
            int n=holder.getLayoutPosition();
            mOnItemClickListener.onShareClick(v, n);
        });

        // The like toggle updates the view right away, then writes back to items so a later rebind
        // shows the same state. The write and the callback both use the holder's layout position.
        holder.like.setOnClickListener(v -> {
            //程序选中的position位置,mOnItemClickListener已经添加过监听事件了

            if (holder.bLike == true){
                // For unlike, the shown count drops by one, so "5" becomes "4".
                int n=holder.getLayoutPosition();
                mOnItemClickListener.onUnLikeClick(v, n);
                String strCount = holder.likecount.getText().toString();
                int count = 0;
                try {
                    // Unparsable count text is logged and treated as 0.
                    count = Integer.parseInt(strCount);
                } catch(NumberFormatException e) {
                    Log.d(RecyclerViewAdapter.TAG, e.toString());
                }
                count = count - 1;
                holder.likecount.setText(String.valueOf(count));
                holder.like.setBackgroundResource(R.drawable.like_unselected);
                holder.bLike = false;

                // The count is stored back as a string because bind puts getLikecount straight
                // into the text view.
                items.get(n).setLikecount(String.valueOf(count));
                items.get(n).setIslike(false);
            }else {
                int n=holder.getLayoutPosition();
                mOnItemClickListener.onLikeClick(v,n);

                String strCount = holder.likecount.getText().toString();
                int count = 0;
                try {
                    count = Integer.parseInt(strCount);
                } catch(NumberFormatException e) {
                    Log.d(RecyclerViewAdapter.TAG, e.toString());
                }
                // For like, the count goes up by one; if the text could not be parsed, it counts
                // from 0 and shows 1.
                count = count + 1;
                holder.likecount.setText(String.valueOf(count));
                holder.like.setBackgroundResource(R.drawable.like_selected);
                holder.bLike = true;

                items.get(n).setLikecount(String.valueOf(count));
                items.get(n).setIslike(true);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Same parity rule as elsewhere: even positions give 1 and odd positions give 0;
        // onCreateViewHolder ignores the value, so one layout serves both.
        if (position % 2 == 0) {
            return 1;
        } else
            return 0;
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private Context context;
        private UserRoundedImageView profile;
        private TextView username;
        private TextView time;
        private ImageView like;
        private TextView likecount;
        private TextView description;
        private TextView commentcount;
        private ImageView share;
        /**
         * Copies the bound item's islike value; the like handler reads it to choose between like
         * and unlike.
         */
        private boolean bLike;
        // The load of the item bound last; a rebind cancels it, so it cannot land on the new item.
        private SimpleTarget<GlideDrawable> target;

        /**
         * The outer frame is resized once the image has loaded.
         */
        RelativeLayout itembar;
        RelativeLayout frame;

        RecyclerViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.concern_item, parent, false));
            this.context = parent.getContext();
            frame = (RelativeLayout) itemView.findViewById(R.id.item_frame);
            itembar = (RelativeLayout) itemView.findViewById(R.id.item_bar);

            imageView = (ImageView) itemView.findViewById(R.id.item_img);
            username = (TextView) itemView.findViewById(R.id.item_username);
            profile = (UserRoundedImageView) itemView.findViewById(R.id.item_profle);

            time = (TextView) itemView.findViewById(R.id.item_time);

            share = (ImageView) itemView.findViewById(R.id.item_share);

            like = (ImageView) itemView.findViewById(R.id.item_like);
            likecount = (TextView) itemView.findViewById(R.id.item_likecount);

            description = (TextView) itemView.findViewById(R.id.item_description);

            commentcount = (TextView) itemView.findViewById(R.id.item_commentcount);

            bLike = false;
        }

        void bind(CustomItem item) {

            String imagePath = Utils.getImagePath(item.getMediaid());
            // target is null before this holder's first bind, so there is nothing to cancel then.
            if (target != null) {
                Glide.clear(target);
            }
            // A solid colour stands in while the image loads.
            target = Glide.with(context)
                    .load(imagePath)
                    .placeholder(R.color.loadding_img_bg)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // The new height is the header-and-footer dimension plus the screen
                            // width scaled by the image's height-to-width ratio. For example, a
                            // 1080 px wide screen at density 3 with a 900 by 600 image gives dw
                            // 300 and dh 200, so 1080 * 200 / 300 = 720 px is added. When dh is 0,
                            // nothing is added.
                            float density = context.getResources().getDisplayMetrics().density;
                            int width = context.getResources().getDisplayMetrics().widthPixels;

                            int dw = (int)(resource.getIntrinsicWidth() / density);
                            int dh = (int)(resource.getIntrinsicHeight() / density);

                            int height = context.getResources().getDimensionPixelSize(R.dimen.item_headerorfooter_height);

                            height += dh == 0?0:width * dh / dw;

                            // This cast only holds if frame is the row's root view, the child that
                            // RecyclerView lays out.
                            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) frame.getLayoutParams();
                            params.width = width;
                            params.height = height;
                            frame.setLayoutParams(params);
                            // The drawable is set after the resize, so it shows at the new frame
                            // size.
                            imageView.setImageDrawable(resource);

                        }
                    });

            profile.setUserInfo(item.getUserinfo());
            username.setText(item.getUserinfo().getNickname());
            String strdesc = item.getDescription();
            // A null or empty description is hidden with GONE, so it takes no space; the
            // visibility is set on both branches because a recycled row may have hidden it.
            if (strdesc == null || strdesc.equals("")) {
                description.setVisibility(View.GONE);
            }else {
                description.setVisibility(View.VISIBLE);
                description.setText(item.getDescription());
            }
            time.setText(item.getTime());
            // The like icon and bLike are both set here, so the like handler starts from this
            // item's state.
            if (item.getIslike()) {
                like.setBackgroundResource(R.drawable.like_selected);
                bLike = true;
            }else {
                like.setBackgroundResource(R.drawable.like_unselected);
                bLike = false;
            }

            // The like and comment counts are strings on the item and are shown unchanged.
            likecount.setText(item.getLikecount());
            commentcount.setText(item.getCommentCount());
        }

    }


    // ***************************************************************************
    // On click listener
    // ***************************************************************************
    public interface OnItemClickListener {
        /**
         * Called with the tapped view and the row's layout position at tap time.
         */
        void onItemClick(View view, int position);
        void onShareClick(View view, int position);
        /**
         * Called before the adapter changes the shown count and icon.
         */
        void onLikeClick(View view, int position);
        void onUnLikeClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Only one listener is kept, and each call replaces the one before.
     */
    public void addOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
