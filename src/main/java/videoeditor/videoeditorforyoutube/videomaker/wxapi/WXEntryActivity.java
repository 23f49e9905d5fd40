/*
 * Receives WeChat callback intents, passes them to the shared IWXAPI and closes after every
 * request or response. A successful response of type 1 sends the returned code to LoginControl to
 * obtain an access token.
 */
package videoeditor.videoeditorforyoutube.videomaker.wxapi;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.jalralin.instashot.dialog.LoginControl;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI api = WXApiHolder.getApi(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        int type = resp.getType();
        // This branch casts to SendAuth.Resp, so it relies on type 1 responses being of that
        // class. A non-zero errCode skips the token request.
        if (resp.errCode == 0 && type == 1) {
            //用户换取access_token的code，仅在ErrCode为0时有效
            String code = ((SendAuth.Resp) resp).code;
            LoginControl loginControl = LoginControl.getInstance();
            loginControl.getAccessToken(code);
            finish();
        }
        // Every path reaches finish, so this activity never stays on screen.
        finish();
    }
}
