package com.priravan.market.ui.widget.recycler;

public abstract class AsyncLoadingAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
}
