/*
 * Static helpers for screen geometry. They convert between dp, px, sp and physical units, and read
 * status and navigation bar heights from the system "android" dimen resources. They also detect
 * tall screens (aspect at least 1.97) and a navigation bar, and compute a banner's vertical
 * position. getScreenMetrics and getBannerPoint combine isAllScreenDevice, isNavigationBarExist
 * and getNavigationHeight. isAllScreenDevice caches its first answer in two volatile statics, so
 * later calls return it whatever context they pass.
 */
package com.sydedex.ads.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

// PX：像素 DIP：即 DP 密度无关像素 SP：字体增加
public class DisplayUtil {

    /**
     * Same numeric codes as the COMPLEX_UNIT constants of android.util.TypedValue; applyDimension
     * switches on them.
     */
    public static final int COMPLEX_UNIT_PX = 0;
    public static final int COMPLEX_UNIT_DIP = 1;
    public static final int COMPLEX_UNIT_SP = 2;
    public static final int COMPLEX_UNIT_PT = 3;
    public static final int COMPLEX_UNIT_IN = 4;
    public static final int COMPLEX_UNIT_MM = 5;
    private static final String TAG = "wxx";
    private static final String NAVIGATION = "navigationBarBackground";
    /**
     * Cached result of isAllScreenDevice, meaningful only once mHasCheckAllScreen is true; both
     * are volatile so other threads see the cached values.
     */
    private static volatile boolean mIsAllScreenDevice;
    private static volatile boolean mHasCheckAllScreen;


    //--------------------------------------------------------------  虚拟按键区域

