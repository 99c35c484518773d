/*
 * Shares one local video or picture file through SsGameApi.douYinShare and reports the outcome to
 * the caller's IShareListener. share checks, in order, that the content has a file path, that the
 * handler has a back class name and a listener, and that the file exists. If any check fails it
 * logs and returns without calling the listener. Otherwise it fills a DouYinShareDTO and passes a
 * callback that turns onFail into hippoShareFailed and onSuc into hippoShareSuccess.
 */
package com.sydedex.ads.provider;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.sydedex.ads.provider.base.BaseShare;
import com.sydedex.ads.bean.HPShareHandler;
import com.sydedex.ads.bean.ShareContentInfo;
import com.sydedex.ads.bean.ShareType;
import com.sydedex.ads.listener.IShareListener;
import com.sydedex.ads.utils.Logger;
import com.ss.union.game.sdk.SsGameApi;
import com.ss.union.sdk.videoshare.callback.DouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.DouYinShareDTO;
import com.ss.union.sdk.videoshare.result.DouYinShareResult;

import java.io.File;

/**
 * @Description: 抖音分享提供器
 */
public class DouYinShareProvider extends BaseShare {

    public void share(final Activity act, ShareType type, ShareContentInfo content, final HPShareHandler handler) {
        if (content == null || TextUtils.isEmpty(content.getFilePath())) {
            Log.e("hippo_sdk", "DouYinShare content is null！");
            return;
        }

        if (handler == null || TextUtils.isEmpty(handler.getBackClassName()) || handler.getListener() == null) {
            Log.e("hippo_sdk", "HippoShare HPShareHandler error!");
            return;
        }


        // Captured as final so the anonymous callback can use it after share returns; the handler
        // check above means it is non-null here.
        final IShareListener shareListener = handler.getListener();

        // Only the path's existence is checked. The media type comes from type alone: VIDEO maps
        // to a video share, and anything else, null included, maps to a picture share.
        File f = new File(content.getFilePath());
        if (!f.exists()) {
            Log.e("hippo_sdk", "The douYinShare file is not exist");
            return;
        }
        // 抖音分享参数赋值
        DouYinShareDTO douYinShareDTO = new DouYinShareDTO();
        // 消息类型
        douYinShareDTO.type = ShareType.VIDEO.equals(type) ? DouYinShareDTO.Type.VIDEO: DouYinShareDTO.Type.PICTURE;
        // 调用分享的Activity
        douYinShareDTO.activity = act;
        Logger.d("DouYin Share backClassName:" + handler.getBackClassName());
        douYinShareDTO.backClassName = handler.getBackClassName();
        // 文件路径，内容至少包含一条
        douYinShareDTO.pathList.add(content.getFilePath());
        // 发起调用
        SsGameApi.douYinShare(new DouYinShareCallback() {
            @Override
            public void onFail(DouYinShareResult douYinShareResult) {
                // The SDK's error number and message only go to the log; the listener is told only
                // that the share failed.
                Logger.e("Douyin share failed:errorCode=" + douYinShareResult.getErrNo() + ", errorMessage:" + douYinShareResult.getErrMsg());
                if (shareListener != null) {
                    shareListener.hippoShareFailed();
                }
            }

            @Override
            public void onSuc(DouYinShareResult douYinShareResult) {
                if (shareListener != null) {
                    shareListener.hippoShareSuccess();
                }
            }
        }, douYinShareDTO);
    }


}
