// Stand-in for the Tapjoy SDK: one placement. A request before connect fails; after it, the
// request succeeds and the content is ready only when Tapjoy.CONTENT names the placement. Showing
// ready content plays nothing: it reports the content shown and dismissed, and the content is
// used up.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private volatile boolean available;
    private volatile boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        Tapjoy.MAIN.post(() -> {
            if (!Tapjoy.connected) {
                listener.onRequestFailure(this, new TJError(-1, "Tapjoy is not connected"));
                return;
            }
            available = Tapjoy.CONTENT.contains(name);
            listener.onRequestSuccess(this);
            if (available) {
                ready = true;
                listener.onContentReady(this);
            }
        });
    }

    public boolean isContentAvailable() {
        return available;
    }

    public boolean isContentReady() {
        return ready;
    }

    public void showContent() {
        Tapjoy.MAIN.post(() -> {
            if (!ready) return;
            ready = false;
            available = false;
            listener.onContentShow(this);
            listener.onContentDismiss(this);
        });
    }
}
