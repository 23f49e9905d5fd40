/*
 * Integer resource ids for the unlit and lit star images shown by the rating dialog.
 */
package app.rate;

public final class DrawableIds {
  public static final int starOff = 2131231980;
  public static final int starOn = 2131231981;
}
