package app.sdk.ui;

import app.sdk.util.Logger;

import java.lang.reflect.Field;
import java.util.Locale;

public class VivoValues {

    /**
     * Looks up a public static field named key on the class for the current language, falling back
     * to English. A missing field yields an empty string.
     */
    public static String getString(String key){
        String languageName = Locale.getDefault().getLanguage();
        Field field;
        try {
            // Indonesian is matched as "in", the code Locale.getLanguage reports for it.
            Class localClass = languageName.equals("zh")? ZhValues.class
                    :languageName.equals("in")? InValues.class
                    :languageName.equals("th")? ThValues.class
                    :languageName.equals("hi")? HiValues.class
                    : EnValues.class;
            field = localClass.getField(key);
            return field.get(null).toString();
        } catch (NoSuchFieldException e) {
            Logger.e("VivoValues", "getString e = " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.e("VivoValues", "getString e = " + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }



    public static class ZhValues {
    }

    public static class EnValues {
    }

    public static class InValues {
    }

    public static class ThValues {
    }

    public static class HiValues {
    }

}
