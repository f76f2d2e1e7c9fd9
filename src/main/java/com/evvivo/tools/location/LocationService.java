/*
 * A bound Android service that lets several clients share one LocationManager. Continuous
 * listeners are held by a single dispatcher, which is subscribed to the GPS and network providers
 * with the smallest time and the smallest distance any client asked for, and which then filters
 * each fix per client. Each one-shot request gets its own listener, subscribed to both enabled
 * providers, plus a Timer. Whichever comes first, a fix or the timeout, ends the subscription, and
 * the timeout delivers a cached last known location instead. Provider availability is read once in
 * onCreate into two flags that every public method checks.
 */
package com.evvivo.tools.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationService extends Service {

	/**
	 * A minimum time of zero asks the provider for fixes as often as it can produce them; single
	 * updates unsubscribe after the first one.
	 */
	private static final long SINGLE_UPDATE_GPS_MIN_TIME = 0l;
	private static final long SINGLE_UPDATE_NETWORK_MIN_TIME = 0l;
	/**
	 * Limits the dispatcher reports when it holds no request.
	 */
	private static final long NO_REQUEST_MIN_TIME = 0l;
	private static final long NO_REQUEST_MIN_DISTANCE = 0l;

	// the Binder that wraps a reference to this service instance and provides access to it for clients
	private final IBinder binder = new LocalBinder();

	// forwards location updates to all registered listeners, honouring each listener's own time and distance limits
	private final LocationDispatcher dispatcher = new LocationDispatcher();

	// single update requests still waiting for a location or their timeout
	private final List<TimeoutListener> pendingSingleUpdates = new CopyOnWriteArrayList<TimeoutListener>();

	/**
	 * Assigned in onCreate; every other method uses it without a null check, so clients may call
	 * in only after the service is created.
	 */
	private LocationManager locationManager;

	/**
	 * Set once in onCreate and never updated afterwards, so they reflect provider state at
	 * creation time.
	 */
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;

	// a registered listener together with its requested update limits and the last location it received
	final class UpdateRequest {

		public final long minTime;
		public final float minDistance;
		public final LocationListener listener;

		public Location lastLocation = null;

		public UpdateRequest(final long _minTime, final float _minDistance, final LocationListener _locListener) {
			this.minTime = _minTime;
			this.minDistance = _minDistance;
			this.listener = _locListener;
		}

		/**
		 * A request is due on its first location. After that, both the time gap and the distance
		 * must reach its limits, because && binds tighter than ||. Example: minTime 5000 and
		 * minDistance 10, a fix 6000 ms later but 4 m away is skipped. lastLocation then keeps the
		 * older fix, so distance keeps being measured from it.
		 */
		private boolean isUpdateDue(final Location location) {
			return (lastLocation == null || location.getTime() - lastLocation.getTime() >= minTime && location
					.distanceTo(lastLocation) >= minDistance);
		}
	}

	// wraps the listener registered by the caller; delivers the first location received, or the last known
	// location once the timeout elapses
	final class TimeoutListener extends TimerTask implements LocationListener {

		private final LocationListener delegate;
		/**
		 * One Timer per request; a Timer runs its tasks on its own background thread, so run() is
		 * called off the caller's thread.
		 */
		final Timer timer = new Timer();

		public TimeoutListener(final LocationListener _delegateListener) {
			super();
			this.delegate = _delegateListener;
		}

		private void scheduleTimeout(final long timeToWaitInMilliSeconds) {

			// run() is executed once after the given delay
			timer.schedule(this, timeToWaitInMilliSeconds);

		}

		@Override
		public final void onLocationChanged(final Location location) {

			// Cancelling the timer stops run() from delivering a second location, and removing
			// from the pending list keeps onDestroy from touching this request again.
			this.timer.cancel();
			pendingSingleUpdates.remove(this);

			delegate.onLocationChanged(location);
			// The same listener object is registered with both providers, and removeUpdates drops
			// every registration of it.
			locationManager.removeUpdates(this);

		}

		/**
		 * Provider events are passed through unchanged for as long as the request is waiting.
		 */
		@Override
		public final void onProviderDisabled(final String provider) {
			delegate.onProviderDisabled(provider);
		}

		@Override
		public final void onProviderEnabled(final String provider) {
			delegate.onProviderEnabled(provider);
		}

		@Override
		public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
			delegate.onStatusChanged(provider, status, extras);
		}

		// timeout: deliver the most recent last known location, or null if none is available
		@Override
		public final void run() {
			// Unsubscribes before falling back to cached fixes, so the providers stop feeding this
			// listener once the wait is over.
			locationManager.removeUpdates(this);
			pendingSingleUpdates.remove(this);
			final Location gpsLocation = gpsEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			final Location networkLocation = networkEnabled ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
			// Picks the newer cached fix by timestamp, and ties go to the network fix. Example:
			// GPS at 1000 and network at 1000 delivers the network fix.
			if (gpsLocation != null && networkLocation != null) {
				if (gpsLocation.getTime() > networkLocation.getTime()) {
					delegate.onLocationChanged(gpsLocation);
				} else {
					delegate.onLocationChanged(networkLocation);
				}
			} else if (gpsLocation != null) {
				delegate.onLocationChanged(gpsLocation);
			} else if (networkLocation != null) {
				delegate.onLocationChanged(networkLocation);
			} else {
				// With no cached fix from any enabled provider, the delegate receives null and
				// must handle it.
				delegate.onLocationChanged((Location) null);
			}
		}

	}

	/**
	 * In-process clients cast the IBinder from onBind to this type and call getService to use the
	 * public methods directly.
	 */
	public final class LocalBinder extends Binder {
		public LocationService getService() {
			return LocationService.this;
		}
	}

	public LocationService() {
		// NO-ARGS
	}

	@Override
	public final IBinder onBind(final Intent intent) {
		return binder;
	}

	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Start requests are rejected, so the service lives only while clients are bound to it.
		throw new IllegalStateException(
				"This Service cant be started to run indefinitely. Use bindService instead!");
	}

	@Override
	public final void onCreate() {

		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

		// An exception from the check is swallowed and leaves the flag false, so that provider is
		// treated as unavailable.
		try {
			gpsEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (final Exception e) {
		}

		try {
			networkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (final Exception e) {
		}
	}

	@Override
	public final void onDestroy() {
		// Both continuous and pending single-update subscriptions are dropped, and each pending
		// timer is cancelled so no timeout fires after destruction.
		locationManager.removeUpdates(dispatcher);
		dispatcher.clearAll();
		for (final TimeoutListener pending : pendingSingleUpdates) {
			pending.timer.cancel();
			locationManager.removeUpdates(pending);
		}

		super.onDestroy();
	}

	/**
	 * GPS wins whenever its flag is set and its cached fix is returned as is, possibly null. The
	 * network cache is read only when GPS is off, and no timestamps are compared.
	 */
	public Location getLastLocation() {
		if (gpsEnabled) {

			return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		} else if (networkEnabled) {

			return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		} else {
			return null;
		}
	}

	/**
	 * Providers are unsubscribed only when the last listener leaves. Otherwise the existing
	 * subscription keeps the limits it was made with.
	 */
	public void removeListener(final LocationListener locationListener) {
		dispatcher.removeListener(locationListener);
		if (dispatcher.hasNoListeners()) {
			locationManager.removeUpdates(dispatcher);
		}
	}

	public boolean requestSingleUpdate(final long timeToWaitInMilliSeconds, final LocationListener listener) {

		// Returns false without registering anything when neither provider was enabled at
		// creation.
		if (!(gpsEnabled || networkEnabled)) {
			return false;
		}

		final TimeoutListener timeoutListener = new TimeoutListener(listener);
		pendingSingleUpdates.add(timeoutListener);
		// The timeout is scheduled before subscribing, so the wait also covers provider startup.
		timeoutListener.scheduleTimeout(timeToWaitInMilliSeconds);

		if (gpsEnabled) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, SINGLE_UPDATE_GPS_MIN_TIME, 0.0f, timeoutListener);
		}
		if (networkEnabled) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, SINGLE_UPDATE_NETWORK_MIN_TIME, 0.0f, timeoutListener);
		}
		return true;
	}

	// registers a listener; the providers are re-requested only when the new request tightens the smallest time or distance
	public boolean addListener(final long minTime, final float minDistance, final LocationListener locationListener) {

		if (!(gpsEnabled || networkEnabled)) {
			return false;
		}

		final UpdateRequest request = new UpdateRequest(minTime, minDistance, locationListener);

		// The old subscription is removed before re-requesting with the new minima. The two minima
		// may come from different requests. Example: A at 1000 ms and 50 m plus B at 10000 ms and
		// 5 m subscribes at 1000 ms and 5 m, and a later request of 20000 ms and 100 m leaves it
		// unchanged.
		if (dispatcher.addRequest(request)) {
			locationManager.removeUpdates(dispatcher);
			if (gpsEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, dispatcher.getMinTime(),
						dispatcher.getMinDistance(), dispatcher);
			}
			if (networkEnabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, dispatcher.getMinTime(),
						dispatcher.getMinDistance(), dispatcher);
			}
		}
		return true;
	}

	static final class LocationDispatcher implements LocationListener {

		/**
		 * The same requests are kept in two orders, so the smallest time and the smallest distance
		 * each sit at index 0. The map holds one request per listener.
		 */
		final List<UpdateRequest> updatesByTime = new ArrayList<UpdateRequest>();
		final List<UpdateRequest> updatesByDistance = new ArrayList<UpdateRequest>();
		final HashMap<LocationListener, UpdateRequest> listeners = new HashMap<LocationListener, UpdateRequest>();

		// orders requests by ascending minimum time
		final class TimeComparator implements Comparator {
			@Override
			public final int compare(final Object o1, final Object o2) {
				final UpdateRequest updateA = (UpdateRequest) o1;
				final UpdateRequest updateB = (UpdateRequest) o2;
				return (int) (updateA.minTime - updateB.minTime);
			}
		}

		// orders requests by ascending minimum distance
		final class DistanceComparator implements Comparator {

			@Override
			public final int compare(final Object o1, final Object o2) {
				final UpdateRequest updateA = (UpdateRequest) o1;
				final UpdateRequest updateB = (UpdateRequest) o2;
				if (updateA.minDistance < updateB.minDistance) {
					return -1;
				} else if (updateA.minDistance > updateB.minDistance) {
					return 1;
				}
				return 0;
			}
		}

		/**
		 * Removes the listener's request from all three collections; an unknown listener is
		 * ignored.
		 */
		private void removeListener(final LocationListener listener) {
			final UpdateRequest entry = listeners.remove(listener);
			if (entry != null) {
				updatesByTime.remove(entry);
				updatesByDistance.remove(entry);
			}
		}

		// returns true if the new request has become the smallest time or distance limit
		private boolean addRequest(final UpdateRequest request) {

			// Dropping the listener's earlier request first means adding again replaces its
			// limits. When the new limits are looser, this returns false and the subscription is
			// not narrowed.
			removeListener(request.listener);
			updatesByTime.add(request);
			// Collections.sort is stable, so a new request equal to the current minimum lands
			// after it. Example: an existing 5000 ms plus a new 5000 ms puts the new one at index
			// 1, so the time test is false.
			Collections.sort(updatesByTime, new TimeComparator());
			updatesByDistance.add(request);
			Collections.sort(updatesByDistance, new DistanceComparator());
			listeners.put(request.listener, request);

			return (request == updatesByTime.get(0) || request == updatesByDistance.get(0));
		}

		private boolean hasNoListeners() {
			return listeners.isEmpty();
		}

		private void clearAll() {
			listeners.clear();
			updatesByTime.clear();
			updatesByDistance.clear();
		}

		public long getMinTime() {
			// Zero when no request is registered.
			return updatesByTime.isEmpty() ? NO_REQUEST_MIN_TIME : updatesByTime.get(0).minTime;
		}

		public float getMinDistance() {
			return updatesByDistance.isEmpty() ? NO_REQUEST_MIN_DISTANCE : updatesByDistance.get(0).minDistance;
		}

		@Override
		public final void onLocationChanged(final Location location) {

			// Each request is checked against its own last delivered fix, so one provider fix can
			// reach some listeners and not others.
			for (final UpdateRequest request : updatesByTime) {
				if (!request.isUpdateDue(location)) {
					continue;
				}
				request.lastLocation = location;
				if (request.listener != null) {
					request.listener.onLocationChanged(location);
				}
			}
		}

		@Override
		public final void onProviderDisabled(final String provider) {
			// Provider events go to every registered request without any time or distance
			// filtering.
			for (final UpdateRequest request : updatesByTime) {
				if (request.listener != null) {
					request.listener.onProviderDisabled(provider);
				}
			}
		}

		@Override
		public final void onProviderEnabled(final String provider) {
			for (final UpdateRequest request : updatesByTime) {
				if (request.listener != null) {
					request.listener.onProviderEnabled(provider);
				}
			}
		}

		@Override
		public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
			for (final UpdateRequest request : updatesByTime) {
				if (request.listener != null) {
					request.listener.onStatusChanged(provider, status, extras);
				}
			}
		}

	}
}
