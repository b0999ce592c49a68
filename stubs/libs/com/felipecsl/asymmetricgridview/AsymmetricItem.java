// Stand-in for AsymmetricGridView's AsymmetricItem (felipecsl): how many columns and rows one grid item spans.
package com.felipecsl.asymmetricgridview;

public interface AsymmetricItem {

    int getColumnSpan();

    int getRowSpan();
}
