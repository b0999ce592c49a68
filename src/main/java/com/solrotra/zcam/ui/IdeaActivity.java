/*
 * Lets a logged-in user write a comment on one shared item and send it. On start it reads the
 * target item from mAPPPararms and shows the poster's nickname and the current user's nickname. A
 * text watcher enables and highlights the send button only while the box holds text. A send tap
 * checks that the text is non-empty and weighs at most TEXT_LIMIT, then disables the button and
 * posts the comment on a background thread. It then returns to the UI thread to store a success
 * flag and close the screen.
 */
package com.solrotra.zcam.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.solrotra.zcam.R;
import com.solrotra.zcam.service.AICloudService;
import com.solrotra.zcam.utils.APPPararms;
import com.solrotra.zcam.utils.ShareProperty;
import com.solrotra.zcam.utils.ToastUtil;
import com.solrotra.zcam.widget.CustomItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@Fullscreen
@EActivity(R.layout.activity_idea)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class IdeaActivity extends Activity {
    public static final String TAG = IdeaActivity.class.getSimpleName();

    /**
     * Item being commented on: its share id is the comment target, and its poster's nickname fills
     * the title.
     */
    CustomItem mCustomItem;
    /**
     * Remaining weight at or below which setLimitTextColor starts showing the count of what is
     * left.
     */
    private static final int TEXT_REMIND = 10;
    private static final int TEXT_LIMIT = 140;
    @ViewById
    TextView idea_username;
    @ViewById
    EditText idea_content;
    @ViewById
    TextView idea_send;
    @ViewById
    TextView idea_cancal;
    @ViewById
    TextView inputTypeTitle;
    @Bean
    APPPararms mAPPPararms;

    @AfterViews
    void initAll() {
        // The item must already be stored under "commentitem" before this screen opens, and
        // ShareProperty.wxUserInfo must be set; a null here fails on the nickname lookups just
        // below.
        mCustomItem = (CustomItem) mAPPPararms.getdelete("commentitem");
        idea_username.setText(ShareProperty.wxUserInfo.getNickname());
        inputTypeTitle.setText("评论 " + mCustomItem.getUserinfo().getNickname() + " 的酷图");
        idea_content.setTag(false);
        // Focus is requested through post, so it runs after this setup returns and the view is
        // attached.
        idea_content.post(() -> idea_content.requestFocus());
        // The watcher only reacts to edits, so until the first keystroke the send button keeps the
        // state the layout gives it.
        idea_content.addTextChangedListener(watcher);
    }

    @Click(R.id.idea_cancal)
    void actcancel() {
        finish();
    }

    @Click(R.id.idea_send)
    void sendcommet() {
        if (idea_content.getText().toString().isEmpty() || idea_content.getText().toString().length() == 0) {
            ToastUtil.showShort(this, "发送的内容不能为空");
        } else {
            // Uses the weighted length, not the char count: 280 ASCII letters weigh 140 and pass,
            // while 281 weigh 140.5, round to 141 and are rejected.
            if (calculateWeiboLength(idea_content.getText().toString()) > TEXT_LIMIT) {
                ToastUtil.showShort(this, "文本超出限制140个字！请做调整");
            } else {
                // When no user is logged in, the tap does nothing and no message is shown.
                if (ShareProperty.bLogin) {
                    String openid = ShareProperty.wxUserInfo.getOpenid();
                    // One tap sends one comment: the screen closes once it is sent.
                    idea_send.setEnabled(false);
                    sendcomment(openid);
                }
            }
        }
    }

    @Background
    void sendcomment(String openid) {
        // Runs on a background thread; aftersendcomment is then posted to the UI thread, so the
        // screen closes only after addComment has returned.
        String commentStr = idea_content.getText().toString();
        AICloudService.getInstance().addComment(openid, mCustomItem.getShareid(), commentStr);
        aftersendcomment();
    }

    @UiThread
    void aftersendcomment() {
        // Records 1 under "commentSus" in the shared mAPPPararms before the screen closes.
        mAPPPararms.put("commentSus", 1);
        finish();
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "onTextChanged");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d(TAG, "beforeTextChanged");
        }

        @Override
        public void afterTextChanged(Editable s) {
            changeSendButtonBg();
        }

        // Called after every edit; any non-empty text, even spaces alone, enables sending.
        private void changeSendButtonBg() {
            if (idea_content.getText().toString().length() > 0) {
                highlightSendButton();
            } else {
                sendNormal();
            }
        }

        private void highlightSendButton() {
            idea_send.setBackgroundResource(R.drawable.compose_send_corners_highlight_bg);
            idea_send.setTextColor(Color.parseColor("#fbffff"));
            idea_send.setEnabled(true);
        }

        private void sendNormal() {
            idea_send.setBackgroundResource(R.drawable.compose_send_corners_bg);
            idea_send.setTextColor(Color.parseColor("#b3b3b3"));
            idea_send.setEnabled(false);
        }
    };

    /**
     * Writes a remaining-weight hint into limitTextView. Over the limit it shows the excess in
     * red, so weight 150 shows "-10". Exactly 140 shows "0". From 130 to 139 it shows what is
     * left, so 135 shows "5". Below 130 the text is cleared and the colour is left as it was.
     */
    public void setLimitTextColor(TextView limitTextView, String content) {
        long length = calculateWeiboLength(content);
        if (length > TEXT_LIMIT) {
            long outOfNum = length - TEXT_LIMIT;
            limitTextView.setTextColor(Color.parseColor("#e03f22"));
            limitTextView.setText("-" + outOfNum);
        } else if (length == TEXT_LIMIT) {
            limitTextView.setText("0");
            limitTextView.setTextColor(Color.parseColor("#929292"));
        } else if (TEXT_LIMIT - length <= TEXT_REMIND) {
            limitTextView.setText(Long.toString(TEXT_LIMIT - length));
            limitTextView.setTextColor(Color.parseColor("#929292"));
        } else {
            limitTextView.setText("");
        }
    }

    /**
     * Weighs text for the length limit: each char with code 1 to 126 counts half, and any other
     * char, including CJK, counts one. The total is rounded half up, so "ab中" gives 0.5+0.5+1 = 2,
     * and "abc" gives 1.5, rounded to 2.
     */
    public long calculateWeiboLength(CharSequence text) {
        double len = 0;
        for (int i = 0; i < text.length(); i++) {
            int temp = (int) text.charAt(i);
            if (temp > 0 && temp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }
}
