/*
 * Stand-in for MoPub's MoPubAdAdapter (the MoPub SDK is not served here).
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

/**
 * Wraps a list's adapter to place native ads among its rows. No ad server answers here, so no ad
 * ever loads: it shows the wrapped adapter's rows unchanged and follows its changes.
 */
public class MoPubAdAdapter extends BaseAdapter {

    private final Adapter originalAdapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MoPubAdAdapter(Activity activity, Adapter originalAdapter, MoPubNativeAdPositioning.MoPubServerPositioning adPositioning) {
        this.originalAdapter = originalAdapter;
        originalAdapter.registerDataSetObserver(observer);
    }

    /** Would draw the ads that load; none does. */
    public void registerAdRenderer(MoPubAdRenderer adRenderer) {
    }

    /** Asks the ad server for ads; none comes. */
    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    public void destroy() {
        originalAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return originalAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return originalAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return originalAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return originalAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return originalAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return originalAdapter.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return originalAdapter.getView(position, convertView, parent);
    }
}
