/*
 * Shows a media item's detail list: position 0 holds the large image, each later position holds
 * one comment, and an empty comment list yields a single placeholder row at position 1. Every row
 * inflates the same layout, and bind picks which of its three sections is visible. Tapping a
 * comment whose author id matches the id from ShareProperty opens a bottom bar whose delete action
 * removes the comment on a background thread and then calls onRefresh on the hosting
 * DetailActivity.
 */
package com.solrotra.zcam.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.CommentDTO;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.ui.DetailActivity;
import com.solrotra.zcam.utils.DateParser;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.utils.Utils;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.RecycleViewHolder>{

    /**
     * Comments in display order; row n shows items.get(n - 1), because row 0 is taken by the
     * image.
     */
    private List<CommentDTO> items;
    /**
     * Assigned from the parent in each holder constructor, so it is null until the first holder
     * exists; used for Glide, display metrics and the FragmentActivity cast.
     */
    private Context context;
    /**
     * Media id passed to Utils.getImagePath to load the image for row 0.
     */
    private String mMediaid;
    /**
     * Last parent handed to onCreateViewHolder.
     */
    ViewGroup parent;
    public CommentAdapter(List<CommentDTO> items,String iMediaid) {
        this.items = items;
        mMediaid = iMediaid;
    }

    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        return new RecycleViewHolder(parent);
    }

    @Override///大图 + 评论（若无评论 则显示文字）
    public void onBindViewHolder(RecycleViewHolder holder,int position) {
        holder.bind(position);
    }

    /**
     * One row is added for the image. With 3 comments this returns 4, and rows 1 to 3 map to
     * indexes 0 to 2; with none it returns 2, the image plus the placeholder.
     */
    @Override
    public int getItemCount() {
        if(!items.isEmpty())
            return items.size()+1;
        else
            return 2;
    }

    class RecycleViewHolder extends RecyclerView.ViewHolder{
        private RoundedImageView itemImageview;
        private UserRoundedImageView profileImageview;
        private TextView commentnameView;
        private TextView commenttimeView;
        private TextView contentView;
        private LinearLayout commentLayout;
        private RelativeLayout noneLayout;
        RecycleViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false));
            itemImageview = (RoundedImageView) itemView.findViewById(R.id.item_img);
            profileImageview = (UserRoundedImageView) itemView.findViewById(R.id.item_profle);
            commentnameView = (TextView) itemView.findViewById(R.id.comment_profile_name);
            commenttimeView = (TextView) itemView.findViewById(R.id.comment_profile_time);
            contentView = (TextView) itemView.findViewById(R.id.comment_content);
            commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
            noneLayout = (RelativeLayout) itemView.findViewById(R.id.noneLayout);
            context = parent.getContext();
        }
        /**
         * Rows are reused, so every branch sets all three section visibilities rather than only
         * the one it shows.
         */
        void bind(final int position) {
            if(position==0){/////显示 大图部分
                commentLayout.setVisibility(View.GONE);
                itemImageview.setVisibility(View.VISIBLE);
                noneLayout.setVisibility(View.GONE);
                //1.load image
                String imagePath = Utils.getImagePath(mMediaid);
                // Loads into a SimpleTarget rather than the view so the view can be sized from the
                // image's own dimensions before the drawable is set.
                Glide.with(context).load(imagePath).placeholder(R.drawable.bga_refresh_loading12).into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        float density = context.getResources().getDisplayMetrics().density;
                        // Target width is the screen width minus 20 dp; at 1080 px and density 3
                        // this gives 1080 - 60 = 1020 px.
                        int width = context.getResources().getDisplayMetrics().widthPixels - (int)(20 * density);
                        int dw = resource.getIntrinsicWidth();
                        int dh = resource.getIntrinsicHeight();
                        // Scales the height to keep the aspect ratio, multiplying before dividing
                        // so integer division loses less: an 800 x 600 image at width 1020 gives
                        // 600 * 1020 / 800 = 765.
                        dh = dh * width / dw;
                        ViewGroup.LayoutParams layoutParams = itemImageview.getLayoutParams();
                        layoutParams.width = width;
                        layoutParams.height = dh;
                        itemImageview.setLayoutParams(layoutParams);
                        itemImageview.setImageDrawable(resource);
                    }
                });
            }else if(items.isEmpty()&&position==1){///显示无评论
                itemImageview.setVisibility(View.GONE);
                commentLayout.setVisibility(View.GONE);
                noneLayout.setVisibility(View.VISIBLE);

            }
            else{/////显示评论
                itemImageview.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
                noneLayout.setVisibility(View.GONE);
                // Offset by one because position 0 is the image row.
                final CommentDTO tCommentDTO = items.get(position-1);
                profileImageview.setUserInfo(tCommentDTO.getUserinfo());
                commentnameView.setText(tCommentDTO.getUserinfo().getNickname());
                commenttimeView.setText(DateParser.parseFromDateString(tCommentDTO.getCreatetime()));
                contentView.setText(tCommentDTO.getContent());

                commentLayout.setOnClickListener(v -> {
                    Utils.checkLogin(context);
                    // Only the comment's own author gets the delete dialog; for anyone else the
                    // tap shows nothing further.
                    if(tCommentDTO.getUserinfo().getUserid().equals(ShareProperty.getUserid())){
                        // The context must be a FragmentActivity for its support fragment manager;
                        // the dialog's header reads "nickname:content".
                        showCommentDeleteDialog((FragmentActivity)context,tCommentDTO.getCommentid(),tCommentDTO.getUserinfo().getNickname()+":"+tCommentDTO.getContent());
                    }
                });
            }
        }
        private void showCommentDeleteDialog(FragmentActivity fa,final String commentid,final String strMsg){
            ListBottomBar.create(fa.getSupportFragmentManager()).setTopMenuMsg(strMsg).setDeleteListener(v -> {
                // The comment id travels as params[0]; the delete call runs first, then the
                // activity is asked to refresh the list.
                new AsyncTask<String,Integer, Long>() {
                    @Override
                    protected Long doInBackground(String... params) {
                        AICloudService.getInstance().delComment(params[0]);
                        ((DetailActivity)fa).onRefresh();
                        return null;
                    }
                }.execute(commentid);
            }).show();
        }
    }
    }
