// Stand-in for ca.barrenechea.widget.recyclerview.decoration (sticky-headers-recyclerview; not served by any registry), written for this project: only the members the app calls.
// An adapter that groups its rows under headers: rows with the same header id share one header.
package ca.barrenechea.widget.recyclerview.decoration;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}
