/*
 * A string map that keeps every value put under a key, joined into one comma-separated string, and
 * expands them back into one entry per value in entrySet.
 */
package com.dralanor.coffeeshop.arabica.requests;

import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class MultiKeyHashMap extends HashMap<String, String> {

    /**
     * Entries compare, hash and test equality by value alone, ignoring the key.
     */
    private class LocalEntry implements Entry<String, String>, Comparable<Entry<String, String>> {

        private String key;
        private String value;

        private LocalEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public boolean equals(Object object) {
            return value.equals(((LocalEntry) object).value);
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public int hashCode() {
            return value.hashCode();
        }

        /**
         * Changes only this detached entry; the joined string held in the map is unaffected.
         */
        public String setValue(String value) {
            this.value = value;

            return value;
        }

        public int compareTo(Entry<String, String> another) {
            return value.compareTo(another.getValue());
        }
    }

    @Override
    public String put(String key, String value) {
        String valueList = "";

        if (containsKey(key)) {
            valueList = get(key);
        }

        // Every stored list starts with a comma: putting "a" then "b" under one key stores ",a,b",
        // which is also what get returns.
        valueList = valueList + "," + value;
        super.put(key, valueList);

        return value;
    }

    @Override
    public Set<java.util.Map.Entry<String, String>> entrySet() {
        Set<Entry<String, String>> set = new TreeSet<Entry<String, String>>();

        for (Entry<String, String> entry : super.entrySet()) {
            String valueList = entry.getValue();
            // StringTokenizer skips empty tokens, so the leading comma yields no entry; an empty
            // value yields none either, and a value holding a comma comes back as several entries.
            StringTokenizer stringTokenizer = new StringTokenizer(valueList, ",");

            while (stringTokenizer.hasMoreTokens()) {
                String value = stringTokenizer.nextToken();
                Entry<String, String> newEntry = new LocalEntry(entry.getKey(), value);
                // The TreeSet orders by value and keeps one entry per distinct value, so the same
                // value under two keys appears once.
                set.add(newEntry);
            }
        }

        return set;
    }
}
