/*
 * Museum screen with identical behaviour, inheriting everything from Museum.
 */
package com.briravio.mmgs.revamp;

public class MuseumBaidu extends Museum {
}
