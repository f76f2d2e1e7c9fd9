/*
 * Maps each language constant to a fixed integer id, 0 to 2, read through getId.
 */
package com.briravio.mmgs.revamp.utility;

public class LanguageMeta {
    public enum LanguageID {
        EN(0), TC(1), SC(2);

        private final int id;

        LanguageID(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }
}