    public static int getStatusBar(Context context) {
        // Returns -1 for a non-Activity context; otherwise it returns the top edge of the window's
        // visible display frame, taken as the status bar height.
        int statusBar = -1;
        Rect rectangle = new Rect();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            statusBar = rectangle.top;
        }
        return statusBar;
    }

    /**
     * 获取手机屏幕宽高
     * 
     * @param context 上下文
     * @return Point
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // On API 17 and up the real metrics include the system bars, so the width and height cover
        // the full display.
        if (Build.VERSION.SDK_INT >= 17) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getRealMetrics(dm);
            }
        }
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        Activity activity = (Activity) context;
        // The bar is subtracted only on a tall screen that has a navigation bar view: height 2340
        // with a 130 px bar gives 2210.
        if (isNavigationBarExist(activity) && isAllScreenDevice(activity)) {
            screenHeight -= getNavigationHeight(activity);
        }
        Log.i(TAG, "Screen Width = " + screenWidth + " Height = " + screenHeight + " densityDpi = " + dm.densityDpi);
        return new Point(screenWidth, screenHeight);
    }

    public static int getNavigationHeight(Context context) {

        if (context == null) {

            return 0;

        }

        Resources resources = context.getResources();
        // Looked up by name in the android package; an id of 0 means not found, and the height
        // then stays 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen",

                "android");
        int height = 0;

        if (id > 0) {

            height = resources.getDimensionPixelSize(id);

        }

        return height;
    }


    /**
     * 判断是否有虚拟导航按键
     * 
     * @param context 上下文
     * @return boolean true:有虚拟按键栏
     */
    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Returns false both when the system flag is false and when the resource does not exist.
        if (resourceId > 0) {
            return res.getBoolean(resourceId);
        }
        return false;
    }



    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 is 27.5, which
        // becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding: 100 px at density 3.0 is 33.33, which becomes 33.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Unknown unit codes return 0. COMPLEX_UNIT_PT falls through to the final return, 1/72 inch
     * per point; mm uses 1/25.4 inch.
     */
    public static float applyDimension(Context context, int unit, float value) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        switch (unit) {
            case COMPLEX_UNIT_PX:
                return value;
            default:
                return 0.0F;
            case COMPLEX_UNIT_SP:
                return value * metrics.scaledDensity;
            case COMPLEX_UNIT_DIP:
                return value * metrics.density;
            case COMPLEX_UNIT_MM:
                // Horizontal dpi is used for every length: 10 mm at xdpi 400 gives 10 × 400 ×
                // 0.03937, about 157.5 px.
                return value * metrics.xdpi * 0.03937008F;
            case COMPLEX_UNIT_IN:
                return value * metrics.xdpi;
            case COMPLEX_UNIT_PT:
        }
        return value * metrics.xdpi * 0.013888889F;
    }

    public static int getStatusBarHeight(Context context) {

        // Returns -1 when the resource is missing, unlike getNavigationHeight, which returns 0.
        int height = -1;

        Resources resources = context.getResources();

        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            height = context.getResources().getDimensionPixelSize(id);
        }

        return height;
    }

    /**
     * 判断是否为全面屏
     * @param context 上下文
     * @return boolean
     */
    public static boolean isAllScreenDevice(Context context) {
        // The first call decides for as long as the class stays loaded; later calls ignore their
        // context and return the cached answer.
        if (mHasCheckAllScreen) {
            return mIsAllScreenDevice;
        }
        // The flags are set before measuring, so the early return below or a missing WindowManager
        // leaves false cached.
        mHasCheckAllScreen = true;
        mIsAllScreenDevice = false;
        // 低于 API 21的，都不会是全面屏。。。
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float width;
            float height;
            // Sides are sorted so orientation does not matter: 1080 by 2340 gives 2.17, which is
            // at least 1.97, so true; 1080 by 1920 gives 1.78, so false.
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }
            if (height / width >= 1.97f) {
                mIsAllScreenDevice = true;
            }
        }
        return mIsAllScreenDevice;
    }

    /**
     * 判断虚拟触控键是否存在
     * 
     * @param activity activity
     * @return true 表示存在
     */
    public static boolean isNavigationBarExist(Activity activity) {

        ViewGroup vp = (ViewGroup) activity.getWindow().getDecorView();

        if (vp != null) {
            for (int i = 0; i < vp.getChildCount(); i++) {
                vp.getChildAt(i).getContext().getPackageName();
                // -1 is the no-id value; children without an id are skipped before their resource
                // name is looked up.
                if (vp.getChildAt(i).getId() != -1) {
                    String id = activity.getResources().getResourceEntryName(vp.getChildAt(i).getId());
                    // The bar counts as present only when a direct child of the decor view has the
                    // entry name navigationBarBackground.
                    if (NAVIGATION.equals(id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 计算 banner 的纵向位置
     * 
     * @param activity activity
     * @return banner 的纵向位置
     */
    public static int getBannerPoint(Activity activity, int screenHeight, int bannerHeight) {
        // Every branch below overwrites this starting value.
        int point = screenHeight;

        if (isAllScreenDevice(activity)) {
            if (isNavigationBarExist(activity)) {

                // Maker names must match exactly, including case; for these makers the bar height
                // is added, and for others it is subtracted. With screen 2210, bar 130 and banner
                // 150, the listed makers get 2190 and others get 1930; a screen that is not tall
                // gets 2060.
                if ("samsung".equals(Build.MANUFACTURER) || "Xiaomi".equals(Build.MANUFACTURER)
                        || "vivo".equals(Build.MANUFACTURER)) {
                    Logger.v("samsung fullScreen getBannerPoint");
                    point = screenHeight + getNavigationHeight(activity) - bannerHeight;
                } else {
                    Logger.v("fullScreen virtualKey getBannerPoint");
                    point = screenHeight - getNavigationHeight(activity) - bannerHeight;
                }

            } else {
                Logger.v("fullScreen gesture getBannerPoint");
                // A tall screen with no bar view still subtracts getNavigationHeight, which reads
                // the dimen resource whether or not a bar is shown.
                point = screenHeight - getNavigationHeight(activity) - bannerHeight;
            }
        } else {
            Logger.v("not fullScreen getBannerPoint");
            point = screenHeight - bannerHeight;
        }
        return point;
    }

    /**
     * 判断设备是否显示虚拟按键栏
     * @param activity activity
     * @return true 为显示，反之
     */
    public static boolean isNavigationBarShow(Activity activity) {
        boolean show;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // On API 17 and up the bar counts as shown when the real height differs from the app's
            // usable height; only the y sizes are compared.
            show = realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // On older devices, having neither a hardware menu key nor a back key is taken to mean
            // an on-screen bar.
            show = !(menu || back);
        }
        return show;
    }

    /**
     * 获取屏幕高宽比
     *
     * @param context 上下文
     * @return float
     */
    public static float getScreenRate(Context context) {
        // Height over width from getScreenMetrics, so the context must be an Activity and the bar
        // deduction applies: 1080 by 2210 gives about 2.05.
        Point screenSize = getScreenMetrics(context);
        return (float) screenSize.y / (float) screenSize.x;
    }
}
