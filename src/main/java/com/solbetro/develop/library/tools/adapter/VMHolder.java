/*
 * A generic RecyclerView ViewHolder that only hands the given item view to the base class.
 */
package com.solbetro.develop.library.tools.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView通用 ViewHolder
 */
public class VMHolder extends RecyclerView.ViewHolder {

    public VMHolder(View itemView) {
        super(itemView);
    }
}
