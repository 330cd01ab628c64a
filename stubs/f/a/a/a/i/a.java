// Stand-in for the voice-translation SDK's language enum (Language): each language with its code.
package f.a.a.a.i;

public enum a {
    Chinese("zh"), English("en"), Japanese("jp"), Korean("kor"), Thai("th"),
    German("de"), Russian("ru"), French("fra"), Spanish("spa");

    private final String code;

    a(String code) {
        this.code = code;
    }

    public String a() {
        return code;
    }
}
