// Stands for RxHttp's entry class (rxhttp.wrapper.param.RxHttp, not on Maven Central) under the
// shortened name the callers use: r(url) starts a form POST, m(url) a GET. A url without a scheme
// is taken relative to the server address set in the system property "app.server".
package l.f.i;

public final class r {
    private r() {
    }

    public static t r(String url) {
        return new t("POST", url);
    }

    public static t m(String url) {
        return new t("GET", url);
    }
}
