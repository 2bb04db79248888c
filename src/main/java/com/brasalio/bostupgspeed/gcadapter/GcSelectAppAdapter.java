/*
 * Lists apps for the user to pick from, mixed with ad slots: an entry whose app name is null
 * becomes a native-ad row, and any other entry becomes a game row. The list lives in a static
 * field, so every instance and any other class see the same list, and both the constructor and
 * updateList overwrite it. Game rows show the icon and name and are marked activated only when the
 * game has not been added yet.
 */
package com.brasalio.bostupgspeed.gcadapter;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brasalio.bostupgspeed.R;
import com.brasalio.bostupgspeed.gcmodel.GameAppModel;
import com.brasalio.bostupgspeed.gcutils.NativeAdsManagerUtils;

import java.util.ArrayList;
import java.util.List;

public class GcSelectAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity context;
    /**
     * Static, so creating a second adapter also replaces the list that the first one reads.
     */
    public static List<GameAppModel> gameAppModels;
    Dialog progress;

    private final ItemTouchHelper.SimpleCallback simpleCallback;
    private List<GameAppModel> removeGames = new ArrayList<>();

    /**
     * View-type ids returned by getItemViewType; they only need to differ from each other.
     */
    private int AD_TYPE = 1;
    private int CONTENT_TYPE = 2;

    public GcSelectAppAdapter(Activity context, List<GameAppModel> gameAppModels, ItemTouchHelper.SimpleCallback simpleCallback) {
        this.context = context;
        this.gameAppModels = gameAppModels;
        this.simpleCallback = simpleCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AD_TYPE) {
            Log.e("TAG", "onCreateViewHolder: " + AD_TYPE);
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_placeholder_small_native, parent, false);
            return new AdViewHolder(view);
        } else {
            Log.e("TAG", "onCreateViewHolder: " + CONTENT_TYPE);
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gc_add_game_row, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // entries without an app name are ad placeholders
        if (gameAppModels.get(position).getAppName() == null) {
            return AD_TYPE;
        } else return CONTENT_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both the view type and the holder class are checked, so a holder of the wrong kind is
        // left unbound rather than wrongly cast.
        if (getItemViewType(position) == AD_TYPE && holder instanceof AdViewHolder) {
            Log.e("asdasd", "sedfsdfsd");

            // A new ad load is requested on every bind of an ad row, including when a row scrolled
            // out of view comes back.
            NativeAdsManagerUtils.loadSmallNativeAdvance(context, ((AdViewHolder) holder).fl_native_ad, R.string.adx_native);

        } else if (getItemViewType(position) == CONTENT_TYPE && holder instanceof ViewHolder) {
            final GameAppModel gameAppModel = gameAppModels.get(position);
            try {
                // A preview at 10% size is shown first. On any failure, such as an uninstalled
                // package, the recycled row's old icon is cleared and the name is still set.
                Glide.with(context).load(context.getPackageManager().getApplicationIcon(gameAppModel.getAppPackage())).thumbnail(0.10f).into(((ViewHolder) holder).appIcon);
            } catch (Exception ignored) {
                Glide.with(context).clear(((ViewHolder) holder).appIcon);
            }
            ((ViewHolder) holder).appName.setText(gameAppModel.getAppName());
            // Already-added games are deactivated and the rest activated; the state is set in both
            // branches because holders are reused.
            if (gameAppModel.isGameAlreadyAdded()) {
                holder.itemView.setActivated(false);
            } else {
                holder.itemView.setActivated(true);

            }

        }
    }

    @Override
    public int getItemCount() {
        return gameAppModels.size();
    }

    /**
     * Replaces the shared static list and rebinds every row, since no per-item changes are
     * computed.
     */
    public void updateList(List<GameAppModel> gameAppModels) {
        this.gameAppModels = gameAppModels;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView appName;
        RelativeLayout rl_main;
        ImageView appIcon, imgSwipe;


        public ViewHolder(View itemView) {
            super(itemView);

            appIcon = itemView.findViewById(R.id.imgAppIcon);
            appName = itemView.findViewById(R.id.txtAppName);
            imgSwipe = itemView.findViewById(R.id.imgSwiped);
            rl_main = itemView.findViewById(R.id.rl_main);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout fl_native_ad;

        public AdViewHolder(View itemView) {
            super(itemView);
            fl_native_ad = itemView.findViewById(R.id.fl_native_ad);
        }
    }
}
