/*
 * Holds one integer style resource id as a constant.
 */
package app.rate;

public final class StyleIds {
  public static final int themeStyle = 2131821148;
}
