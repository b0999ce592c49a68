package com.solrotra.zcam.widget;

import com.felipecsl.asymmetricgridview.AsymmetricItem;
import com.solrotra.zcam.dto.MediaInfo;
import com.solrotra.zcam.dto.UserInfoDTO;
import com.solrotra.zcam.utils.DateParser;

/**
 * One shared media item as the lists, grids and the detail screen show it. In a grid it spans
 * columnSpan x rowSpan cells; position is its index in the list it was built from.
 */
public class CustomItem implements AsymmetricItem {
    private int columnSpan;
    private int rowSpan;
    private int position;

    private String mediaid;
    private String shareid;
    private UserInfoDTO userinfo;
    private String time;
    private String likecount;
    private boolean islike;
    private String description;
    private String commentCount;

    public CustomItem() {
    }

    public CustomItem(int columnSpan, int rowSpan, int position) {
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.position = position;
    }

    /**
     * Copies the fields PhotoDetailOnClickListener copies, plus the description and comment
     * count that the lists and the detail screen show. The time becomes a relative label.
     */
    public void setMediaInfo(MediaInfo mediaInfo) {
        setIslike(mediaInfo.getIslike());
        setLikecount(mediaInfo.getLikecount());
        setMediaid(mediaInfo.getMediaid());
        setTime(DateParser.parseFromDateString(mediaInfo.getCreatetime()));
        setUserinfo(mediaInfo.getUserinfo());
        setShareid(mediaInfo.getShareid());
        description = mediaInfo.getDescription();
        commentCount = mediaInfo.getCommentcount();
    }

    @Override
    public int getColumnSpan() {
        return columnSpan;
    }

    @Override
    public int getRowSpan() {
        return rowSpan;
    }

    public String getMediaid() {
        return mediaid;
    }

    public void setMediaid(String mediaid) {
        this.mediaid = mediaid;
    }

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public UserInfoDTO getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfoDTO userinfo) {
        this.userinfo = userinfo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLikecount() {
        return likecount;
    }

    public void setLikecount(String likecount) {
        this.likecount = likecount;
    }

    public boolean getIslike() {
        return islike;
    }

    /**
     * A null (unknown) like state counts as not liked.
     */
    public void setIslike(Boolean islike) {
        this.islike = Boolean.TRUE.equals(islike);
    }

    public String getDescription() {
        return description;
    }

    public String getCommentCount() {
        return commentCount;
    }
}
