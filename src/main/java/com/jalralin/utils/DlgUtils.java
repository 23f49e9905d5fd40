/*
 * Builds and shows the app's custom dialogs: a delete confirmation, a chain of rating prompts,
 * error and report dialogs, an editable feedback form, a save-failure dialog, a low-space notice
 * and a settings prompt. Most dialogs inflate their layout through inflateView. That method
 * returns null after two failed attempts and shows FileCorruptedDialog, and every caller then
 * skips its dialog. The rating chain shares persisted counters in Preferences. It also uses the
 * content view's tag to tell its dismiss listener which button closed it. Error reports flow from
 * showReportErrorDialog to showEditableReportDialog, carrying an AbstractClickWrapper whose
 * callbacks receive the user's choice and text.
 */
package com.jalralin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalralin.baseutils.utils.CrashReporter;
import com.jalralin.instashot.BaseActivity;
import com.jalralin.instashot.SettingActivity;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.ga.GaLogger;
import com.jalralin.instashot.udpate.UpdateChecker;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Holder of static methods only. They build and touch views, so they belong on the UI thread;
 * postErrorDialog and postErrorDialogWithWrapper can be called from elsewhere because they post
 * their work there.
 */
public class DlgUtils {
    /**
     * The positive button invokes listener with a null View, so the listener must not rely on its
     * argument. A null listener makes the positive button only close the dialog.
     */
    public static void showDeleteConfirmDialog(final Activity activity, final View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.compress_completed_delete_confirm_message);
        builder.setPositiveButton(R.string.compress_completed_delete_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(null);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.compress_completed_delete_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     *
     * 1.渲染enjoy Using App的UI
     * 2.为渲染的UI注册监听函数
     * 3.在监听函数中判断用户点击的按钮，分别进行对应的处理，如果需要继续打开一个对话框，则ShowXXXXXDlg
     *
     */
    public static Dialog showEnjoyUsingAppDialog(final BaseActivity activity) {
        // Returns the shown dialog, or null when the layout cannot be inflated or show() throws.
        // In both null cases no counter is changed and no listener is attached.
        final View contentView = inflateView(activity, R.layout.show_enjoy_using_app_dlg);
        if(contentView != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            LogUtils.log("TesterLog-Rate", "显示Enjoy using App打分打分对话框");
            // Opening from SettingActivity counts as a manual request. It neither raises the show
            // count nor applies the decline rules on dismissal.
            final boolean isSettingActivity = activity instanceof SettingActivity;
            if(!isSettingActivity){
                // The persisted show count selects the dismiss behaviour below: the first
                // automatic showing and the second one are handled differently.
                Preferences.setRateDialogShowCount(activity,Preferences.getRateDialogShowCount(activity)+1);
            }
            final TextView notReallyView = (TextView) contentView.findViewById(R.id.not_really_btn);
            final TextView yesView = (TextView) contentView.findViewById(R.id.Yes_btn);
            AppUtils.setUpperCaseText(yesView,activity);

            // The dismiss listener indexes thresholds[0] and thresholds[1], so the array from
            // UpdateChecker must hold at least two entries.
            final int[] thresholds = UpdateChecker.getRateThresholds(activity);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    // The tag is 1 after Yes and 0 after Not Really. It is null when the dialog
                    // closes any other way, such as the back key, so both null and 0 count as
                    // declining.
                    Integer value = (Integer)contentView.getTag();
                    if((value == null || value == 0) && !isSettingActivity){
                        int currentShowNumber = Preferences.getRateDialogShowCount(activity);
                        // On the first showing, a decline lowers a trigger count that has reached
                        // thresholds[0] to thresholds[0] - thresholds[1] + 1. For example,
                        // thresholds {5, 3} turn a count of 6 into 3, which sits thresholds[1] - 1
                        // = 2 below thresholds[0].
                        if(currentShowNumber == 1) {//如果是第一次显示该对话框
                            final int rateScore = Preferences.getRateTriggerCount(activity);
                            if(rateScore >= thresholds[0]) {
                                Preferences.setRateTriggerCount(activity,thresholds[0] - thresholds[1] + 1);
                            }
                        }
                        // A decline on the second automatic showing marks rating as finished in
                        // Preferences.
                        if(currentShowNumber == 2){//如果是第二次显示该对话框
                            Preferences.setRateFinished(activity, true);
                        }
                    }
                }
            });
            notReallyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag is set after dismiss(), yet the listener still sees it. Dialog
                    // delivers onDismiss through a posted message, which runs only after this
                    // click handler returns.
                    dialog.dismiss();
                    contentView.setTag(0);
                    LogUtils.log("TesterLog-Rate", "点击Not Really按钮");
                    // Tag 0 makes the dismiss listener apply the decline rules, and the chain then
                    // moves on to the feedback prompt.
                    showFeedbackDialog(activity);
                }
            });
            yesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    contentView.setTag(1);
                    LogUtils.log("TesterLog-Rate", "点击Yes按钮，进入打5分对话框");
                    // Tag 1 keeps the dismiss listener from applying the decline rules, and the
                    // chain moves on to the rating dialog.
                    showGive5RateDialog(activity);
                }
            });
            return dialog;
        }

        return null;
    }

    /***
     *
     * 1.渲染反馈UI
     * 2.对渲染出来的反馈UI注册监听函数
     * 3.在监听函数中调用FeedbackUtils的方法打开反馈邮件编辑页面
     *
     */
    public static void showFeedbackDialog(final BaseActivity activity) {
        // Shown after the user declines the first prompt. Sending feedback hands off to
        // FeedbackUtils and marks rating as finished; rejecting only closes the dialog and leaves
        // every counter unchanged.
        final View contentView = inflateView(activity, R.layout.show_feedback_dlg);

        if(contentView != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            LogUtils.log("TesterLog-Rate", "显示发送反馈对话框");

            TextView reject = (TextView) contentView.findViewById(R.id.reject_btn);
            TextView send = (TextView) contentView.findViewById(R.id.send_feedback_btn);

            AppUtils.setUpperCaseText(reject,activity);
            AppUtils.setUpperCaseText(send,activity);

            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    LogUtils.log("TesterLog-Rate", "点击拒绝发送反馈按钮");
                }
            });

            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    LogUtils.log("TesterLog-Rate", "点击确认发送反馈按钮");
                    FeedbackUtils.showQqCustomer(activity);
                    Preferences.setRateFinished(activity, true);
                }
            });
        }
    }

    /***
     *
     * 1.渲染5分对话框UI
     * 2.监听渲出来的UI
     * 3.在监听函数中根据所点击的按钮进行对应的处理
     *
     * @param activity
     */
    public static void showGive5RateDialog(final BaseActivity activity) {
        // Rating dialog reached from Yes. The tag records 1 for the rate button and 0 for cancel,
        // and a null tag means the dialog was closed some other way.
        final View contentView = inflateView(activity, R.layout.show_give_5_rate_dlg);
        if(contentView != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            TextView cancel = (TextView) contentView.findViewById(R.id.reject_btn);
            TextView give5rate = (TextView) contentView.findViewById(R.id.give5rate_btn);

            // When UpdateChecker reports the five-star option disabled, the button shows the plain
            // rate string instead of the layout's own text.
            if(!UpdateChecker.isFiveStarRateEnabled(activity)) {
                LogUtils.log("TesterLog-Rate", "显示打分对话框");
                give5rate.setText(R.string.rate);
            } else {
                LogUtils.log("TesterLog-Rate", "显示打5分对话框");
            }

            AppUtils.setUpperCaseText(cancel,activity);
            AppUtils.setUpperCaseText(give5rate,activity);
            final boolean isSettingActivity = activity instanceof SettingActivity;

            // Applies the same decline rules as the first prompt, but with fixed numbers. On the
            // first showing, a trigger count of 3 or more is reset to -2; on the second showing,
            // rating is marked finished.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dlg) {
                    Integer value = (Integer)contentView.getTag();
                    if((value == null || value == 0) && !isSettingActivity) {
                        int currentShowNumber = Preferences.getRateDialogShowCount(activity);
                        if(currentShowNumber == 1) {
                            int rateScore = Preferences.getRateTriggerCount(activity);
                            if(rateScore >= 3) {
                                Preferences.setRateTriggerCount(activity, -2);
                            }
                        }

                        if (currentShowNumber == 2) {
                            Preferences.setRateFinished(activity, true);
                        }
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.log("TesterLog-Rate", "点击取消按钮");
                    dialog.dismiss();
                    contentView.setTag(0);
                    // Repeats the dismiss listener's rules, which then run a second time with tag
                    // 0. The second pass changes nothing: the count is already -2, below 3, and
                    // the finished flag is already true.
                    if(!isSettingActivity) {
                        int currentShowNumber = Preferences.getRateDialogShowCount(activity);
                        if (currentShowNumber == 1) {
                            int rateScore = Preferences.getRateTriggerCount(activity);
                            if (rateScore >= 3) {
                                Preferences.setRateTriggerCount(activity, -2);
                            }
                        }

                        if (currentShowNumber == 2) {
                            Preferences.setRateFinished(activity, true);
                        }
                    }
                }
            });
            give5rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.log("TesterLog-Rate", "点击Give 5 Star");
                    dialog.dismiss();
                    contentView.setTag(1);
                    // open this app's page in the market
                    MarketUtils.openAppInMarket(activity, activity.getPackageName());
                    // Rating counts as finished as soon as the market page is requested, whether
                    // or not the user actually rates there.
                    Preferences.setRateFinished(activity, true);
                }
            });
        }
    }
    /**
     * Runs the dialog on the UI thread, so callers on worker threads can use it. Nothing is shown
     * when the activity is null or finishing. isBoxedError picks the reportable dialog, passed no
     * wrapper; otherwise the plain error dialog is shown.
     */
    public static void postErrorDialog(final Activity activity, final boolean isBoxedError,final String message,final int failureCode)
    {
        if(activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (isBoxedError) {
                        showReportErrorDialog(activity, message, failureCode, null);
                    } else {
                        showGeneralErrorDialog(activity, message, failureCode);
                    }
                    AppUtils.getCodeLabel(failureCode);
                }
            });
        }
    }
    /***
     * 显示渲染后的一般性说明错误的弹出对话框
     * @param activity
     * @param failMsg
     * @param code
     */
    public static void showGeneralErrorDialog(Activity activity, String failMsg,int code)
    {
        // Plain error dialog: the message, an info-code line and a single button that only closes
        // it. Returns silently when inflation fails.
        View contentView = inflateView(activity,R.layout.show_general_err_dlg);
        if(contentView != null) {
            Dialog useUnbuiltLibDialog = new Dialog(activity);
            useUnbuiltLibDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            useUnbuiltLibDialog.setContentView(contentView);
            useUnbuiltLibDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            useUnbuiltLibDialog.show();

            Button yesBtn = (Button) useUnbuiltLibDialog.findViewById(R.id.btn_yes );
            TextView errDescription = (TextView)useUnbuiltLibDialog.findViewById(R.id.err_description_tv);
            TextView infoCode = (TextView)useUnbuiltLibDialog.findViewById(R.id.info_code_tv);

            errDescription.setText(failMsg);
            // The info line is the info_code string, a space and the decimal code. For example,
            // code 20 yields that string followed by " 20".
            infoCode.setText(activity.getResources().getString(R.string.info_code)+" "+String.valueOf(code));

            AppUtils.setUpperCaseText(yesBtn,activity);

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    useUnbuiltLibDialog.dismiss();
                }
            });
        }
    }
    /**
     * Inflates without a parent and retries once on an exception. If the retry also fails, it
     * shows FileCorruptedDialog on the same context and returns null, so callers must check for
     * null before building a dialog.
     */
    public static View inflateView(Context context,int resourceId)
    {
        View contentView = null;
        try {
            contentView = LayoutInflater.from(context).inflate(resourceId, null);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                contentView = LayoutInflater.from(context).inflate(resourceId, null);
            } catch (Exception ee) {
                ee.printStackTrace();
                FileCorruptedDialog dialog = new FileCorruptedDialog(context);
                dialog.show();
            }

        }
        return contentView;
    }
    /***
     * 显示可报告错误的弹出对话框
     * @param activity
     * @param failMsg
     * @param code
     */
    public static void showReportErrorDialog(final Activity activity, String failMsg,
                                             int code,final AbstractClickWrapper clickWrapper){
        // Shows a reportable error, sends a crash report tagged with the code, and offers to
        // continue to the editable report. clickWrapper may be null; every use of it is guarded.
        View contentView = inflateView(activity, R.layout.show_report_err_dlg);

        if(contentView != null) {

            final Dialog useBuiltLibDialog = new Dialog(activity);
            useBuiltLibDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            useBuiltLibDialog.setContentView(contentView);
            useBuiltLibDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // If show() throws, the exception goes to GaLogger. The method returns before any
            // crash report is sent or any listener is attached.
            try {
                useBuiltLibDialog.show();
            } catch (Exception m) {
                m.printStackTrace();
                GaLogger.logException(m);
                return;
            }
            LogUtils.log("TesterLog-Other","显示Report错误对话框");
            // The message carries the code in decimal and upper-case hex: code 20 gives
            // "ReportErrorEmailFilter 20 0x14". A negative code prints in hex as its 32-bit two's
            // complement, so -1 becomes 0xFFFFFFFF.
            Exception dlgException = new Exception("ReportErrorEmailFilter "+code+" 0x"+String.format("%X",code));
            CrashReporter.sendCrashReport(activity,dlgException,false,null,false);

            Button sendBtn = (Button) useBuiltLibDialog.findViewById(R.id.btn_report );
            Button noBtn = (Button) useBuiltLibDialog.findViewById(R.id.btn_no);

            TextView errDescription = (TextView)useBuiltLibDialog.findViewById(R.id.err_description_tv);
            TextView infoCode = (TextView)useBuiltLibDialog.findViewById(R.id.info_code_tv);

            errDescription.setText(failMsg);
            // The same info-code line becomes the subject suffix in the editable report. This
            // keeps the dialog and the submitted report showing the same code.
            String infoCodeText = activity.getResources().getString(R.string.info_code)+" "+String.valueOf(code);
            infoCode.setText(infoCodeText);
            AppUtils.setUpperCaseText(sendBtn, activity);

            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.log("TesterLog-Other", "点击确认发送Report");
                    useBuiltLibDialog.dismiss();
                    // Dismissing first triggers this dialog's onDismiss on the wrapper. The same
                    // wrapper then goes to the editable dialog, which calls its callbacks again,
                    // so a wrapper can receive onDismiss more than once.
                    DlgUtils.showEditableReportDialog(activity, infoCodeText, clickWrapper);
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.log("TesterLog-Other", "点击取消发送Report");
                    useBuiltLibDialog.dismiss();
                    if (clickWrapper != null) {
                        clickWrapper.onNegativeClick();
                    }
                }
            });

            // A cancel, such as the back key, reports onCancel. Dialog then dismisses as well, so
            // onDismiss from the listener below follows.
            useBuiltLibDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if(clickWrapper != null){
                        clickWrapper.onCancel();
                    }
                }
            });

            useBuiltLibDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(clickWrapper != null){
                        clickWrapper.onDismiss();
                    }
                }
            });
        }
    }


    /***
     *1.渲染可编辑反馈UI
     * 2.监听渲染后的UI
     * 3.用户点击了NotNow按钮后，关闭UI
     * 4.用户点击了Submit按钮后，发送用户编辑的反馈
     *
     * @param activity
     */
    public static void showEditableReportDialog(final Activity activity,final String infoCode,final AbstractClickWrapper clickWrapper) {
        // Feedback editor whose Submit stays disabled while the text is empty. With a wrapper, the
        // text and a subject go through putExtra and onPositiveClick. Without one, they are mailed
        // through AppUtils.sendFeedbackEmail.
        final View contentView = inflateView(activity, R.layout.show_editable_feedback_dlg);

        if(contentView != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            LogUtils.log("TesterLog-Other", "显示发送错误信息Report对话框");
            TextView notNow = (TextView) dialog.findViewById(R.id.not_now_btn);
            TextView submit = (TextView) dialog.findViewById(R.id.submit_btn);
            EditText editText = (EditText) dialog.findViewById(R.id.suggest_feedback_et);

            AppUtils.setUpperCaseText(notNow, activity);
            AppUtils.setUpperCaseText(submit, activity);

            // The editor starts empty, so Submit starts disabled and greyed with
            // fb_submit_btn_text_color; the watcher below re-enables it.
            if (submit != null && editText.getText().length() == 0) {
                submit.setClickable(false);
                submit.setEnabled(false);
                int color = contentView.getContext().getResources()
                        .getColor(R.color.fb_submit_btn_text_color);
                submit.setTextColor(color);
            }

            // Lets the dialog window take the soft keyboard. Clearing FLAG_NOT_FOCUSABLE and
            // FLAG_ALT_FOCUSABLE_IM allows input focus, the soft input mode asks for a visible
            // keyboard, and the focused editor is then given the keyboard through toggleSoftInput.
            final InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            editText.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Any non-empty text, whitespace included, enables Submit in app_main_color.
                    // Clearing the text disables and greys it again.
                    String content = charSequence.toString();
                    if (content != null) {
                        if (content.length() > 0) {
                            submit.setClickable(true);
                            submit.setEnabled(true);
                            int color = contentView.getContext().getResources()
                                    .getColor(R.color.app_main_color);
                            submit.setTextColor(color);
                        } else {
                            submit.setClickable(false);
                            submit.setEnabled(false);
                            int color = contentView.getContext().getResources()
                                    .getColor(R.color.fb_submit_btn_text_color);
                            submit.setTextColor(color);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            notNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.log("TesterLog-Other", "点击Not Now取消发送Report按钮");
                    // Toggles the keyboard opened above back off before the dialog closes.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    dialog.dismiss();

                    if(clickWrapper != null) {
                        clickWrapper.onNegativeClick();
                    }
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtils.log("TesterLog-Other", "点击提交发送错误Report对话框");
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    dialog.dismiss();

                    if(clickWrapper != null){
                        // The subject is the text length in parentheses followed by infoCode. For
                        // example, 13 characters and infoCode "X 20" give "(13)X 20". Text and
                        // subject reach the wrapper under Msg.Report and Msg.Subject before
                        // onPositiveClick.
                        String feedback = "" + editText.getText().toString();
                        String subject = "(" + feedback.length() + ")" + infoCode;
                        clickWrapper.putExtra("Msg.Report", feedback);
                        clickWrapper.putExtra("Msg.Subject", subject);
                        clickWrapper.onPositiveClick();
                    }else {
                        String feedback = editText.getText().toString();
                        if (feedback != null) {
                            String subject = "(" + feedback.length() + ")" + infoCode;
                            AppUtils.sendFeedbackEmail(activity, feedback, subject);
                        }
                    }
                }
            });

            // As in the report dialog, a cancel reports onCancel and the dismissal that follows
            // reports onDismiss. Submit and Not Now also reach onDismiss through their dismiss()
            // calls.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if(clickWrapper != null){
                        clickWrapper.onCancel();
                    }
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if(clickWrapper != null){
                        clickWrapper.onDismiss();
                    }
                }
            });

        }
    }

    /**
     *
     * 1.渲染可编辑反馈UI
     * 2.监听渲染后的UI
     * 3.用户点击了NotNow按钮后，关闭UI
     * 4.用户点击了Submit按钮后，调用发送邮件方法发送用户编辑的反馈邮件
     *
     * @param activity
     */
    public static void showEditableFeedbackDialog(final BaseActivity activity) {
        // Uses the same editor layout, keyboard handling and Submit gating as the report editor,
        // but takes no wrapper. Submit always mails the text, and Not Now only closes the dialog.
        final View contentView = inflateView(activity, R.layout.show_editable_feedback_dlg);

        if(contentView != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            TextView notNow = (TextView) dialog.findViewById(R.id.not_now_btn);
            TextView submit = (TextView) dialog.findViewById(R.id.submit_btn);
            final EditText editText = (EditText) dialog.findViewById(R.id.suggest_feedback_et);

            AppUtils.setUpperCaseText(notNow,activity);
            AppUtils.setUpperCaseText(submit, activity);

            if (submit != null && editText.getText().length() == 0) {
                submit.setClickable(false);
                submit.setEnabled(false);
                int color = contentView.getContext().getResources()
                        .getColor(R.color.fb_submit_btn_text_color);
                submit.setTextColor(color);
            }

            final InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            editText.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    String content = charSequence.toString();
                    if (content != null) {
                        if (content.length() > 0) {
                            submit.setClickable(true);
                            submit.setEnabled(true);
                            int color = contentView.getContext().getResources()
                                    .getColor(R.color.app_main_color);
                            submit.setTextColor(color);
                        } else {
                            submit.setClickable(false);
                            submit.setEnabled(false);
                            int color = contentView.getContext().getResources()
                                    .getColor(R.color.fb_submit_btn_text_color);
                            submit.setTextColor(color);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            notNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    String feedback = editText.getText().toString();
                    if (feedback != null) {
                        // For example, 42 characters of text give a subject of "(42)" followed by
                        // the feedback_subject string.
                        String subject = "(" + feedback.length() + ")" + activity.getResources().getString(R.string.feedback_subject);
                        AppUtils.sendFeedbackEmail(activity, feedback, subject);
                    }
                }
            });
        }
    }

    /**
     * Like postErrorDialog, but the wrapper reaches the reportable dialog and, through it, the
     * editable report. The plain error dialog path does not use it.
     */
    public static void postErrorDialogWithWrapper(final Activity activity, final boolean isBoxedError,
                                                  final String message, final int failureCode, final AbstractClickWrapper clickWrapper) {
        if(activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (isBoxedError) {
                        showReportErrorDialog(activity, message, failureCode, clickWrapper);
                    } else {
                        showGeneralErrorDialog(activity, message, failureCode);
                    }
                    AppUtils.getCodeLabel(failureCode);
                }
            });
        }
    }

    /**
     * Shows the failure, sends a crash report for its code, and returns the dialog, or null if
     * inflation failed. Both retry buttons dismiss and call retryListener with the clicked view,
     * so the listener can tell them apart by id. The report button leaves this dialog open.
     */
    public static Dialog showSaveVideoFailedDialog(final Activity activity, int resultCode, final View.OnClickListener retryListener) {
        View contentView = inflateView(activity,R.layout.show_save_video_failed_dlg);
        if(contentView != null) {
            final Dialog saveVideoDialog = new Dialog(activity);
            saveVideoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            saveVideoDialog.setContentView(contentView);
            saveVideoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            saveVideoDialog.show();

            // A resultCode of -1 maps to the fixed 4864, and any other code is negated. So -20
            // becomes 20 and is reported as "20 0x14", while a positive resultCode ends up
            // negative.
            final int positiveCode = (resultCode == -1 ? 4864 : -resultCode);
            Exception dlgException = new Exception("SaveVideoFailedEmailFilter " + positiveCode +" 0x"+String.format("%X",positiveCode));
            CrashReporter.sendCrashReport(activity,dlgException,false,null,false);

            saveVideoDialog.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveVideoDialog.dismiss();
                    if (retryListener != null) {
                        retryListener.onClick(v);
                    }
                }
            });
            saveVideoDialog.findViewById(R.id.btn_retry_choose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveVideoDialog.dismiss();
                    if (retryListener != null) {
                        retryListener.onClick(v);
                    }
                }
            });
            saveVideoDialog.findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String infoCodeText = activity.getResources().getString(R.string.info_code) + " " + String.valueOf(positiveCode);
                    // An empty AbstractClickWrapper is passed, so Submit takes the wrapper branch,
                    // putExtra and onPositiveClick, instead of mailing the feedback directly.
                    DlgUtils.showEditableReportDialog(activity, infoCodeText, new AbstractClickWrapper() {

                    });
                }
            });
            return saveVideoDialog;
        }

        return null;
    }

    /**
     * Builds the dialog straight from a layout id, without inflateView, so the FileCorruptedDialog
     * fallback does not apply here.
     */
    public static void showNoEnoughSpaceDialog(final Context context, final long sdCardSize) {
        // sdCardSize is substituted into sd_card_space_needed_hint by String.format, so that
        // string's placeholder must accept a long.
        String message = context.getString(R.string.sd_card_space_not_enough_hint)
                + " " + String.format(context.getString(R.string.sd_card_space_needed_hint), sdCardSize);

        Dialog enoughSpaceDlg = new Dialog(context);
        enoughSpaceDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        enoughSpaceDlg.setContentView(R.layout.no_enough_space_dialog);
        enoughSpaceDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        enoughSpaceDlg.show();

        TextView spaceNeed = (TextView)enoughSpaceDlg.findViewById(R.id.no_enough_space_hint);
        spaceNeed.setText(message);

        TextView infoCode = (TextView)enoughSpaceDlg.findViewById(R.id.info_code_tv);

        // Unlike the other error dialogs, the info line here always shows the fixed code 4868.
        infoCode.setText(context.getResources().getString(R.string.info_code)+" 4868");

        final Dialog f = enoughSpaceDlg;
        Button okBtn = (Button) f.findViewById(R.id.btn_ok);
        AppUtils.setUpperCaseText(okBtn, context);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                f.dismiss();
            }
        });
    }

    /**
     * OK opens the system app-details settings screen for a fixed external package, and the dialog
     * stays open afterwards. Cancel only closes it. Returns null when inflation fails.
     */
    public static Dialog showGrantInstagramPermissionDialog(final Context context) {
        View contentView = inflateView(context,R.layout.grant_instagram_permission_dlg);
        if(contentView != null) {
            final Dialog grantInstagramPermissionDlg = new Dialog(context);
            grantInstagramPermissionDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            grantInstagramPermissionDlg.setContentView(contentView);
            grantInstagramPermissionDlg.
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            grantInstagramPermissionDlg.show();

            TextView cancel = (TextView) contentView.findViewById(R.id.btn_cancel);
            final View ok = contentView.findViewById(R.id.btn_ok);
            AppUtils.setUpperCaseText(cancel, context);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    grantInstagramPermissionDlg.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any Throwable from starting the settings screen is printed and ignored. An
                    // example is no activity handling the intent, and the dialog then stays as it
                    // was.
                    try{
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", "com.instagram.android", null);
                        intent.setData(uri);

                        context.startActivity(intent);

                    }catch(Throwable e){
                        e.printStackTrace();
                    }
                }
            });
            return grantInstagramPermissionDlg;
        }
        return null;
    }

}
