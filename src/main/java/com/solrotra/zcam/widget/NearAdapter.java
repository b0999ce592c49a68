/*
 * Shows NearItemVO entries as rows built from the near_item layout, each with the user's avatar
 * and nickname plus the time and distance of the first media entry. Up to three thumbnails come
 * from the media list, and each opens the detail screen through PhotoDetailOnClickListener. The
 * holder constructor stores the context in an adapter field, and bind uses it for DistanceParser
 * and Glide. Every item must have at least one media entry.
 */
package com.solrotra.zcam.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.GeoInfo;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.dto.NearItemVO;
import com.solrotra.zcam.utils.DateParser;
import com.solrotra.zcam.utils.DistanceParser;
import com.solrotra.zcam.utils.DistanceParser_;
import com.solrotra.zcam.utils.Utils;

import java.util.List;

public class NearAdapter extends RecyclerView.Adapter<NearAdapter.RecyclerViewHolder> {

    private List<NearItemVO> items;

    /**
     * Set by every holder constructor from its parent; holders of one RecyclerView share that
     * parent, so they all write the same context.
     */
    private Context context;

    public NearAdapter(List<NearItemVO> items) {
        this.items = items;
    }

    /**
     * Set in onCreateViewHolder; bind reads it to build click listeners, which works because a
     * holder is always created before it is bound.
     */
    ViewGroup parent;

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;
        return new RecyclerViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        /** 将数据和控件绑定 */
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private UserRoundedImageView profileImageview;

        private TextView mNearProfileName;

        private TextView mNearDistance;

        private TextView mNearProfileTime;

        private ImageView mItemImg1;

        private ImageView mItemImg2;

        private ImageView mItemImg3;


        /** RecyclerView 构造方法, 将item布局文件与控件绑定 */
        public RecyclerViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.near_item, parent, false));
            context = parent.getContext();

            profileImageview = (UserRoundedImageView) itemView.findViewById(R.id.item_profle);

            mNearProfileName = (TextView) itemView.findViewById(R.id.near_profile_name);

            mNearDistance = (TextView) itemView.findViewById(R.id.near_distance);

            mNearProfileTime = (TextView) itemView.findViewById(R.id.near_profile_time);

            mItemImg1 = (ImageView) itemView.findViewById(R.id.item_img1);

            mItemImg2 = (ImageView) itemView.findViewById(R.id.item_img2);

            mItemImg3 = (ImageView) itemView.findViewById(R.id.item_img3);

        }

        /** 将数据和控件绑定 */
        void bind(int position) {
            // Index 0 of the media list supplies the time, the location and the first image, so an
            // empty media list makes get(0) throw.
            NearItemVO tNearItemVO = items.get(position);
            profileImageview.setUserInfo(tNearItemVO.getmUserInfoDTO());
            mNearProfileName.setText(tNearItemVO.getmUserInfoDTO().getNickname());
            mNearProfileTime.setText(DateParser.parseFromDateString(tNearItemVO.getMediaInfoLst().get(0).getCreatetime()));

            // The distance is worked out from the first media entry's latitude and longitude and
            // comes back as display text.
            DistanceParser distanceParser = DistanceParser_.getInstance_(context);
            GeoInfo tGeoInfo = tNearItemVO.getMediaInfoLst().get(0).getGeoinfo();
            if (tGeoInfo != null){
                String distanceStr = distanceParser.calcDistance(tGeoInfo.getLat(), tGeoInfo.getLon());
                mNearDistance.setText(distanceStr);
            }else {
                // With no location on the first media entry, a fixed "no location" text is shown
                // instead of a distance.
                mNearDistance.setText("没有位置");
            }

            // The first slot is always shown; only slots two and three can be hidden, so this
            // resets a slot a previous item may not have used.
            mItemImg1.setVisibility(View.VISIBLE);
            String imageurl = Utils.getImagePath(tNearItemVO.getMediaInfoLst().get(0).getMediaid());
            // thumbnail(0.1f) shows a copy at one tenth of the size first, while the full image
            // loads.
            Glide.with(context).load(imageurl).thumbnail(0.1f).into(mItemImg1);
            mItemImg1.setOnClickListener(new PhotoDetailOnClickListener(parent.getContext(), tNearItemVO.getMediaInfoLst().get(0)));

            // With one media entry, slots two and three are hidden; with two, only slot three is
            // hidden; with three or more, all three show and any further entries are not
            // displayed.
            if (tNearItemVO.getMediaInfoLst().size() > 1){
                mItemImg2.setVisibility(View.VISIBLE);
                String imageurl1 = Utils.getImagePath(tNearItemVO.getMediaInfoLst().get(1).getMediaid());
                mItemImg2.setOnClickListener(new PhotoDetailOnClickListener(parent.getContext(), tNearItemVO.getMediaInfoLst().get(1)));
                Glide.with(context).load(imageurl1).thumbnail(0.1f).into(mItemImg2);
            }else {
                // INVISIBLE keeps the slot's space, so rows with one, two or three images keep the
                // same layout.
                mItemImg2.setVisibility(View.INVISIBLE);
            }

            if (tNearItemVO.getMediaInfoLst().size() > 2){
                mItemImg3.setVisibility(View.VISIBLE);
                String imageurl2 = Utils.getImagePath(tNearItemVO.getMediaInfoLst().get(2).getMediaid());
                mItemImg3.setOnClickListener(new PhotoDetailOnClickListener(parent.getContext(), tNearItemVO.getMediaInfoLst().get(2)));
                Glide.with(context).load(imageurl2).thumbnail(0.1f).into(mItemImg3);
            }else {
                mItemImg3.setVisibility(View.INVISIBLE);
            }
        }
    }


}
