/*
 * Derives grid thumbnail sizing from the screen width: the gap is a fixed fraction of the
 * preferred length, the column count is how many preferred cells fit, and the cell width then
 * stretches to fill the row.
 */
package com.elrerex.tool.grid;

import android.content.Context;

import com.elrerex.tool.log.Logger;

public class ThumbConfigurator {

    private static final String TAG = ThumbConfigurator.class.getSimpleName();

    public static int spacing(float thumbnailMinLength){
        // The gap is 2% of the length, rounded, so 200 gives 4.
        float scale = 0.02f;
        return Math.round(thumbnailMinLength * scale);
    }
    
    public static int computeColumnCount(int columnWidth, float space, float[] screenSize){
        int columnCount = 4;
        try{
            float screenWidth = screenSize[0];
            // columnWidth is not used; the count stays 4 when the array lookup throws, e.g. for a
            // null or empty screenSize.
            columnCount = (int)Math.floor(screenWidth / space);
        }catch(Throwable t){
            
        }
        return columnCount;
    }
    
    public static ThumbConfig createConfig(Context context, float preferredThumbMinLength, float parentPadding){
        Logger.warn(TAG, "preferredThumbMinLength:"+preferredThumbMinLength + ", parentPadding:" + parentPadding);
        float[] screen = DisplayUtil.getScreenSize(context);
        float screenWidth = screen[0];
        Logger.warn(TAG, "screen:"+screen[0] + "x" + screen[1]);
        int spacing = spacing(preferredThumbMinLength);
        // For width 1080, preferred 200 and padding 10: gap 4, count round(1064 / 204 = 5.22) = 5.
        int columnCount = Math.round((screenWidth + spacing - parentPadding * 2) / (preferredThumbMinLength + spacing));
        ThumbConfig config = new ThumbConfig();
        // Solves n*w + (n-1)*s = W - 2p for w, and the -0.5 biases the rounding down: round(1064/5
        // - 4.5) = 208, and 5*208 + 4*4 = 1056 fits in 1060.
        int columnWidth = Math.round((screenWidth + spacing - parentPadding * 2) / (columnCount * 1.0f) - spacing - 0.5f);
        config.thumbLength = columnWidth;
        config.rowAndColumnSpace = spacing;
        config.columnNum = columnCount;
        config.columnWidth = config.thumbLength;
        Logger.warn(TAG, "configure:"+config);
        return config;
    }

}
