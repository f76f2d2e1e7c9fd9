/*
 * Holds one text in three language variants, set together by the constructor.
 */
package com.briravio.mmgs.ui;

public final class LangString {

  public String eng;
  public String cht;
  public String chn;

  public LangString(String e, String c, String h) {
    eng = e;
    cht = c;
    chn = h;
  }
}
