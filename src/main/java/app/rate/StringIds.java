/*
 * Gives the rate dialogs' button labels and star-rating messages short constant names over the
 * generated string resource ids.
 */
package app.rate;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Button labels and the per-rating messages of the rate dialogs.
 */
public final class StringIds {
  public static final int decline = R.string.rate_decline;
  public static final int review = R.string.rate_review;
  public static final int sendFeedback = R.string.rate_send_feedback;
  public static final int cancel = R.string.rate_cancel;
  public static final int submit = R.string.rate_submit;
  /**
   * The five rating messages run from one star to five, paired by number with the star views star1
   * to star5 in the rate ViewIds.
   */
  public static final int ratingOneStar = R.string.rate_one_star;
  public static final int ratingTwoStars = R.string.rate_two_stars;
  public static final int ratingThreeStars = R.string.rate_three_stars;
  public static final int ratingFourStars = R.string.rate_four_stars;
  public static final int ratingFiveStars = R.string.rate_five_stars;
}
