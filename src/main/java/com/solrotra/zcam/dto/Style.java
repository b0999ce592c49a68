/*
 * Read-only pair of a style ID and its display name, listed under a Template.
 */
package com.solrotra.zcam.dto;

/**
 * 滤镜模板的风格，styleid为"person"的模板适用于人像
 */
public class Style {
    private String styleid;//风格ID
    private String style;//风格名称

    public String getStyleid() {
        return styleid;
    }

    public String getStyle() {
        return style;
    }
}
