// Stand-in for the ByteDance game union SDK's TTGameConfig: the app ids and channel SsGameApi.init
// keeps.
package com.ss.union.game.sdk;

public class TTGameConfig {

    final String appId;
    final String shareAppId;
    final String adAppId;
    final String channel;

    private TTGameConfig(Builder b) {
        appId = b.appId;
        shareAppId = b.shareAppId;
        adAppId = b.adAppId;
        channel = b.channel;
    }

    public static class Builder {
        private final String appId;
        private final String shareAppId;
        private final String adAppId;
        private String channel;

        public Builder(String appId, String shareAppId, String adAppId) {
            this.appId = appId;
            this.shareAppId = shareAppId;
            this.adAppId = adAppId;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public TTGameConfig build() {
            return new TTGameConfig(this);
        }
    }
}
