/*
 * Four states of SDK setup: not started, running, succeeded, failed.
 */
package com.sydedex.ads.bean;

public enum InitSdkStatus {
    UNINIT, INITIALIZING, SUCCESS, FAILURE
}
