/*
 * Platforms a share can target; one value is defined here.
 */
package com.sydedex.ads.bean;

public enum SharePlatform {
    DOUYIN
}
