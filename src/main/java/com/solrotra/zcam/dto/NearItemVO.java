/*
 * Pairs one UserInfoDTO with the list of MediaInfo items that belong to it, added one at a time
 * through addMediaInfo.
 */
package com.solrotra.zcam.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边照片VO
 * 所有周边小区信息
 */
public class NearItemVO {
    private UserInfoDTO mUserInfoDTO;//用户或小区信息
    /**
     * Created empty, so the getter never returns null. It returns the list itself, so a caller's
     * changes to that list show up here.
     */
    private List<MediaInfo> MediaInfoLst = new ArrayList<>();//媒体文件

    public List<MediaInfo> getMediaInfoLst() {
        return MediaInfoLst;
    }

    public UserInfoDTO getmUserInfoDTO() {
        return mUserInfoDTO;
    }

    public void setmUserInfoDTO(UserInfoDTO mUserInfoDTO) {
        this.mUserInfoDTO = mUserInfoDTO;
    }

    public void addMediaInfo(MediaInfo tMediaInfo) {
        MediaInfoLst.add(tMediaInfo);
    }

}
