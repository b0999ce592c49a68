/*
 * Builds a bottom-sheet menu on top of BottomDialog with chained setters, then show() inflates one
 * of two layouts by type. The delete layout has an optional message, a delete button that can be
 * hidden and a cancel button; the detail layout adds a save button. Every button routes to
 * onClick, which runs the matching caller listener and then dismisses the dialog. Setters should
 * run before show(), since the fields are read when the dialog builds its view.
 */
package com.solrotra.zcam.widget;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.solrotra.zcam.R;

import me.shaohui.bottomdialog.BottomDialog;

public class ListBottomBar implements View.OnClickListener {
    /**
     * Values for setType; DELETE is the default.
     */
    public static final int DELETE = 1;
    public static final int DETAIL = 2;
    private int mType = DELETE;
    private View.OnClickListener mDeleteListener = null;
    private View.OnClickListener mSaveListener = null;
    private FragmentManager mFragmentManager;
    BottomDialog dialog;
    /**
     * A null message hides the text line at the top of the menu.
     */
    String strMsg = null;
    boolean bHideDelete = false;
    private ListBottomBar(FragmentManager fragmentManager){
        mFragmentManager = fragmentManager;
    }
    /**
     * Returns null when no FragmentManager is given, so a chained call on the result would throw.
     */
    public static ListBottomBar create(FragmentManager fragmentManager){
        if(fragmentManager == null)
            return null;
        return new ListBottomBar(fragmentManager);
    }
    public ListBottomBar setTopMenuMsg(String msg){
        strMsg = msg;
        return this;
    }
    public ListBottomBar setType(int type){
        mType = type;
        return this;
    }
    public ListBottomBar setDeleteListener(View.OnClickListener aListener){
        mDeleteListener = aListener;
        return this;
    }
    public ListBottomBar setSaveListener(View.OnClickListener aListener){
        mSaveListener = aListener;
        return this;
    }
    public ListBottomBar sethideDelete(boolean bhide){
        bHideDelete = bhide;
        return this;
    }
    public void show(){
        // Any type other than DELETE or DETAIL shows nothing and leaves dialog null.
        switch (mType){
            case DELETE:{
                dialog = BottomDialog.create(mFragmentManager);
                dialog.setLayoutRes(R.layout.listbottombar_delete)
                        .setViewListener( view -> initDeleteView(view))
                        .show();
            }break;
            case DETAIL:{
                dialog = BottomDialog.create(mFragmentManager);
                dialog.setLayoutRes(R.layout.listbottombar_detail)
                        .setViewListener( view -> initDetailView(view))
                        .show();
            }break;
        }
    }
    /**
     * Shared setup for both layouts: message, delete and cancel.
     */
    private void  initView(View view){
        //设置内容
        TextView textcontent = (TextView) view.findViewById(R.id.listbottombar_content);
        if(strMsg == null){
            textcontent.setVisibility(View.GONE);
        }else{
            textcontent.setText(strMsg);
        }
        //设置 "删除"
        TextView textdelete = (TextView) view.findViewById(R.id.listbottombar_delete);
        // A hidden delete button still gets the click listener but cannot be tapped while gone.
        if(bHideDelete){
            textdelete.setVisibility(View.GONE);
        }
        textdelete.setOnClickListener(this);
        //设置"取消"
        TextView textcancel = (TextView) view.findViewById(R.id.listbottombar_cancel);
        textcancel.setOnClickListener(this);
    }
    private void initDeleteView(View view) {
        initView(view);
    }
    private void initDetailView(View view) {
        initView(view);
        TextView textsave = (TextView) view.findViewById(R.id.listbottombar_save);
        textsave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Delete and save run the caller's listener first; every button, cancel included, then
        // dismisses the dialog.
        switch (v.getId()){
            case R.id.listbottombar_delete:{
                // Invoked without a null check, so a delete listener must be set before the delete
                // button is shown.
                mDeleteListener.onClick(v);
            }break;
            case R.id.listbottombar_save:{
                // Likewise the save listener must be set whenever the DETAIL type is shown.
                mSaveListener.onClick(v);
            }break;
        }
        if(dialog!=null)
            dialog.dismiss();
    }
}
