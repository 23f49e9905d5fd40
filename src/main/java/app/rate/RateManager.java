/*
 * Runs a rating flow built from dialogs: a five-star picker, then a review prompt for five stars
 * or a feedback form with five complaint checkboxes for fewer. Each dialog logs its display and
 * the button pressed to the analytics singleton, and reports the outcome through the caller's
 * RateListener. The picker's views and the star count live in instance fields: showRate fills
 * them, TabClickListener changes the count and star images, and updateRatingView redraws the
 * title, message and submit button from that count. An exception while building any dialog is
 * logged and swallowed, and the listener then gets no callback.
 */
package app.rate;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.rateus.lib.dialog.ThemedAlertDialog;

import app.rate.g.RateListener;
import app.rate.h.Analytics;
import app.rate.h.ReviewLauncher;

public class RateManager {

  /**
   * Event name passed to every logEvent call in this class, so all rating analytics share one
   * event and differ by the later arguments.
   */
  private static final String RATE_EVENT = "AppRate_new";

  /**
   * Number of lit stars, 0 to 5, where 0 means unrated; written only by TabClickListener and read
   * when redrawing and when submit is pressed.
   */
  private int starCount = 0;
  /**
   * These view fields stay null until showRate assigns them, which is also where the star click
   * listener is attached, so redraws only run after they are set.
   */
  private TextView textTitle;
  private TextView textMessage;
  private Button actionButton;
  private ImageButton star1;
  private ImageButton star2;
  private ImageButton star3;
  private ImageButton star4;
  private ImageButton star5;

  /**
   * Initialises the shared analytics instance with the given key at construction, before any
   * dialog method logs through it.
   */
  public RateManager(String appFlurryKey) {
    Analytics.getInstance().init(appFlurryKey);
  }

