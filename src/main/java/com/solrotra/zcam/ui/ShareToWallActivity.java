/*
 * Screen for sharing a media item to the wall with a text description, and for sending its image
 * to WeChat. On setup it takes the item from APPPararms, shows the author's name and image,
 * downloads the image in the background and asks GPSService for a location. Typing enables the
 * send button. Sending checks the weighted text length, then uploads the description in the
 * background and shows a dialog on the UI thread.
 */
package com.solrotra.zcam.ui;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.solrotra.zcam.R;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.service.GPSService;
import com.solrotra.zcam.utils.APPPararms;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.utils.ToastUtil;
import com.solrotra.zcam.utils.Utils;
import com.solrotra.zcam.widget.CustomItem;
import com.solrotra.zcam.wxapi.WXAPIWrapper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_sharephoto_wall)
@Fullscreen
@WindowFeature({Window.FEATURE_NO_TITLE})
public class ShareToWallActivity extends FragmentActivity implements GPSService.OnMyLocationChanged{
	public static final String TAG = "ShareToWallActivity";
	@ViewById
	TextView idea_cancal;
	@ViewById
	EditText idea_content;
	@ViewById
	RelativeLayout idea_send;
	@ViewById
	RoundedImageView photo;
	// Filled in initAll from the "commentitem" entry of APPPararms; every later step reads the
	// user and media id from it.
	CustomItem mCustomItem;
	@Bean
	APPPararms mAPPPararms;
	@ViewById
	TextView idea_username;
	@ViewById
	TextView location_name;
	@Bean
	GPSService mGPSService;
	// Written by DownloadImg on a background thread; the WeChat handlers pass whatever value it
	// holds when tapped.
	String mLocalMediaPath;
	// Limit in weighted units from calculateWeiboLength, not raw characters; TEXT_REMIND is how
	// close to the limit the remaining count starts to show.
	private static final int TEXT_LIMIT = 140;
	private static final int TEXT_REMIND = 10;

	private TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d(TAG,"onTextChanged");
		}
	
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Log.d(TAG,"beforeTextChanged");

		}
	
		// Only this callback affects state: the send button is enabled exactly when the field
		// holds at least one character.
		public void afterTextChanged(Editable s) {
			
			changeSendButtonBg();
			
		}
		
		private void changeSendButtonBg() {
			if (idea_content.getText().toString().length() >0) {
				highlightSendButton();
			} else {
				sendNormal();
			}
		}
		
	
		private void highlightSendButton() {
			
			idea_send.setEnabled(true);
		}
	};

	@AfterViews
	void initAll() {
		mCustomItem = (CustomItem)mAPPPararms.getdelete("commentitem");
		idea_content.setTag(Boolean.valueOf(false));
		idea_username.setText(mCustomItem.getUserinfo().getNickname());
		Glide.with(this).load(Utils.getImagePath(mCustomItem.getMediaid()))
				.into(photo);
		DownloadImg(mCustomItem.getMediaid());
		idea_content.addTextChangedListener(watcher);
		// Starts disabled, since the field is empty until the watcher sees input.
		sendNormal();
		// The listener is set before getGPS so the location callback has a target when it fires.
		mGPSService.setMonMyLocationChanged(this);
		mGPSService.getGPS();
	}

	@Click(R.id.idea_cancal)
	void actcancel() {
		finish();
	}


	@Click(R.id.idea_send)
	void onIdeaSendClick() {


		if (!idea_content.getText().toString().isEmpty() &&  idea_content.getText().toString().length() != 0) {
			// Uses the weighted length: 280 ASCII characters weigh 140 and pass, while 281 weigh
			// 140.5, which rounds to 141 and is rejected.
			if (calculateWeiboLength(idea_content.getText().toString()) > TEXT_LIMIT) {
				ToastUtil.showShort(
						this,
						"文本超出限制140个字！请做调整");
				
				return;
			}
		}else {
			ToastUtil.showShort(this,"发送的内容不能为空");
			return;
		}
		// When not logged in, nothing is sent and no message is shown.
		if (ShareProperty.bLogin) {
			String openid = ShareProperty.wxUserInfo.getOpenid();
			sendDescriptionAndPhoto(openid,idea_content.getText().toString());
		}
	}

	@Background
	void sendDescriptionAndPhoto(String openid, String desc) {
		// Runs on the background thread, then hands control to aftersendcomment, which is marked
		// to run on the UI thread for the dialog.
		AICloudService.getInstance().share(mCustomItem.getUserinfo().getUserid(),mCustomItem.getMediaid(), desc);
		aftersendcomment();
	}
	
	@UiThread
	void aftersendcomment(){
		// Stores the flag in the shared APPPararms bean, where other screens using the same bean
		// can read it.
		mAPPPararms.put("commentSus", 1);
		Utils.showGotoDiscoveryDialog(this);
	}

	private void sendNormal() {

		idea_send.setEnabled(false);
	}

	public void setLimitTextColor(TextView limitTextView, String content) {
		// Examples: weight 145 shows "-5" in red; 140 shows "0"; 132 shows "8" because 8 is within
		// TEXT_REMIND; 100 leaves the label empty.
		long length = calculateWeiboLength(content);
		if (length > TEXT_LIMIT) {
			long outOfNum = length - TEXT_LIMIT;
			limitTextView.setTextColor(Color.parseColor("#e03f22"));
			limitTextView.setText("-" + outOfNum);
		} else if (length == TEXT_LIMIT) {
			limitTextView.setText("0");
			limitTextView.setTextColor(Color.parseColor("#929292"));
		} else {
			
			if (TEXT_LIMIT - length <= TEXT_REMIND) {
				limitTextView.setText(Long.toString(TEXT_LIMIT - length));
				limitTextView.setTextColor(Color.parseColor("#929292"));
			} else {
				limitTextView.setText("");
			}
		}
	}

	/**
	 * Counts ASCII characters as half a character and others as one, rounded.
	 */
	public long calculateWeiboLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			// Codes 1 to 126 count half and everything else counts one, so "ab" plus one Chinese
			// character weighs 0.5+0.5+1 = 2. Math.round rounds halves up, so three ASCII
			// characters (1.5) count as 2.
			int temp = (int) c.charAt(i);
			if (temp > 0 && temp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}


	@Click(R.id.mTV_wxchat)
	void OnWXChatClick(){
		// The two WeChat handlers differ only in the second argument passed to shareImage.
		WXAPIWrapper.getIstance().shareImage(mLocalMediaPath,0);
	}

	@Click(R.id.mTV_wxcircle)
	void OnWXCircleClick(){
		WXAPIWrapper.getIstance().shareImage(mLocalMediaPath,1);
	}

	@Background
	void DownloadImg(String mediaid){
		mLocalMediaPath = Utils.downloadImg(this,mCustomItem.getMediaid());
	}

	@Override
	public void onMyLocationChanged(AMapLocation loc) {
		// On a permission failure it asks for coarse location only if it is not already granted,
		// and shows the no-permission text either way.
		if(loc.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION){
			//表示没有地理位置权限
			if (ContextCompat.checkSelfPermission(this,
					android.Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
						1);
			}
			location_name.setText("没有定位权限");
		}else {
			location_name.setPressed(true);
			location_name.setText(loc.getAddress());
		}
	}
}
