/*
 * Measures the gap between a moment and the current clock, then picks the first band the gap fits:
 * under a minute, minutes, hours, days, 30-day months or 365-day years.
 */
package com.solrotra.zcam.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换为一个相对的时间
 */
public class DateParser {
	private DateParser()
	{
	}

	public static String parse(Date date) {
		Date now = new Date();
		
		// 用系统当前时间减去需要比较的时间，比较时间 = （系统当前时间的毫秒 - date的毫秒） 
		long milliSecond = 0;

        // A null date leaves the gap at 0, and a future date gives a negative gap. Both land in
        // the under-a-minute band.
        if (date != null) {
            milliSecond = now.getTime() - date.getTime(); 
        }
        if (milliSecond < 60 * 1000) {
        	return "刚刚";
        } else if (milliSecond < 60 * 60 * 1000) {
        	return String.format("%d分钟前", milliSecond / (60 * 1000));
        } else if (milliSecond < 24 * 60 * 60 * 1000) {
        	return String.format("%d小时前", milliSecond / (60 * 60 * 1000)); 
        } else if (milliSecond < ((long)30 * 24 * 60 * 60 * 1000)) {
        	return String.format("%d天前", milliSecond / (24 * 60 * 60 * 1000)); 
        } else if (milliSecond < ((long)365 * 24 * 60 * 60 * 1000)) {
        	return String.format("%d月前", milliSecond / ((long)30 * 24 * 60 * 60 * 1000)); 
        } else {
        	return String.format("%d年前", milliSecond / ((long)365 * 24 * 60 * 60 * 1000)); 
        }
	}

	public static String parseFromDateString(String dateString) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(dateString);
		} catch (ParseException e) {
			return null;
		}
		
		return parse(date);
	}
}
