/*
 * After a plain start, checks that the asset and Cocos roots are the res and cocos directories
 * inside BundleManager.getBundleDir(), and that the version, baseline code and resource version
 * come from the installed 1.0.0 bundle. It then writes a page under webcache/<host>/<path> and
 * checks that CacheManager serves it for a matching https URL.
 */
package com.netease.bugo.sdk.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import com.netease.bugo.sdk.GameHost;
import com.netease.bugo.sdk.cocos.Cocos;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.web.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The asset, Cocos and web-cache roots of the installed bundle, and its versions. */
@RunWith(RobolectricTestRunner.class)
public class BundleRootsTest {
  @Test
  public void rootsAndVersionsComeFromTheInstalledBundle() throws Exception {
    GameHost.start();
    File bundle = BundleManager.getBundleDir();
    assertEquals(new File(bundle, "res").getPath(), AssetsManager.getInstance().getRootPath());
    assertTrue(new File(AssetsManager.getInstance().getRootPath(), "fnt/fzltyjt_zc.ttf").isFile());
    assertEquals(new File(bundle, "cocos").getPath(), CocosManager.getInstance().getRootPath());
    assertEquals("1.0.0", BugoSDK.getInstance().nativeGetVersion());
    assertEquals(1, BugoSDK.getInstance().nativeGetBaselineCode());
    assertEquals("1", BugoSDK.getInstance().nativeGetResourceVersion());
    // The assertion message prints the actual Cocos version if it does not end in .1.1.
    assertTrue(Cocos.getVersion(), Cocos.getVersion().endsWith(".1.1"));

    GameHost.write(new File(bundle, "webcache/localhost/pages/index.html"), "<html>cached</html>");
    // The URL has a query string ?x=1, yet the cached file at pages/index.html is still found; the
    // test expects the text/html MIME type.
    WebResourceResponse cached = CacheManager.getInstance().loadCached("https://localhost/pages/index.html?x=1", WebResourceResponse.class);
    assertEquals("text/html", cached.getMimeType());
    assertEquals('<', cached.getData().read());
    // A page with no cached file gives null.
    assertNull(CacheManager.getInstance().loadCached("https://localhost/pages/other.html", WebResourceResponse.class));
  }
}
