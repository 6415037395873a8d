/*
 * Lets the user choose the lock screen background from a two-column grid. The grid holds a default
 * entry, then the entries returned by UsageTimeApi.getBgs, then a custom entry that opens the
 * photo album. initContent reads the saved choice, requests the list and marks the matching entry.
 * The tap listener either saves the tapped entry as JSON under Configs.KEY_LOCK_BG or starts the
 * album pick. An album result goes through getPath to CopyLocalImgTask, which copies the image
 * into Configs.getImgPath() and stores the copy's path under Configs.KEY_LOCK_BG_LOCAL_PATH.
 * bgModels, the adapter and curPos are shared by all three paths, and the custom entry is expected
 * to sit last.
 */
package cn.gartero.usagetime.lock;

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

/**
 * 锁机背景选择界面
 */
public class LockMainBgActivity extends BaseActivity {
    private RecyclerView bgRv;
    private MainBgAdapter bgAdapter;
    /**
     * Built once in onSuccess: index 0 is the default entry and the last index is the custom
     * entry, which applyLocalBackground relies on.
     */
    private List<MainBgModel> bgModels;
    /**
     * Index of the entry currently marked chosen; each selection path unmarks the entry at curPos
     * before marking the new one.
     */
    private int curPos;
    /**
     * Choice read back from preferences in initContent; stays null when nothing was saved.
     */
    private MainBgModel curBgModel;
    private TextView copyrightTv;

    public static final int REQUEST_ALBUM = 0x1;
    /**
     * Ids of the two built-in entries; a saved model's id is compared against these and the server
     * ids to find the chosen entry.
     */
    public static final int BG_DEFAULT = -0x1;
    public static final int BG_CUSTOM = -0x2;

