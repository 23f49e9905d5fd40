package com.jalralin.instashot.fragment.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.fragment.utils.FragmentFactory;
import com.jalralin.utils.EventBusUtils;

import org.greenrobot.eventbus.EventBusException;

import extra.display.support.DisplayResultSource;

/**
 * Base of the app's fragments: inflates onInflaterLayoutId(), binds the @BindView fields through
 * the generated *_ViewBinding class, and answers the fragment queries the view contracts declare.
 */
public abstract class CommonFragment extends Fragment implements DisplayResultSource {

    protected Context mContext;
    protected AppCompatActivity mActivity;
    private Unbinder mUnbinder;

    protected abstract int onInflaterLayoutId();

    protected String getTAG() {
        return getClass().getSimpleName();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = (AppCompatActivity) getActivity();
    }

    /**
     * A screen with @Subscribe methods receives the app's events while it exists; EventBus refuses
     * a class without any, which then has nothing to receive.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventBusUtils.getInstance().registerSafely(this);
        } catch (EventBusException e) {
            // no @Subscribe method
        }
    }

    @Override
    public void onDestroy() {
        EventBusUtils.getInstance().unregisterSafely(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(onInflaterLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
        initDataBinding();
    }

    /**
     * Binds a data-binding layout once the view exists; screens without one do nothing.
     */
    public void initDataBinding() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    /**
     * Called by the host on a back press; true when this fragment consumed it.
     */
    public boolean interceptBackPressed() {
        return false;
    }

    /**
     * The window's notch, handed over by the host; screens that move their content out from under
     * it override this.
     */
    @Override
    public void onResult(DisplayResult result) {
    }

    public Resources getLocalizedResources() {
        return mContext != null ? mContext.getResources() : getResources();
    }

    /**
     * Added, not being removed, and its activity still running.
     */
    public boolean isActive() {
        Activity activity = getActivity();
        return isAdded() && !isRemoving() && activity != null && !activity.isFinishing();
    }

    public boolean isShowFragment(Class cls) {
        return mActivity != null && FragmentFactory.getFragment(mActivity, cls) != null;
    }

    public void removeFragment(Class cls) {
        if (mActivity == null) {
            AppLogger.logError(getTAG(), "removeFragment: not attached, " + cls);
            return;
        }
        FragmentFactory.removeFragment(mActivity, cls);
    }
}
