package com.evvivo.architectandlib;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static final int __arcore_cancelButton = 0x7f080017;
    public static final int __arcore_continueButton = 0x7f080018;
    public static final int __arcore_messageText = 0x7f080019;
  }

  public static final class layout {
    private layout() {}

    public static final int __arcore_education = 0x7f0b0000;
  }

  public static final class raw {
    private raw() {}

    public static final int keep_arcore = 0x7f0f0001;
  }

  public static final class string {
    private string() {}

    public static final int __arcore_cancel = 0x7f100008;
    public static final int __arcore_continue = 0x7f100009;
    public static final int __arcore_install_app = 0x7f10000a;
    public static final int __arcore_install_feature = 0x7f10000b;
    public static final int __arcore_installing = 0x7f10000c;
    public static final int app_name = 0x7f100033;
  }
}
