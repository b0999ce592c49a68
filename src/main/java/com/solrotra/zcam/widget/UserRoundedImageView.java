package com.solrotra.zcam.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.UserInfoDTO;
import com.solrotra.zcam.ui.ProfileActivity_;
import com.solrotra.zcam.utils.Utils;

/**
 * A user's round head image. Once a user is set, a tap opens that user's profile, which reads
 * the user from the "userinfo" extra; signed out, it asks for the login first.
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
            // the profile shows the signed-in user's side of it
            if (!Utils.checkLogin(getContext())) {
                return;
            }
            Intent intent = new Intent(getContext(), ProfileActivity_.class);
            intent.putExtra("userinfo", userInfo);
            getContext().startActivity(intent);
        });
    }
}
