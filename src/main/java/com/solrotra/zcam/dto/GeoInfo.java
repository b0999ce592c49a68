/*
 * Holds a coordinate pair as boxed Doubles, so either value may be null.
 */
package com.solrotra.zcam.dto;

/**
 * 地理信息，取自上传图片的EXIF GPS
 */
public class GeoInfo {
    private Double lat;//纬度
    private Double lon;//经度

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }
}
