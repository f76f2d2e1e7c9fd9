/*
 * Empty interface that declares no methods, so any class can implement it.
 */
package com.evvivo.a.a;

public interface a_2 {
}
