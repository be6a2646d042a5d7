/*
 * Matches and marks text while ignoring case and accents, for search boxes and highlighted lists.
 * Both public checks fold the text and the search with plegar. Because plegar keeps one char for
 * each char, a match position in the folded text is also its position in the original text. That
 * lets highlight cut the original text with indexes found in the folded copy. escapeHtml is
 * shared, so every piece of text that goes into markup is escaped.
 */
package jalralio.sutil.search;

import java.text.Normalizer;

/**
 * Text search that ignores case and accents ("Múltiple" contains "multi").
 */
public class SearchText {

    public static boolean contains(String text, String search) {
        if (text == null || search == null) {
            return false;
        }
        // A null on either side gives false. An empty search gives true, because every string
        // contains the empty string.
        return plegar(text).contains(plegar(search));
    }

    /**
     * The text, HTML-escaped, with each match of the search wrapped in
     * {@code <font color='color'>...</font>}; a fragment to put inside {@code <html>...</html>}.
     */
    public static String highlight(String text, String search, String color) {
        if (text == null) {
            return "";
        }
        if (search == null || search.isEmpty()) {
            return escapeHtml(text);
        }
        // Matches are searched in the folded copies but cut from the original text, so the output
        // keeps the original case and accents.
        String textoPlegado = plegar(text);
        String busqueda = plegar(search);
        StringBuilder sb = new StringBuilder();
        int desde = 0;
        int i;
        // For example, text "Múltiple" with search "MUL" folds to "multiple" and "mul". The match
        // is at 0..3, so the output is the font tag around "Múl", followed by "tiple".
        while ((i = textoPlegado.indexOf(busqueda, desde)) != -1) {
            int fin = i + busqueda.length();
            sb.append(escapeHtml(text.substring(desde, i)))
                    .append("<font color='").append(escapeHtml(color)).append("'>")
                    .append(escapeHtml(text.substring(i, fin)))
                    .append("</font>");
            // The search resumes after the match, so matches never overlap: "aaaa" with "aa" gives
            // two matches, not three.
            desde = fin;
        }
        return sb.append(escapeHtml(text.substring(desde))).toString();
    }

    /**
     * The text with {@code & < > " '} as HTML entities.
     */
    public static String escapeHtml(String text) {
        // The text must not be null. highlight checks for null before it gets here.
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Lower case without accents, one char for each char of the text, so positions in the result
     * are positions in the text.
     */
    private static String plegar(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // NFD splits an accented char into its base and combining marks, and \p{M} removes the
            // marks, so "ú" becomes "u".
            String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
            // If the char decomposes to more or fewer than one char (for example, a lone combining
            // mark becomes ""), the original char is kept. This keeps the result the same length
            // as the input.
            sb.append(Character.toLowerCase(base.length() == 1 ? base.charAt(0) : c));
        }
        return sb.toString();
    }
}
