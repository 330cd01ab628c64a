// Stand-in for the voice-translation SDK's configuration (TransAsrConfig): the app id and secret
// of the developer account.
package f.a.a.a;

public class d_2 {
    final String appId;
    final String secret;

    public d_2(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }
}
