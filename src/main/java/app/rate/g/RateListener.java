package app.rate.g;

/**
 * How a RateManager flow ended: declined, sent to the store review, or feedback with or without a
 * ticked option.
 */
public interface RateListener {
  void onCancel();

  void onReview();

  void onFeedback();

  void onEmptyFeedback();
}
