// Stand-in for support-v4's FragmentActivity, which Glide's overloads name: the tree's activities
// are plain Activities, so Glide never takes this path.
package android.support.v4.app;

import android.app.Activity;

/**
 * No support fragment manager here, unlike support-v4.
 */
public class FragmentActivity extends Activity {
}
