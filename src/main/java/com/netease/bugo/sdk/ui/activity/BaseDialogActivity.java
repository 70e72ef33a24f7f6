/*
 * Builds a full-screen dialog from a JSON description. launch picks a portrait or landscape host
 * activity and stashes a Lua callback. parseExtra turns the "items" array into DialogItem entries,
 * and onCreate then lays each entry out over a colored mask in the front layer. doBack creates the
 * image, "image9p" image, text and web items, scaling every size and offset from a design 1080
 * pixels high to the real screen height. Clicks on the mask, on items with events enabled and on
 * links inside text are all reported through the one Lua callback, while subclasses supply the web
 * view handling and setLayoutBounds.
 */
package com.netease.bugo.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.bugo.sdk.BugoManager;
import com.netease.bugo.sdk.R;
import com.netease.bugo.sdk.core.BugoSDK;
import com.netease.bugo.sdk.ui.ThemeManager;
import com.netease.bugo.sdk.util.AppInfoUtil;
import com.netease.bugo.sdk.util.FileUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;

public abstract class BaseDialogActivity extends BaseWebActivity {
	private View dialogView;
	private FrameLayout frontLayer;
	private BugoManager.LuaCallback callback;
	private boolean maskEvent = false;
	private boolean padMode = false;
	/**
	 * Semi-transparent black ARGB mask painted behind all items; "mask_color" in the extra
	 * replaces it, read as a plain int in the same ARGB layout.
	 */
	private int maskColor2 = 0x80000000;
	/**
	 * Filled in JSON order by parseExtra and walked in the same order by doBack, so later items
	 * are added on top of earlier ones in the front layer.
	 */
	protected ArrayList<DialogItem> items = new ArrayList<>();
	
