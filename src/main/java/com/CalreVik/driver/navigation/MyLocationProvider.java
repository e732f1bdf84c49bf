package com.CalreVik.driver.navigation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.CalreVik.driver.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;
import roboguice.inject.ContextSingleton;

/**
 * One instance per injected Context. Listens for fixes while the context is resumed and forwards
 * better ones to the registered listeners.
 */
@ContextSingleton
public class MyLocationProvider implements LocationListener
{
	private static String TAG = MyLocationProvider.class.getName();
	public final static int PERMISSION_REQUEST_CODE_LOCATION = 1234;
	/**
	 * Three minutes (180000 ms). On resume, cached fixes older than this are ignored.
	 */
	private static final long MAX_TIME = 3 * 60 * 1000;
	/**
	 * A HashSet, so a listener added twice is notified once, and the notification order is
	 * unspecified.
	 */
	private Set<CurrentLocationListener> currentLocationListeners = new HashSet<CurrentLocationListener>();
	
	private Location currentBestLocation;
	private LocationManager locationManager;
	private String currentProviderName;
	
	private LatLng lastLocation;
	
	@Inject
	private Context context;
	
	@Inject
	public MyLocationProvider( LocationManager locationManager )
	{
		this.locationManager = locationManager;
	}
	
	public void enableLocationSettings( Context context )
	{
		Intent settingsIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
		context.startActivity( settingsIntent );
	}
	
	/**
	 * A new listener immediately receives lastLocation when one is known.
	 */
	public void addLocationListener( CurrentLocationListener listener )
	{
		currentLocationListeners.add( listener );
		
		if ( lastLocation != null )
		{
			listener.onNewCurrentLocation( lastLocation );
		}
	}
	
	@Override
	public void onStatusChanged( String provider, int status, Bundle extras )
	{
		subscribeToBestProvider();
	}
	
	@Override
	public void onProviderEnabled( String provider )
	{
		subscribeToBestProvider();
	}
	
	/**
	 * Only losing the provider currently subscribed to triggers a switch.
	 */
	@Override
	public void onProviderDisabled( String provider )
	{
		if ( provider.equals( currentProviderName ) )
		{
			subscribeToBestProvider();
		}
	}
	
	@Override
	public void onLocationChanged( Location location )
	{
		if ( isBetterLocation( location, currentBestLocation ) )
		{
			LatLng newLocation = new LatLng( location.getLatitude(),
					location.getLongitude() );
			currentBestLocation = location;
			lastLocation = newLocation;
			notifyListeners( newLocation );
		}
	}
	
	public static final int MIN_DISTANCE_METERS = 5;
	public static final int MIN_TIME_INTERVAL_MS = 2000;
	/**
	 * 120000 ms. Fixes further apart than this are judged on time alone.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	
	/** Determines whether one Location reading is better than the current Location fix
	 * @param location The new Location that you want to evaluate
	 * @param currentBestLocation The current Location fix, to which you want to compare the new one
	 */
	protected boolean isBetterLocation( Location location, Location currentBestLocation )
	{
		if ( currentBestLocation == null )
		{
			// A new location is always better than no location
			return true;
		}
		
		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;
		
		// If it's been more than two minutes since the current location, use the new location
		// because the user has likely moved
		if ( isSignificantlyNewer )
		{
			return true;
			// If the new location is more than two minutes older, it must be worse
		}
		else if ( isSignificantlyOlder )
		{
			return false;
		}
		
		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) ( location.getAccuracy() - currentBestLocation
				.getAccuracy() );
		// The int cast truncates: accuracies 10.4 and 10.0 give a delta of 0, so neither counts as
		// more or less accurate.
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		
		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider( location.getProvider(),
				currentBestLocation.getProvider() );
		
