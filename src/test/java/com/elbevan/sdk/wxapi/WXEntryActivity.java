// The game's WeChat entry (the host's part, which LoginView looks up by the app's package name). WeChat starts
// it with the sign-in code and the game hands the code to CxWxModel.getAuth; tests play both and call getAuth.
package com.elbevan.sdk.wxapi;

import android.app.Activity;

/**
 * Empty body; tests only check that this class is the one started.
 */
public class WXEntryActivity extends Activity {
}
