/*
 * Shows a List through a BaseAdapter and leaves each row's view to one ViewCreateListener. The
 * list is held by reference, so a caller that changes it must still call setList or addItem for
 * the view to redraw.
 */
package net.meldaro.android.vlchd.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List whose rows are drawn by the registered ViewCreateListener.
 */
public class GenericListAdapter<T> extends BaseAdapter {

    public interface ViewCreateListener {
        View getView(int position, View convertView, ViewGroup parent);
    }

    private final LayoutInflater inflater;
    private List<T> list;
    /**
     * Must be set before the adapter draws, because getView calls it directly.
     */
    private ViewCreateListener viewCreateListener;

    public GenericListAdapter(Context context, List<T> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void registerViewCreateListener(ViewCreateListener viewCreateListener) {
        this.viewCreateListener = viewCreateListener;
    }

    /**
     * Adds to the list object the adapter holds, which may be the caller's own list.
     */
    public void addItem(T item) {
        list.add(item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the held list; passing the same object again still triggers a redraw.
     */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public View inflate(int layoutId, ViewGroup root) {
        return inflater.inflate(layoutId, root);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when rows above are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return viewCreateListener.getView(position, convertView, parent);
    }
}