  /**
   * Follow-up for a five-star submit: decline dismisses and calls onCancel, accept dismisses,
   * logs, opens the review through ReviewLauncher and then calls onReview.
   */
  private void showReviewDialog(final Context context, final RateListener listener) {
    try {
      Analytics.getInstance().logEvent(context, RATE_EVENT, "Like", "", null);
      AlertDialog.Builder builder = new ThemedAlertDialog.Builder(context);
      View view = LayoutInflater.from(context).inflate(LayoutIds.layoutReview, null);
      builder.setView(view);
      // The dialog is created before the buttons are wired so that their click handlers can
      // capture it and dismiss it.
      final Dialog dialog = builder.create();

      Button btnDecline = view.findViewById(ViewIds.negativeButton);
      // Labels are upper-cased with String.toUpperCase using the default locale.
      btnDecline.setText(context.getString(StringIds.decline).toUpperCase());
      btnDecline.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          listener.onCancel();
          Analytics.getInstance().logEvent(context, RATE_EVENT, "Like", "NoReview", null);
        }
      });
      Button btnAccept = view.findViewById(ViewIds.positiveButton);
      btnAccept.setText(context.getString(StringIds.review).toUpperCase());
      btnAccept.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          Analytics.getInstance().logEvent(context, RATE_EVENT, "Like", "Review", null);
          ReviewLauncher.launch(context);
          listener.onReview();
        }
      });
      dialog.show();
    } catch (Exception e) {
      Analytics.getInstance().logException(context, "NewRateManager/asdForReview", e, false);
      e.printStackTrace();
    }
  }

  /**
   * Follow-up for a submit with 1 to 4 stars: a form of five checkboxes whose choices are logged
   * when feedback is sent.
   */
  private void showFeedbackDialog(final Context context, final RateListener listener) {
    try {
      Analytics.getInstance().logEvent(context, RATE_EVENT, "DoNotLike", "", null);
      AlertDialog.Builder builder = new ThemedAlertDialog.Builder(context);
      View view = LayoutInflater.from(context).inflate(LayoutIds.layoutFeedback, null);
      builder.setView(view);
      final Dialog dialog = builder.create();

      final CheckBox checkBox1 = view.findViewById(ViewIds.checkBadDesign);
      final CheckBox checkBox2 = view.findViewById(ViewIds.checkNoFunction);
      final CheckBox checkBox3 = view.findViewById(ViewIds.checkNotEasyToUse);
      final CheckBox checkBox4 = view.findViewById(ViewIds.checkTooComplicated);
      final CheckBox checkBox5 = view.findViewById(ViewIds.checkBadTranslation);

      Button btnDecline = view.findViewById(ViewIds.negativeButton);
      btnDecline.setText(context.getString(StringIds.decline).toUpperCase());
      btnDecline.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          listener.onCancel();
          Analytics.getInstance().logEvent(context, RATE_EVENT, "DoNotLike", "NoFeedback", null);
        }
      });
      Button btnAccept = view.findViewById(ViewIds.feedbackButton);
      btnAccept.setText(context.getString(StringIds.sendFeedback).toUpperCase());
      btnAccept.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          Analytics.getInstance().logEvent(context, RATE_EVENT, "DoNotLike", "Feedback", null);
          // Each checked box logs its own option event, so one click can log several; with boxes 1
          // and 3 checked it logs "bad design" and "not easy to use", then calls onFeedback.
          if (checkBox1.isChecked()) {
            Analytics.getInstance().logEvent(context, RATE_EVENT, "feeback_option", "bad design", null);
          }
          if (checkBox2.isChecked()) {
            Analytics.getInstance().logEvent(context, RATE_EVENT, "feeback_option", "no function", null);
          }
          if (checkBox3.isChecked()) {
            Analytics.getInstance().logEvent(context, RATE_EVENT, "feeback_option", "not easy to use", null);
          }
          if (checkBox4.isChecked()) {
            Analytics.getInstance().logEvent(context, RATE_EVENT, "feeback_option", "too complicated", null);
          }
          if (checkBox5.isChecked()) {
            Analytics.getInstance().logEvent(context, RATE_EVENT, "feeback_option", "bad translation", null);
          }
          // Exactly one of onFeedback or onEmptyFeedback runs per send click, chosen by whether
          // any box is checked; with none checked an extra "nothing checked" event is logged
          // first.
          if (checkBox1.isChecked() || checkBox2.isChecked() || checkBox3.isChecked()
              || checkBox4.isChecked() || checkBox5.isChecked()) {
            listener.onFeedback();
          } else {
            Analytics.getInstance().logEvent(context, RATE_EVENT, "feeback_option", "nothing checked", null);
            listener.onEmptyFeedback();
          }
        }
      });
      dialog.show();
    } catch (Exception e) {
      Analytics.getInstance().logException(context, "NewRateManager/askForFeedback", e, false);
      e.printStackTrace();
    }
  }

  /**
   * Public entry point that builds and shows the star picker and stores its views in the fields
   * used by TabClickListener and updateRatingView.
   */
  public void showRate(final Context context, final RateListener listener) {
    try {
      Analytics.getInstance().logEvent(context, RATE_EVENT, "Show", "", null);
      AlertDialog.Builder builder = new ThemedAlertDialog.Builder(context);
      View view = LayoutInflater.from(context).inflate(LayoutIds.layoutRate, null);
      builder.setView(view);
      final Dialog dialog = builder.create();

      textTitle = view.findViewById(ViewIds.textTitle);
      textMessage = view.findViewById(ViewIds.textMessage);

      Button cancel = view.findViewById(ViewIds.negativeButton);
      cancel.setText(context.getString(StringIds.cancel).toUpperCase());
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          dialog.dismiss();
          listener.onCancel();
        }
      });
      actionButton = view.findViewById(ViewIds.positiveButton);
      // Submit starts disabled and greyed out because no star is lit yet; updateRatingView enables
      // it once a star is chosen.
      actionButton.setEnabled(false);
      actionButton.setTextColor(0xffBDBDBD);
      actionButton.setText(context.getString(StringIds.submit).toUpperCase());
      actionButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The picker is dismissed before the follow-up opens, and starCount is read at click
          // time: 5 opens the review prompt, 1 to 4 the feedback form.
          dialog.dismiss();
          // Only a five-star rating leads to the store review
          if (starCount > 4) {
            showReviewDialog(context, listener);
          } else {
            showFeedbackDialog(context, listener);
          }
        }
      });

      star1 = view.findViewById(ViewIds.star1);
      star2 = view.findViewById(ViewIds.star2);
      star3 = view.findViewById(ViewIds.star3);
      star4 = view.findViewById(ViewIds.star4);
      star5 = view.findViewById(ViewIds.star5);
      // One listener serves all five stars and tells them apart by view id.
      TabClickListener tabListener = new TabClickListener();
      star1.setOnClickListener(tabListener);
      star2.setOnClickListener(tabListener);
      star3.setOnClickListener(tabListener);
      star4.setOnClickListener(tabListener);
      star5.setOnClickListener(tabListener);
      dialog.show();
    } catch (Exception e) {
      Analytics.getInstance().logException(context, "NewRateManager/showRate", e, false);
      e.printStackTrace();
    }
  }

  /**
   * Redraws the picker from starCount; at zero it shows the title, hides the message and disables
   * submit, otherwise it sets the message text and colour (one colour for 1 and 2 stars, another
   * for 3 to 5) and switches to the message, at once or after a slide.
   */
  private void updateRatingView(Context context, boolean animate) {
    String message = "";
    if (starCount == 0) {
      textTitle.setVisibility(View.VISIBLE);
      // INVISIBLE rather than GONE keeps the space of both views, so swapping title and message
      // does not shift the layout.
      textMessage.setVisibility(View.INVISIBLE);
      actionButton.setEnabled(false);
      actionButton.setTextColor(0xffBDBDBD);
    } else {
      switch (starCount) {
        case 1:
          message = context.getString(StringIds.ratingOneStar);
          textMessage.setTextColor(0xfffd6376);
          break;
        case 2:
          message = context.getString(StringIds.ratingTwoStars);
          textMessage.setTextColor(0xfffd6376);
          break;
        case 3:
          message = context.getString(StringIds.ratingThreeStars);
          textMessage.setTextColor(0xff009688);
          break;
        case 4:
          message = context.getString(StringIds.ratingFourStars);
          textMessage.setTextColor(0xff009688);
          break;
        case 5:
          message = context.getString(StringIds.ratingFiveStars);
          textMessage.setTextColor(0xff009688);
          break;
      }
      textMessage.setText(message);
      if (animate) {
        // Slide the title out to the left and the message in from the right
        TranslateAnimation titleAnimation =
            new TranslateAnimation(0, -textTitle.getWidth(), 0, 0);
        titleAnimation.setDuration(600);
        textTitle.startAnimation(titleAnimation);
        TranslateAnimation messageAnimation =
            new TranslateAnimation(textMessage.getWidth(), 0, 0, 0);
        messageAnimation.setDuration(600);
        messageAnimation.setAnimationListener(new Animation.AnimationListener() {
          @Override public void onAnimationStart(Animation animation) {
          }
          // A click on the only lit star during the 600 ms slide returns the count to zero, and
          // the redraw for that click has already set the unrated state, so the end handler must
          // not enable submit then.
          @Override public void onAnimationEnd(Animation animation) {
            if (starCount == 0) {
              return;
            }
            // A TranslateAnimation does not move the view itself, so without this visibility swap
            // the title would reappear in place when the slide ends.
            textTitle.setVisibility(View.INVISIBLE);
            textMessage.setVisibility(View.VISIBLE);
            actionButton.setEnabled(true);
            actionButton.setTextColor(0xff009688);
          }
          @Override public void onAnimationRepeat(Animation animation) {
          }
        });
        textMessage.startAnimation(messageAnimation);
      } else {
        // Used when moving between two non-zero counts: the message is already showing, so the
        // final state is applied at once.
        textTitle.setVisibility(View.INVISIBLE);
        textMessage.setVisibility(View.VISIBLE);
        actionButton.setEnabled(true);
        actionButton.setTextColor(0xff009688);
      }
    }
  }

  // Clicking the highest lit star turns it off; any other star lights all stars up to it.
  // The view only animates when leaving the unrated state.
  private class TabClickListener implements View.OnClickListener {

    /**
     * Each branch either lowers the count by one when the clicked star is the highest lit one, or
     * sets the count to that star's position and redraws all five images; e.g. at 3 stars,
     * clicking star3 gives 2 and turns off only star3, while clicking star5 gives 5 and lights
     * all.
     */
    @Override public void onClick(View v) {
      boolean animate = false;
      if (v.getId() == ViewIds.star1) {
        if (starCount == 1) {
          // Going from one star to none makes the redraw return to the unrated state and disable
          // submit.
          starCount = 0;
          star1.setImageResource(DrawableIds.starOff);
        } else {
          // Computed before starCount changes, since the slide is only wanted when the previous
          // count was zero.
          animate = (starCount == 0);
          starCount = 1;
          star1.setImageResource(DrawableIds.starOn);
          star2.setImageResource(DrawableIds.starOff);
          star3.setImageResource(DrawableIds.starOff);
          star4.setImageResource(DrawableIds.starOff);
          star5.setImageResource(DrawableIds.starOff);
        }
        updateRatingView(v.getContext(), animate);
      } else if (v.getId() == ViewIds.star2) {
        if (starCount == 2) {
          starCount = 1;
          // Only the clicked star's image changes, because every star above it is already unlit
          // when it is the highest lit one.
          star2.setImageResource(DrawableIds.starOff);
        } else {
          animate = (starCount == 0);
          starCount = 2;
          star1.setImageResource(DrawableIds.starOn);
          star2.setImageResource(DrawableIds.starOn);
          star3.setImageResource(DrawableIds.starOff);
          star4.setImageResource(DrawableIds.starOff);
          star5.setImageResource(DrawableIds.starOff);
        }
        updateRatingView(v.getContext(), animate);
      } else if (v.getId() == ViewIds.star3) {
        if (starCount == 3) {
          starCount = 2;
          star3.setImageResource(DrawableIds.starOff);
        } else {
          animate = (starCount == 0);
          starCount = 3;
          star1.setImageResource(DrawableIds.starOn);
          star2.setImageResource(DrawableIds.starOn);
          star3.setImageResource(DrawableIds.starOn);
          star4.setImageResource(DrawableIds.starOff);
          star5.setImageResource(DrawableIds.starOff);
        }
        updateRatingView(v.getContext(), animate);
      } else if (v.getId() == ViewIds.star4) {
        if (starCount == 4) {
          starCount = 3;
          star4.setImageResource(DrawableIds.starOff);
        } else {
          animate = (starCount == 0);
          starCount = 4;
          star1.setImageResource(DrawableIds.starOn);
          star2.setImageResource(DrawableIds.starOn);
          star3.setImageResource(DrawableIds.starOn);
          star4.setImageResource(DrawableIds.starOn);
          star5.setImageResource(DrawableIds.starOff);
        }
        updateRatingView(v.getContext(), animate);
      } else if (v.getId() == ViewIds.star5) {
        if (starCount == 5) {
          // Clicking the fifth star while all five are lit drops the rating to four, which routes
          // a later submit to the feedback form.
          starCount = 4;
          star5.setImageResource(DrawableIds.starOff);
        } else {
          animate = (starCount == 0);
          starCount = 5;
          star1.setImageResource(DrawableIds.starOn);
          star2.setImageResource(DrawableIds.starOn);
          star3.setImageResource(DrawableIds.starOn);
          star4.setImageResource(DrawableIds.starOn);
          star5.setImageResource(DrawableIds.starOn);
        }
        // Every branch ends in a redraw, so the message and button always match the new count.
        updateRatingView(v.getContext(), animate);
      }
    }
  }
}
