/*
 * Turns data into display choices. It picks an image URL variant from the screen density, and maps
 * a hotness text or an integer banner code to a drawable resource id, where 0 means no banner. It
 * also checks whether an active network connection exists. Each method is static and stateless.
 */
package com.sellano.bensbargains.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellano.bensbargains.R;
import com.sellano.bensbargains.domain.ImageUrls;

public class DisplayUtils {
    /**
     * Thresholds on density: 1.5 gives small, 2.0 or 2.75 gives medium, and 3.0 or more gives
     * large. A null ImageUrls returns an empty string instead of null.
     */
    public static String getImageUrl(Context context, ImageUrls imageUrl) {
        String result = null;
        float density = context.getResources().getDisplayMetrics().density;
        if (imageUrl != null){
            if (density < 2) {
                result = imageUrl.getSmall();
            } else if (density < 3) {
                result = imageUrl.getMedium();
            } else {
                result = imageUrl.getLarge();
            }
        } else {
            result = new String();
        }

        return result;
    }

    /**
     * The constant is the receiver of equals, so a null hotnessText is handled and returns 0, as
     * does any text other than EXPIRED or SOLD OUT.
     */
    public static int getResourceForHotness(String hotnessText) {
        int result = 0;
        if(Constants.DEAL_HOTNESS_EXPIRED.equals(hotnessText)){
            result = R.drawable.ic_banner_expired;
        } else if (Constants.DEAL_HOTNESS_SOLD.equals(hotnessText)){
            result = R.drawable.ic_banner_sold;
        }
        return result;
    }

    /**
     * Only 0 gives no banner (0). Codes 3, 4, 8 and 12 have their own drawables, and every other
     * value, such as 5 or -1, falls to the best-seller banner.
     */
    public static int getResourceFromBanner(int attribute) {
        int result = 0;
        switch (attribute) {
            case 0:
                result = 0;
                break;
            case 8:
                result = R.drawable.ic_banner_selling_out;
                break;
            case 4:
                result = R.drawable.ic_banner_monday;
                break;
            case 3:
                result = R.drawable.ic_banner_friday;
                break;
            case 12:
                result = R.drawable.ic_banner_gift_idea;
                break;
            default:
                result = R.drawable.ic_banner_best_seller;
        }
        return result;
    }

    /**
     * False when the connectivity service is unavailable, when there is no active network, or when
     * that network is not connected.
     */
    public static Boolean isNetworkAvailable(Context context) {
        boolean result;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null){
            result = false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            result = networkInfo != null && networkInfo.isConnected();
        }
        return result;
    }
}
