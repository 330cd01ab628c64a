// Stand-in for the voice-translation SDK's configuration (TransAsrConfig): the app id and secret
// of the developer account.
package com.baidu.translate.asr;

public class TransAsrConfig {
    final String appId;
    final String secret;

    public TransAsrConfig(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }
}
