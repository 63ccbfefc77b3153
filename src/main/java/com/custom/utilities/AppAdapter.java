/*
 * RecyclerView adapter over App entries. Each row is inflated from the layout given to the
 * constructor, shows the app's name and its image loaded by Glide with the pad drawable as
 * placeholder, and passes the row's App to the listener when clicked. The list is kept as given,
 * not copied, so changes to it appear only after the caller notifies the adapter.
 */
package com.custom.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.custom.model.App;
import com.seleuco.mame4droid.R;

import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

    private final Context context;
    private final List<App> apps;
    private final int layout;
    private final ItemListener listener;

    public interface ItemListener {
        void onItemClick(App app);
    }

    public AppAdapter(Context context, List<App> apps, @LayoutRes int layout, ItemListener listener) {
        this.context = context;
        this.apps = apps;
        this.layout = layout;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its RecyclerView layout params
        // while leaving attachment to the RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        App app = apps.get(position);
        holder.textName.setText(app.getName());
        Glide.with(context).load(app.getImage()).placeholder(R.drawable.pad).into(holder.imageView);
        // The click listener is set again on every bind, so a recycled row reports the App it now
        // shows.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(app));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;
        private final TextView textName;

        ViewHolder(View itemView) {
            super(itemView);
            // The layout must contain views with the ids image and textName; otherwise these stay
            // null and binding throws.
            imageView = itemView.findViewById(R.id.image);
            textName = itemView.findViewById(R.id.textName);
        }
    }
}
