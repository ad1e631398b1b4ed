package ir.cydelor.jahadi.view;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.cydelor.jahadi.R;

/**
 * Shows the page at the "url" extra (news, contact and about pages of the site).
 */
public class WebViewActivity extends AppCompatActivity {

    WebView webView;
    TextView backIc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        backIc = findViewById(R.id.back_ic);
        webView = findViewById(R.id.web_view);
        // Links open inside this screen instead of another browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));

        backIc.setOnClickListener(view -> finish());
    }
}
