/*
 * Short constant names for the view ids in the rate dialog layouts: the title and message texts,
 * the three buttons, five star views and five feedback checkboxes.
 */
package app.rate;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Views RateManager looks up in its three dialog layouts. The buttons share ids across layouts.
 */
public final class ViewIds {
  public static final int textTitle = R.id.rate_text_title;
  public static final int textMessage = R.id.rate_text_message;
  public static final int negativeButton = R.id.rate_negative_button;
  public static final int positiveButton = R.id.rate_positive_button;
  public static final int feedbackButton = R.id.rate_feedback_button;
  /**
   * Star views in order one to five, paired by number with StringIds' ratingOneStar to
   * ratingFiveStars.
   */
  public static final int star1 = R.id.rate_star1;
  public static final int star2 = R.id.rate_star2;
  public static final int star3 = R.id.rate_star3;
  public static final int star4 = R.id.rate_star4;
  public static final int star5 = R.id.rate_star5;
  /**
   * Feedback options; RateListener's onFeedback and onEmptyFeedback tell apart whether any of them
   * was ticked.
   */
  public static final int checkBadDesign = R.id.rate_check_bad_design;
  public static final int checkNoFunction = R.id.rate_check_no_function;
  public static final int checkNotEasyToUse = R.id.rate_check_not_easy_to_use;
  public static final int checkTooComplicated = R.id.rate_check_too_complicated;
  public static final int checkBadTranslation = R.id.rate_check_bad_translation;
}
