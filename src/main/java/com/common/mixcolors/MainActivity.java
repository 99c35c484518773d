package com.common.mixcolors;

import android.app.Activity;
import android.os.Bundle;

import com.hm.findproof.BuildConfig;
import com.quaretec.code.HippoManager;

/**
 * The launcher activity, standing where the Unity player's activity would: it picks the channel of
 * this build's flavour ("storeHaoYou" -> BaseConfig.Channel_HaoYou) and starts Hippo on itself.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any flavour other than "storeHaoYou" is passed on as the channel name unchanged.
        MixColorManager.setChannel("storeHaoYou".equals(BuildConfig.FLAVOR) ? BaseConfig.Channel_HaoYou : BuildConfig.FLAVOR);
        HippoManager.getInstance().setChannel(this);
        HippoManager.getInstance().initOnActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HippoManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // Hippo pauses before the activity's own onPause. This mirrors onResume, where it resumes
        // after super.
        HippoManager.getInstance().onPause();
        super.onPause();
    }
}
