/*
 * Floating popup menu: a LinearLayout whose inflated children each open one SDK screen or action
 * and then hide the menu. It starts invisible; onFinishInflate finds the children by resource name
 * and wires their clicks, and onAttachedToWindow sizes it. show places it beside an anchor point
 * and slides the children 42dp to suit the side. Most entries start MFActivity with extra "V" set
 * to 107 and a page URL in "R", built from MFAppInfo fields and the "mfToken" cache entry. The
 * feedback and game hub entries carry red badges, whose combined state is pushed to FloatManager.
 */
package com.dorvafen.mfsdk.view.floatbutton;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvafen.mfsdk.MFSdk;
import com.dorvafen.mfsdk.base.MFAppInfo;
import com.dorvafen.mfsdk.cache.ECache;
import com.dorvafen.mfsdk.listener.MLogoutCallback;
import com.dorvafen.mfsdk.listener.MOpenGameHubListener;
import com.dorvafen.mfsdk.tools.AndroidUtil;
import com.dorvafen.mfsdk.tools.Utils;
import com.dorvafen.mfsdk.view.MFActivity;

public class MenuView extends LinearLayout {

    private Context mContext;
    /**
     * NOT_LOGGED and UNOPENED are the codes openGameHub passes to onFailed.
     */
    public final static int NOT_INIT = 300;
    public final static int NOT_LOGGED = 301;
    public final static int UNOPENED = 302;

    private ImageView feedback_red_message;
    private ImageView gameRedMessage;
    /**
     * Side of the screen the anchor was on at the last show; left unchanged when x is exactly half
     * the screen width.
     */
    private boolean mIsRight = false;
    private TextView mTvAccount;
    private TextView mTvFs;
    private FrameLayout mTvFeedback;
    private FrameLayout fl_game;
    private TextView mTvChange;
    /**
     * Toast text, loaded from the "warn_notice" string in init, shown when a page URL is empty.
     */
    private String mDevNotice = "";

