// Stands in for the rationale settings of the modified EasyPermissions that RationalFullFragment
// was written against (the served easypermissions 3.0.0 has no full-screen rationale): what the
// full-screen rationale shows, and which permissions its button asks for. Read from the fragment's
// arguments under the KEY_* names, which toArguments writes.
package pub.devrel.easypermissions;

import android.graphics.Color;
import android.os.Bundle;

public class RationalFullConfig {
    static final String KEY_BUTTON_TEXT_COLOR = "buttonTextColor";
    static final String KEY_BACKGROUND_COLOR = "backgroundColor";
    static final String KEY_MESSAGE_TEXT_COLOR = "messageTextColor";
    static final String KEY_RATIONALE_MESSAGE = "rationaleMsg";
    static final String KEY_BUTTON_TEXT = "buttonText";
    static final String KEY_REQUEST_CODE = "requestCode";
    static final String KEY_PERMISSIONS = "permissions";

    final int buttonTextColor;
    final int backgroundColor;
    final int messageTextColor;
    final String rationaleMsg;
    final String buttonText;
    final int requestCode;
    final String[] permissions;

    RationalFullConfig(Bundle bundle) {
        if (bundle == null) {
            bundle = Bundle.EMPTY;
        }
        buttonTextColor = bundle.getInt(KEY_BUTTON_TEXT_COLOR, Color.BLACK);
        backgroundColor = bundle.getInt(KEY_BACKGROUND_COLOR, Color.BLACK);
        messageTextColor = bundle.getInt(KEY_MESSAGE_TEXT_COLOR, Color.WHITE);
        rationaleMsg = bundle.getString(KEY_RATIONALE_MESSAGE);
        buttonText = bundle.getString(KEY_BUTTON_TEXT);
        requestCode = bundle.getInt(KEY_REQUEST_CODE);
        String[] requested = bundle.getStringArray(KEY_PERMISSIONS);
        permissions = requested != null ? requested : new String[0];
    }

    /** The arguments of a rationale that shows message and button, whose button asks for permissions. */
    public static Bundle toArguments(String message, String button, int requestCode, String... permissions) {
        Bundle args = new Bundle();
        args.putString(KEY_RATIONALE_MESSAGE, message);
        args.putString(KEY_BUTTON_TEXT, button);
        args.putInt(KEY_REQUEST_CODE, requestCode);
        args.putStringArray(KEY_PERMISSIONS, permissions);
        return args;
    }
}
