/*
 * Builds and shows one of several bottom-sheet dialogs through the BottomDialog library. A caller
 * gets an instance from create, chains the setters, then calls show, which uses the type code to
 * choose a layout and a binder method. Each binder runs when the dialog's view is built, and it
 * reads the fields as they stand at that moment. These dialogs are share panels with or without
 * the photo-wall row, success or failure tips with a message, and a prompt that returns to the
 * main screen.
 */
package com.solrotra.zcam.widget;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrotra.zcam.R;
import com.solrotra.zcam.ui.MainActivity;

import me.shaohui.bottomdialog.BottomDialog;

public class BottomBar {

    /**
     * Type codes that show() switches on; mType defaults to 0, which matches no case, so show()
     * displays nothing until setType is called.
     */
    public static final int SHARE = 0x01;
    public static final int SHARE2 = 0x02;
    public static final int SUCCESS = 0x03;
    public static final int FAIL = 0x04;
    public static final int GOTODISCOVERY = 0x05;

    private int mType;
    /**
     * Stays -1 until show() picks the success or fail icon; only the tip binder reads it.
     */
    private int mIconResid = -1;
    private String mContent = null;
    private View.OnClickListener mWxShareListener = null;
    private View.OnClickListener mWfShareListener = null;
    private View.OnClickListener mPwShareListener = null;


    private FragmentManager mFragmentManager;

    private BottomBar(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public static BottomBar create(FragmentManager fm) {
        // A null manager yields null, so callers must check the result before chaining.
        return fm == null ? null : new BottomBar(fm);
    }

    public BottomBar setType(int type) {
        mType = type;
        return this;
    }

    public BottomBar setContent(String content) {
        mContent = content;
        return this;
    }

    public BottomBar setShareListener(View.OnClickListener wx_share, View.OnClickListener wf_share) {
        mWxShareListener = wx_share;
        mWfShareListener = wf_share;
        return this;
    }

    /**
     * Each call builds a new dialog, so calling it twice shows two sheets.
     */
    public void show() {
        switch (mType) {
            case SHARE:
                BottomDialog.create(mFragmentManager)
                        .setLayoutRes(R.layout.sharebar)
                        .setViewListener(view -> initShareView(view))
                        .setTag("share")
                        .show();
                break;
            case SHARE2:
                BottomDialog.create(mFragmentManager)
                        .setLayoutRes(R.layout.sharebar)
                        .setViewListener(view -> initShare2View(view))
                        .setTag("share2")
                        .show();
                break;
            case SUCCESS:
                // The icon is set before the dialog is created, so initTipView finds it when the
                // view is built.
                mIconResid = R.drawable.success;
                BottomDialog.create(mFragmentManager)
                        .setViewListener(view -> initTipView(view))
                        .setLayoutRes(R.layout.tipbar)
                        .setTag("success")
                        .show();
                break;
            case FAIL:
                mIconResid = R.drawable.fail;
                BottomDialog.create(mFragmentManager)
                        .setViewListener(view -> initTipView(view))
                        .setLayoutRes(R.layout.tipbar)
                        .setTag("fail")
                        .show();
                break;
            // Unlike the other cases this dialog gets no tag.
            case GOTODISCOVERY:
                BottomDialog.create(mFragmentManager)
                        .setLayoutRes(R.layout.bottombar_gotodiscovery)
                        .setViewListener(view -> initGotoDiscoveryView(view))
                        .show();
                break;
        }

    }


    /**
     * Fills the shared tip layout with the message from setContent and the icon chosen in show().
     */
    private void initTipView(View view) {
        TextView content = (TextView) view.findViewById(R.id.messagebar_content);
        content.setText(mContent);
        ImageView bg_image = (ImageView) view.findViewById(R.id.messagebar_icon);
        bg_image.setBackgroundResource(mIconResid);
    }

    /**
     * Binds the WeChat and Moments rows to the two listeners from setShareListener; the photo-wall
     * row gets mPwShareListener.
     */
    private void initShareView(View view) {
        RelativeLayout mRlWechat = (RelativeLayout) view.findViewById(R.id.mRlWechat);
        mRlWechat.setOnClickListener(mWxShareListener);

        RelativeLayout mRlWeixinCircle = (RelativeLayout) view.findViewById(R.id.mRlWeixinCircle);
        mRlWeixinCircle.setOnClickListener(mWfShareListener);

        RelativeLayout mRlPhotoWall = (RelativeLayout) view.findViewById(R.id.mRlPhotoWall);
        mRlPhotoWall.setOnClickListener(mPwShareListener);
    }

    /**
     * Same layout as the full share panel, but the photo-wall row is removed with GONE, so it
     * takes no space.
     */
    private void initShare2View(View view) {
        RelativeLayout mRlWechat = (RelativeLayout) view.findViewById(R.id.mRlWechat);
        mRlWechat.setOnClickListener(mWxShareListener);

        RelativeLayout mRlWeixinCircle = (RelativeLayout) view.findViewById(R.id.mRlWeixinCircle);
        mRlWeixinCircle.setOnClickListener(mWfShareListener);

        RelativeLayout mRlPhotoWall = (RelativeLayout) view.findViewById(R.id.mRlPhotoWall);
        mRlPhotoWall.setVisibility(View.GONE);
    }

    private void initGotoDiscoveryView(View view) {
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.gotodiscovery);
        ll.setOnClickListener(v -> {
            // NEW_TASK lets the view's context start the activity even when it is not an Activity,
            // and CLEAR_TASK drops the existing task so MainActivity becomes its only screen.
            Intent intent = new Intent(view.getContext(), MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            view.getContext().startActivity(intent);
        });
    }

}
