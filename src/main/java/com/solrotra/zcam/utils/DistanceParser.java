/*
 * Turns a target latitude and longitude into a distance label. It measures the straight-line
 * distance from the last location held by GPSService.
 */
package com.solrotra.zcam.utils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.solrotra.zcam.service.GPSService;

import java.text.DecimalFormat;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class DistanceParser {
    @Bean
    GPSService mGPSService;

    public String calcDistance(Double lat,Double lon){
        String distance = null;
        DPoint targetPoint = new DPoint(lat,lon);
        AMapLocation here = mGPSService.getmLoc();
        // With no known current position, the method returns the location-error label instead of a
        // distance.
        if (here == null){
            distance = "位置异常";
            return distance;
        }
        DPoint herePoint = new DPoint(here.getLatitude(),here.getLongitude());
        // Metres divided by 1000 give kilometres. For example, 1234.5 m becomes 1.2345 and formats
        // as "1.23KM", while 80 m (0.08) takes the within-100-metres label.
        Float distanceValue = CoordinateConverter.calculateLineDistance(targetPoint, herePoint) / 1000;
        if (distanceValue < 0.1) {
            distance = "100米以内";
        }else if(distanceValue < 0.5){
            distance = "500米以内";
        }else {
            DecimalFormat sFormat = new DecimalFormat("##0.00");
            distance = sFormat.format(distanceValue) + "KM";
        }
        return distance;
    }
}
