// Stand-in for support-v4's Fragment, which Glide's overloads name: the tree uses no support
// fragments, so Glide never takes this path.
package android.support.v4.app;

/**
 * Empty here; support-v4's Fragment has a full lifecycle.
 */
public class Fragment {
}
