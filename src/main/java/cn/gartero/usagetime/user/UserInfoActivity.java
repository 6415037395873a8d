/*
 * Collects a user's nickname, birthday, gender, job and avatar, either to register a new user or
 * to edit an existing one, as chosen by an intent flag. initContent reads the passed UserModel and
 * the mode, and in edit mode it fills the form from them. Picker dialogs and the album-then-crop
 * flow update the shared fields gender, job, birth and avatarFile. The right title-bar text checks
 * those fields, uploads a cropped avatar through AVFile if one exists, and then passes the
 * resulting URL to registration or editing. On success, either path stores the user in
 * UsageTimeApplication, posts a LoginEvent and closes the screen.
 */
package cn.gartero.usagetime.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.UsageTimeApplication;
import cn.gartero.usagetime.api.UsageTimeApi;
import cn.gartero.usagetime.model.UserModel;
import cn.gartero.usagetime.model.message.LoginEvent;
import cn.gartero.usagetime.view.dialog.DatePickerDialog;
import cn.gartero.usagetime.view.dialog.ItemsPickerDialog;
import cn.gartero.wxhlib.GlideApp;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.net.CallBack;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.view.BaseActivity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.request.RequestOptions;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

public class UserInfoActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult switches on; an album result creates the output file and
     * then starts the crop request.
     */
    public static final int REQUEST_ALBUM = 0x01;
    public static final int REQUEST_CROP = 0x02;

    /**
     * Intent extra keys read in initContent. KEY_USER_INFO must hold a UserModel in both modes,
     * because curUser is dereferenced on submit even when registering.
     */
    public static final String KEY_USER_INFO = "key_user_info";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_IS_REGISTER = "key_is_regsiter";
    private RelativeLayout genderLayout, birthLayout, jobLayout, avatarLayout;
    TextView birthTv, genderTv, jobTv;
    ImageView avatarImg;
    private EditText nickNameEt;

    /**
     * -1 means nothing chosen, and submit rejects it. gender indexes Configs.Genders and job
     * indexes Configs.Jobs.
     */
    int gender = -1;
    int job = -1;
    String birth;
    boolean isRegisterMode;
    private String nickName;
    private String avatar;

    /**
     * Model received from the intent; it is mutated in place, sent to the API and then stored as
     * the application's current user.
     */
    private UserModel curUser;

    @Override
    protected void initView() {
        avatarImg = findViewById(R.id.avatarImg);
        nickNameEt = findViewById(R.id.nickNameEt);

        birthTv = findViewById(R.id.birthTv);
        genderTv = findViewById(R.id.genderTv);
        jobTv = findViewById(R.id.jobTv);

        avatarLayout = findViewById(R.id.avatarLayout);
        genderLayout = findViewById(R.id.genderLayout);
        birthLayout = findViewById(R.id.birthdayLayout);
        jobLayout = findViewById(R.id.jobLayout);
    }

    @Override
    protected void initContent() {
        setTitleText(getIntent().getStringExtra(KEY_TITLE));
        rightTxt.setText("完成");

        curUser = getIntent().getParcelableExtra(KEY_USER_INFO);
        isRegisterMode = getIntent().getBooleanExtra(KEY_IS_REGISTER, false);
        // Edit mode: copy the stored values into the fields so that a submit without changes
        // resends them.
        if (!isRegisterMode) {
            nickName = curUser.getName();
            avatar = curUser.getAvatar();
            birth = curUser.getYear();

            gender = curUser.getGender();
            job = curUser.getJob();
            if (!StringUtils.isEmpty(nickName)) {
                nickNameEt.setText(nickName);
                // Puts the cursor after the prefilled name; any index error is only logged.
                try {
                    nickNameEt.setSelection(nickName.length());
                } catch (IndexOutOfBoundsException e) {
                    MyLogger.e(e);
                }
            }
            if (!StringUtils.isEmpty(birth)) {
                birthTv.setText(birth);
            }
            // The range check leaves the default text when a stored index lies outside the label
            // array, rather than throwing.
            if (gender >= 0 && gender < Configs.Genders.length) {
                genderTv.setText(Configs.Genders[gender]);
            }
            if (job >= 0 && job < Configs.Jobs.length) {
                jobTv.setText(Configs.Jobs[job]);
            }
            // The avatar preview reads the application's current user, not the passed curUser.
            // Glide shows the default icon while loading and on error.
            if (StringUtils.isEmpty(UsageTimeApplication.curUser.getAvatar())) {
                UsageTimeApplication.curUser.getGender();
                avatarImg.setImageDrawable(getDrawable(R.drawable.icon_no_avatar));
            } else {
                GlideApp.with(context).load(UsageTimeApplication.curUser.getAvatar()).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.icon_no_avatar).error(R.drawable.icon_no_avatar).into(avatarImg);

            }
            // Gender cannot be changed in edit mode, which is why submit only demands a gender
            // when registering.
            genderLayout.setVisibility(View.GONE);

        } else {
            // Register mode shows the "请选择" placeholder in bgColor5; a confirmed choice switches
            // the row to mainTxtColor.
            birthTv.setText("请选择");
            birthTv.setTextColor(context.getResources().getColor(R.color.bgColor5));
            genderTv.setText("请选择");
            genderTv.setTextColor(context.getResources().getColor(R.color.bgColor5));
            jobTv.setText("请选择");
            jobTv.setTextColor(context.getResources().getColor(R.color.bgColor5));
            avatarImg.setImageDrawable(getDrawable(R.drawable.icon_no_avatar));
        }
    }

    @Override
    protected void initListeners() {
        genderLayout.setOnClickListener(v -> {
            ItemsPickerDialog itemsPickerDialog = new ItemsPickerDialog(context, Configs.Genders, 0);
            itemsPickerDialog.setPickerListener(new ItemsPickerDialog.ItemPickerListener() {


                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm(int which, String item) {
                    // While registering with no picked avatar, a confirmed gender resets the image
                    // to the default icon.
                    if (isRegisterMode && avatarFile == null && which != -1) {
                        avatarImg.setImageDrawable(getDrawable(R.drawable.icon_no_avatar));
                    }
                    gender = which;
                    genderTv.setText(item);
                    genderTv.setTextColor(getResources().getColor(R.color.mainTxtColor));
                }

                @Override
                public void onPickItem(int which, String item) {

                }
            });
            itemsPickerDialog.setCancelable(false);
            itemsPickerDialog.show();
        });
        jobLayout.setOnClickListener(v -> {
            ItemsPickerDialog itemsPickerDialog = new ItemsPickerDialog(context, Configs.Jobs, 0);
            itemsPickerDialog.setPickerListener(new ItemsPickerDialog.ItemPickerListener() {


                // onPickItem previews the scrolled item in jobTv, so cancelling restores the last
                // confirmed job or the placeholder.
                @Override
                public void onCancel() {
                    if (job == -1) {
                        jobTv.setText("请选择");
                        jobTv.setTextColor(getResources().getColor(R.color.bgColor5));
                    } else {
                        jobTv.setText(Configs.Jobs[job]);
                        jobTv.setTextColor(getResources().getColor(R.color.mainTxtColor));
                    }

                }

                @Override
                public void onConfirm(int which, String item) {
                    job = which;
                    jobTv.setText(item);
                    jobTv.setTextColor(getResources().getColor(R.color.mainTxtColor));
                }

                @Override
                public void onPickItem(int which, String item) {
                    // Preview only; job changes on confirm.
                    jobTv.setText(item);
                }
            });
            itemsPickerDialog.setCancelable(false);
            itemsPickerDialog.show();
        });
        birthLayout.setOnClickListener(v -> {
            DatePickerDialog dialog = new DatePickerDialog(context);
            dialog.setPickerListener(new DatePickerDialog.DatePickerListener() {

                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm(int year, int month, int day) {

                    // Built without zero padding; for example year 1990, month 5, day 3 gives
                    // "1990-5-3".
                    birth = year + "-" + month + "-" + day;
                    birthTv.setText(birth);
                    birthTv.setTextColor(getResources().getColor(R.color.mainTxtColor));
                }
            });
            dialog.setCancelable(false);
            dialog.show();

        });
        // Opens the album; the chosen image comes back through onActivityResult and is cropped
        // before it becomes avatarFile.
        avatarLayout.setOnClickListener(v -> {

            selectAlbum();

        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    /**
     * Enables the right title text, set to "完成", whose tap runs onTitleRightClick.
     */
    @Override
    protected boolean showRightTxt() {
        return true;
    }

    @Override
    protected void onTitleRightClick() {
        super.onTitleRightClick();
        String message = "";
        // Removes every whitespace character, not only the ends: " Li  Ming " becomes "LiMing".
        nickName = nickNameEt.getText().toString().trim().replaceAll("\\s", "");
        // Fields are checked in a fixed order and only the first missing one is reported; an empty
        // nickname with no birthday shows only "请输入昵称".
        if (StringUtils.isEmpty(nickName)) {
            message = "请输入昵称";
        } else if (StringUtils.isEmpty(birth)) {
            message = "请选择生日";
        } else if (gender == -1 && isRegisterMode) {
            message = "请选择性别";
        } else if (job == -1) {
            message = "请选择职业";
        } else {
            //确认选择
            try {
                // A null or zero-length file means no crop output was written, so the existing
                // avatar is kept.
                if (avatarFile == null || avatarFile.length() == 0) {
                    dealProfile(null);
                } else {
                    // Progress is shown before the asynchronous upload and hidden in its callback.
                    // The file's URL is read only after a successful save.
                    showProgress();
                    AVFile file = AVFile.withAbsoluteLocalPath(avatarFile.getName(), avatarFile.getAbsolutePath());
                    file.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException avException) {
                            hideProgress();
                            if (avException == null) {
                                dealProfile(file.getUrl());
                            } else {
                                showToast("发生错误，请稍后再试");
                            }
                        }
                    });
                }

            } catch (Exception e) {
                // Failures while building or starting the upload are logged, and the progress
                // started above is hidden.
                MyLogger.e(e);
                hideProgress();
                showToast("发生错误，请稍后再试");
            }
            // Returns so that the empty validation message is not shown as a toast.
            return;
        }
        showToast(message);
    }

    /**
     * A null avatarUrl leaves the model's avatar unchanged, because both paths skip setAvatar on
     * an empty URL.
     */
    private void dealProfile(String avatarUrl) {
        if (isRegisterMode) {
            registerUser(avatarUrl);
        } else {
            editInfoUser(avatarUrl);
        }
    }

    /*修改个人信息*/
    private void editInfoUser(String avatarUrl) {
        showProgress();
        // The uid comes from the application's UUID before every request.
        curUser.setUid(UsageTimeApplication.getUUID());
        if (!StringUtils.isEmpty(avatarUrl)) {
            curUser.setAvatar(avatarUrl);
        }

        curUser.setName(nickName.trim().replaceAll("\\s", ""));
        curUser.setYear(birth);
        curUser.setGender(gender);
        curUser.setJob(job);

        // Both outcomes close the screen, so after a failure the user must reopen it to retry.
        UsageTimeApi.getInstance().editInfo(curUser, new CallBack() {
            @Override
            public void onFail(int code, String message) {
                showToast("修改失败，请稍后再试");
                hideProgress();
                finish();
            }

            @Override
            public void onSuccess(Object data) {
                showToast("修改成功");
                // Province and city are set only on the stored copy after success; they are not
                // part of the request just sent.
                curUser.setProvince(Configs.PROVINCE);
                curUser.setCity(Configs.CITY);
                UsageTimeApplication.setCurUser(curUser);
                // Tells EventBus subscribers that the current user changed.
                EventBus.getDefault().post(new LoginEvent());
                hideProgress();
                finish();
            }
        });
    }

    //注册
    private void registerUser(String avatarUrl) {
        curUser.setUid(UsageTimeApplication.getUUID());
        if (!StringUtils.isEmpty(avatarUrl)) {
            curUser.setAvatar(avatarUrl);
        }
        // nickName was already stripped of whitespace in onTitleRightClick, so editInfoUser's
        // second strip changes nothing.
        curUser.setName(nickName);
        curUser.setYear(birth);
        curUser.setGender(gender);
        curUser.setJob(job);
        showProgress();

        UsageTimeApi.getInstance().register(curUser, new CallBack() {
            @Override
            public void onFail(int code, String message) {
                hideProgress();
                showToast("注册失败，请稍后再试");
                finish();
            }

            @Override
            public void onSuccess(Object data) {
                hideProgress();
                showToast("注册成功");
                curUser.setProvince(Configs.PROVINCE);
                curUser.setCity(Configs.CITY);
                UsageTimeApplication.setCurUser(curUser);
                EventBus.getDefault().post(new LoginEvent());
                finish();
            }
        });
    }

    /**
     * 从相册选择
     */
    private void selectAlbum() {
        // Asks any image picker for an item from external images; the chosen item's URI comes back
        // as the result data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * Null, or an empty file when the crop was cancelled, means no new avatar was picked, so submit
     * skips the upload. It is set when an album image returns, and the crop writes its output into
     * it.
     */
    File avatarFile;

    // 创建用于保存图片的文件
    private void createImageFile() {
        // A timestamped name under Configs.getImgPath() gives each album pick a fresh file. If
        // creation fails, the toast is shown and the exists check in onActivityResult stops the
        // crop.
        avatarFile = new File(Configs.getImgPath(), System.currentTimeMillis() + ".jpg");
        try {
            avatarFile.createNewFile();
        } catch (IOException e) {
            MyLogger.e(e);

            showToast("发生错误请稍后再试");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored. A cancelled crop leaves avatarFile empty, which submit
        // treats as no new avatar.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }


        switch (requestCode) {
            case REQUEST_ALBUM:

                createImageFile();

                // The crop needs an existing output file, so the flow stops here if
                // createImageFile failed.
                if (!avatarFile.exists()) {
                    return;
                }
                Uri originalUri = data.getData();
                if (originalUri != null) {

                    // 开始对图片进行裁剪处理
                    cropImage(originalUri);
                }
                break;
            case REQUEST_CROP:

                // Shows the local crop output; it is uploaded only when the user submits.
                avatarImg.setImageURI(Uri.fromFile(avatarFile));
                break;
            default:
                break;
        }
    }

    private void cropImage(Uri sourceUri) {
        // Requests a square 1:1 crop scaled to 300 by 300, written into avatarFile through
        // EXTRA_OUTPUT and returned under REQUEST_CROP.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");

        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // 输出图片大小
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        // 输出路径，uri到file的转换
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatarFile));
        startActivityForResult(intent, REQUEST_CROP);
    }


    @Override
    protected String showTitleBar() {
        return "完善信息";
    }
}
