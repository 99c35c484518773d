// Stand-in for the Douyin open API: what the share check asks of the installed Douyin app.
package com.bytedance.sdk.account.open.aweme.api;

public interface TTOpenApi {
    boolean isAppInstalled();

    boolean isAppSupportShare();
}
