/*
 * Gives presenters of data-binding views a check of whether the system locale or the app's current
 * locale is set to India, by comparing each one's three-letter ISO country code with "ind".
 */
package com.jalralin.mvp.commonpresenter;

import androidx.annotation.NonNull;

import com.jalralin.baseutils.utils.StringUtils;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.mvp.view3.DataBindingView;
import com.jalralin.utils.AppUtils;

public abstract class BaseIndiaPresenter<V extends DataBindingView> extends BasePresenter<V> {

    public BaseIndiaPresenter(@NonNull V view) {
        super(view);
    }

    public boolean isIndia() {
        try {
            // Any exception while reading either locale or its three-letter code is caught below,
            // so the method returns false instead of failing.
            String locale = AppUtils.getSystemLocale().getISO3Country();
            String appLocale = AppUtils.getCurrentLocale(mContext).getISO3Country();
            // "ind" is the ISO 3166 alpha-3 country code of India
            if ("ind".equalsIgnoreCase(StringUtils.toLowerCaseSafe(locale)) ||
                    "ind".equalsIgnoreCase(StringUtils.toLowerCaseSafe(appLocale))) {
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }
}
