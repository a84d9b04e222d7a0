/*
 * Edits a string list joined by a delimiter. Membership is a plain substring search, so "b" counts
 * as present in "abc".
 */
package ru.gardavex.core;

public class StringUtil {

    public static String addEntry(String entriesAsString, String value, String delimiter) {
        if (entriesAsString == null || entriesAsString.length() == 0) return value;
        if (value == null || delimiter == null) return entriesAsString;

        // Example: addEntry("a,b", "c", ",") gives "a,b,c", while addEntry("abc", "b", ",")
        // returns "abc" unchanged.
        int occursAt = entriesAsString.indexOf(value);
        if (occursAt == -1)
            return entriesAsString + delimiter + value;

        return entriesAsString;
    }

    public static String removeEntry(String entriesAsString, String value, String delimiter) {
        if (entriesAsString == null) return null;
        if (value == null || delimiter == null) return entriesAsString;

        int lastIndex = entriesAsString.length() - 1;
        int occursAt = entriesAsString.indexOf(value);
        // An empty value found at 0 gives occursTill -1 and leaves the list as it is.
        int occursTill = occursAt + value.length() - 1;
        if (occursAt == -1 || occursTill == -1) return entriesAsString;

        // Only the first match is removed, with one adjoining delimiter. For "a,b,c" and "b":
        // occursAt=2, occursTill=2, and the result is "a," + "c". For "a,b" and "a" the result is
        // "b", for "a,b" and "b" it is "a", and for "a" and "a" it is "".
        if (occursAt == 0 && occursTill == lastIndex)
            entriesAsString = "";
        else if (occursAt == 0)
            entriesAsString =
                    entriesAsString.substring(occursTill + delimiter.length() + 1);
        else if (occursTill == lastIndex)
            entriesAsString =
                    entriesAsString.substring(0, occursAt - delimiter.length());
        else
            entriesAsString =
                    entriesAsString.substring(0, occursAt) + entriesAsString.substring(occursTill + delimiter.length() + 1);

        return entriesAsString;
    }
}
