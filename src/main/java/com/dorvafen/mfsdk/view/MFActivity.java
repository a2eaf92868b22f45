package com.dorvafen.mfsdk.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvafen.mfsdk.base.ApiService;
import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.client.ApiCallback;
import com.dorvafen.mfsdk.entry.BaseResponse;
import com.dorvafen.mfsdk.entry.Register;
import com.dorvafen.mfsdk.fragments.SignUpFragment;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.tools.MLog;
import com.dorvafen.mfsdk.tools.Utils;

import java.io.InputStream;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The SDK's own screens. The int extra "V" picks the page: 101 and 102 login, 103 sign-up
 * (SignUpFragment), 104 the rules, 107 a web page on the string extra "R".
 */
public class MFActivity extends FragmentActivity {

    private static final String TAG = "MFActivity";
    private static final String SIGN_UP_TAG = "mf_sign_up";

    private int mCurrentView;
    private View mLoginPage;
    private View mSignUpContainer;
    private View mRulePage;
    private View mWebPage;
    private WebView mWebView;
    private EditText mAccount;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(AndroidUtil.getLayoutId(this, "mf_activity_layout"));
        mLoginPage = findViewById(AndroidUtil.getResourceID(this, "mf_login_page"));
        mSignUpContainer = findViewById(AndroidUtil.getResourceID(this, "mf_sign_up_container"));
        mRulePage = findViewById(AndroidUtil.getResourceID(this, "mf_rule_page"));
        initLogin();
        findViewById(AndroidUtil.getResourceID(this, "mf_rule_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(103);
            }
        });
        showView(getIntent().getIntExtra("V", 101));
    }

    /**
     * Callers start this activity with FLAG_ACTIVITY_SINGLE_TOP, so a new page can arrive here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showView(intent.getIntExtra("V", 101));
    }

    /**
     * Shows one page and hides the others; unknown numbers change nothing.
     */
    public void showView(int view) {
        View page;
        switch (view) {
            case 101:
            case 102:
                page = mLoginPage;
                break;
            case 103:
                showSignUp();
                page = mSignUpContainer;
                break;
            case 104:
                page = mRulePage;
                break;
            case 107:
                showWeb(getIntent().getStringExtra("R"));
                page = mWebPage;
                break;
            default:
                MLog.e(TAG, "Unknown view " + view);
                return;
        }
        mCurrentView = view;
        mLoginPage.setVisibility(page == mLoginPage ? View.VISIBLE : View.GONE);
        mSignUpContainer.setVisibility(page == mSignUpContainer ? View.VISIBLE : View.GONE);
        mRulePage.setVisibility(page == mRulePage ? View.VISIBLE : View.GONE);
        if (mWebPage != null) {
            mWebPage.setVisibility(page == mWebPage ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The back key goes from the rules to sign-up and from sign-up to login, else it closes.
     */
    @Override
    public void onBackPressed() {
        if (mCurrentView == 104) {
            showView(103);
        } else if (mCurrentView == 103) {
            showView(102);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    private void initLogin() {
        mAccount = findViewById(AndroidUtil.getResourceID(this, "mf_login_account"));
        mPassword = findViewById(AndroidUtil.getResourceID(this, "mf_login_password"));
        Button button = findViewById(AndroidUtil.getResourceID(this, "mf_login_button"));
        // The button keeps the layout's default word when no text was set through MF.
        if (!TextUtils.isEmpty(MFAppInfo.mfLoginButtonText)) {
            button.setText(MFAppInfo.mfLoginButtonText);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(AndroidUtil.getResourceID(this, "mf_login_sign_up")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showView(103);
            }
        });
        loadImage(MFAppInfo.mfLoginBackground, findViewById(AndroidUtil.getResourceID(this, "mf_login_background")));
        loadImage(MFAppInfo.mfLoginLogo, findViewById(AndroidUtil.getResourceID(this, "mf_login_logo")));
        loadImage(MFAppInfo.mfLoginButtonLogo, button);
    }

    /**
     * Same handling as SignUpFragment: a token is cached and auto login runs, a refusal shows the
     * server's message and is reported through MF.loginFailed.
     */
    private void login() {
        String account = mAccount.getText().toString();
        String password = mPassword.getText().toString();
        ApiService.dorvaFenLogin(account, password, new ApiCallback<BaseResponse<Register>>() {
            @Override
            public void onSuccess(Response<BaseResponse<Register>> response) {
                if (response.body().getData() != null) {
                    ECache.get(MFActivity.this).put("mfToken", response.body().getData().token);
                    MF.autoLogin(MFActivity.this);
                    finish();
                } else {
                    Toast.makeText(MFActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    MF.loginFailed(response.body().getMessageCode(), response.body().getMessage());
                }
            }

            @Override
            public void onFailed(Call<BaseResponse<Register>> call, Throwable throwable) {
                // ApiCallback sends a status other than "success" here with the server's message,
                // so it is shown as well.
                Toast.makeText(MFActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                MF.loginFailed(305, throwable.getMessage());
            }
        });
    }

    /**
     * The fragment is added once and kept, so going to the rules and back keeps what was typed.
     */
    private void showSignUp() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SIGN_UP_TAG);
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(mSignUpContainer.getId(), new SignUpFragment(), SIGN_UP_TAG)
                    .commitNow();
        }
    }

    private void showWeb(String url) {
        if (mWebPage == null) {
            ViewStub stub = findViewById(AndroidUtil.getResourceID(this, "mf_web_stub"));
            mWebPage = stub.inflate();
            mWebView = mWebPage.findViewById(AndroidUtil.getResourceID(this, "mf_web_view"));
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // Links stay inside this page instead of opening the browser.
            mWebView.setWebViewClient(new WebViewClient());
            mWebPage.findViewById(AndroidUtil.getResourceID(this, "mf_web_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Loads an image URL on a background thread and sets it on the UI thread: into an ImageView,
     * or as the left icon of the login button. Empty URLs are skipped; failures are only logged.
     */
    private void loadImage(final String url, final View target) {
        if (TextUtils.isEmpty(url) || target == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    if (bitmap == null) {
                        MLog.e(TAG, "Not an image: " + url);
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showImage(target, bitmap);
                        }
                    });
                } catch (Exception e) {
                    MLog.e(TAG, "Load image failed: " + url + " " + e.getMessage());
                }
            }
        }).start();
    }

    private void showImage(View target, Bitmap bitmap) {
        if (isFinishing()) {
            return;
        }
        if (target instanceof ImageView) {
            ((ImageView) target).setImageBitmap(bitmap);
            target.setVisibility(View.VISIBLE);
        } else if (target instanceof Button) {
            // The icon is scaled to 24dp high, keeping its aspect ratio.
            int height = Utils.dip2px(this, 24);
            int width = Math.max(1, bitmap.getWidth() * height / Math.max(1, bitmap.getHeight()));
            Drawable icon = new BitmapDrawable(getResources(), bitmap);
            icon.setBounds(0, 0, width, height);
            ((Button) target).setCompoundDrawables(icon, null, null, null);
        }
    }
}
