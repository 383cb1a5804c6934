/*
 * Implements single-resolution promises with no rejection path: Promise carries a value and
 * Promise.Void carries none. Each then-style call returns a fresh downstream promise. If the
 * source is already resolved, the callback runs at once; otherwise it is queued, and resolve runs
 * the queue in registration order. The then variants map the value, while thenResolve and
 * thenResolveVoid wait on the promise the callback returns. Everything runs synchronously in the
 * calling thread, and nothing is locked.
 */
package com.ellelin.mobile.sucre;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class Promise<DataT> {

    /**
     * Mirrors Promise without a value: resolve takes no argument, and the callbacks are Callback
     * or LazyEval instances.
     */
    public static class Void{

        private boolean resolved = false;

        private final List<Callback> onFulfilledCallbacks = new ArrayList<>();

        public Void() {

        }

        /**
         * Queued callbacks are dropped, so downstream promises waiting on them are never resolved
         * through this promise.
         */
        public void reset() {
            resolved = false;
            onFulfilledCallbacks.clear();
        }

        /**
         * Resolving again is allowed. The flag stays set, and because the list was cleared,
         * earlier callbacks do not run a second time.
         */
        public void resolve() {
            resolved = true;

            // If a callback throws, the exception leaves resolve before later callbacks run and
            // before the list is cleared.
            for (Callback cb : onFulfilledCallbacks) {
                cb.call();
            }
            onFulfilledCallbacks.clear();
        }

        /**
         * The downstream promise resolves only after onFulfilled returns. Example:
         * p.then(a).then(b) on an unresolved p queues a; resolving p runs a and resolves the
         * middle promise, which then runs b.
         */
        public Void then(Callback onFulfilled) {
            final Void onFulfilledPromise = new Void();

            if (resolved) {
                onFulfilled.call();
                onFulfilledPromise.resolve();
            } else {
                onFulfilledCallbacks.add(new Callback() {
                    public void call() {
                        onFulfilled.call();
                        onFulfilledPromise.resolve();
                    }
                });
            }

            return onFulfilledPromise;
        }

        /**
         * Flattens the chain: onFulfilled is evaluated when this promise resolves, and downstream
         * takes the value of the promise it returns. A null return resolves downstream with null
         * at once.
         */
        public <NextDataT> Promise<NextDataT> thenResolve(final LazyEval<Promise<NextDataT>> onFulfilled) {
            final Promise<NextDataT> onFulfilledPromise = new Promise<NextDataT>();

            if (resolved) {
                Promise<NextDataT> nextPromise = onFulfilled.eval();
                if (nextPromise != null) {
                    // resolve returns void, so this method reference matches the Consumer overload
                    // of then rather than the Function one.
                    nextPromise.then(onFulfilledPromise::resolve);
                } else {
                    onFulfilledPromise.resolve(null);
                }
            } else  {
                onFulfilledCallbacks.add(new Callback() {
                    public void call() {
                        Promise<NextDataT> nextPromise = onFulfilled.eval();
                        if (nextPromise != null) {
                            nextPromise.then(onFulfilledPromise::resolve);
                        } else {
                            onFulfilledPromise.resolve(null);
                        }
                    }
                });
            }

            return onFulfilledPromise;
        }

        /**
         * Same flattening for a returned Promise.Void: downstream resolves when that promise does,
         * or at once if it is null.
         */
        public Void thenResolveVoid(final LazyEval<Void> onFulfilled) {
            final Void onFulfilledPromise = new Void();

            if (resolved) {
                Void nextPromise = onFulfilled.eval();
                if (nextPromise != null) {
                    nextPromise.then(new Callback() {
                        @Override
                        public void call() {
                            onFulfilledPromise.resolve();
                        }
                    });
                } else {
                    onFulfilledPromise.resolve();
                }
            } else  {
                onFulfilledCallbacks.add(new Callback() {
                    public void call() {
                        Void nextPromise = onFulfilled.eval();
                        if (nextPromise != null) {
                            nextPromise.then(new Callback() {
                                @Override
                                public void call() {
                                    onFulfilledPromise.resolve();
                                }
                            });
                        } else {
                            onFulfilledPromise.resolve();
                        }
                    }
                });
            }

            return onFulfilledPromise;
        }

        /**
         * The LazyEval result becomes the downstream value, and it is computed only when this
         * promise resolves.
         */
        public <NextDataT> Promise<NextDataT> then(final LazyEval<NextDataT> onFulfilled) {
            final Promise<NextDataT> onFulfilledPromise = new Promise<NextDataT>();

            if (resolved) {
                onFulfilledPromise.resolve(onFulfilled.eval());
            } else {
                onFulfilledCallbacks.add(new Callback() {
                    public void call() {
                        onFulfilledPromise.resolve(onFulfilled.eval());
                    }
                });
            }

            return onFulfilledPromise;
        }

    }

    private boolean resolved = false;

    /**
     * Queued callbacks read this field when they run, so they see the value passed to the resolve
     * call that triggered them.
     */
    private DataT value;

    private final List<Callback> onFulfilledCallbacks = new ArrayList<Callback>();

    public Promise() {

    }

    public void reset() {
        resolved = false;
        value = null;
        onFulfilledCallbacks.clear();
    }

    public void resolve(DataT value) {
        this.value = value;
        // The value and flag are set before the callbacks run. A then called from inside a
        // callback therefore runs at once, instead of being added to the list under iteration.
        resolved = true;

        for (Callback cb : onFulfilledCallbacks) {
            cb.call();
        }
        onFulfilledCallbacks.clear();
    }

    /**
     * The consumer receives the value, and the returned Promise.Void only signals that the
     * consumer has run.
     */
    public Promise.Void then(final Consumer<DataT> onFulfilled) {
        final Promise.Void onFulfilledPromise = new Promise.Void();

        if (resolved) {
            onFulfilled.accept(value);
            onFulfilledPromise.resolve();
        } else {
            onFulfilledCallbacks.add(new Callback() {
                public void call() {
                    onFulfilled.accept(value);
                    onFulfilledPromise.resolve();
                }
            });
        }

        return onFulfilledPromise;
    }

    /**
     * Example: q = p.thenResolve(f). When p resolves with 3, f(3) returns r, and q takes r's value
     * once r resolves, which is immediately if r is already resolved.
     */
    public <NextDataT> Promise<NextDataT> thenResolve(final Function<DataT, Promise<NextDataT>> onFulfilled) {
        final Promise<NextDataT> onFulfilledPromise = new Promise<NextDataT>();

        if (resolved) {
            Promise<NextDataT> nextPromise = onFulfilled.apply(value);
            if (nextPromise != null) {
                nextPromise.then(onFulfilledPromise::resolve);
            } else {
                onFulfilledPromise.resolve(null);
            }
        } else  {
            onFulfilledCallbacks.add(new Callback() {
                public void call() {
                    Promise<NextDataT> nextPromise = onFulfilled.apply(value);
                    if (nextPromise != null) {
                        nextPromise.then(onFulfilledPromise::resolve);
                    } else {
                        onFulfilledPromise.resolve(null);
                    }
                }
            });
        }

        return onFulfilledPromise;
    }

    /**
     * Same flattening for a Function that returns Promise.Void: downstream resolves after that
     * promise, or right away if the function returns null.
     */
    public Promise.Void thenResolveVoid(final Function<DataT, Promise.Void> onFulfilled) {
        final Promise.Void onFulfilledPromise = new Promise.Void();

        if (resolved) {
            Promise.Void nextPromise = onFulfilled.apply(value);
            if (nextPromise != null) {
                nextPromise.then(new Callback() {
                    @Override
                    public void call() {
                        onFulfilledPromise.resolve();
                    }
                });
            } else {
                onFulfilledPromise.resolve();
            }
        } else  {
            onFulfilledCallbacks.add(new Callback() {
                public void call() {
                    Promise.Void nextPromise = onFulfilled.apply(value);
                    if (nextPromise != null) {
                        nextPromise.then(new Callback() {
                            @Override
                            public void call() {
                                onFulfilledPromise.resolve();
                            }
                        });
                    } else {
                        onFulfilledPromise.resolve();
                    }
                }
            });
        }

        return onFulfilledPromise;
    }

    /**
     * Example: with q = p.then(x -> x * 10), resolving p with 2 resolves q with 20 synchronously
     * inside p.resolve.
     */
    public <NextDataT> Promise<NextDataT> then(final Function<DataT, NextDataT> onFulfilled) {
        final Promise<NextDataT> onFulfilledPromise = new Promise<NextDataT>();

        if (resolved) {
            onFulfilledPromise.resolve(onFulfilled.apply(value));
        } else {
            onFulfilledCallbacks.add(new Callback() {
                public void call() {
                    onFulfilledPromise.resolve(onFulfilled.apply(value));
                }
            });
        }

        return onFulfilledPromise;
    }

}
