/*
 * Pairs a Template with a thumbnail path and keeps the view holder last bound to it, so an adapter
 * can reach a row's views from the item.
 */
package com.solrotra.zcam.widget;

import com.solrotra.zcam.dto.Template;

public class FilterEffect {

    private String path;
    /**
     * Typed as Object; FilterAdapter stores its EffectHolder here and casts it when read.
     */
    private Object viewHolder;

    private Template template;
    public FilterEffect(Template template, String path) {
        this.template = template;
        this.path = path;
    }

    public Template getTemplate() {
        return template;
    }

    public String getPath() {
        return path;
    }

    public Object getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(Object viewHolder) {
        this.viewHolder = viewHolder;
    }
}
