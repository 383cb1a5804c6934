/*
 * Base for the ironSource ad listeners: it holds pending offer and video listener sets, which
 * subclasses drain when ad callbacks fire, and a runner that posts that work to the rendering
 * thread. Both sets are HashSets, so registering the same listener twice stores it once.
 */
package com.ellelin.mobile.api.advertising.ironsource;

import com.ellelin.mobile.api.advertising.OfferListener;
import com.ellelin.mobile.api.advertising.VideoListener;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.HashSet;
import java.util.Set;

class BaseAdListener {

    private final RenderingThreadRunner renderingThreadRunner = new RenderingThreadRunner();

    protected final Set<OfferListener> askOffersSet = new HashSet<>();
    protected final Set<VideoListener> showVideoSet = new HashSet<>();

    /**
     * Queues the listener until a subclass reports availability; subclasses may override this to
     * answer at once when availability is already known.
     */
    void addOfferListener(final OfferListener offerListener) {
        askOffersSet.add(offerListener);
    }

    void addVideoListener(final VideoListener videoListener) {
        showVideoSet.add(videoListener);
    }

    /**
     * Subclasses send listener notifications through this runner so they reach listeners on the
     * rendering thread.
     */
    protected final void runOnRenderingThread(Runnable runnable) {
        renderingThreadRunner.run(runnable);
    }
}
