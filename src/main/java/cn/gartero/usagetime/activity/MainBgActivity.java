/*
 * Lets the user pick the main screen background from a grid. The list is built as a default entry,
 * the backgrounds returned by the server, and a last entry for a gallery image. The current choice
 * is restored from a JSON string saved in preferences. Choosing a preset saves it at once and
 * posts a MainBgEvent. Choosing the last entry opens the gallery, and the picked file is copied on
 * a background task into the app's image folder, after which the path is saved and the last entry
 * is marked. curPos and the choose flags in bgModels together track the marked item, and each
 * change unmarks the old position before marking the new one.
 */
package cn.gartero.usagetime.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.adapter.MainBgAdapter;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.model.MainBgModel;
import cn.gartero.usagetime.model.api.response.BgRes;
import cn.gartero.usagetime.model.message.MainBgEvent;
import cn.gartero.usagetime.view.decoration.GridSpacingItemDecoration;
import cn.gartero.usagetime.web.UsageTimeWebActivity;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UIUtils;
import cn.gartero.wxhlib.utils.UTTaskUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

public class MainBgActivity extends BaseActivity {
    /**
     * Ids for the two entries the activity adds itself, so they can be told apart from server
     * entries when matching and handling clicks.
     */
    public static final int BG_CUSTOM = -2;
    public static final int BG_DEFAULT = -1;

    private RecyclerView bgRv;
    private MainBgAdapter bgAdapter;
    private List<MainBgModel> bgModels;
    private TextView copyrightTv;
    private MainBgModel curBgModel;
    /**
     * Index into bgModels of the marked item. It keeps its default of 0 if the saved background
     * matches no entry.
     */
    private int curPos;// 选择的背景图位置


    private void selectAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The result comes back in onActivityResult with REQUEST_ALBUM.
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    protected void initView() {
        bgRv = findViewById(R.id.bgRv);
        bgRv.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        // Two columns with 15 dp spacing, matching the span count of the layout manager above.
        bgRv.addItemDecoration(new GridSpacingItemDecoration(2, UIUtils.getPx(15f), true));
        bgAdapter = new MainBgAdapter(context);
        bgRv.setAdapter(bgAdapter);
        copyrightTv = findViewById(R.id.copyrightTv);
    }