	protected static class DialogItem {
		/**
		 * 1 image, 2 "image9p" image, 3 text, 4 web view; 0 means no "type" key was given, and
		 * such an item is kept but never gets a view.
		 */
		public int type = 0;
		public String itemId;
		/**
		 * Created in doBack; for a type 4 item this is the frame that holds the web content.
		 */
		public View view;
		/**
		 * Width, height and offsets are design units for a screen 1080 pixels high and are
		 * multiplied by the density computed in doBack before use.
		 */
		public int width = 0;
		public int height = 0;
		public int offsetX = 0;
		public int offsetY = 0;
		public boolean clickEvent = false;
		public String image;
		public String url;
		public String text;
		private int textColor = 0xff000000;
		/**
		 * Also in design units, so 10 becomes 20 px on a screen 2160 pixels high.
		 */
		private float textSize = 10;
		private boolean textBold = false;
		private boolean textBugoFont = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zero animations so the dialog appears at once; finish does the same when it closes.
		overridePendingTransition(0, 0);
		padMode = getIntent().getBooleanExtra("param_pad", false);
		// Takes the callback that launch stashed under the key passed in the intent; if nothing is
		// found it stays null and invokeCallback does nothing.
		callback = (BugoManager.LuaCallback)BugoManager.getInstance().popObject(getIntent().getStringExtra("param_callback"));
		dialogView = findViewById(R.id.dialog);
		// maskColor2, maskEvent and items are read from here on, so the values from parseExtra
		// must already be in place.
		dialogView.setBackgroundColor(maskColor2);
		frontLayer = (FrameLayout) findViewById(R.id.front);
		if (maskEvent) {
			dialogView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					invokeCallback("mask");
				}
			});
		}
		doBack();
	}
	
	/**
	 * Returns false only for a null context; otherwise it starts the dialog and returns true. The
	 * "orientation" value in argument picks the host: 1 (Configuration.ORIENTATION_PORTRAIT) opens
	 * the portrait activity, and anything else opens the landscape one, including a missing key or
	 * bad JSON that leave it at 0. {"orientation":-1} uses the SDK screen direction instead.
	 */
	public static boolean launch(Context ctx, boolean pad, String entryId, String argument, LuaObject luaObject, Object function) {
		if (ctx == null)
			return false;
		int orientation = 0;
        try {
            if (argument != null) {
                JSONObject extra = new JSONObject(argument);
                if (extra.has("orientation"))
                    orientation = extra.getInt("orientation");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (orientation == -1) {
            // -1 means auto: use the SDK's orientation
            orientation = BugoSDK.getInstance().getScreenDirection();
        }

		Intent intent;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			intent = new Intent(ctx, WebDialog2SYSPortActivity.class);
		} else {
			intent = new Intent(ctx, WebDialog2SYSLandActivity.class);
			intent.putExtra("param_navigation_stable", true);
		}

		// Starting an activity from a context that is not an Activity requires a new task.
		if (!(ctx instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("param_pad", pad);
		BugoManager.LuaCallback callback = new BugoManager.LuaCallback(function, luaObject);
		// Only the stash key travels in the intent; onCreate pops the callback back out with it.
		intent.putExtra("param_callback", BugoManager.getInstance().stashObject(callback));
		intent.putExtra("param_enable_offline", true);
		intent.putExtra("param_page_id", entryId);
		intent.putExtra("param_extra", argument);
		ctx.startActivity(intent);
		return true;
	}

	/**
	 * Creates a view for each item, adds it to the front layer and sizes it. density maps design
	 * units to pixels: on a screen 2160 pixels high it is 2160/1080 = 2, so width 300 becomes 600
	 * px; in pad mode it is 2160*0.8/1080 = 1.6, giving 480 px.
	 */
	private void doBack() {
		Log.v("system", "dpi=" + getResources().getDisplayMetrics().densityDpi);
		Log.v("system", "Density=" + AppInfoUtil.getDensity(this));
		Log.v("system", "xDensity=" + AppInfoUtil.getXDensity(this));
		Log.v("system", "yDensity=" + AppInfoUtil.getYDensity(this));
        float density = AppInfoUtil.getScreenSize(this).y / 1080f;
        if (padMode) {
            density = AppInfoUtil.getScreenSize(this).y * 0.8f / 1080f;
        }
		for (final DialogItem item : items) {
			switch(item.type) {
				case 1:
					item.view = new ImageView(this);
					if (!TextUtils.isEmpty(item.image)) {
						((ImageView) item.view).setScaleType(ImageView.ScaleType.FIT_CENTER);
						Glide.with(this).load(FileUtils.getImageUri(item.image)).into((ImageView) item.view);
					}
					break;
				case 2:
					item.view = new ImageView(this);
					if (!TextUtils.isEmpty(item.image)) {
						((ImageView) item.view).setScaleType(ImageView.ScaleType.FIT_CENTER);
						FileUtils.showBgImage((ImageView) item.view, item.image, true);
					}
					break;
				case 3:
					item.view = new TextView(this);
					if (!TextUtils.isEmpty(item.text)) {
						((TextView) item.view).setGravity(Gravity.CENTER);
						((TextView) item.view).setTextColor(item.textColor);
						if (item.textBold)
							((TextView) item.view).getPaint().setFakeBoldText(true);
						if (item.textBugoFont) {
							ThemeManager.getInstance().applyFont((TextView)item.view);
						}
						((TextView) item.view).setIncludeFontPadding(false);
						((TextView) item.view).setTextSize(TypedValue.COMPLEX_UNIT_PX, item.textSize * density);
						if (!TextUtils.isEmpty(item.text)) {
							Spanned spanned = Html.fromHtml(item.text);
							URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
							// Text is treated as HTML. When it has links, every span is cleared
							// and each link range gets a LinkSpan instead, so other HTML styling
							// is dropped and tapping a link reports its URL to the callback rather
							// than opening it.
							if (spans.length == 0) {
								((TextView) item.view).setText(spanned, TextView.BufferType.SPANNABLE);
							} else {
								SpannableStringBuilder ss = new SpannableStringBuilder(spanned);
								ss.clearSpans();
								for (URLSpan urlSpan : spans) {
									ss.setSpan(new LinkSpan(urlSpan.getURL(), getResources().getColor(R.color.ddlColorDialogLinkText)), spanned.getSpanStart(urlSpan), spanned.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}
								((TextView) item.view).setText(ss, TextView.BufferType.SPANNABLE);
								((TextView) item.view).setAutoLinkMask(Linkify.WEB_URLS);
								((TextView) item.view).setMovementMethod(LinkMovementMethod.getInstance());
							}
						}
					}
					break;
				case 4:
					item.view = new FrameLayout(this);
					// item.view must be assigned before this call, because
					// WebDialogActivity.loadUrl looks up its container through the type-4 item's
					// view.
					loadUrl(item.url);
					break;
			}
			// Items of type 0 get no view and are skipped.
			if (item.view == null)
				continue;
			frontLayer.addView(item.view);
			if (item.type == 4) {
				// Gravity stays centered, while setLayoutBounds receives the scaled size and
				// offsets so the subclass can place the web content.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) item.view.getLayoutParams();
				layoutParams.gravity = Gravity.CENTER;
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				item.view.setLayoutParams(layoutParams);
                setLayoutBounds((int) (item.width * density), (int) (item.height * density),
                        (int) (item.offsetX * density), (int) (item.offsetY * density));
				// Runs once, on the first layout pass after the web view is laid out, to load
				// item.url through sendCallback; the done flag and the listener removal keep later
				// layout passes from loading it again.
				getWebView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					private boolean done = false;
					@Override
					public void onGlobalLayout() {
						Log.e("webDialog", "height" + getWebView().getHeight());
						if (!done) {
							sendCallback(item.url);
							done = true;
							getWebView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});
			} else {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) item.view.getLayoutParams();
				layoutParams.gravity = Gravity.CENTER;
				// With center gravity in a FrameLayout the margins shift the view from its
				// centered spot, so x and y act as scaled offsets from the center.
				layoutParams.width = (int) (item.width * density);
				layoutParams.height = (int) (item.height * density);
				layoutParams.leftMargin = (int) (item.offsetX * density);
				layoutParams.topMargin = (int) (item.offsetY * density);
				item.view.setLayoutParams(layoutParams);
				if (item.clickEvent) {
					item.view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							invokeCallback(item.itemId);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Hands the Lua callback a single argument: "mask", the clicked item's id, or a link URL.
	 */
	private void invokeCallback(String type) {
		if (callback != null) {
			callback.invoke(new Object[]{type});
		}
	}
	
	/**
	 * Draws link text in the dialog link color with no underline.
	 */
	public class LinkSpan extends ClickableSpan {
		private String url;
		private int color;
		
		public LinkSpan(String url, int color) {
			super();
			this.url = url;
			this.color = color;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			ds.setUnderlineText(false);
		}
		
		@Override
		public void onClick(@NonNull View view) {
			invokeCallback(url);
		}
	}

	@Override
	protected void parseExtra(String argument) {
		if (argument == null)
			return;
		try {
			JSONObject json = new JSONObject(argument);
			if (json.has("mask_event"))
				maskEvent = json.getBoolean("mask_event");
			if (json.has("mask_color"))
				maskColor2 = json.getInt("mask_color");
			if (json.has("items")) {
				JSONArray array = json.getJSONArray("items");
				for (int i = 0; i < array.length(); ++i) {
					JSONObject object = array.getJSONObject(i);
					DialogItem item = new DialogItem();
					if (object.has("type")) {
						String str = object.getString("type");
						if ("image".equals(str))
							item.type = 1;
						else if ("image9p".equals(str))
							item.type = 2;
						else if ("text".equals(str))
							item.type = 3;
						else if ("webview".equals(str))
							item.type = 4;
						// type无效，跳过
						if (item.type == 0)
							continue;
					}
					if (object.has("id"))
						item.itemId = object.getString("id");
					if (object.has("event"))
						item.clickEvent = object.getBoolean("event");
					if (object.has("x"))
						item.offsetX = object.getInt("x");
					if (object.has("y"))
						item.offsetY = object.getInt("y");
					if (object.has("width"))
						item.width = object.getInt("width");
					if (object.has("height"))
						item.height = object.getInt("height");
					if (object.has("image"))
						item.image = object.getString("image");
					if (object.has("url"))
						item.url = object.getString("url");
					if (object.has("text"))
						item.text = object.getString("text");
					if (object.has("text_color"))
						item.textColor = object.getInt("text_color");
					if (object.has("text_bold"))
						item.textBold = object.getBoolean("text_bold");
					if (object.has("text_bugo_fnt")) {
						item.textBugoFont = object.getBoolean("text_bugo_fnt");
					}
					if (object.has("text_size"))
						item.textSize = object.getInt("text_size");
					items.add(item);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Receives pixel values already multiplied by density in doBack.
	 */
	protected abstract void setLayoutBounds(int width, int height, int margin, int topMargin);

	/**
	 * No-op here; WebDialogActivity calls it when a page finishes or a preloaded page is brought
	 * forward.
	 */
	@Override
	protected void onWebStateChanged() {

	}
}
