/*
 * Maps each museum constant to a fixed integer id read through getID; the ids jump from 1 to 11.
 */
package com.briravio.mmgs.revamp.utility;

public class MuseumMeta {
    public enum MuseumID {
        SCM(0), SPM(1), TRAIL(11), MCD(12), SYSM(13), RM(14);

        private final int id;

        MuseumID(int id) {
            this.id = id;
        }

        public int getID() {
            return this.id;
        }
    }
}
