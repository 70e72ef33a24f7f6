/*
 * Keeps the activity in sticky immersive mode with the navigation and status bars hidden. From
 * onPostCreate on, the hiding flags are reapplied whenever the window gains focus and one second
 * after each system UI visibility change, so bars brought back by the user are hidden again. An
 * intent extra adds the layout flags that lay content out as if the bars were absent.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * 底部虚拟键盘(利用沉浸式状态栏)
 **/
public class ImmersiveBaseActivity extends Activity {

    /**
     * Intent boolean extra key read in onPostCreate; when true, hideBottomUIMenu uses the larger
     * flag set.
     */
    protected static final String PARAM_NAVIGATION_STABLE = "param_navigation_stable";
    private boolean mIsNavigationStable = false;

    FrameLayout contentFrame;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("activity", "baseActivy:");

    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Read before the first hideBottomUIMenu call below, which builds its flags from this
        // value.
        mIsNavigationStable = getIntent().getBooleanExtra(PARAM_NAVIGATION_STABLE, false);
        Log.e("ui_nav",getClass().getCanonicalName()+":onPostCreate");

        hideBottomUIMenu();

        contentFrame = (FrameLayout) findViewById(android.R.id.content);

        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                ImmersiveBaseActivity.this.onSystemUiVisibilityChange(visibility);
                // Re-hiding waits one second and then runs on the main thread, so bars swiped into
                // view stay visible for that second.
                Observable.timer(1000, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                hideBottomUIMenu();
                            }
                        });

            }
        });

        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            Log.e("ui_nav",getClass().getCanonicalName()+":onWindowFocusChanged");
            hideBottomUIMenu();

        }
    }

    /**
     * 隐藏底部虚拟键盘
     */
    protected void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();
        // Example: 2 | 4 | 4096 gives 4102; the stable option adds 256 | 512 | 1024, for 5894.
        int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if(mIsNavigationStable){
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // The flags are set only if the current visibility differs from them in any bit.
        if(flag != decorView.getSystemUiVisibility()) {
            Log.e("ui_nav",getClass().getCanonicalName()+":setSystemUiVisibility:"+flag+",old="+decorView.getSystemUiVisibility());
            decorView.setSystemUiVisibility(flag);
        }
    }


    /**
     * Empty hook, called on each visibility change before the delayed re-hide is scheduled.
     */
    protected void onSystemUiVisibilityChange(int visibility) {

    }
}
