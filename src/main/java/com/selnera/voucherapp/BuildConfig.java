package com.selnera.voucherapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selnera.voucherapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 85;
  public static final String VERSION_NAME = "1.6.5";
  public static final String INVENTORY_WEB_URL = "https://erp.voucher.example/voucher/erp";
}
