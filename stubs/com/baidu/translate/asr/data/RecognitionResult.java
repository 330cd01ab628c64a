// Stand-in for the voice-translation SDK's result (RecognitionResult): what was heard, its
// translation, the language pair and the error code/message (0 when it succeeded).
package com.baidu.translate.asr.data;

public class RecognitionResult {
    private final String asrResult;
    private final int error;
    private final String errorMsg;
    private final String from;
    private final String transResult;

    public RecognitionResult(String asrResult, int error, String errorMsg, String from, String transResult) {
        this.asrResult = asrResult;
        this.error = error;
        this.errorMsg = errorMsg;
        this.from = from;
        this.transResult = transResult;
    }

    public String getAsrResult() {
        return asrResult;
    }

    public int getError() {
        return error;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFrom() {
        return from;
    }

    public String getTransResult() {
        return transResult;
    }
}
