// Stands for RxHttp's entry class (not on Maven Central): postForm(url) starts a form POST, get(url) a GET
// (the stand-in sends both through RxHttpFormParam). A url without a scheme
// is taken relative to the server address set in the system property "app.server".
package rxhttp.wrapper.param;

public final class RxHttp {
    private RxHttp() {
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam("POST", url);
    }

    public static RxHttpFormParam get(String url) {
        return new RxHttpFormParam("GET", url);
    }
}
