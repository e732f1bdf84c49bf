/*
 * Offers three ways to find the coordinate at a fraction between two points, passed to
 * MarkerAnimation for smooth marker movement. Linear blends latitude and longitude separately.
 * LinearFixed does the same but crosses the ±180° meridian the short way. Spherical follows the
 * great circle by spherical linear interpolation of unit vectors.
 */
package com.CalreVik.driver.navigation;

import com.google.android.gms.maps.model.LatLng;

public interface LatLngInterpolator {
    LatLng interpolate(float fraction, LatLng from, LatLng to);

    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double lat = (to.latitude - from.latitude) * fraction + from.latitude;
            double lngDelta = to.longitude - from.longitude;
            // For example, going from 170 to -170 gives a delta of -340, which becomes +20, so
            // fraction 0.5 yields 180. Results past ±180 are wrapped back into range by the LatLng
            // constructor.
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + from.longitude;
            return new LatLng(lat, lng);
        }
    }

    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {

            double lat = (to.latitude - from.latitude) * fraction + from.latitude;
            // With no wrap handling, 170 to -170 at fraction 0.5 lands on longitude 0, the long
            // way round.
            double lng = (to.longitude - from.longitude) * fraction + from.longitude;
            return new LatLng(lat, lng);
        }
    }

    class Spherical implements LatLngInterpolator {
        private double computeAngleBetween(double fromLat, double fromLng,

                double toLat, double toLng) {

            // Haversine's formula

            double dLat = fromLat - toLat, dLon = fromLng - toLng;

            // Haversine formula: it takes radians and returns the central angle between the points
            // in radians.
            return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2) +

                    Math.cos(fromLat) * Math.cos(toLat)

                            * Math.pow(Math.sin(dLon / 2), 2)));

        }

        @Override
        public LatLng interpolate(float fraction,final LatLng from, final LatLng to) {

            double fromLat = Math.toRadians(from.latitude);
            double fromLng = Math.toRadians(from.longitude);

            double toLat = Math.toRadians(to.latitude);
            double toLng = Math.toRadians(to.longitude);
            double cosFromLat = Math.cos(fromLat);
            double cosToLat = Math.cos(toLat);

            double angle = computeAngleBetween(fromLat, fromLng, toLat, toLng);
            double sinAngle = Math.sin(angle);
            // A sine near zero means the points coincide or are antipodal. Dividing by it would
            // blow up, so from is returned whatever the fraction.
            if (sinAngle < 1E-6) {
                return from;
            }
            // These weights are 1 and 0 at fraction 0, and 0 and 1 at fraction 1, so the endpoints
            // are reproduced exactly.
            double weightFrom = Math.sin((1 - fraction) * angle) / sinAngle;
            double weightTo = Math.sin(fraction * angle) / sinAngle;
            double x = weightFrom * cosFromLat * Math.cos(fromLng) + weightTo * cosToLat * Math.cos(toLng);
            double y = weightFrom * cosFromLat * Math.sin(fromLng) + weightTo * cosToLat * Math.sin(toLng);
            double z = weightFrom * Math.sin(fromLat) + weightTo * Math.sin(toLat);
            // Converts the blended 3D vector back to latitude and longitude; its length does not
            // matter to atan2.
            double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
            double lng = Math.atan2(y, x);
            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }


    }
}
