package com.solrotra.zcam.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.UserInfoDTO;
import com.solrotra.zcam.ui.ProfileActivity_;

/**
 * A user's round head image. Once a user is set, a tap opens that user's profile, which reads
 * the user from the "userinfo" extra.
 */
public class UserRoundedImageView extends RoundedImageView {

    public UserRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserInfo(UserInfoDTO userInfo) {
        // dontAnimate: a cross-fade drawable would not be drawn round.
        Glide.with(getContext()).load(userInfo.getHeadimgurl()).placeholder(R.drawable.profle)
                .dontAnimate().into(this);
        setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), ProfileActivity_.class);
            intent.putExtra("userinfo", userInfo);
            getContext().startActivity(intent);
        });
    }
}
