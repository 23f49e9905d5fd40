/*
 * Drives a membership purchase screen through its PaymentView. Prices come from a product list
 * cached as JSON in Preferences, which is fetched and cached when absent, and only the yearly and
 * permanent products reach the view. Expiry tips, detail text and the badge are built from
 * UserManager state. A WeChat login refreshes the user and maps UserManager.getProType() to a view
 * callback. Pay clicks find the product for productType in the cached list and create an Alipay or
 * WeChat order, whose replies ToPayOrderCallback and WeChatPrepayCallback handle. onCreate must
 * run before any method that reads userManager, and onWeChatLogin sets the product type that the
 * pay clicks use.
 */
package com.jalralin.mvp.commonpresenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalralin.instashot.UserManager;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.entity.Product;
import com.jalralin.instashot.entity.User;
import com.jalralin.instashot.entity.WeiChatInfo;
import com.jalralin.instashot.shop.billing.GooglePayChecker;
import com.jalralin.instashot.remote.GiphyApi;
import com.jalralin.libhttputil.api.BaseResult;
import com.jalralin.libhttputil.retrofit.AnimCallback;
import com.jalralin.libhttputil.retrofit.Call;
import com.jalralin.libhttputil.retrofit.HttpError;
import com.jalralin.libhttputil.retrofit.ILoadingView;
import com.jalralin.libhttputil.retrofit.ServiceFactory;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.contract.PaymentView;
import com.jalralin.utils.AppUtils;
import com.jalralin.utils.VipProductIds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class SubscribeProPresenter extends BasePresenter<PaymentView> {
    /**
     * Product type used by both pay clicks. It is set only by onWeChatLogin, so a click before any
     * login call uses 0.
     */
    private int productType = 0;
    /**
     * Stays null until onCreate, so every method that reads it needs onCreate to have run first.
     */
    private UserManager userManager;

    public SubscribeProPresenter(@NonNull PaymentView view) {
        super(view);
    }

    @Override
    public void processDestroy() {
        super.processDestroy();
    }

    @Override
    public void processResume() {
        super.processResume();
    }

    @Override
    public void onCreate(Intent intent, Bundle args, Bundle savedInstanceState) {
        super.onCreate(intent, args, savedInstanceState);
        userManager = UserManager.getInstance();
    }

    /**
     * Returns a tip only when the user is not logged in through WeChat and has a non-empty expiry
     * string. The stored "yyyy-MM-dd HH:mm:ss" time is reformatted as "yyyy/MM/dd" and put into a
     * string resource. Every other case returns "".
     */
    public String getExpireTipText() {
        String date = "";
        if (!userManager.isWeChatLogin() && !TextUtils.isEmpty(userManager.getUser().getExpireTimeStr())) {
            Date t = AppUtils.parseDate("yyyy-MM-dd HH:mm:ss", userManager.getUser().getExpireTimeStr());
            Date expire = new Date(t.getTime());

            date = AppUtils.formatDate(expire, "yyyy/MM/dd");
            // A permanent member gets no tip. Otherwise yearly is checked before expired, so a
            // user matching both gets the subscribe tip.
            if (!userManager.isPermanent()) {
                if (userManager.isYearly()) { //包年
                    date = String.format(context.getResources().getString(R.string.pro_subscribe_tip), date);
                } else if (userManager.isExpired()) {//过期
                    date = String.format(context.getResources().getString(R.string.pro_expired_tip), date);
                } else {
                    date = "";
                }
            } else {
                date = "";
            }
        } else {
            date = "";
        }
        return date;
    }

    /**
     * Uses the cached product list when it parses to a non-null result and fetches from the server
     * only otherwise. Gson returns null for a null JSON string. A parse error is caught and
     * printed, and no fetch follows.
     */
    public void loadProducts() {
        try {
            BaseResult<List<Product>> listBaseResult = new Gson().fromJson(Preferences.getProductsJson(context),
                    new TypeToken<BaseResult<List<Product>>>() {
                    }.getType());

            if (listBaseResult == null) {
                ServiceFactory.create(GiphyApi.class).getProductList().enqueue(new AnimCallback<BaseResult<List<Product>>>(null) {
                    @Override
                    public void onSuccess(Call<BaseResult<List<Product>>> call, BaseResult<List<Product>> listBaseResult) {
                        Gson gson = new Gson();
                        // The whole server result is cached, so the next call parses the same
                        // shape back with the same TypeToken.
                        String json = gson.toJson(listBaseResult);
                        Preferences.setProductsJson(context, json);
                        Preferences.setProductsUpdateTime(context, System.currentTimeMillis());
                        saveProductPrices(listBaseResult);
                    }

                    @Override
                    public void onError(Call<BaseResult<List<Product>>> call, HttpError error) {
                        // On a failed fetch the view still gets a showOrderId call, with null in
                        // place of a price.
                        view.showOrderId(null);
                    }
                });
            } else {
                saveProductPrices(listBaseResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A pro user gets one fixed string. Anyone else gets the array entries joined together without
     * the last entry, so an array of one or zero entries gives "".
     */
    public String getSubscribeDetail() {
        String subscribeDetail = "";
        if (userManager.isProUser()) {
            subscribeDetail = context.getResources().getString(R.string.subscription_detail2);
        } else {
            String[] subscribeDetails = context.getResources().getStringArray(R.array.subscription_detail1);
            for (int i = 0; i < subscribeDetails.length - 1; i++) {
                subscribeDetail = subscribeDetail.concat(subscribeDetails[i]);
            }
        }
        return subscribeDetail;
    }

    /**
     * Only the yearly and permanent tags reach the view; other products are skipped. If a tag
     * appears twice, the later entry's price wins.
     */
    private void saveProductPrices(BaseResult<List<Product>> listBaseResult) {
        if (null == listBaseResult) {
            return;
        }
        List<Product> products = listBaseResult.getData();
        if (products != null && products.size() > 0) {
            for (int i = 0; i < products.size(); i++) {
                Product product = products.get(i);
                if (product.getProductTag().equals("com.jalralin.instashot.vip.yearly")) {
                    String price = String.valueOf(product.getPrice());
                    GooglePayChecker.saveProductPrice(context, "com.jalralin.instashot.vip.yearly", price);
                    view.showOrderId(price);
                } else if (product.getProductTag().equals("com.jalralin.instashot.vip.permanent")) {
                    String price = String.valueOf(product.getPrice());
                    GooglePayChecker.saveProductPrice(context, "com.jalralin.instashot.vip.permanent", price);
                    view.showPermanentPrice(price);
                }
            }
        }
    }

    /**
     * Stores the type for the later pay clicks before anything else, so it is kept even when the
     * login fails.
     */
    public void onWeChatLogin(int type) {
        this.productType = type;
        if (userManager.isWeChatLogin()) {
            // The pending flag is set before the saved info is checked, so it stays set when the
            // method stops at onPayCancel.
            Preferences.setWeChatLoginPending(context, true);
            WeiChatInfo weiChatInfo = Preferences.getWeiChatInfo(context);
            if (weiChatInfo == null) {
                view.onPayCancel();
                return;
            }
            loginWeChat(view.getActivity(), weiChatInfo.getUid(), "", weiChatInfo.getName(), weiChatInfo.getIconUrl());
        } else {
            // Without a WeChat login, the view is told that restore succeeded, whatever the type
            // or membership state.
            if (productType == -1 || !(userManager.isYearly() || userManager.isExpired())) {
                view.onRestoreSuccess();
            } else {
                view.onRestoreSuccess();
            }
        }
    }

    /**
     * The access token is always passed as "". The context is cast to ILoadingView for the loading
     * animation, so the activity given must implement it.
     */
    private void loginWeChat(Context context, String openId, String accessToken, String nickname, String icon) {
        ServiceFactory.create(GiphyApi.class).weChatLogin(openId, accessToken, nickname, icon).enqueue(new AnimCallback<BaseResult<User>>(((ILoadingView) context)) {
            @Override
            public void onSuccess(Call<BaseResult<User>> call, BaseResult<User> userBaseResult) {
                if (userBaseResult != null) {
                    User user = userBaseResult.getData();
                    if (user != null) {
                        UserManager.getInstance().setUser(user);
                    }
                    // Pay stays enabled only when the login hint preference is on and the
                    // refreshed user is not pro.
                    boolean enabled = Preferences.shouldShowLoginHint(SubscribeProPresenter.this.context);
                    if (enabled) {
                        enabled = !UserManager.getInstance().isProUser();
                    }
                    view.setPayEnabled(enabled);
                } else {
                    view.showLoginError(null);
                }
                // Runs even after a null result, so the view is always moved to a state after a
                // successful call. onError skips it.
                handleProState();
            }

            @Override
            public void onError(Call<BaseResult<User>> call, HttpError error) {
                view.showLoginError(null);
            }
        });
    }

    /**
     * getProType() 2 gives onPayFailed, 1 gives onPaySuccess and 3 gives showPayResult. Any other
     * value gives onPayStart.
     */
    private void handleProState() {
        int result = userManager.getProType();
        if (result == 2) {
            view.onPayFailed();
        } else if (result == 1) {
            view.onPaySuccess();
        } else if (result == 3) {
            view.showPayResult();
        } else {
            view.onPayStart();
        }
    }

    @SuppressLint("CheckResult")
    private void requestWeChatPay(Context context, int type) {
        try {
            BaseResult<List<Product>> listBaseResult = new Gson().fromJson(Preferences.getProductsJson(context),
                    new TypeToken<BaseResult<List<Product>>>() {
                    }.getType());
            if (listBaseResult != null) {
                // Each cached product whose tag equals VipProductIds.getProductId(type) starts its
                // own prepay order. Inside the lambda, `this` is the presenter, which is what the
                // callback needs.
                Observable.fromIterable(listBaseResult.getData()).filter(product -> VipProductIds.getProductId(type).equals(product.getProductTag())).subscribe(product -> {
                    String body = product.getProductName();
                    String subject = product.getProductName();
                    ServiceFactory.create(GiphyApi.class).createWeChatPrepayOrder(subject, body, UserManager.getInstance().getUser().getId(), product.getId()).enqueue(new WeChatPrepayCallback(this, null));
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    private void requestAlipay(Context context, int type) {
        try {
            BaseResult<List<Product>> listBaseResult = new Gson().fromJson(Preferences.getProductsJson(context),
                    new TypeToken<BaseResult<List<Product>>>() {
                    }.getType());
            if (listBaseResult != null) {
                Observable.fromIterable(listBaseResult.getData()).filter(product -> VipProductIds.getProductId(type).equals(product.getProductTag())).subscribe(product -> {
                    String body = product.getProductName();
                    String subject = product.getProductName();
                    ServiceFactory.create(GiphyApi.class).createAlipayOrder(subject, body, UserManager.getInstance().getUser().getId(), product.getId()).enqueue(new ToPayOrderCallback(this, null));
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restore is enabled only when the refreshed user is pro. A request error disables it, and a
     * null result leaves the view as it was.
     */
    private void loadUserInfo(int userId) {
        try {
            ServiceFactory.create(GiphyApi.class).getUserInfo(userId).enqueue(new AnimCallback<BaseResult<User>>(null) {
                @Override
                public void onSuccess(Call<BaseResult<User>> call, BaseResult<User> userBaseResult) {
                    if (userBaseResult != null) {
                        User user = userBaseResult.getData();
                        if (user != null) {
                            userManager.setUser(user);
                        }
                        if (userManager.isProUser()) {
                            view.setRestoreEnabled(true);
                        } else {
                            view.setRestoreEnabled(false);
                        }
                    }
                }

                @Override
                public void onError(Call<BaseResult<User>> call, HttpError error) {
                    view.setRestoreEnabled(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Permanent is checked first, then yearly, then expired. A user in none of these states gets
     * an empty title and 0 for both resources.
     */
    public void updateProSign() {
        String signTitle = "";
        int bgColorRes = 0;
        int textColorRes = 0;
        if (userManager.isPermanent()) {
            signTitle = "永久会员";
            textColorRes = R.color.pro_sign_color;
            bgColorRes = R.drawable.bg_pro_sign;
        } else if (userManager.isYearly()) {
            signTitle = "包年会员";
            textColorRes = R.color.pro_sign_color;
            bgColorRes = R.drawable.bg_pro_sign;
        } else if (userManager.isExpired()) {
            signTitle = "包年会员";
            bgColorRes = R.drawable.bg_pro_sign_expired;
            textColorRes = R.color.pro_sign_expired_color;
        }
        view.showPriceInfo(signTitle, bgColorRes, textColorRes);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Same mapping as handleProState, except that for other types with a logged-in user the user
     * info is reloaded instead of calling onPayStart.
     */
    public void refreshUserState() {
        int result = userManager.getProType();
        if (result == 2) {
            view.onPayFailed();
        } else if (result == 1) {
            view.onPaySuccess();
        } else if (result == 3) {
            view.showPayResult();
        } else if (userManager.getUser() != null) {
            loadUserInfo(userManager.getUser().getId());
        } else {
            view.onPayStart();
        }
    }

    public void handleProStateClick() {
        int result = userManager.getProType();
        if (result == 2) {
            view.onPayFailed();
        } else if (result == 1) {
            view.onPaySuccess();
        } else if (result == 3) {
            view.showPayResult();
        } else {
            view.onPayStart();
        }
    }

    /**
     * With no user, the view gets onPayCancel and no order is made.
     */
    public void onAlipayClick() {
        if (userManager.getUser() == null) {
            view.onPayCancel();
        } else {
            requestAlipay(view.getActivity(), productType);
        }
    }

    public void onWeChatClick() {
        if (userManager.getUser() == null) {
            view.onPayCancel();
        } else {
            // Shown before the order lookup. WeChatPrepayCallback hides it on both success and
            // error.
            view.showWaitDialog();
            requestWeChatPay(view.getActivity(), productType);
        }
    }

    /**
     * Takes a price label and returns the label with its first number replaced by that number
     * divided by 0.7, rounded up. For example "$6.99" matches "6.99", 6.99/0.7 is about 9.986, the
     * ceiling 10 becomes 9.99, and the result is "$9.99". A label with no number returns "".
     */
    public String discountPrice(String price) {
        final Matcher matcher = Pattern.compile("\\d+[.,。，]*\\d*").matcher(price);
        if (matcher.find()) {
            String oldValue = matcher.group(0);
            // replace removes every occurrence of the matched text, and the new price is appended
            // at the end, not put back in place.
            String newPrice = price.replace(oldValue, "");
            try {
                float oldPriceFloat = Float.valueOf(oldValue);
                float originPriceFloat = oldPriceFloat / 0.7f;
                float originPrice = 0.0F;
                // At 1000 or more the rounded-up value is kept whole. For example 840/0.7 gives
                // 1200, printed as a float, "1200.0". Below 1000, 0.01 is subtracted.
                if (originPriceFloat >= 1000.0f) {
                    originPrice = (int) Math.ceil(originPriceFloat);
                } else {
                    originPrice = ((float) (int) Math.ceil(originPriceFloat) - 0.01f);
                }
                return newPrice.concat(String.valueOf(originPrice));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public String getTag() {
        return "SubscribeProPresenter";
    }
}
