// Stand-in for SpringView's DefaultFooter (liaoinstan): the line shown below the list while it is pulled up.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class DefaultFooter extends TextView {

    public DefaultFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("上拉加载");
    }
}
