/*
 * Measures the default display of an Activity and keeps the result in width and height, read
 * through the getters. Both start at 0 and stay 0 until judge or screenSize runs. judge keeps the
 * physical mode size only when it equals the usable size, and otherwise keeps the usable size.
 * screenSize takes the real full size on API 19 and up, and the usable size below that. Whichever
 * of the two methods ran last decides the values the getters return.
 */
package com.sydedex.ads.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class PhoneScreenSizeUtil {

    private int width = 0;
    private int height = 0;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;

    }


    /**
     * getMode needs API 23; below it the physical size stays 0. Physical size is kept only when it
     * equals the usable size; otherwise the usable size is stored.
     */
    public void judge(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        int mFullScreenSizeWidth = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? wm.getDefaultDisplay().getMode().getPhysicalWidth() : 0;

        int mFullScreenSizeHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? wm.getDefaultDisplay().getMode().getPhysicalHeight() : 0;

        Point mDisplaySize = new Point();

        wm.getDefaultDisplay().getSize(mDisplaySize);

        Logger.d("mFullScreenSizeWidth: " + mFullScreenSizeWidth + " , mFullScreenSizeHeight: " + mFullScreenSizeHeight + " , mDisplaySize.x: " + mDisplaySize.x + " , mDisplaySize.y: " + mDisplaySize.y);
        // Below API 23 the physical size is 0 and never matches, so the usable size is kept. With
        // physical 1080 by 2400 and usable 1080 by 2270, the usable 1080 by 2270 is stored.
        if (mDisplaySize.x == mFullScreenSizeWidth && mDisplaySize.y == mFullScreenSizeHeight) {

            width = mFullScreenSizeWidth;
            height = mFullScreenSizeHeight;

        } else {
            width = mDisplaySize.x;
            height = mDisplaySize.y;

        }
    }


    public void screenSize(Context context) {

        // A null context leaves width and height at their previous values.
        if (context == null) {
            Logger.e("screenSize failed. sContext: " + context);
            return;
        }


        // Any context that is not an Activity fails this cast.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        Point point = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            display.getRealSize(point); // 屏幕尺寸

        } else {
            display.getSize(point); // 除去状态栏和虚拟按键栏的显示区域尺寸
        }

        width = point.x;

        height = point.y;

    }
}
