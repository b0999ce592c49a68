/*
 * Opens DetailActivity_ when a view is clicked and hands it the item through the APPPararms store
 * under the key DetailItem rather than as an intent extra. One constructor copies fields from a
 * MediaInfo into a new CustomItem and formats the time right away. The other uses a given
 * CustomItem as is, so changes made to that object before the click are what the detail screen
 * receives.
 */
package com.solrotra.zcam.widget;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.ui.DetailActivity_;
import com.solrotra.zcam.utils.APPPararms;
import com.solrotra.zcam.utils.APPPararms_;
import com.solrotra.zcam.utils.DateParser;

public class PhotoDetailOnClickListener  implements View.OnClickListener {


    private Context mContext;

    private CustomItem mCustomItem;

    public PhotoDetailOnClickListener(Context iContext, MediaInfo iMediaInfo){
        this.mContext = iContext;
        this.mCustomItem = new CustomItem();
        // A null MediaInfo leaves a CustomItem with only its default field values.
        if (iMediaInfo != null){
            this.mCustomItem.setIslike(iMediaInfo.getIslike());
            this.mCustomItem.setLikecount(iMediaInfo.getLikecount());
            this.mCustomItem.setMediaid(iMediaInfo.getMediaid());
            // The time is formatted once, when the listener is built, not each time it is clicked.
            this.mCustomItem.setTime(DateParser.parseFromDateString(iMediaInfo.getCreatetime()));
            this.mCustomItem.setUserinfo(iMediaInfo.getUserinfo());
            this.mCustomItem.setShareid(iMediaInfo.getShareid());
        }

    }

    public PhotoDetailOnClickListener(Context iContext, CustomItem iCustomItem){
        this.mContext = iContext;
        this.mCustomItem = iCustomItem;
    }

    @Override
    public void onClick(View v) {
        // 打开详情页面
        Log.e("Debug", "photo test");

        Intent intent = new Intent(mContext, DetailActivity_.class);
        APPPararms tAPPPararms = APPPararms_.getInstance_(mContext);
        // The item is stored before startActivity so the detail screen can read it when it opens;
        // every click overwrites the same key.
        tAPPPararms.put("DetailItem", mCustomItem);
        // No new-task flag is set, so mContext is expected to be an Activity context.
        mContext.startActivity(intent);
    }
}
