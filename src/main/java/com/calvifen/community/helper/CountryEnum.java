package com.calvifen.community.helper;

/**
 * The countries (community sites) the app can show. The complete code is the locale code of the
 * country, the language code is the suffix of the push notification topics.
 */
public enum CountryEnum {

    FR("fr_FR", "fr"),
    DE("de_DE", "de"),
    IT("it_IT", "it"),
    ES("es_ES", "es");

    private final String completeCode;
    private final String languageCode;

    CountryEnum(String completeCode, String languageCode) {
        this.completeCode = completeCode;
        this.languageCode = languageCode;
    }

    public String getCompleteCode() {
        return completeCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * @return the country with this complete code, or null when none has it
     */
    public static CountryEnum fromCompleteCode(String completeCode) {
        for (CountryEnum countryEnum : values()) {
            if (countryEnum.completeCode.equals(completeCode)) {
                return countryEnum;
            }
        }
        return null;
    }
}
