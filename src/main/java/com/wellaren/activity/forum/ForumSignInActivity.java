package com.wellaren.activity.forum;

import android.app.Activity;

/** Started from the account screen; its content lies outside this app's screens so far. */
public class ForumSignInActivity extends Activity {
}
