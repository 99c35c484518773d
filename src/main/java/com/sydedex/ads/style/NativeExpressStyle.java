/*
 * Holds one setting for native express ads, the corner radius, which defaults to 0 and accepts any
 * int. radius(int) builds a style with that value, and BaseAds.loadNativeExpress stores it per
 * posId.
 */
package com.sydedex.ads.style;

/**
 * 原生模板广告的样式参数
 */
public class NativeExpressStyle {

    /**
     * 圆角弧度
     */
    private int radius = 0;

    public static NativeExpressStyle radius(int radius) {
        NativeExpressStyle style = new NativeExpressStyle();
        style.setRadius(radius);
        return style;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * 设置圆角矩形背景
     * 
     * @param radius 圆角弧度
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

}
