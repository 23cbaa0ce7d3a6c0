/*
 * Shows an ad's detail page in a full-screen, title-less WebView with close, reload, back and
 * forward controls. onCreate picks slide animations from AdConstants.AnimationType, wires each
 * view to its listener class, and loads the URL carried by the launching Intent under
 * AdConstants.URL. DetailWebViewClient then shows or hides the loading overlay and refreshes the
 * navigation icons as pages start and finish. closeWithAnimation either finishes at once or plays
 * the exit animation on the slide container.
 */
package com.umeng.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.umeng.ad.resource.Drawables;
import com.umeng.ad.resource.Ids;
import com.umeng.ad.resource.Layouts;

/**
 * 读取广告详情网页类
 * */
public class AdDetailActivity extends Activity {

    /**
     * Back and forward icons are swapped between enabled and disabled drawables by
     * updateNavButtons after each page load.
     */
    private ImageView closeButton;
    private ImageView reloadButton;
    private ImageView backButton;
    private ImageView forwardButton;
    private ViewGroup loadingView;
    /**
     * Looked up only when an animation is in use, so it stays null under ANIM_NONE;
     * closeWithAnimation never touches it in that case.
     */
    private ViewGroup slideContainer;

    /**
     * Built in onCreate only for ANIM_UP and ANIM_DOWN; each moves along the Y axis by 800 pixels
     * over 600 ms.
     */
    private Animation enterAnimation;
    private Animation exitAnimation;

    /**
     * 带有浏览器核心的view
     * */
    WebView webView;
    ProgressBar progressBar;
    /*
     * 按键事件处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (AdConstants.UserExit) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With ANIM_NONE the activity finishes at once. Otherwise it stays open while exitAnimation
     * plays, and what follows is up to the ExitAnimationListener attached in onCreate.
     */
    final void closeWithAnimation() {
		if (AdConstants.AnimationType == AdConstants.ANIM_NONE) {
			finish();
		} else {
			slideContainer.startAnimation(exitAnimation);
		}
    }

    /**
     * Mirrors the WebView history: canGoBack and canGoForward pick the enabled or disabled
     * drawable. It must run after navigation changes, which onPageFinished does.
     */
    private void updateNavButtons() {
        if (webView.canGoBack()) {
            backButton.setImageResource(Drawables.backEnabled(this));
        } else {
            backButton.setImageResource(Drawables.backDisabled(this));
        }
        if (webView.canGoForward()) {
            forwardButton.setImageResource(Drawables.forwardEnabled(this));
        } else {
            forwardButton.setImageResource(Drawables.forwardDisabled(this));
        }
    }

    /*
     * 绘制view、加载传入的url、处理浏览器加载事件等
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView, otherwise it
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Layouts.detail(this));

        if (AdConstants.AnimationType == AdConstants.ANIM_UP) {
            // TranslateAnimation takes fromX, toX, fromY, toY. The container starts 800 px below
            // its place and slides up to 0; with the accelerate-decelerate curve it is exactly 400
            // px down at the 300 ms midpoint.
            enterAnimation = new TranslateAnimation(0, 0, 800, 0);
            enterAnimation.setDuration(600);
            enterAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

            exitAnimation = new TranslateAnimation(0, 0, 0, 800);
            exitAnimation.setDuration(600);
            // The exit accelerates throughout, so the panel moves fastest at the end of its 600
            // ms.
            exitAnimation.setInterpolator(new AccelerateInterpolator());
        } else if (AdConstants.AnimationType == AdConstants.ANIM_DOWN) {
            // Mirror of ANIM_UP: the panel enters from 800 px above and exits upward.
            enterAnimation = new TranslateAnimation(0, 0, -800, 0);
            enterAnimation.setDuration(600);
            enterAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

            exitAnimation = new TranslateAnimation(0, 0, 0, -800);
            exitAnimation.setDuration(600);
            exitAnimation.setInterpolator(new AccelerateInterpolator());
        }

		// Under ANIM_NONE exitAnimation was never created, so this guard skips both attaching a
		// listener and the container lookup.
		if (AdConstants.AnimationType != AdConstants.ANIM_NONE) {
			exitAnimation.setAnimationListener(new ExitAnimationListener(this));

			slideContainer = (ViewGroup) findViewById(Ids.slideContainer(this));
			slideContainer.startAnimation(enterAnimation);
		}
		
        progressBar = (ProgressBar) findViewById(Ids.progressBar(this));
        progressBar.setOnTouchListener(new ProgressBarTouchListener(this));
		loadingView = (ViewGroup) findViewById(Ids.loadingView(this));

        webView = (WebView) findViewById(Ids.webView(this));
        // JavaScript stays on for every page shown here, including links followed through
        // shouldOverrideUrlLoading.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new DetailWebViewClient());

        Intent intent = getIntent();
        // The URL comes only from the Intent extra keyed by AdConstants.URL; getStringExtra
        // returns null if that extra is absent.
        webView.loadUrl(intent.getStringExtra(AdConstants.URL));

        closeButton = (ImageView) findViewById(Ids.closeButton(this));
        closeButton.setOnClickListener(new CloseClickListener(this));

        reloadButton = (ImageView) findViewById(Ids.reloadButton(this));
        reloadButton.setOnClickListener(new ReloadClickListener(this));

        backButton = (ImageView) findViewById(Ids.backButton(this));
        backButton.setOnClickListener(new BackClickListener(this));

        forwardButton = (ImageView) findViewById(Ids.forwardButton(this));
        forwardButton.setOnClickListener(new ForwardClickListener(this));

        webView.setWebChromeClient(new DetailWebChromeClient(this));
		webView.setDownloadListener(new DetailDownloadListener(this));
    }

    private class DetailWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // INVISIBLE rather than GONE keeps the overlay's space in the layout.
            loadingView.setVisibility(View.INVISIBLE);
            // This is the only place the back and forward state is refreshed, once a page is done.
            updateNavButtons();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the loading overlay for every new navigation, including those started by
            // shouldOverrideUrlLoading.
            loadingView.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this WebView, except tel: links, which open the dialer;
            // returning true keeps the WebView from handling the URL by default.
            if(url.startsWith(WebView.SCHEME_TEL))
            {
                Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse( url ));    //打电话
                AdDetailActivity.this.startActivity( intent );
            }
            else
                view.loadUrl(url);
            return true;
        }

    }
}
