/*
 * Read-only filter template that Gson fills from either template-list call, with its own name and
 * a nested list of styles.
 */
package com.solrotra.zcam.dto;

import java.util.List;

/**
 * 滤镜模板
 */
public class Template {
    private String mediaid;//模板ID，处理时作为mode
    private String name;//模板名称
    private List<Style> styles;//风格

    public String getMediaid() {
        return mediaid;
    }

    public String getName() {
        return name;
    }

    public List<Style> getStyles() {
        return styles;
    }
}
