/*
 * Holds a list of observers and delivers each event through a snapshot array. Observers added or
 * removed while an event is being delivered therefore do not disturb the current pass.
 */
package com.ellelin.mobile.sucre;

import com.ellelin.mobile.sucre.itertools.Arrays;

import java.util.ArrayList;
import java.util.List;

public class ObserverContainer<T> implements Observable<T> {

	private static final int ALTER_LIST_CAPACITY = 4;

	protected final List <Observer <T>> observers = new ArrayList<>();
	/**
	 * This is a reused snapshot buffer. It grows to the largest observer count seen and never
	 * shrinks.
	 */
	protected Observer[] alterList = new Observer[ ALTER_LIST_CAPACITY ];

	@Override
	public void addObserver(Observer<T> observer) {
		observers.add( observer );
	}

	public void destroy() {
		if ( !Arrays.isEmpty( alterList ) ) {
			for ( int i= 0, count = alterList.length; i < count; ++i ) {
				alterList[ i ] = null;
			}
		}

		observers.clear();
	}

	@Override
	public void notifyObservers(T event) {
		int observersCount = observers.size();
		if ( observersCount > 0 ) {
			if ( alterList.length < observersCount  ) {
				// in case we exceed the current size, we need to allocate a bigger space
				alterList = new Observer[ observersCount ];
			}

			// copy the list
			for ( int i = 0; i < observersCount; ++i ) {
				// Changes to the observers list made during the loop below take effect only on the
				// next notify.
				alterList[ i ] = observers.get( i );
			}

			// traverse
			for ( int i = 0; i < observersCount; ++i ) {
				Observer observer = alterList[ i ];
				// Skips null entries, because addObserver does not refuse a null observer.
				if ( Option.some( observer ) ) {
					observer.notify( event );

					// do not keep a reference to the observer
					alterList[ i ] = null;
				}
			}
		}
	}

	@Override
	public void removeObserver(Observer<T> observer) {
		observers.remove( observer );
	}
}
