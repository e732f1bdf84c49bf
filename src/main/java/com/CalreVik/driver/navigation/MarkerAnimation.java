/*
 * Moves a map marker from its current position to a target over 3000 ms, with the intermediate
 * points computed by the caller's LatLngInterpolator. There are three ways of driving the same
 * motion: a Handler loop that re-posts itself about every 16 ms and can also turn the marker, an
 * ObjectAnimator on the marker's position property, and a ValueAnimator whose update listener sets
 * the position. Each way reads the start position from the marker when it begins.
 */
package com.CalreVik.driver.navigation;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class MarkerAnimation
{
	/**
	 * Passes -1 as the rotation, which animateMarker treats as "leave rotation alone", so only the
	 * position moves.
	 */
	public static void animateMarkerToGB( final Marker marker, final LatLng finalPosition, final LatLngInterpolator latLngInterpolator )
	{
		animateMarker( marker, finalPosition, -1, latLngInterpolator );
	}
	
	public static void animateMarker( final Marker marker, final LatLng finalPosition,
			final float finalRotation, final LatLngInterpolator latLngInterpolator )
	{
		final LatLng startPosition = marker.getPosition();
		final float startRotation = marker.getRotation();
		// A Handler created this way is bound to the calling thread's Looper, so this must be
		// called on a thread that has one, normally the main thread, which is also where the
		// marker may be changed.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final Interpolator interpolator = new AccelerateDecelerateInterpolator();
		handler.post( new Runnable()
		{
			long elapsed;
			float t;
			float v;
			
			@Override
			public void run()
			{
				// Calculate progress using interpolator
				elapsed = SystemClock.uptimeMillis() - start;
				// Linear progress from 0 to 1 over 3000 ms; for example, 1500 ms elapsed gives t =
				// 0.5, which the accelerate-decelerate curve also maps to 0.5, the halfway point.
				t = elapsed / 3000f;
				
				v = interpolator.getInterpolation( t );
				marker.setPosition( latLngInterpolator.interpolate( v, startPosition,
						finalPosition ) );
				// -1 is the sentinel for "no rotation"; any other value is blended from the start
				// rotation by the same eased fraction as the position.
				if ( Float.compare( finalRotation, -1 ) != 0 ) marker.setRotation( v
						* ( finalRotation - startRotation ) + startRotation );
				// Repeat till progress is complete.
				if ( t < 1 ) handler.postDelayed( this, 16 );
			}
		} );
	}
	
	@TargetApi( 14 )
	public static void animateMarkerToICS( final Marker marker, final LatLng finalPosition,
			final LatLngInterpolator latLngInterpolator )
	{
		TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>()
		{
			@Override
			public LatLng evaluate( float fraction, LatLng startValue, LatLng endValue )
			{
				return latLngInterpolator.interpolate( fraction, startValue, endValue );
			}
		};
		// Property.of finds the marker's getPosition and setPosition by reflection; with only the
		// end value given, the animator reads the start value through the getter.
		Property<Marker, LatLng> property = Property.of( Marker.class, LatLng.class,
				"position" );
		ObjectAnimator animator = ObjectAnimator.ofObject( marker, property, typeEvaluator,
				finalPosition );
		// No interpolator is set, so the animator's default accelerate-decelerate easing applies,
		// matching the Handler version.
		animator.setDuration( 3000 );
		animator.start();
	}
	
	@TargetApi( 11 )
	public static void animateMarkerToHC( final Marker marker, final LatLng finalPosition,
			final LatLngInterpolator latLngInterpolator )
	{
		// Captured once, so every frame blends between the position at call time and the target.
		final LatLng startPosition = marker.getPosition();
		ValueAnimator valueAnimator = new ValueAnimator();
		valueAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate( ValueAnimator animation )
			{
				// Uses the animated fraction rather than the animated value, so the path depends
				// only on elapsed time and easing.
				float v = animation.getAnimatedFraction();
				LatLng newPosition = latLngInterpolator.interpolate( v, startPosition,
						finalPosition );
				marker.setPosition( newPosition );
			}
		} );
		valueAnimator.setFloatValues( 0, 1 ); // Ignored.
		valueAnimator.setDuration( 3000 );
		valueAnimator.start();
	}
}
