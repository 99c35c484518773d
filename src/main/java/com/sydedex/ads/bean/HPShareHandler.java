/*
 * Carries what a share call needs from its caller: the IShareListener that receives the result and
 * the back class name. DouYinShareProvider rejects a share unless both are set.
 */
package com.sydedex.ads.bean;

import com.sydedex.ads.listener.IShareListener;

/**
 * @Description: 分享参数
 */
public class HPShareHandler {
    /**
     * Package-private, so classes in this package can also set it without the setter.
     */
    IShareListener mListener;
    String backClassName;

    public String getBackClassName() {
        return backClassName;
    }

    public IShareListener getListener() {
        return mListener;
    }

    public void setBackClassName(String backClassName) {
        this.backClassName = backClassName;
    }

    public void setListener(IShareListener mListener) {
        this.mListener = mListener;
    }
}
