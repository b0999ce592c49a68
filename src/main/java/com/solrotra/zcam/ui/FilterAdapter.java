/*
 * Supplies the rows of a horizontal list of filter choices. Each row shows a square thumbnail
 * loaded by Glide from the effect's path, the template's name, and its style names joined with
 * commas. getView inflates the row layout only when no recycled view is offered, and caches the
 * three child views in an EffectHolder stored as the view's tag, so reused rows skip the lookups.
 * The adapter keeps the caller's list rather than a copy, so its count and items follow whatever
 * that list holds when the list view asks. It also stores a selected position that callers set and
 * read back.
 */
package com.solrotra.zcam.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrotra.zcam.R;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

    Context mContext;
	List<FilterEffect> filterUris = null ;
	/**
	 * Position last chosen by the caller; it starts at 0 and is not checked against the list size.
	 */
	private int selectFilter = 0 ;

	public FilterAdapter(Context context,List<FilterEffect> list) {
		filterUris = list;
		mContext = context ;
	}
	
	public void setSelectFilter(int selectFilter) {
		this.selectFilter = selectFilter;
	}
	
	public int getSelectFilter(){
		return this.selectFilter ;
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
		// The position doubles as the id, so an id belongs to a slot in the list rather than to a
		// particular effect.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        EffectHolder holder = null;
        // A null convertView means no recycled row is offered, so a new row is inflated and its
        // holder built; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bottom_filter, null);
            holder = new EffectHolder();
           
            holder.filteredImg = (ImageView) convertView.findViewById(R.id.small_filter);
            holder.filterName = (TextView) convertView.findViewById(R.id.filter_name);
            holder.filterStyle = (TextView) convertView.findViewById(R.id.filter_style);
            
            convertView.setTag(holder);
        } else {
            holder = (EffectHolder) convertView.getTag();
        }

        FilterEffect effect = (FilterEffect) getItem(position);
        // override(100, 100) with centerCrop yields a 100x100 square thumbnail, and
        // DiskCacheStrategy.RESULT keeps that resized result in the disk cache rather than the
        // source image.
        Glide.with(mContext).load(effect.getPath())
                .override(100, 100)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .centerCrop()
                .into(holder.filteredImg);

        holder.filterName.setText(effect.getTemplate().getName());
        
        // Joins style names with commas, so styles A, B and C give "A,B,C"; an empty style list
        // leaves the empty string and the style label shows nothing.
        String style = "";
        for(int i=0; i<effect.getTemplate().getStyles().size(); i++){
        	if(i==0){
        		style = effect.getTemplate().getStyles().get(i).getStyle();
        	}
        	else{
        		style = style + "," + effect.getTemplate().getStyles().get(i).getStyle();
        	}
        }

        holder.filterStyle.setText(style);

        return convertView;
    }
	
	/**
	 * Per-row cache of child views, attached to the row as its tag so findViewById runs once per
	 * inflated row.
	 */
	class EffectHolder {
        ImageView filteredImg;
        TextView filterName;
        TextView filterStyle ;
    }
}
