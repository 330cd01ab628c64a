// Stand-in for the voice-translation SDK's result (RecognitionResult): what was heard, its
// translation, the language pair and the error code/message (0 when it succeeded).
package f.a.a.a.i;

public class b_2 {
    private final String asrResult;
    private final int error;
    private final String errorMsg;
    private final String from;
    private final String transResult;

    public b_2(String asrResult, int error, String errorMsg, String from, String transResult) {
        this.asrResult = asrResult;
        this.error = error;
        this.errorMsg = errorMsg;
        this.from = from;
        this.transResult = transResult;
    }

    public String a() {
        return asrResult;
    }

    public int b() {
        return error;
    }

    public String c() {
        return errorMsg;
    }

    public String d() {
        return from;
    }

    public String e() {
        return transResult;
    }
}
