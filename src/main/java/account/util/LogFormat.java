/*
 * Masks values in log text: for each quoted key containing "token" in any letter case, the quoted
 * value becomes ***, so "openToken":"abc" prints as "openToken":"***".
 */
package account.util;

/**
 * Text of a reply for the log, with the values of token fields hidden.
 */
public class LogFormat {

    public static String format(Object obj) {
        return String.valueOf(obj).replaceAll("(\"[^\"]*(?i:token)[^\"]*\"\\s*:\\s*\")[^\"]*\"", "$1***\"");
    }
}
