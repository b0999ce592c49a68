/*
 * Lists filter effects in an AdapterView, each row showing a thumbnail, the template name, its
 * styles joined by commas, and a selection mask. Selection is held as two indexes: setSelectFilter
 * records the new index and moves the old one to lastSelectFilter, then setSelected or
 * setUnSelected flips masks directly through the holder each FilterEffect received in getView.
 * Those two methods therefore need getView to have run for the positions involved.
 */
package com.solrotra.zcam.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solrotra.zcam.R;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
    /**
     * Index of the selected effect, or -1 for none.
     */
    private int selectFilter = -1;
    /**
     * Set only by setSelectFilter, so it is the index that was selected just before the current
     * one.
     */
    private int lastSelectFilter = -1; // if no last selected Pos,it's value is -1
    List<FilterEffect> filterUris;
    Context mContext;

    public FilterAdapter(Context context, List<FilterEffect> uris) {
        filterUris = uris;
        mContext = context;
    }

    class EffectHolder {
        ImageView filteredImg;
        TextView filterName;
        TextView filterStyle;
        FrameLayout selectedMask;
    }

    /**
     * Call after setSelectFilter: with 2 selected then setSelectFilter(5), this hides the mask of
     * item 2 and shows the mask of item 5. selectFilter must be a valid index here.
     */
    public void setSelected() {
        //cancel last selected Pos
        if (lastSelectFilter != -1) {
            FilterEffect effect = (FilterEffect) getItem(lastSelectFilter);
            EffectHolder holder = (EffectHolder) effect.getViewHolder();
            holder.selectedMask.setVisibility(View.INVISIBLE);
        }
        FilterEffect effect = (FilterEffect) getItem(selectFilter);
        EffectHolder holder = (EffectHolder) effect.getViewHolder();
        holder.selectedMask.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the current mask, then clears the selection, which moves the old index into
     * lastSelectFilter.
     */
    public void setUnSelected() {
        FilterEffect effect = (FilterEffect) getItem(selectFilter);
        EffectHolder holder =  (EffectHolder) effect.getViewHolder();
        holder.selectedMask.setVisibility(View.INVISIBLE);
        setSelectFilter(-1);
    }

    public void setSelectFilter(int selectFilter) {
        this.lastSelectFilter = this.selectFilter; // save last selected pos
        this.selectFilter = selectFilter;
    }

    public int getSelectFilter() {
        return selectFilter;
    }

    @Override
    public int getCount() {
        return filterUris.size();
    }

    @Override
    public Object getItem(int position) {
        return filterUris.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EffectHolder holder;
        // Reuses the holder stored in the view's tag so recycled rows skip inflation and lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bottom_filter, null);
            holder = new EffectHolder();
            holder.filteredImg = (ImageView) convertView.findViewById(R.id.small_filter);
            holder.filterName = (TextView) convertView.findViewById(R.id.filter_name);
            holder.filterStyle = (TextView)convertView.findViewById(R.id.filter_style);
            holder.selectedMask = (FrameLayout) convertView.findViewById(R.id.selected_mask);
            convertView.setTag(holder);
        } else {
            holder = (EffectHolder) convertView.getTag();
        }
        // set select status
        if (position != selectFilter) {
            holder.selectedMask.setVisibility(View.INVISIBLE);
        } else {
            holder.selectedMask.setVisibility(View.VISIBLE);
        }

        FilterEffect effect = (FilterEffect) getItem(position);

        // fitCenter scales the thumbnail to fit; a failed load shows the broken-link drawable.
        Glide.with(mContext).load(effect.getPath())
                .fitCenter()
                .error(R.drawable.picture_broken_link)
                .into(holder.filteredImg);
        holder.filterName.setText(effect.getTemplate().getName());
        StringBuilder stringBuilder = new StringBuilder();
        // Joins style names with commas, for example styles a and b give "a,b"; a template with no
        // styles gives an empty string.
        for (int i = 0; i < effect.getTemplate().getStyles().size(); i++) {
            if (i == 0)
                stringBuilder.append(effect.getTemplate().getStyles().get(i).getStyle());
            else {
                stringBuilder.append(",");
                stringBuilder.append(effect.getTemplate().getStyles().get(i).getStyle());
            }
        }
        String style = stringBuilder.toString();
        holder.filterStyle.setText(style);
        // Records the holder last bound to this effect so setSelected and setUnSelected can reach
        // its mask later.
        effect.setViewHolder(holder);
        return convertView;
    }
}
