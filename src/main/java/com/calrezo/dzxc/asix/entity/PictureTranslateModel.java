package com.calrezo.dzxc.asix.entity;

/**
 * Reply of the picture translation service (read with Gson): error_code 0 carries the picture with
 * the translation pasted in, as Base64 in data.pasteImg.
 */
public class PictureTranslateModel {
    private int error_code;
    private String error_msg;
    private Data data;

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String pasteImg;

        public String getPasteImg() {
            return pasteImg;
        }
    }
}
