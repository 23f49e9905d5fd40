/*
 * Receives WeChat payment results from onCreate and, when the activity is reused, from
 * onNewIntent. It logs each result and shows a toast. On success with a logged-in user it waits
 * 200 ms on a Timer thread, fetches the user's info over HTTP, stores it in UserManager and
 * closes. A cancel or a general error closes at once. The loading-view methods do nothing.
 */
package videoeditor.videoeditorforyoutube.videomaker.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jalralin.baseutils.analytics.EventLogger2;
import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.UserManager;
import com.jalralin.instashot.entity.User;
import com.jalralin.instashot.remote.GiphyApi;
import com.jalralin.libhttputil.api.BaseResult;
import com.jalralin.libhttputil.retrofit.AnimCallback;
import com.jalralin.libhttputil.retrofit.Call;
import com.jalralin.libhttputil.retrofit.HttpError;
import com.jalralin.libhttputil.retrofit.ILoadingView;
import com.jalralin.libhttputil.retrofit.ServiceFactory;
import com.jalralin.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Timer;
import java.util.TimerTask;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, ILoadingView {

    private String TAG = WXPayEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = WXApiHolder.getApi(this);
        api.handleIntent(getIntent(), this);

        setContentView(R.layout.activity_weichat_pay_result);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this new one.
        setIntent(intent);

        IWXAPI api = WXApiHolder.getApi(this);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only responses of type 5 are handled; any other type is ignored and leaves the activity
        // open.
        if (resp.getType() == 5) {
            AppLogger.logError(TAG,"errCode=" + resp.errCode + ";errStr" + resp.errStr);
            // Error codes other than the three cases below match nothing, so no toast is shown and
            // the activity is not finished.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    EventLogger2.logEvent(this, "weichat", "success");
                    // The success case does not finish here; the activity closes only from the
                    // refresh callbacks. With no logged-in user at this point, it stays open.
                    if (UserManager.getInstance().getUser() != null) {
                        // The task runs on the Timer's own thread after 200 ms and reads the
                        // current user again at that moment.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                refreshUserInfo(UserManager.getInstance().getUser().getId());
                            }
                        }, 200);
                    }
                    ToastUtils.showToastResource(this, R.string.pay_success, Toast.LENGTH_LONG);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    EventLogger2.logEvent(this, "weichat", "cancel");
                    ToastUtils.showToastResource(this, R.string.user_cancel, Toast.LENGTH_LONG);
                    finish();
                    // Passing 0 for both animations right after finish closes the activity without
                    // a transition.
                    overridePendingTransition(0, 0);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    EventLogger2.logEvent(this, "weichat","error:"+resp.errStr);
                    ToastUtils.showToastResource(this, R.string.purchase_failed, Toast.LENGTH_LONG);
                    finish();
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    }

    private void refreshUserInfo(int userId) {
        try {
            GiphyApi giphyService = ServiceFactory.create(GiphyApi.class);
            Call<BaseResult<User>> callHttpWrapper = giphyService.getUserInfo(userId);
            // The callback is given null rather than this activity as its loading view.
            callHttpWrapper.enqueue(new AnimCallback<BaseResult<User>>(null) {
                @Override
                public void onSuccess(Call<BaseResult<User>> call, BaseResult<User> response) {
                    AppLogger.logDebug("WXPayEntryActivity","刷新用户信息成功！");
                    User user = response.getData();
                    // A response without data keeps the existing user, and the activity closes
                    // either way.
                    if (user != null) {
                        UserManager.getInstance().setUser(user);
                    }
                    finish();
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onError(Call<BaseResult<User>> call, HttpError error) {
                    AppLogger.logDebug("WXPayEntryActivity","刷新用户信息失败！");
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading-view hooks are left empty, so this activity never shows a wait dialog.
     */
    @Override
    public void showWaitDialog(int stringId) {

    }

    @Override
    public void showWaitDialog() {

    }

    @Override
    public void hideWaitDialog() {

    }
}
