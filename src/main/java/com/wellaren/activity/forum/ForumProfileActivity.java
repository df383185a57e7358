package com.wellaren.activity.forum;

import android.app.Activity;

/**
 * A screen of the larger program that this module opens; its content is not part of this module.
 */
public final class ForumProfileActivity extends Activity {
}
