/*
 * Shows the web page passed in the "url" extra, with a title bar, a load progress bar and a banner
 * area. The title starts from the "title" extra and is replaced by the page's own title once
 * reported. Back first walks the page history, and a JavaScript bridge named "Android" lets page
 * script call joinQQGroup.
 */
package com.garronex.piano.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garronex.piano.MyApplication;
import com.garronex.piano.R;
import com.garronex.piano.base.BaseActivity;

public class WebViewActivity extends BaseActivity {
    RelativeLayout bannerContainer;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bannerContainer=this.findViewById(R.id.banner);
        // The banner container is handed to MyApplication's loadBanner.
        MyApplication.get().loadBanner(this, bannerContainer);
        progressBar = findViewById(R.id.web_progressBar);
        textView = findViewById(R.id.web_text);
        String title = getIntent().getStringExtra("title");
        textView.setText(title);
        webView = findViewById(R.id.web_view);
        //支持javascript脚本
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Methods of JSInterface marked @JavascriptInterface become callable from page script
        // through the global "Android" object.
        webView.addJavascriptInterface(new JSInterface(), "Android");
        webView.setWebChromeClient(new WebChromeClient(){
            //通过拿到webView的标题，设置我们的导航栏标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                textView.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // WebChromeClient reports progress from 0 to 100, which fills the bar.
                progressBar.setProgress(newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Together with onPageStarted, the bar shows from the start of each page load
                // until it finishes.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
        //返回
        ImageButton buttonBack=findViewById(R.id.web_back);
        // The toolbar back button closes the screen at once, unlike the system back key, which
        // walks the page history first.
        buttonBack.setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed() {
        // The activity is only left once the WebView has no earlier page to return to.
        if(webView.canGoBack()) {
            webView.goBack();//返回上一页面
        } else {
            super.onBackPressed();
        }
    }

    public class JSInterface{
        @JavascriptInterface
        public void joinQQGroup(String groupKey, String url) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + groupKey));
            try {
                startActivity(intent);
            } catch (Exception e) {
                // 未安装手Q或安装的版本不支持
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // Only http and https URLs are opened; any other scheme, or a URL with no scheme,
                // makes the call return without doing anything.
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    return;
                }
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                intent2.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Passing true also removes the cache files on disk, not just the in-memory cache.
        webView.clearCache(true);
        super.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_web_view;
    }

}
