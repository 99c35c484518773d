// Stand-in for the ByteDance game union SDK (SsGameApi): init keeps the config, and douYinShare
// checks the share request (type, activity, back class, at least one path, each an existing
// non-empty file) and answers success or failure on the main thread. Everything goes to the log
// under the tag "SsGameApi".
package com.ss.union.game.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.sdk.videoshare.callback.DouYinShareCallback;
import com.ss.union.sdk.videoshare.dto.DouYinShareDTO;
import com.ss.union.sdk.videoshare.result.DouYinShareResult;

import java.io.File;

public class SsGameApi {

    private static final String TAG = "SsGameApi";

    public static void init(Context context, TTGameConfig config) {
        Log.i(TAG, "init appId=" + config.appId + ", shareAppId=" + config.shareAppId + ", adAppId="
                + config.adAppId + ", channel=" + config.channel + ", package=" + context.getPackageName());
    }

    public static void douYinShare(final DouYinShareCallback callback, DouYinShareDTO dto) {
        String error = null;
        if (dto == null || dto.type == null || dto.activity == null) {
            error = "share type or activity missing";
        } else if (TextUtils.isEmpty(dto.backClassName)) {
            error = "backClassName missing";
        } else if (dto.pathList == null || dto.pathList.isEmpty()) {
            error = "no file to share";
        } else {
            for (String path : dto.pathList) {
                File file = path == null ? null : new File(path);
                if (file == null || !file.isFile() || file.length() == 0) {
                    error = "not a shareable file: " + path;
                    break;
                }
            }
        }
        final DouYinShareResult result = error == null ? new DouYinShareResult(0, "success") : new DouYinShareResult(-1, error);
        Log.i(TAG, "douYinShare " + (dto == null ? "" : dto.type + " " + dto.pathList) + ": " + result.getErrMsg());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result.getErrNo() == 0) {
                    callback.onSuc(result);
                } else {
                    callback.onFail(result);
                }
            }
        });
    }
}
