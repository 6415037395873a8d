/*
 * Loads the user's invite data from UsageTimeApi and fills the code, progress and rule texts, then
 * lets the user copy the code, share a screenshot of the page or open CloseAdActivity once the
 * target is reached. The async success callback stores the result in infoModel, which is what the
 * copy button reads, so copying does nothing until loading has succeeded. A failed load closes the
 * page. Sharing renders parentLayout to a Bitmap and hands it to the WeChat or QQ helper chosen in
 * ShareDialog.
 */
package cn.gartero.usagetime.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.gartero.usagetime.R;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.model.InviteInfoModel;
import cn.gartero.usagetime.utils.QQUtils;
import cn.gartero.usagetime.utils.WeChatUtils;
import cn.gartero.usagetime.view.dialog.ShareDialog;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.view.BaseActivity;

public class InviteFriendActivity extends BaseActivity {
    private ImageView back;
    private TextView inviteCodeTv;
    private TextView inviteDescTv;
    private TextView inviteDetailTv;
    private TextView copyTv;
    private ImageView shareImg;
    private ScrollView scrollView;
    private TextView completeTv;
    View parentLayout;
    /**
     * Null until getInviteInfo succeeds; the copy listener checks it before use.
     */
    private InviteInfoModel infoModel;

    private void getInviteInfo() {
        showProgress("加载中...");
        // Shows a progress dialog before the request; each callback branch hides it again.
        UsageTimeApi.getInstance().getInviteInfo(new CallBack<InviteInfoModel>() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(InviteInfoModel result) {
                hideProgress();
                infoModel = result;
                inviteCodeTv.setText(result.getInviteCode());
                // The rule text holds a literal backslash followed by n, which is turned into a
                // real line break before display.
                inviteDetailTv.setText(result.getInviteRule().replace("\\n", "\n"));
                // With 2 of 5 invites this reads 成功邀请2/5个好友.
                inviteDescTv.setText("成功邀请" + result.getInviteNum() + "/" + result.getTargetInviteNum() + "个好友");
                // The completion button appears only when the invite count has reached the target,
                // for example at 5/5 or 6/5, and stays gone at 4/5.
                completeTv.setVisibility(result.getInviteNum() >= result.getTargetInviteNum() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int code, String msg) {
                hideProgress();
                showToast("获取邀请码失败，请稍后再试");
                // Closes the page, because without invite data none of the texts can be shown.
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        inviteCodeTv = findViewById(R.id.inviteCodeTv);
        inviteDescTv = findViewById(R.id.inviteDescTv);
        inviteDetailTv = findViewById(R.id.inviteDetailTv);
        scrollView = findViewById(R.id.scrollView);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        copyTv = findViewById(R.id.copyTv);
        shareImg = findViewById(R.id.shareImg);
        completeTv = findViewById(R.id.completeTv);
        parentLayout = findViewById(R.id.parentLayout);
    }

    @Override
    protected void initContent() {
        getInviteInfo();
    }

    @Override
    protected void initListeners() {
        // Clicks on copyTv are ignored until infoModel has been loaded.
        back.setOnClickListener(v -> finish());
        copyTv.setOnClickListener(v -> {
            if (null != infoModel) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(infoModel.getInviteCode());
                showToast("已复制");
            }
        });
        shareImg.setOnClickListener(v -> {
            // A new dialog is built on each tap, and its listener decides which platform receives
            // the page screenshot.
            ShareDialog shareDialog = new ShareDialog(context);
            shareDialog.setCancelable(true);
            shareDialog.setCanceledOnTouchOutside(true);
            shareDialog.setListener(new ShareDialog.Listener() {
                @Override
                public void onShareClick(int scene) {
                    if (null != parentLayout) {
                        // The scene value comes straight from the dialog and chooses the WeChat
                        // share target.
                        WeChatUtils.getInstance().shareImg(scene, getViewBitmap(parentLayout));
                    }
                }

                @Override
                public void onShareQQClick() {
                    QQUtils.getInstance().shareImgToQQ(InviteFriendActivity.this, getViewBitmap(parentLayout));
                }

                @Override
                public void onCancelClick() {

                }
            });
            shareDialog.show();
        });
        completeTv.setOnClickListener(v -> {
            startActivity(new Intent(context, CloseAdActivity.class));
        });
    }

    @Override
    protected String showTitleBar() {
        return null;
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.inviteColor);
    }

    /**
     * Turns on the view's drawing cache, builds it and passes the cached image to
     * Bitmap.createBitmap, so the view must already have been laid out for the cache to hold its
     * content.
     */
    final Bitmap getViewBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        return bitmap;
    }
}
