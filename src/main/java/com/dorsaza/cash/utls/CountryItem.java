/*
 * A country entry built from one comma-separated record, holding name, ISO code, the numeric and
 * "+"-prefixed dial code, and a flag drawable id.
 */
package com.dorsaza.cash.utls;

import android.content.Context;

/**
 * A item in the countries list
 */
public class CountryItem {
  private String name;
  private String isoCode;
  private int dialCode;
  private String dialPrefix;
  private int flagResId;
  private int flagNumber;
  private int maxDigits;

  public CountryItem(Context context, String source, int flagNumber) {
    // Expects "name,iso,dialcode[,maxdigits]"; for example, "India,IN,91" gives dialCode 91 and
    // dialPrefix "+91". Fewer than three fields or a non-numeric code throws.
    String[] splits = source.split(",");

    this.flagNumber = flagNumber;
    this.name = splits[0];
    this.isoCode = splits[1];
    this.dialCode = Integer.parseInt(splits[2]);
    this.dialPrefix = "+" + splits[2];

    // optional fourth field: maximum number of digits
    if (splits.length > 3) {
      this.maxDigits = Integer.parseInt(splits[3]);
    }

    // Flags are found by drawable name, so flagNumber 7 gives "f007". getIdentifier returns 0 when
    // no such drawable exists.
    String flagName = String.format("f%03d", this.flagNumber);
    this.flagResId = context.getApplicationContext().getResources()
        .getIdentifier(flagName, "drawable", context.getApplicationContext()
            .getPackageName());
  }

  public String getName() {
    return name;
  }

  public String getIsoCode() {
    return isoCode;
  }

  public int getDialCode() {
    return dialCode;
  }

  public String getDialPrefix() {
    return dialPrefix;
  }

  public int getFlagResId() {
    return flagResId;
  }
}
