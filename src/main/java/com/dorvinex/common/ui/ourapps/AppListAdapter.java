/*
 * RecyclerView adapter that shows one row per AppDetails: title, subtitle, an icon loaded by
 * ImageLoader, and buttons chosen by install state. An app that is not installed gets a download
 * button pointing at its store URI. An installed app gets an open button. The running app itself
 * is instead highlighted with black text and its own background, with the open button hidden. Each
 * bind attaches new click listeners, which act through this adapter's context and list.
 */
package com.dorvinex.common.ui.ourapps;

import android.content.Context;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chess.util.AppUtils;
import app.chess.util.DrawableResIds;
import app.chess.util.Id;
import app.chess.util.LayoutResIds;
import app.chess.util.image.ImageLoader;

import java.util.List;

/**
 * Here we list all our apps
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Used to inflate rows, check installs, open URIs and start activities; the click listeners
     * read it directly.
     */
    Context context;
    /**
     * Holds the caller's list by reference, so later changes to it appear once the adapter is
     * notified.
     */
    List<AppDetails> apps;
    private ImageLoader imageLoader;

    public AppListAdapter(Context c, List<AppDetails> apps) {
        context = c;
        this.apps = apps;
        imageLoader = new ImageLoader(context);
    }


    @Override
    public void onBindViewHolder(AppViewHolder holder, final int position) {
        holder.titleView.setText(apps.get(position).getName());
        holder.subView.setText(apps.get(position).getSub());
        imageLoader.load(apps.get(position).getImageUrl(), holder.iconView);

        String packageName = apps.get(position).getPackageName();
        final Uri uri = AppUtils.getStoreUri(packageName);
        // Install state is queried on every bind, so notifying the adapter after the user installs
        // an app switches that row to the open button.
        final boolean installed = AppUtils.isAppInstalled(context, packageName);
        // Rows are recycled, so background, text colour, visibility and listeners are set again on
        // every bind; otherwise a reused row keeps the previous app's state.
        holder.rowLayout.setBackgroundResource(0);
        holder.titleView.setTextColor(holder.textColors);
        holder.subView.setTextColor(holder.textColors);
        if (!installed) {
            // INVISIBLE keeps the open button's space in the row, whereas GONE in the installed
            // case removes it.
            holder.openButton.setVisibility(View.INVISIBLE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setOnClickListener(new DownloadClickListener(this, uri));

        } else {
            holder.downloadButton.setVisibility(View.GONE);

            // Compares with the running app's own package to pick the highlighted, buttonless row.
            if (!context.getPackageName().equals(packageName)) {
                holder.openButton.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setTextColor(context.getResources().getColor(android.R.color.black));
                holder.subView.setTextColor(context.getResources().getColor(android.R.color.black));

                holder.rowLayout.setBackgroundResource(DrawableResIds.list_selector_self_app);
                holder.openButton.setVisibility(View.GONE);
            }
            // Set even when the button is GONE for the running app; a hidden view receives no
            // taps.
            holder.openButton.setOnClickListener(new OpenAppClickListener(this, packageName, position));
        }

        // always add the more info link
        holder.moreInfoView.setOnClickListener(new MoreInfoClickListener(this, uri));

    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(LayoutResIds.ourapps_list_row_item, parent, false);
        return new AppViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // Read on every call, so the count follows the shared list.
        return apps.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rowLayout;
        TextView titleView;
        TextView subView;
        ImageView iconView;
        TextView moreInfoView;
        ImageView downloadButton;
        Button openButton;
        /** The rows' own text colours, for rows bound after the running app's black text. */
        ColorStateList textColors;

        public AppViewHolder(View itemView) {
            super(itemView);
            rowLayout = (LinearLayout) itemView.findViewById(Id.parentAppRowLayout);
            titleView = (TextView) itemView.findViewById(Id.appTitle);
            subView = (TextView) itemView.findViewById(Id.appSub);
            // Captured in the constructor, before any bind has changed the colours, so it holds
            // the layout's own colours.
            textColors = subView.getTextColors();
            iconView = (ImageView) itemView.findViewById(Id.appIcon);
            moreInfoView = (TextView) itemView.findViewById(Id.moreInfo);
            downloadButton = (ImageView) itemView.findViewById(Id.downloadButton);
            // Both buttons start hidden until onBindViewHolder decides which one the row shows.
            downloadButton.setVisibility(View.GONE);

            openButton = (Button) itemView.findViewById(Id.openAppButton);
            openButton.setVisibility(View.GONE);
        }
    }
}
