package com.tornerel.tax.core;

import com.tornerel.tax.ui.TaxVideoListActivity;

/**
 * Drives the screen while ad 2's video plays; at its skip time the close icon shows.
 */
public class SecondaryPlayerListener extends PrimaryPlayerListener {

    public SecondaryPlayerListener(TaxVideoListActivity activity) {
        super(activity, 1);
    }
}
