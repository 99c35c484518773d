/*
 * Kind of content shared: a video or a picture file.
 */
package com.sydedex.ads.bean;

public enum ShareType {
    VIDEO, PICTURE
}
