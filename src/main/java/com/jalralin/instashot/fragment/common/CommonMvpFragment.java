package com.jalralin.instashot.fragment.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.mvp.base.BasePresenter;
import com.jalralin.utils.AbstractClickWrapper;
import com.jalralin.utils.AppUtils;

/**
 * A CommonFragment with a presenter. The presenter is created once the view exists (the fragment
 * itself is its view, so a subclass must implement V) and gets onCreate with the activity's
 * intent, the arguments and the saved state; the fragment's lifecycle is forwarded to it.
 */
public abstract class CommonMvpFragment<V, P extends BasePresenter<V>> extends CommonFragment {

    protected P mPresenter;

    protected abstract P onCreatePresenter(@NonNull V view);

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter = onCreatePresenter((V) this);
        FragmentActivity activity = getActivity();
        Intent intent = activity != null ? activity.getIntent() : null;
        mPresenter.onCreate(intent, getArguments(), savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (mPresenter != null && savedInstanceState != null) {
            mPresenter.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.processStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.processResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.processPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.processStop();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.processDestroy();
        }
    }

    /**
     * The first of the parent fragments, then the activity, that implements cls; null if none does.
     */
    protected <T> T getRegisterListener(Class<T> cls) {
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (cls.isInstance(parent)) {
                return cls.cast(parent);
            }
        }
        if (cls.isInstance(getActivity())) {
            return cls.cast(getActivity());
        }
        AppLogger.logError(getTAG(), "getRegisterListener: nothing implements " + cls.getName());
        return null;
    }

    /**
     * The result a dialog opened by this fragment hands back, under the request code it was
     * opened with.
     */
    public void onFragmentResult(int requestCode, Bundle data) {
    }

    /**
     * The click handler of the error dialog's report buttons: Report mails the feedback (when some
     * was written), No calls noReport and a cancel calls cancelReport.
     */
    protected AbstractClickWrapper getReportViewClickWrapper() {
        return new AbstractClickWrapper() {
            @Override
            public void onClick() {
                super.onClick();
                String report = getString("Msg.Report");
                if (report != null && report.length() > 0) {
                    AppUtils.sendFeedbackEmail(mActivity, report, getString("Msg.Subject"));
                }
            }

            @Override
            public void onNegativeClick() {
                noReport();
            }

            @Override
            public void onCancel() {
                cancelReport();
            }
        };
    }

    protected void noReport() {
    }

    protected void cancelReport() {
    }
}