    @Override
    protected void initContent() {
        bgModels = new ArrayList<>();
        // 当前背景图
        String userSelBg = PreferenceUtils.getStringValue(Configs.KEY_MAIN_BG, "");
        if (!StringUtils.isEmpty(userSelBg)) {
            curBgModel = JSON.parseObject(userSelBg, MainBgModel.class);
        }
        // 非本地选取的背景，清空本地图片路径
        if (null != curBgModel && curBgModel.getId() != BG_CUSTOM) {
            PreferenceUtils.putString(Configs.KEY_MAIN_BG_LOCAL_PATH, "");
        }
        UsageTimeApi.getInstance().getBgs(new CallBack<BgRes>() {
            @Override
            public void onSuccess(BgRes result) {
                bgModels.add(new MainBgModel(BG_DEFAULT, false));// 默认背景
                if (null != result && null != result.getBgModels() && result.getBgModels().size() > 0) {
                    // With three server backgrounds the list becomes default at 0, the server
                    // items at 1 to 3 and the gallery entry at 4.
                    bgModels.addAll(result.getBgModels());
                }
                bgModels.add(new MainBgModel(BG_CUSTOM, false));// 本地选取
                // Matching is by id only, so a gallery choice saved with id BG_CUSTOM marks the
                // last entry. An id the server no longer returns marks nothing.
                if (null != curBgModel) {
                    // 找到当前记录背景图
                    for (int i = 0; i < bgModels.size(); i++) {
                        if (bgModels.get(i).getId() == curBgModel.getId()) {
                            bgModels.get(i).setChoose(true);
                            curPos = i;
                            break;
                        }
                    }
                } else {
                    curPos = 0;
                    bgModels.get(0).setChoose(true);
                }
                bgAdapter.addAllItems(bgModels);
            }

            @Override
            public void onFail(int code, String msg) {
                showToast("发生错误，请稍后再试");
                // Closes the page, since no list can be shown without the server response.
                finish();
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress("加载中...");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }

    @Override
    protected void initListeners() {
        // initListeners uses bgAdapter, so it relies on initView having run first.
        bgAdapter.setListener((pos, item) -> {
            // bgModels is still null if a tap arrives before initContent has created it.
            if (null == bgModels) {
                showToast("发生错误，请稍后再试");
                return;
            }
            // A tap on the item already chosen is ignored, except for the gallery entry, which
            // opens the picker again so another image can be chosen.
            if (pos == curPos && item.getId() != BG_CUSTOM) {
                return;
            }
            if (item.getId() == BG_CUSTOM) {
                selectAlbum();
            } else {
                // Unmarks the old position and marks the new one, notifying the adapter for each,
                // so exactly one tile shows as chosen.
                bgModels.get(curPos).setChoose(false);
                bgAdapter.notifyItemChanged(curPos);
                bgModels.get(pos).setChoose(true);
                bgAdapter.notifyItemChanged(pos);
                curPos = pos;
                // The whole item is saved as JSON, and initContent reads this back to restore the
                // choice.
                PreferenceUtils.putString(Configs.KEY_MAIN_BG, JSON.toJSONString(item));
                EventBus.getDefault().post(new MainBgEvent(item));
            }
        });
        copyrightTv.setOnClickListener(v -> UsageTimeWebActivity.startWeb(context, Configs.UsageBgUrl, "免责声明"));
    }

    @Override
    protected String showTitleBar() {
        return getString(R.string.background);
    }

    @Override
    protected boolean showRightTxt() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_bg;
    }

    /**
     * Request code that pairs selectAlbum with onActivityResult.
     */
    public static final int REQUEST_ALBUM = 1;

    /**
     * Resolves a content Uri to a file path through the DATA column; returns null when the query
     * gives no cursor, no row or no such column.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
            return null;
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing, and the previous choice stays marked.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ALBUM:
                Uri uri = data.getData();
                if (uri != null) {
                    String path = getPath(uri);
                    // When no file path can be resolved for the picked image, it cannot be copied,
                    // so only an error message is shown.
                    if (StringUtils.isEmpty(path)) {
                        showToast(getString(R.string.errorMsg));
                        return;
                    }
                    UTTaskUtils.runTask(className, new CopyLocalImgTask(path));
                }
                break;
        }
    }

    /**
     * 拷贝图片到私有文件目录
     */
    class CopyLocalImgTask extends UTTaskUtils.Task {
        private String path;

        public CopyLocalImgTask(String path) {
            this.path = path;
        }

        protected String copyImageToLocal(Object... params) {
            try {
                // The copy is named by the current time in milliseconds and has no extension, for
                // example 1700000000000 inside the image folder.
                String fileName = System.currentTimeMillis() + "";
                File imgFile = new File(Configs.getImgPath().getAbsolutePath() + "/" + fileName);
                FileUtils.copyFile(new File(path), imgFile);
                return imgFile.getAbsolutePath();
            } catch (Exception e) {
                // A failed copy is logged and reported as null, which onCopyResult turns into the
                // E2 message.
                MyLogger.e(e);
            }
            return null;
        }

        protected void onCopyResult(String path) {
            super.onPostExecute(path);
            hideProgress();
            // An empty list would make the last-index lookups below fail, so it is handled the
            // same way as a failed copy.
            if (null == bgModels || bgModels.size() == 0 || path == null) {
                showToast("发生错误，请稍后再试E2");
                return;
            }
            // 保存本地路径
            MainBgModel localModel = new MainBgModel();
            localModel.setId(MainBgActivity.BG_CUSTOM);
            PreferenceUtils.putString(Configs.KEY_MAIN_BG, JSON.toJSONString(localModel));
            PreferenceUtils.putString(Configs.KEY_MAIN_BG_LOCAL_PATH, path);
            bgModels.get(curPos).setChoose(false);
            bgAdapter.notifyItemChanged(curPos);
            // The gallery entry is always last in bgModels, so it sits at size minus one.
            bgModels.get(bgModels.size() - 1).setChoose(true);
            bgAdapter.notifyItemChanged(bgModels.size() - 1);
            curPos = bgModels.size() - 1;
            // Unlike a preset choice, the event carries no model; the path saved under
            // KEY_MAIN_BG_LOCAL_PATH holds the image location.
            EventBus.getDefault().post(new MainBgEvent());
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return copyImageToLocal(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onCopyResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.loading));
        }
    }
}
