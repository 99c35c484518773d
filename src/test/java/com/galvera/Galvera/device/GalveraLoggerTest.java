package com.galvera.Galvera.device;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalveraLoggerTest {

    @After
    public void tearDown() {
        GalveraLogger.loggingEnabled = true;
        GalveraLogger.infoEnabled = true;
    }

    @Test
    public void writesTheCallerAndItsLineUnderTheTag() {
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        GalveraLogger.warning("disk full");
        GalveraLogger.error(null);

        String caller = getClass().getName() + ".writesTheCallerAndItsLineUnderTheTag() (line:";
        assertEquals(Arrays.asList(Log.WARN + " " + caller + line + ") :: disk full",
                Log.ERROR + " " + caller + (line + 1) + ") :: DO NOT USE EMPTY MESSAGES, use GalveraDeviceLog.entered() instead"), logged());
    }

    @Test
    public void switchesSilenceTheirLevelOrEverything() {
        GalveraLogger.infoEnabled = false;
        GalveraLogger.info("hidden");
        GalveraLogger.error("shown");
        GalveraLogger.loggingEnabled = false;
        GalveraLogger.error("hidden too");

        assertEquals(1, logged().size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("ClipShare").get(0).type);
    }

    private static List<String> logged() {
        List<String> result = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ClipShare")) {
            result.add(item.type + " " + item.msg);
        }
        return result;
    }
}
