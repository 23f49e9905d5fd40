/*
 * Integer layout resource ids for the rating, feedback and review dialogs' content views.
 */
package app.rate;

public final class LayoutIds {
  public static final int layoutRate = 2131558739;
  public static final int layoutFeedback = 2131558740;
  public static final int layoutReview = 2131558741;
}