		// Determine location quality using a combination of timeliness and accuracy
		if ( isMoreAccurate )
		{
			return true;
		}
		else if ( isNewer && !isLessAccurate )
		{
			return true;
		}
		else if ( isNewer && !isSignificantlyLessAccurate && isFromSameProvider )
		{
			// Newer, same provider and at most 200 worse: e.g. 150 against 20 is a delta of 130
			// and passes.
			return true;
		}
		return false;
	}
	
	/** Checks whether two providers are the same */
	private boolean isSameProvider( String provider1, String provider2 )
	{
		// A null provider matches only another null.
		if ( provider1 == null )
		{
			return provider2 == null;
		}
		return provider1.equals( provider2 );
	}
	
	private void notifyListeners( LatLng latLng )
	{
		for ( CurrentLocationListener l : currentLocationListeners )
		{
			l.onNewCurrentLocation( latLng );
		}
	}
	
	public void onContextPaused( @Observes OnPauseEvent event )
	{
		Log.i( "My Location Provider", "Context Paused" );
		// Updates stop on pause; onContextResumed subscribes again.
		locationManager.removeUpdates( this );
	}
	
	public void onContextResumed( @Observes OnResumeEvent event )
	{
		// Wall-clock time, compared with Location.getTime(). E.g. now = 1000000 gives threshold =
		// 820000.
		long threshold = System.currentTimeMillis() - MAX_TIME;
		Log.i( TAG, "Default: Location Provider Context Resumed" );
		getLastBestLocation( threshold );
		subscribeToBestProvider();
	}
	
	private void subscribeToBestProvider()
	{
		// tries to subscribe to the best location provider that is currently
		// available
		Criteria crit = new Criteria();
		crit.setAccuracy( Criteria.ACCURACY_FINE );
		// Only enabled providers are considered. On null nothing is requested, and
		// currentProviderName keeps its old value.
		String bestProvider = locationManager.getBestProvider( crit, true );
		if ( bestProvider != null )
		{
			locationManager.requestLocationUpdates( bestProvider, MIN_TIME_INTERVAL_MS,
					MIN_DISTANCE_METERS, this );
			currentProviderName = bestProvider;
		}
	}
	
	private void getLastBestLocation( long threshold )
	{
		Location mostAccurateLastLocation = null;
		float lastAccuracy = Float.MAX_VALUE;
		
		List<String> allProviders = locationManager.getAllProviders();
		for ( String provider : allProviders )
		{
			Location lastLocation = locationManager.getLastKnownLocation( provider );
			if ( lastLocation != null )
			{
				float currentAccuracy = lastLocation.getAccuracy();
				long age = lastLocation.getTime();
				
				// only fixes newer than the threshold count, the most accurate one wins
				if ( age > threshold && currentAccuracy < lastAccuracy )
				{
					lastAccuracy = currentAccuracy;
					mostAccurateLastLocation = lastLocation;
				}
			}
		}
		// Listeners hear the cached fix, but lastLocation and currentBestLocation stay unchanged.
		if ( mostAccurateLastLocation != null )
		{
			notifyListeners( new LatLng( mostAccurateLastLocation.getLatitude(),
					mostAccurateLastLocation.getLongitude() ) );
		}
		else
		{
			// With no recent cached fix, the user is told to wait, and a single coarse update is
			// requested that arrives through onLocationChanged.
			Toast.makeText( context, context.getString( R.string.toast_waiting_for_location ),
					Toast.LENGTH_LONG ).show();
			Criteria c = new Criteria();
			// Define the criteria how to select the location provider
			c.setAccuracy( Criteria.ACCURACY_COARSE );
			
			// requestSingleUpdate exists from API 9.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
			{
				if ( ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED && ContextCompat
						.checkSelfPermission( context, Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
				{
					
					locationManager.requestSingleUpdate( c, this, null );
				}
				else
				{

					locationManager.requestSingleUpdate( c, this, null );
				}
			}
		}
	}
	
	public boolean isGpsEnabled()
	{
		return locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	}
	
	public boolean isNetworkEnabled()
	{
		return locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
	}
	
	/**
	 * Unlike getLastBestLocation, age is ignored. The lowest accuracy value across all providers
	 * wins, ties keep the first, and null means no provider had a cached fix.
	 */
	public Location getLastLocation()
	{
		Location bestLocation = null;
		
		float lastAccuracy = Float.MAX_VALUE;
		
		List<String> allProviders = locationManager.getAllProviders();
		for ( String provider : allProviders )
		{
			Location lastLocation = locationManager.getLastKnownLocation( provider );
			if ( lastLocation != null )
			{
				float currentAccuracy = lastLocation.getAccuracy();
				long age = lastLocation.getTime();
				
				if ( currentAccuracy < lastAccuracy )
				{
					lastAccuracy = currentAccuracy;
					bestLocation = lastLocation;
				}
			}
		}
		if ( bestLocation != null )
		{
			return bestLocation;
		}
		else
		{
			return null;
		}
	}
	
	public void removeLocationListener( CurrentLocationListener listener )
	{
		currentLocationListeners.remove( listener );
	}
	
}