    /**
     * Opens the system image picker; the result comes back in onActivityResult under
     * REQUEST_ALBUM.
     */
    private void selectAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_bg;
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
    protected void initView() {
        bgRv = findViewById(R.id.bgRv);
        // Two columns, with the spacing from UIUtils.getPx(15) added by GridSpacingItemDecoration.
        bgRv.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false));
        bgRv.addItemDecoration(new GridSpacingItemDecoration(2, UIUtils.getPx(15), true));
        bgAdapter = new MainBgAdapter(context, true);
        bgRv.setAdapter(bgAdapter);

        copyrightTv = findViewById(R.id.copyrightTv);

        setTitleBarColor(R.color.lockColor);
    }

    //读取当前背景设置 并从网络获取背景列表
    @Override
    protected void initContent() {
        setTitleText("锁机背景");
        bgModels = new ArrayList<>();
        // The stored value is a MainBgModel serialized with fastjson; an empty string means no
        // choice was saved, which leaves curBgModel null.
        String curBgStr = PreferenceUtils.getStringValue(Configs.KEY_LOCK_BG, "");
        if (!StringUtils.isEmpty(curBgStr)) {
            curBgModel = JSON.parseObject(curBgStr, MainBgModel.class);
        }
        // With no saved choice this check is skipped, so any stored local path is left in place.
        if (curBgModel != null && curBgModel.getId() != BG_CUSTOM) {//当前背景不是自定义背景时清除本地图片路径
            PreferenceUtils.putString(Configs.KEY_LOCK_BG_LOCAL_PATH, "");
        }

        UsageTimeApi.getInstance().getBgs(new CallBack<BgRes>() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                showToast("发生错误，请稍后再试");
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress("加载中...");
            }

            @Override
            public void onSuccess(BgRes bgRes) {
                //加上默认背景
                bgModels.add(new MainBgModel(BG_DEFAULT, false));
                //服务器背景
                if (bgRes != null && bgRes.getBgModels() != null && bgRes.getBgModels().size() > 0) {
                    bgModels.addAll(bgRes.getBgModels());
                }
                //自定义背景
                bgModels.add(new MainBgModel(BG_CUSTOM, false));

                //重设置当前背景
                if (curBgModel != null) {
                    // Matches by id only and stops at the first hit; if no entry has the saved id,
                    // nothing is marked and curPos keeps its earlier value, 0 on a new activity.
                    for (int i = 0; i < bgModels.size(); i++) {
                        if (bgModels.get(i).getId() == curBgModel.getId()) {
                            bgModels.get(i).setChoose(true);
                            curPos = i;
                            break;
                        }
                    }
                } else {
                    // With no saved choice, the default entry at index 0 is marked.
                    curPos = 0;
                    bgModels.get(0).setChoose(true);
                }
                // The items reach the adapter only after the chosen flag is set, so the first bind
                // already shows the selection.
                bgAdapter.addAllItems(bgModels);
            }
        });
    }

    @Override
    protected void initListeners() {
        bgAdapter.setListener((position, bgModel) -> {
            if (bgModels == null) {
                showToast("发生错误，请稍后再试");
                return;
            }
            // Tapping the chosen custom entry again still opens the album, so a different image
            // can be picked. An entry that is not marked chosen can always be picked.
            if (position == curPos && bgModel.isChoose() && bgModel.getId() != BG_CUSTOM) {
                return;
            }

            // The custom choice is not saved here; it is saved only after the album image has been
            // copied, in applyLocalBackground.
            if (bgModel.getId() == BG_CUSTOM) {//自定义背景 通过相册设置
                selectAlbum();
            } else {
                //更新ui
                bgModels.get(curPos).setChoose(false);
                bgAdapter.notifyItemChanged(curPos);
                bgModels.get(position).setChoose(true);
                bgAdapter.notifyItemChanged(position);
                curPos = position;
                // Stores the tapped model as JSON, which initContent reads back the next time the
                // screen opens.
                PreferenceUtils.putString(Configs.KEY_LOCK_BG, JSON.toJSONString(bgModel));
            }
        });

        copyrightTv.setOnClickListener(v -> UsageTimeWebActivity.startWeb(context, Configs.UsageBgUrl, "免责声明"));
    }


    //拷贝本地图片到应用目录 返回应用目录下的图片路径
    class CopyLocalImgTask extends UTTaskUtils.Task {
        /**
         * Source file path obtained from getPath.
         */
        private String path;

        public CopyLocalImgTask(String path) {
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(getString(R.string.loading));
        }

        protected String copyImageInBackground(Object... params) {
            try {
                // The copy is named after the current time in milliseconds, so picks made at
                // different milliseconds go to different files.
                String newPath = System.currentTimeMillis() + "";
                File targetPath = new File(Configs.getImgPath().getAbsolutePath() + "/" + newPath);
                FileUtils.copyFile(new File(path), targetPath);
                return targetPath.getAbsolutePath();
            } catch (Exception e) {
                MyLogger.e(e);
            }
            // On a copy failure this returns null, and applyLocalBackground then shows an error.
            return null;
        }

        protected void applyLocalBackground(String path) {
            super.onPostExecute(path);
            hideProgress();
            if (path == null) {
                showToast("发生错误，请稍后再试");
                return;
            }
            //更新状态
            //设置当前背景为自定义
            MainBgModel self = new MainBgModel();
            self.setId(BG_CUSTOM);
            PreferenceUtils.putString(Configs.KEY_LOCK_BG, JSON.toJSONString(self));

            //本地背景路径保存下来
            PreferenceUtils.putString(Configs.KEY_LOCK_BG_LOCAL_PATH, path);

            //更新ui
            bgModels.get(curPos).setChoose(false);
            bgAdapter.notifyItemChanged(curPos);
            // The custom entry is the last item, as built in onSuccess.
            bgModels.get(bgModels.size() - 1).setChoose(true);
            bgAdapter.notifyItemChanged(bgModels.size() - 1);
            curPos = bgModels.size() - 1;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs the copy off the main thread; onPostExecute then hands the returned path, or
            // null, to applyLocalBackground.
            return copyImageInBackground(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyLocalBackground((String) o);
        }
    }


    //获取相册图片路径
    public String getPath(Uri uri) {
        // Reads the file path of the first row in the DATA column. Returns null when the query
        // gives no cursor, no row or no such column.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }

        try {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        } finally {
            // Closing in finally releases the cursor on every return, including when getString
            // throws.
            cursor.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a code other than RESULT_OK and changes nothing.
        if (RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            case REQUEST_ALBUM://相册
                // A null uri is ignored without a message, while a uri that yields no path shows
                // R.string.errorMsg.
                Uri uri = data.getData();
                if (uri != null) {
                    String imgPath = getPath(uri);
                    if (StringUtils.isEmpty(imgPath)) {
                        showToast(getString(R.string.errorMsg));
                    } else {
                        //在后台拷贝图片
                        UTTaskUtils.runTask(className, new CopyLocalImgTask(imgPath));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getStatusBarColor() {
        // Matches the title bar color set in initView.
        return getResources().getColor(R.color.lockColor);
    }
}
