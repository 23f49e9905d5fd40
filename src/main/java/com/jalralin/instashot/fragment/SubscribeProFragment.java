/*
 * The screen binds its views, shows the last known prices from VipProductIds and wires the product
 * items, the pay buttons and restore to the presenter. After super.onViewCreated it asks the
 * presenter for the expiry tip, the detail text, the badge and the products. The presenter then
 * drives the screen back through the PaymentView callbacks. productType is the only state kept
 * here. selectProduct keeps it, the highlighted item and the presenter's chosen product in step.
 * The Alipay order is paid through showAlipayOrder, and payment results end up as a line in
 * stateText.
 */
package com.jalralin.instashot.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalralin.instashot.entity.ToPayOrder;
import com.jalralin.instashot.entity.WeichatPrepayInfo;
import com.jalralin.instashot.fragment.common.CommonMvpFragment;
import com.jalralin.libhttputil.api.BaseResult;
import com.jalralin.mvp.commonpresenter.SubscribeProPresenter;
import com.jalralin.mvp.contract.PaymentView;
import com.jalralin.utils.VipProductIds;
import com.pay.inshot.inshotpay.AliPay;
import com.pay.inshot.inshotpay.BasePay;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * The membership screen: the yearly and the lifetime membership with their prices (the last known
 * ones, then the server's), and paying for the chosen one with WeChat or Alipay. Opened over
 * R.id.full_screen_layout with "Key.Enter.Pro.From" naming where from. Payment needs a signed-in
 * user and the pay services; without them the attempt ends unpaid and the screen says so.
 */
public class SubscribeProFragment extends CommonMvpFragment<PaymentView, SubscribeProPresenter> implements PaymentView {
    private TextView yearlyItem;
    private TextView permanentItem;
    private TextView signText;
    private TextView stateText;
    private View waitProgress;
    private View restoreButton;
    private View wechatButton;
    private View alipayButton;
    /** -1 lifetime, 0 yearly (VipProductIds). */
    private int productType = 0;

    @Override
    protected int onInflaterLayoutId() {
        return R.layout.fragment_subscribe_pro_layout;
    }

    @Override
    protected SubscribeProPresenter onCreatePresenter(@NonNull PaymentView view) {
        return new SubscribeProPresenter(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        yearlyItem = view.findViewById(R.id.pro_yearly_item);
        permanentItem = view.findViewById(R.id.pro_permanent_item);
        signText = view.findViewById(R.id.pro_sign_text);
        stateText = view.findViewById(R.id.pro_pay_state_text);
        waitProgress = view.findViewById(R.id.pro_wait_progress);
        restoreButton = view.findViewById(R.id.pro_restore_btn);
        wechatButton = view.findViewById(R.id.pro_pay_wechat_btn);
        alipayButton = view.findViewById(R.id.pro_pay_alipay_btn);
        // The last known prices fill the items at once; an empty price leaves the layout's own
        // text in place.
        showOrderId(VipProductIds.yearlyPrice);
        showPermanentPrice(VipProductIds.permanentPrice);
        yearlyItem.setOnClickListener(v -> selectProduct(0));
        permanentItem.setOnClickListener(v -> selectProduct(-1));
        wechatButton.setOnClickListener(v -> mPresenter.onWeChatClick());
        alipayButton.setOnClickListener(v -> mPresenter.onAlipayClick());
        restoreButton.setOnClickListener(v -> mPresenter.refreshUserState());
        view.findViewById(R.id.pro_close_btn).setOnClickListener(v -> removeFragment(SubscribeProFragment.class));
        // The listeners above read mPresenter only when clicked, and the direct presenter calls
        // come after this line.
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.pro_expire_tip)).setText(mPresenter.getExpireTipText());
        ((TextView) view.findViewById(R.id.pro_detail_text)).setText(mPresenter.getSubscribeDetail());
        mPresenter.updateProSign();
        // Applies the stored choice, which is yearly on first show, so the highlight and the
        // presenter agree before products load.
        selectProduct(productType);
        mPresenter.loadProducts();
    }

    /**
     * The chosen membership is the one the pay buttons order.
     */
    private void selectProduct(int type) {
        productType = type;
        yearlyItem.setSelected(type == 0);
        permanentItem.setSelected(type == -1);
        // Every selection, the initial one included, passes its type to the presenter.
        mPresenter.onWeChatLogin(type);
    }

    @Override
    public boolean interceptBackPressed() {
        removeFragment(SubscribeProFragment.class);
        return true;
    }

    // ---- PaymentView: the names the presenter calls them by, and what they show ----

    /** The yearly price. */
    @Override
    public void showOrderId(String price) {
        // A null or empty price keeps the current label instead of showing a blank amount.
        if (!TextUtils.isEmpty(price)) {
            yearlyItem.setText(getString(R.string.pro_yearly) + "  " + getString(R.string.pro_price, price));
        }
    }

    @Override
    public void showPermanentPrice(String price) {
        if (!TextUtils.isEmpty(price)) {
            permanentItem.setText(getString(R.string.pro_permanent) + "  " + getString(R.string.pro_price, price));
        }
    }

    /** The membership badge: its title, background drawable and text colour. */
    @Override
    public void showPriceInfo(String name, int backgroundRes, int textColorRes) {
        // Without a name the badge is hidden. A zero resource id leaves that background or colour
        // as it was.
        if (TextUtils.isEmpty(name)) {
            signText.setVisibility(View.GONE);
            return;
        }
        signText.setVisibility(View.VISIBLE);
        signText.setText(name);
        if (backgroundRes != 0) {
            signText.setBackgroundResource(backgroundRes);
        }
        if (textColorRes != 0) {
            signText.setTextColor(getResources().getColor(textColorRes));
        }
    }

    @Override
    public void showResult() {
        stateText.setText(R.string.pay_success);
    }

    @Override
    public void showPayUrl(String payUrl) {
    }

    @Override
    public void showLoginError(String errorMsg) {
        // An empty message falls back to the generic failure text.
        stateText.setText(TextUtils.isEmpty(errorMsg) ? getString(R.string.purchase_failed) : errorMsg);
    }

    @Override
    public void showPayResult() {
        stateText.setText(R.string.pay_success);
    }

    @Override
    public void showWaitDialog() {
        waitProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWaitDialog() {
        waitProgress.setVisibility(View.GONE);
    }

    @Override
    public void setRestoreEnabled(boolean enabled) {
        restoreButton.setEnabled(enabled);
    }

    @Override
    public void onRestoreSuccess() {
    }

    @Override
    public void setPayEnabled(boolean enabled) {
        wechatButton.setEnabled(enabled);
        alipayButton.setEnabled(enabled);
    }

    @Override
    public void onPayStart() {
        // Until a result arrives, the state line reads as not paid.
        stateText.setText(R.string.pro_not_paid);
    }

    @Override
    public void onPayCancel() {
        // Cancel, failure and success each hide the wait indicator before they set the state line.
        hideWaitDialog();
        stateText.setText(R.string.pro_not_paid);
    }

    @Override
    public void onPayFailed() {
        hideWaitDialog();
        stateText.setText(R.string.purchase_failed);
    }

    @Override
    public void onPaySuccess() {
        hideWaitDialog();
        stateText.setText(R.string.pay_success);
    }

    /**
     * The server's order goes to Alipay; a payment Alipay confirms is then asked of the server.
     */
    @Override
    public void showAlipayOrder(BaseResult<ToPayOrder> result) {
        // A result without data counts as an error: showError hides the indicator and shows the
        // server's message, or the generic failure text when that is empty.
        if (result.getData() == null) {
            showError(result.getMsg());
            return;
        }
        // Alipay runs on the activity with the order info from the server. On success the screen
        // does not mark itself paid; it asks the presenter to refresh the user state. Any failure,
        // a cancel by the user included, is shown as not paid, and its description is not used.
        new AliPay().executePayFlowRequest(mActivity, new BasePay.OnPayResultListener() {
            @Override
            public void onPaySuccess() {
                mPresenter.refreshUserState();
            }

            @Override
            public void onPayFailure(String description) {
                onPayCancel();
            }
        }, result.getData().getOrderInfo());
    }

    @Override
    public void showWechatOrder(BaseResult<WeichatPrepayInfo> result) {
    }

    @Override
    public void showError(String errorMsg) {
        // Like showLoginError, but it also hides the wait indicator, because errors can arrive in
        // the middle of a pay attempt.
        hideWaitDialog();
        stateText.setText(TextUtils.isEmpty(errorMsg) ? getString(R.string.purchase_failed) : errorMsg);
    }
}
