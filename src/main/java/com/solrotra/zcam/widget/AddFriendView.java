/*
 * Shows a follow or unfollow button for another user's card and keeps its icon and label in step
 * with the login state and the stored relationship. Clicking it either asks the user to log in or
 * toggles the relationship through the cloud service on a background thread, then redraws the
 * button. Every redraw and dialog is posted through the context, cast to an Activity, so the view
 * must be created inside an Activity. The click handler, the worker thread and the redraw share
 * mUserInfo and the login fields held in ShareProperty.
 */
package com.solrotra.zcam.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.solrotra.zcam.R;
import com.solrotra.zcam.dto.UserInfoDTO;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.ui.LoginActivity_;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.utils.Utils;

public class AddFriendView extends RelativeLayout  {
    Context context;
    ImageView friendIcon;
    TextView friendText;
    UserInfoDTO mUserInfo;

    public AddFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        // Attaching to this layout makes the inflated children direct children of the view, which
        // is why the two lookups below can call findViewById on this.
        LayoutInflater.from(context).inflate(R.layout.custom_addfriend,this,true);

        this.friendIcon = (ImageView)findViewById(R.id.friendIcon);
        this.friendText = (TextView)findViewById(R.id.friendText);

        // When logged in but with no user info set yet, a click does nothing.
        setOnClickListener(v -> {
            if(!ShareProperty.bLogin){
                unlogin();
            }else{
                if(mUserInfo!=null){
                    setRelationShip(mUserInfo.getUserid(),mUserInfo.getRelationship());
                }
            }

        });
    }
    /**
     * Storing the info and redrawing at once means the button shows the right state as soon as a
     * card is bound.
     */
    public void setUserInfo(UserInfoDTO userInfo){
        this.mUserInfo = userInfo;
        setRelationShipView();
    }

    /**
     * A relationship of 0 means not following, so it triggers follow and stores 1; any other
     * value, such as 1, triggers unFollow and stores 0. The service call runs on a new thread
     * rather than the UI thread, and the local value is changed only after the call returns.
     */
    void setRelationShip(String userid,Integer nOrgRelation){
        new Thread(){
            @Override
            public void run() {
                if(nOrgRelation==0){
                    AICloudService.getInstance().follow(ShareProperty.wxUserInfo.getOpenid(),userid);
                    mUserInfo.setRelationship(1);
                }else{
                    AICloudService.getInstance().unFollow(ShareProperty.wxUserInfo.getOpenid(),userid);
                    mUserInfo.setRelationship(0);
                }
                setRelationShipView();
            }
        }.start();
    }

    private void unlogin() {
        ((Activity)context).runOnUiThread(()->{
            // Login is checked again here because the state may have changed before the posted
            // runnable runs.
            if(!ShareProperty.bLogin){
                // Confirming the dialog opens the login screen.
                Utils.showLoginDialog(context,"请先登陆",(MaterialDialog dialog, DialogAction which) -> {
                    Intent intent = new Intent(context, LoginActivity_.class);
                    context.startActivity(intent);
                });
            }
        });
    }

    /**
     * Logged out, the button always shows the not-following state. Logged in, it shows the stored
     * relationship, or is hidden when there is no user info or the card belongs to the current
     * user.
     */
    private void setRelationShipView(){
        ((Activity)context).runOnUiThread(()->{
            if(!ShareProperty.bLogin){
                Glide.with(context).load(R.drawable.card_icon_addattention).into(friendIcon);
                friendText.setText("加关注");
                int color = ContextCompat.getColor(context,R.color.friend_item_button_follow_none);
                friendText.setTextColor(color);
            }else{
                // Matching the current user's openid against the card's userid hides the button on
                // the user's own card.
                if (mUserInfo!=null && !ShareProperty.wxUserInfo.getOpenid().equals(mUserInfo.getUserid())){
                    if(mUserInfo.getRelationship()==0){
                        Glide.with(context).load(R.drawable.card_icon_addattention).into(friendIcon);
                        friendText.setText("加关注");
                        int color = ContextCompat.getColor(context,R.color.friend_item_button_follow_none);
                        friendText.setTextColor(color);
                    }else{
                        Glide.with(context).load(R.drawable.card_icon_attention).into(friendIcon);
                        friendText.setText("已关注");
                        int color = ContextCompat.getColor(context,R.color.friend_item_button_follow_alreay);
                        friendText.setTextColor(color);
                    }
                }else{
                    // Nothing in this class makes the view visible again once it has been hidden.
                    setVisibility(View.INVISIBLE);
                }

            }
        });
    }
}