    public MenuView(Context context) {
        super(context);

        init(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // Hidden until show is called.
        setVisibility(View.INVISIBLE);

        mContext = context;
        mDevNotice = AndroidUtil.getStringResource(mContext, "warn_notice");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation, so lookups happen here; mContext was already set by
        // init in the constructor.
        initView(mContext);
    }

    private void initView(Context context) {
        feedback_red_message = findViewById(AndroidUtil.getResourceID(context, "feedback_red_message"));
        mTvAccount = findViewById(AndroidUtil.getResourceID(context, "tv_account"));
        mTvAccount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                openUserCenter();
            }
        });

        mTvFs = findViewById(AndroidUtil.getResourceID(context, "tv_fs"));
        mTvFs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFs();
                hide();
            }
        });

        mTvFeedback = findViewById(AndroidUtil.getResourceID(context, "tv_feedback"));
        mTvFeedback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openFeedback();
                hide();
                // Clear this badge first, so setTotalRed sees the new state when it recomputes the
                // combined badge.
                feedback_red_message.setVisibility(INVISIBLE);
                setTotalRed();
            }
        });

        mTvChange = findViewById(AndroidUtil.getResourceID(context, "tv_change"));
        mTvChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openChangeAccount();
                hide();
            }
        });


        gameRedMessage = findViewById(AndroidUtil.getResourceID(context, "game_hub_message"));

        fl_game = findViewById(AndroidUtil.getResourceID(context, "fl_game_hub"));

        // The game hub entry is made visible only when gamehub_ctrl is "1"; otherwise it keeps the
        // visibility from the layout.
        if (MFAppInfo.gamehub_ctrl != null && MFAppInfo.gamehub_ctrl.equals("1")){
            fl_game.setVisibility(VISIBLE);
        }

        fl_game.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openGameHub();
                hide();
                gameRedMessage.setVisibility(INVISIBLE);
                setTotalRed();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Measuring with unspecified specs gives the natural content width, which is then widened
        // by 52dp. The cast requires the parent to be a FrameLayout.
        measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                , View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = getMeasuredWidth() + Utils.dip2px(getContext(), 52);
        setLayoutParams(params);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * x and y are the anchor's left and top. Example with density 3: screenWidth 1080, x 900, menu
     * width 600, so realWidth is 144 and left is 900-600+144 = 444. The right edge is then 1044,
     * which equals x plus 48dp. getWidth must already hold a laid-out width.
     */
    public void show(int x, int y, int screenWidth) {
        setVisibility(VISIBLE);

        int left = x;
        if (x > screenWidth / 2) {
            int realWidth = Utils.dip2px(getContext(), 48);
            left = x - getWidth() + realWidth;
        }
        layout(left, y, left + getWidth(), y + getHeight());

        if (x > screenWidth / 2) {
            mIsRight = true;
        } else if (x < screenWidth / 2) {
            mIsRight = false;
        }
        refreshFloatMenu(mIsRight);

        invalidate();
    }

    /**
     * Side whose offset the children currently carry. It starts true, so the first show on the
     * left shifts them, and the first show on the right does nothing.
     */
    boolean restoreRight = true;

    /**
     * Shifts the five entries only when the side changes. Going right moves each 42dp left, going
     * left moves each 42dp right, so repeated shows on one side never add up.
     */
    private void refreshFloatMenu(boolean right) {
        if (restoreRight == right) {
            return;
        }
        restoreRight = right;
        int dp42 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, mContext.getResources().getDisplayMetrics());
        if (right) {
            mTvAccount.setX(mTvAccount.getX() - dp42);
            mTvFeedback.setX(mTvFeedback.getX() - dp42);
            mTvFs.setX(mTvFs.getX() - dp42);
            fl_game.setX(fl_game.getX()-dp42);
            mTvChange.setX(mTvChange.getX() - dp42);
        } else {
            mTvAccount.setX(mTvAccount.getX() + dp42);
            mTvFeedback.setX(mTvFeedback.getX() + dp42);
            mTvFs.setX(mTvFs.getX() + dp42);
            fl_game.setX(fl_game.getX()+dp42);
            mTvChange.setX(mTvChange.getX() + dp42);
        }
    }

    protected void openUserCenter() {
        if (MFAppInfo.userCenter.isEmpty()) {
            Toast.makeText(mContext, mDevNotice, Toast.LENGTH_SHORT).show();
        } else {
            String token = ECache.get(mContext).getAsString("mfToken");
            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", 107);
            // device_type is always 0 here.
            intent.putExtra("R", MFAppInfo.userCenter + "?token=" + token + "&device_type=" + 0+"&app_id="+MFAppInfo.appId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);

            hide();
        }
    }

    protected void openFs() {
        if (MFAppInfo.facebookPage.isEmpty()) {
            Toast.makeText(mContext, mDevNotice, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", 107);
            intent.putExtra("R", MFAppInfo.facebookPage);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);

            hide();
        }
    }

    protected void openChangeAccount() {
        MFSdk.getInstance().logout(new MLogoutCallback() {
            @Override
            public void onSuccess() {
                // Logging back in needs mContext to be an Activity; the cast fails otherwise.
                MFSdk.getInstance().login((Activity) mContext,null);
            }
        });
    }

    protected void openGameHub() {
        openGameHub(gameHubListener);
    }

    /**
     * Default listener for the menu click; it does nothing, so the result is ignored.
     */
    MOpenGameHubListener gameHubListener = new MOpenGameHubListener() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailed(int errorCode, String msg) {

        }
    };

    /**
     * Fails with NOT_LOGGED when there is no cached token or UID is empty, and with UNOPENED when
     * gamehub_ctrl is not "1". Otherwise it opens the hub page and reports success once
     * startActivity returns.
     */
    protected void openGameHub( MOpenGameHubListener openGameHubListener) {
        if (mContext == null){
            return;
        }
        String token = ECache.get(mContext).getAsString("mfToken");

        if (token == null || TextUtils.isEmpty(MFAppInfo.UID)) {
            openGameHubListener.onFailed(NOT_LOGGED,"Please login first!");
            return;
        }

        if (MFAppInfo.gamehub_ctrl.equals("1")){
            // An empty role falls back to userName and an empty sName to appId. Both are
            // URI-encoded, as is username.
            String role =  (MFAppInfo.role.isEmpty()) ? MFAppInfo.userName : MFAppInfo.role;
            String sName = (MFAppInfo.sName.isEmpty()) ? MFAppInfo.appId : MFAppInfo.sName;

            Intent intent = new Intent(mContext, MFActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("V",107);
            intent.putExtra("R",MFAppInfo.gameHubUrl + "?app_id=" + MFAppInfo.appId +
                    "&app_name=" + AndroidUtil.getAppName((Activity) mContext)+
                    "&sname=" + Uri.encode(sName)+
                    "&role=" + Uri.encode(role)+
                    "&uid="+MFAppInfo.UID +"&username=" + Uri.encode(MFAppInfo.userName));

            mContext.startActivity(intent);
            openGameHubListener.onSuccess();
        }else {
            openGameHubListener.onFailed(UNOPENED,AndroidUtil.getStringResource(mContext,"warn_notice"));
        }
    }


    protected void openFeedback() {
        if (MFAppInfo.customerUrl.isEmpty()) {
            Toast.makeText(mContext, mDevNotice, Toast.LENGTH_SHORT).show();
        } else {
            String token = ECache.get(mContext).getAsString("mfToken");
            Intent intent = new Intent(getContext(), MFActivity.class);
            // When cs_ctrl is "0", a short token-based URL is used. Any other value, null
            // included, sends the app and user identity fields instead.
            if ("0".equals(MFAppInfo.cs_ctrl)) {
                intent.putExtra("V",107);
                intent.putExtra("R",MFAppInfo.customerUrl + "?app_id=" + MFAppInfo.appId + "&token=" + token + "&device_type=" + 0);
            } else {
                String role = (MFAppInfo.role.isEmpty()) ? MFAppInfo.userName : MFAppInfo.role;
                String sName = (MFAppInfo.sName.isEmpty()) ? MFAppInfo.appId : MFAppInfo.sName;
                intent.putExtra("V",107);
                intent.putExtra("R",MFAppInfo.customerUrl + "?app_id=" + MFAppInfo.appId +
                        "&app_name=" + AndroidUtil.getAppName((Activity) mContext) +
                        "&sname=" + Uri.encode(sName)+
                        "&role=" + Uri.encode(role) +
                        "&uid="+MFAppInfo.UID +
                        "&username=" + Uri.encode(MFAppInfo.userName));
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);

            hide();
        }
    }


    /**
     * Sets each badge from its flag. It does not update the combined badge in FloatManager.
     */
    public void showRedDot(boolean feedbackMessage, boolean gameHubMessage) {
        if (feedbackMessage) {
            feedback_red_message.setVisibility(VISIBLE);
        } else {
            feedback_red_message.setVisibility(View.INVISIBLE);
        }
        if (gameHubMessage) {
            gameRedMessage.setVisibility(VISIBLE);
        } else {
            gameRedMessage.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    /**
     * The combined badge is on when either the feedback badge or the game hub badge is visible.
     */
    private void setTotalRed(){
        boolean visible = feedback_red_message.getVisibility() == View.VISIBLE || gameRedMessage.getVisibility() == View.VISIBLE;
        FloatManager.getInstance().showRedTotal(visible);
    }
}
