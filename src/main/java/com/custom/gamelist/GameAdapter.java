/*
 * Backs a RecyclerView of games. datalist is what is displayed, while datalistFull is an
 * unfiltered copy taken whenever the list is set. The Filter from getFilter rebuilds datalist from
 * datalistFull by case-insensitive name match. Each ViewHolder shows a name and a Glide-loaded
 * image, and forwards taps and long presses to the ItemListener with the DataModel it last bound.
 * The empty-list label follows datalistFull, so it reflects whether any games exist, not whether
 * the current filter matched any.
 */
package com.custom.gamelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvalix.enigma.EnigmaUtils;
import com.custom.model.DataModel;
import com.seleuco.mame4droid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {

    private final Context context;
    /**
     * publishResults clears and refills datalist in place, so the list object handed in by the
     * caller is the one changed. datalistFull is a separate copy.
     */
    private List<DataModel> datalist, datalistFull;
    private final int layout;
    private final TextView emptyListTextView;
    private final LayoutInflater inflater;
    private final ItemListener listener;

    public GameAdapter(Context context, List<DataModel> datalist, @LayoutRes int layout, TextView emptyListTextView, ItemListener listener) {
        this.context = context;
        this.datalist = datalist;
        this.datalistFull = new ArrayList<>(datalist);
        this.layout = layout;
        this.emptyListTextView = emptyListTextView;
        // This runs before inflater and listener are assigned, but it only reads emptyListTextView
        // and datalistFull, both set above.
        updateEmptyListVisibility();
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    private void updateEmptyListVisibility() {
        emptyListTextView.setVisibility(datalistFull.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes the filtered datalist, not datalistFull.
        holder.setData(context, datalist.get(position));
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    /**
     * Both lists are replaced and the copy becomes the new filter source, so an earlier query is
     * not reapplied to the new items.
     */
    public void setDatalist(List<DataModel> list) {
        this.datalist = list;
        datalistFull = new ArrayList<>(this.datalist);
        updateEmptyListVisibility();
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<DataModel> filteredList = new ArrayList<>();
                // A null or empty query restores every item.
                if (charSequence == null || charSequence.length() == 0) {
                    filteredList.addAll(datalistFull);
                } else {
                    // The query is lowercased and trimmed, and names are lowercased before the
                    // contains check. For example, " RAC " becomes "rac" and matches "Street
                    // Racer".
                    String filterPattern = charSequence.toString().toLowerCase().trim();
                    for (DataModel model : datalistFull) {
                        if (model.getName().toLowerCase().contains(filterPattern)) {
                            filteredList.add(model);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // performFiltering always sets values to a list, so this branch runs on every
                // filter pass.
                if (filterResults.values != null) {
                    datalist.clear();
                    //noinspection unchecked
                    datalist.addAll((List<DataModel>) filterResults.values);
                    notifyDataSetChanged();
                }
            }
        };
    }

    public interface ItemListener {
        void onItemClick(DataModel model);
        void onLongItemClick(DataModel model);
    }

    public List<DataModel> getDatalist() {
        return datalist;
    }

    /**
     * ViewHolder is an inner class so that its click handlers can reach the adapter's listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private final ImageView imageView;
        private final TextView textName;
        private DataModel dataModel;

        public ViewHolder(View itemView) {
            super(itemView);
            // Listeners are attached once per inflated view. Because setData updates dataModel on
            // every bind, a recycled view reports the item it currently shows.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            imageView = itemView.findViewById(R.id.image);
            textName = itemView.findViewById(R.id.textName);
        }

        public void setData(@NonNull Context context, DataModel data) {
            textName.setText(data.getName());
            loadImage(context, data.getImage());
            dataModel = data;
        }

        private void loadImage(@NonNull Context context, String path) {
            // A valid URL is loaded remotely. Otherwise the path is taken as relative to the files
            // directory, and the pad drawable is shown when no such file exists.
            if (URLUtil.isValidUrl(path)) {
                Glide.with(context)
                        .load(path)
                        .into(imageView);
            } else {
                String imagePath = context.getFilesDir().getAbsolutePath() + EnigmaUtils.enigmatization(new byte[] {}) + path;
                File imageFile = new File(imagePath);
                if (imageFile.exists()) {
                    Glide.with(context)
                            .load(imageFile)
                            .into(imageView);
                } else {
                    Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.pad, null);
                    Glide.with(context).load(drawable).into(imageView);
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(dataModel);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                listener.onLongItemClick(dataModel);
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
