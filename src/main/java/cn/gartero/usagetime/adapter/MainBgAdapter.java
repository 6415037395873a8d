/*
 * Binds a list of background choices for either the main screen or the lock screen. An id of -1
 * shows the built-in default image. An id of -2 is the slot for a user-picked image: it shows the
 * add-image overlay and, if a local path is stored in preferences, that picture. Any other id
 * loads the model's preview URL through Glide with center crop and rounded corners. A check mark
 * follows the model's choose flag, and taps are passed with position and model to the Listener.
 */
package cn.gartero.usagetime.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.gartero.usagetime.Configs;
import cn.gartero.usagetime.R;
import cn.gartero.usagetime.model.MainBgModel;
import cn.gartero.wxhlib.GlideApp;
import cn.gartero.wxhlib.logger.MyLogger;
import cn.gartero.wxhlib.utils.PreferenceUtils;
import cn.gartero.wxhlib.utils.StringUtils;
import cn.gartero.wxhlib.utils.UIUtils;
import cn.gartero.wxhlib.view.BaseAdapter;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class MainBgAdapter extends BaseAdapter<MainBgModel, MainBgAdapter.ViewHolder> {
    private Listener listener;

    /**
     * The corner radius is computed once from UIUtils.dip2px(5) and reused for every preview
     * request.
     */
    private int cornerRadius = UIUtils.dip2px(5);

    private boolean isLockBg;//是否是锁屏背景

    public MainBgAdapter(Context context) {
        super(context);
    }

    /**
     * Passing true makes the custom-image slot read the lock-screen path key instead of the
     * main-background key. The one-argument constructor leaves it false.
     */
    public MainBgAdapter(Context context, boolean isLockBg) {
        super(context);
        this.isLockBg = isLockBg;
    }

    @Override
    public void onBindViewHolder(MainBgAdapter.ViewHolder holder, int position) {
        MainBgModel bgModel = getItems().get(position);
        if (bgModel.getId() == -1) {
            holder.addImageLayout.setVisibility(View.GONE);
            holder.bgImage.setVisibility(View.VISIBLE);
            holder.bgImage.setImageDrawable(context.getDrawable(R.drawable.bg_default_main_bg));
        } else if(bgModel.getId() == -2) {
            holder.addImageLayout.setVisibility(View.VISIBLE);
            // When no path is stored, the image view is hidden and only the add overlay shows in
            // that slot.
            String bgPath = PreferenceUtils.getStringValue(isLockBg ?
                    Configs.KEY_LOCK_BG_LOCAL_PATH : Configs.KEY_MAIN_BG_LOCAL_PATH, "");
            if(StringUtils.isEmpty(bgPath)){
                holder.bgImage.setVisibility(View.GONE);
            } else {
                holder.bgImage.setVisibility(View.VISIBLE);
                // The local picture is loaded without the crop and rounded-corner options used for
                // preview images.
                GlideApp.with(context).load(bgPath).into(holder.bgImage);
            }
        } else {
            holder.addImageLayout.setVisibility(View.GONE);
            holder.bgImage.setVisibility(View.VISIBLE);
            // 只针对圆角
            RequestOptions myOptions = new RequestOptions()
                    .transforms(new CenterCrop(), new RoundedCorners(cornerRadius));
            MyLogger.d("MainBgAdapter","bgModel.getBgPreViewUrl():" + bgModel.getBgPreViewUrl());
            GlideApp.with(context)
                    .load(bgModel.getBgPreViewUrl())
                    .apply(myOptions)
                    .into(holder.bgImage);
        }
        // Both branches set visibility, so a recycled holder never keeps another row's check mark.
        if (bgModel.isChoose()) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }
        // Position and model are captured at bind time. The choice itself is left to the listener,
        // because the adapter never updates the choose flags.
        holder.bgLayout.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBgChoose(position, bgModel);
            }
        });
    }


    @Override
    public MainBgAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_bg, parent, false);
        MainBgAdapter.ViewHolder viewHolder = new MainBgAdapter.ViewHolder(view);
        return viewHolder;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView bgImage;
        ImageView selectImage;
        FrameLayout bgLayout;
        FrameLayout addImageLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            bgImage = itemView.findViewById(R.id.bgImg);
            selectImage = itemView.findViewById(R.id.selImg);
            bgLayout = itemView.findViewById(R.id.bgView);
            addImageLayout = itemView.findViewById(R.id.addImgLayout);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        public void onBgChoose(int position, MainBgModel bgModel);
    }
}
