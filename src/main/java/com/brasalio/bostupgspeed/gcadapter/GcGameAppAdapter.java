/*
 * Binds the user's added games into RecyclerView rows and provides bitmap helpers for app icons.
 * Each bind loads the app icon from the package manager through Glide, shortens long names and
 * wires three actions. Tapping or long-pressing the icon goes to the listener given by
 * setOnGameIconClick, and the delete button opens a confirmation dialog whose YES hands the model
 * to GcMainActivity.gcCallback. The adapter reads the constructor's list by position, so whoever
 * changes that list must notify the adapter. The static helpers turn a drawable into a bitmap and
 * crop its empty border, and LoadImage chains them on a background thread.
 */
package com.brasalio.bostupgspeed.gcadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brasalio.bostupgspeed.R;
import com.brasalio.bostupgspeed.gcactivity.GcMainActivity;
import com.brasalio.bostupgspeed.gcinterfaces.GcOnGameIconClick;
import com.brasalio.bostupgspeed.gcmodel.GameAppModel;

import java.util.List;

/**
 * Shows the games already added, one row each with icon, shortened name and a delete button. Taps
 * are forwarded to the listener set through setOnGameIconClick.
 */
public class GcGameAppAdapter extends RecyclerView.Adapter<GcGameAppAdapter.ViewHolder> {

    /**
     * Used for Glide requests, package-manager lookups and the delete dialog, so it must be a
     * context that can show an AlertDialog, such as an activity.
     */
    private Context context;
    /**
     * Held by reference, not copied; positions and the item count come straight from this list.
     */
    private List<GameAppModel> gameAppModels;
    /**
     * Stays null until setOnGameIconClick is called.
     */
    private GcOnGameIconClick gcOnGameIconClick;

    public GcGameAppAdapter(Context context, List<GameAppModel> gameAppModels) {
        this.context = context;
        this.gameAppModels = gameAppModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gc_added_game_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Holders are reused across positions, so visibility is reset on every bind.
        holder.appIcon.setVisibility(View.VISIBLE);
        holder.appName.setVisibility(View.VISIBLE);
        // The listeners set below capture this model, and they are replaced on every bind, so a
        // recycled row never acts on the game it showed before.
        final GameAppModel gameAppModel = gameAppModels.get(position);

        try {
            // The icon comes straight from the package manager and is not written to Glide's disk
            // cache. If the package is no longer installed, the recycled row's old icon is cleared.
            Glide.with(context)
                    .load(context.getPackageManager().getApplicationIcon(gameAppModel.getAppPackage()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Glide.with(context).clear(holder.appIcon);
        }

        // Names of up to 11 characters are shown whole; longer ones keep their first 10 characters
        // plus "...", so a 14-character name is shown as 13 characters.
        if (gameAppModel.getAppName().length() < 12) {
            holder.appName.setText(gameAppModel.getAppName());
        } else {
            holder.appName.setText(gameAppModel.getAppName().substring(0, 10) + "...");
        }
        // The listener is not null-checked, so setOnGameIconClick must be called before the user can
        // tap an icon.
        holder.appIcon.setOnClickListener(view -> {
            gcOnGameIconClick.onGameIconClick(gameAppModel);
        });
        holder.appIcon.setOnLongClickListener(view -> {
            gcOnGameIconClick.onGameIconLongClick(gameAppModel);
            // Returning false leaves the long press unconsumed, so releasing the finger can also
            // fire the ordinary click listener above.
            return false;
        });

        holder.imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGame(context, gameAppModel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return gameAppModels.size();
    }

    /**
     * Caches the row's views so findViewById runs once per created row, not once per bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView appName;
        ImageView appIcon, imgDel;

        public ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.imgAppIcon);
            appName = itemView.findViewById(R.id.txtAppName);
            imgDel = itemView.findViewById(R.id.imgDel);
        }
    }

    /**
     * Replaces any earlier listener; rows already bound use the new one because their lambdas read
     * this field at tap time.
     */
    public void setOnGameIconClick(GcOnGameIconClick gcOnGameIconClick) {
        this.gcOnGameIconClick = gcOnGameIconClick;
    }

    // crops away fully transparent borders
    public static Bitmap trim(Context mContext, Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        //TRIM WIDTH - LEFT
        int startWidth = -1;
        // Scans columns from the left and stops at the first one holding any pixel whose ARGB int
        // is not 0; a fully transparent pixel with non-zero colour bits therefore counts as
        // content.
        for (int x = 0; x < imgWidth; x++) {
            if (startWidth == -1) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != 0) {
                        startWidth = x;
                        break;
                    }
                }
            } else
                break;
        }

        //TRIM WIDTH - RIGHT
        int endWidth = 0;
        // Scans from the right, so the first column with content is the inclusive right edge; 0 is
        // both the not-found mark and a valid answer, which agrees when only column 0 has content.
        for (int x = imgWidth - 1; x >= 0; x--) {
            if (endWidth == 0) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != 0) {
                        endWidth = x;
                        break;
                    }
                }
            } else
                break;
        }

        //TRIM HEIGHT - TOP
        int startHeight = -1;
        // Rows are scanned the same way for the top edge, with -1 meaning none found yet.
        for (int y = 0; y < imgHeight; y++) {
            if (startHeight == -1) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != 0) {
                        startHeight = y;
                        break;
                    }
                }
            } else
                break;
        }

        //TRIM HEIGHT - BOTTOM
        int endHeight = 0;
        // Bottom edge, with 0 again serving both as not-found and as a valid row.
        for (int y = imgHeight - 1; y >= 0; y--) {
            if (endHeight == 0) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != 0) {
                        endHeight = y;
                        break;
                    }
                }
            } else
                break;
        }

        // Example: content in columns 10..89 and rows 5..94 of a 100x100 icon gives
        // createBitmap(bmp, 10, 5, 80, 90). A fully transparent bitmap leaves the left and top
        // bounds at -1, and createBitmap rejects them.
        return Bitmap.createBitmap(bmp, startWidth, startHeight, endWidth - startWidth + 1, endHeight - startHeight + 1);
    }

    /**
     * Returns the drawable's own bitmap, uncopied, when it already wraps one, so changes to the
     * result also change the drawable's image; otherwise it renders into a new ARGB_8888 bitmap of
     * the intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables without an intrinsic size, such as a plain colour, report -1 here; they get a
        // 1x1 bitmap so createBitmap is never given a zero or negative size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the passed drawable itself, stretching it to fill the whole
        // bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Raw AsyncTask: doInBackground fetches, converts and trims the icon off the main thread, and
     * onPostExecute hands the result to Glide on the main thread.
     */
    private class LoadImage extends AsyncTask {
        GameAppModel gameAppModel;
        ImageView imageView;
        /**
         * Written by doInBackground and read by onPostExecute; it stays null if the package is not
         * installed, and the image view is then left unchanged.
         */
        Bitmap bitmap;

        public LoadImage(GameAppModel gameAppModel, ImageView imageView) {
            this.gameAppModel = gameAppModel;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                bitmap = trim(context, drawableToBitmap(context.getPackageManager().getApplicationIcon(gameAppModel.getAppPackage())));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (bitmap != null) {
                Glide.with(context).load(bitmap).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            }
            super.onPostExecute(o);
        }
    }

    /**
     * Only asks for confirmation; the removal itself is done by the static
     * GcMainActivity.gcCallback, which must be set before YES is pressed.
     */
    public void deleteGame(Context context, GameAppModel gameAppModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure to remove, your game won't boost?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // An AlertDialog closes itself after a button press, so no dismiss is needed here.
                GcMainActivity.gcCallback.Callback(gameAppModel);
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
