/*
 * Turns three search fields into a SQL WHERE fragment plus a matching array of LIKE parameters.
 * getParams first counts clauses with getNumClauses to size the array through createParams. It
 * then walks the same strings again, appending clauses joined by AND and filling parameters in
 * order, and passes the running index from the type field on to the text field. Each quoted phrase
 * becomes one clause, each remaining space-separated word becomes another, and a leading "~" turns
 * a word into NOT LIKE.
 */
package net.brisavia.android.mtg.search;

public final class SearchUtils {

    private SearchUtils() {

    }

    /**
     * All three strings must be non-null, and an empty one adds no clause. Example: name "bolt",
     * type "Instant" and empty text give "name LIKE ?  AND type LIKE ? " with params "%bolt%" and
     * "%Instant%".
     */
    public static CardSearchParams getParams(String nameString, String typeString, String textString) {
        CardSearchParams params = new CardSearchParams();

        int numClauses = nameString.length() > 0 ? 1 : 0;

        if (typeString.length() > 0) {
            numClauses += getNumClauses(typeString);
        }

        if (textString.length() > 0) {
            numClauses += getNumClauses(textString);
        }

        // The array is fixed at this size, so the count must equal the number of setParam calls
        // below. When all three fields are empty the count is 0 and the query becomes " 1=1 ".
        params.createParams(numClauses);

        int index = 0;

        if (nameString.length() > 0) {
            params.addQueryString("name LIKE ? ");
            params.setParam(index, "%" + nameString + "%");
            index++;
        }

        if (typeString.length() > 0) {
            index = splitStringIntoSearchParams(typeString, params, index, "type");
        }

        if (textString.length() > 0) {
            splitStringIntoSearchParams(textString, params, index, "text");
        }

        return params;
    }

    /**
     * Returns the next free parameter index. Example: "\"Legendary Creature\" ~Elf" on column type
     * gives type LIKE %Legendary Creature% and then type NOT LIKE %Elf%, returning index + 2.
     */
    private static int splitStringIntoSearchParams(String stringToSplit, CardSearchParams params, int index, String columnName) {
        // first split by quotes
        while (hasQuotes(stringToSplit)) {
            int quotesPosition = stringToSplit.indexOf('\"');
            String extractedQuotes = extractQuotes(stringToSplit);
            // An opening quote with no closing one runs to the end, and only it is stripped.
            int quotedLength = extractedQuotes.length();
            // A lone trailing quote has length 1, so the phrase is empty and the parameter becomes
            // "%%".
            boolean closed = quotedLength > 1 && extractedQuotes.endsWith("\"");
            extractedQuotes = extractedQuotes.substring(1, quotedLength - (closed ? 1 : 0));
            params.setParam(index, "%" + extractedQuotes + "%");
            params.addQueryString(columnName + " LIKE ? ");
            // Drops the phrase and its quote characters.
            stringToSplit = (stringToSplit.substring(0, quotesPosition) + stringToSplit.substring(quotesPosition + quotedLength)).trim();
            index++;
        }

        // then split by whitespaces
        while (hasWhitespaces(stringToSplit)) {
            String extractedWord = extractWord(stringToSplit);
            addWordParam(params, index, extractedWord, columnName);
            // The +1 skips the space after the word, and trim drops any further spaces, so runs of
            // spaces yield no empty words.
            stringToSplit = stringToSplit.substring(extractedWord.length() + 1).trim();
            index++;
        }

        // Whatever is left after the last space is the final word.
        if (stringToSplit.length() > 0) {
            addWordParam(params, index, stringToSplit, columnName);
            index++;
        }
        return index;
    }

    private static void addWordParam(CardSearchParams params, int index, String extractedWord, String columnName) {
        if (!extractedWord.startsWith("~")) {
            params.addQueryString(columnName + " LIKE ? ");
            params.setParam(index, "%" + extractedWord + "%");
        } else {
            params.addQueryString(columnName + " NOT LIKE ? ");
            params.setParam(index, "%" + extractedWord.substring(1) + "%");
        }
    }

    /**
     * Must split a string into exactly as many pieces as splitStringIntoSearchParams does, or
     * setParam would index past the array. The word loop here leaves the space to trim instead of
     * using +1, with the same result.
     */
    public static int getNumClauses(String string) {
        int counter = 0;
        // first split by quotes
        while (hasQuotes(string)) {
            int quotesPosition = string.indexOf('\"');
            String extractedQuotes = extractQuotes(string);
            string = (string.substring(0, quotesPosition) + string.substring(quotesPosition + extractedQuotes.length())).trim();
            counter++;
        }

        // then split by whitespaces
        while (hasWhitespaces(string)) {
            String extractedWord = extractWord(string);
            string = string.substring(extractedWord.length()).trim();
            counter++;
        }

        if (string.length() > 0) {
            counter++;
        }

        return counter;
    }

    private static String extractWord(String line) {
        // Callers check hasWhitespaces first, because without a space indexOf gives -1 and
        // substring would throw. Only the space character separates words, not tabs or newlines.
        int firstWhitespace = line.indexOf(' ');
        return line.substring(0, firstWhitespace);
    }

    private static boolean hasWhitespaces(String line) {
        int firstWhitespace = line.indexOf(' ');
        return firstWhitespace != -1;
    }

    private static String extractQuotes(String line) {
        int quotesStart = line.indexOf('\"');
        int quotesEnd = line.indexOf('\"', quotesStart + 1);

        int length;

        // Without a closing quote the piece runs from the opening quote to the end, e.g. "a \"b c"
        // yields "\"b c".
        if (quotesEnd == -1) {
            length = line.substring(quotesStart).length();
        } else {
            length = quotesEnd - quotesStart + 1;
        }

        return line.substring(quotesStart, quotesStart + length);
    }

    private static boolean hasQuotes(String line) {
        int firstQuotes = line.indexOf('\"');
        return firstQuotes != -1;
    }

    /**
     * queryString and params are filled in step, so the i-th "?" in queryString is bound to
     * params[i].
     */
    public static class CardSearchParams {

        public String[] params;

        public String queryString = "";

        public void addQueryString(String clause) {
            if (queryString.length() > 0) {
                queryString += " AND ";
            }

            queryString += clause;
        }

        /**
         * Must be called before any setParam. With zero params the query is set to " 1=1 ", so
         * callers still get a condition that is always true.
         */
        public void createParams(int numParams) {
            params = new String[numParams];

            if (numParams == 0) {
                queryString = " 1=1 ";
            }
        }

        public void setParam(int index, String param) {
            params[index] = param;
        }
    }

}
