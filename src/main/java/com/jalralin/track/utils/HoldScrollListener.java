/*
 * Abstract scroll listener base that adds no behaviour of its own.
 */
package com.jalralin.track.utils;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HoldScrollListener extends RecyclerView.OnScrollListener {
}
