/*
 * Repeats a one-dollar fare step on the activity every 300 ms for as long as its long-press flag
 * stays set. Each run posts a fresh copy of itself, so clearing the flag ends the chain.
 */
package com.dorsaza.cash;

class LongPressRunnable implements Runnable {
    final MapActivity activity;

    LongPressRunnable(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The touch listener clears longPressing on release, so the run after that changes nothing
        // and posts no successor.
        if (activity.longPressing) {
            if (activity.increasing) {
                activity.fare++;
                activity.handler.postDelayed(new LongPressRunnable(activity), 300);
            } else {
                activity.fare--;
                activity.handler.postDelayed(new LongPressRunnable(activity), 300);
            }
            // updatePriceText clamps a fare that has dropped below zero back to 0.
            activity.updatePriceText();
        }
    }
}
