package com.calrezo.dzxc.asix.util;

import android.os.Environment;

import com.calrezo.dzxc.asix.entity.LanguageModel;
import com.calrezo.dzxc.asix.entity.TranslateVoiceModel;
import com.zhima.yingshi.asix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App-wide data kept in memory: the language lists of the translators, the phrase lists of the
 * voice chat, and the files found by the last file scan.
 */
public final class FileCache {
    /** The external storage root, where folder browsing starts. */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static final ArrayList<File> files = new ArrayList<>();

    private static final List<LanguageModel> TARGET_LANGUAGES = Arrays.asList(
            new LanguageModel("zh", "中文"), new LanguageModel("en", "英语"),
            new LanguageModel("jp", "日语"), new LanguageModel("kor", "韩语"),
            new LanguageModel("th", "泰语"), new LanguageModel("de", "德语"),
            new LanguageModel("ru", "俄语"), new LanguageModel("fra", "法语"),
            new LanguageModel("spa", "西班牙语"));
    private static final List<LanguageModel> SOURCE_LANGUAGES = new ArrayList<>();

    static {
        SOURCE_LANGUAGES.add(new LanguageModel("auto", "自动检测"));
        SOURCE_LANGUAGES.addAll(TARGET_LANGUAGES);
    }

    private FileCache() {
    }

    /** Source languages, auto-detect first. */
    public static List<LanguageModel> getSourceLanguages() {
        return SOURCE_LANGUAGES;
    }

    public static List<LanguageModel> getTargetLanguages() {
        return TARGET_LANGUAGES;
    }

    /** The files of the last scan; the file screen clears and refills it. */
    public static ArrayList<File> getFiles() {
        return files;
    }

    /** The whole file as UTF-8 text, or null when it can't be read. */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Each call builds a new list: the chat adapter keeps and grows the list it is given.
    // Pairs are (Chinese, foreign); every other phrase is said in the foreign language.
    private static ArrayList<TranslateVoiceModel> phrases(String... pairs) {
        ArrayList<TranslateVoiceModel> list = new ArrayList<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            boolean chinese = (i / 2) % 2 == 0;
            TranslateVoiceModel model = new TranslateVoiceModel(chinese ? R.layout.item_translate_voice_left : R.layout.item_translate_voice_right);
            model.setContent(chinese ? pairs[i] : pairs[i + 1]);
            model.setTranslation(chinese ? pairs[i + 1] : pairs[i]);
            list.add(model);
        }
        return list;
    }

    public static ArrayList<TranslateVoiceModel> getEnglish() {
        return phrases("你好", "Hello", "这个多少钱？", "How much is this?", "谢谢", "Thank you");
    }

    public static ArrayList<TranslateVoiceModel> getJapanese() {
        return phrases("你好", "こんにちは", "这个多少钱？", "これはいくらですか？", "谢谢", "ありがとう");
    }

    public static ArrayList<TranslateVoiceModel> getKorean() {
        return phrases("你好", "안녕하세요", "这个多少钱？", "이거 얼마예요?", "谢谢", "감사합니다");
    }

    public static ArrayList<TranslateVoiceModel> getThai() {
        return phrases("你好", "สวัสดี", "这个多少钱？", "อันนี้ราคาเท่าไหร่", "谢谢", "ขอบคุณ");
    }

    public static ArrayList<TranslateVoiceModel> getGerman() {
        return phrases("你好", "Hallo", "这个多少钱？", "Wie viel kostet das?", "谢谢", "Danke");
    }

    public static ArrayList<TranslateVoiceModel> getRussian() {
        return phrases("你好", "Здравствуйте", "这个多少钱？", "Сколько это стоит?", "谢谢", "Спасибо");
    }

    public static ArrayList<TranslateVoiceModel> getFrench() {
        return phrases("你好", "Bonjour", "这个多少钱？", "Combien ça coûte ?", "谢谢", "Merci");
    }

    public static ArrayList<TranslateVoiceModel> getSpanish() {
        return phrases("你好", "Hola", "这个多少钱？", "¿Cuánto cuesta esto?", "谢谢", "Gracias");
    }
}
