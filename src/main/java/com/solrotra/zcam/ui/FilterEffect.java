/*
 * Holds a template and the path of its thumbnail image; both are set once in the constructor and
 * only read afterwards.
 */
package com.solrotra.zcam.ui;

import com.solrotra.zcam.dto.Template;

public class FilterEffect {

    private Template template ;
    private String path ;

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
}
