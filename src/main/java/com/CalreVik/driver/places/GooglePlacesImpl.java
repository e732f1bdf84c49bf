/*
 * Implements Places by building Places and Geocoding web API URLs with UrlGenerator, sending them
 * with the injected OkHttpClient, and parsing the JSON body with Gson into the private response
 * classes below. Those classes are then mapped onto the app's Suggestion and PlaceModel types.
 * Every request takes its own UrlGenerator from the provider, because a generator collects query
 * parameters as it goes and should build only one URL. Nothing is fetched until the Observable is
 * subscribed, and every new subscription sends the request again. When Gson yields no object, or
 * geocoding finds no results, the Observable emits a single null item rather than an error.
 */
package com.CalreVik.driver.places;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.entity.PlaceModel;
import com.CalreVik.driver.entity.Suggestion;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import roboguice.inject.ContextSingleton;

import rx.Observable;
import rx.functions.Func0;

/**
 * Places backed by the Google Maps Places and Geocoding web APIs, one instance per context. Each
 * method sends its request inside call(), and execute() blocks until the response arrives. An
 * IOException is handed to Observable.error rather than thrown. Other runtime exceptions, such as a parse
 * failure or a null field, are not caught there.
 */
@ContextSingleton
class GooglePlacesImpl implements Places {
    private final static String TAG = GooglePlacesImpl.class.getSimpleName();
    /**
     * Sent as the radius query parameter by detail and by the three-argument searchByLocation.
     */
    private final static int DEFAULT_SEARCH_RADIUS = 50000; // in meters
    @Inject
    private Context context;
    @Inject
    private Provider<UrlGenerator> urlGeneratorProvider;
    @Inject
    private OkHttpClient okHttpClient;
    @Inject
    private Gson gson;

    /**
     * The key is read from ApiConstants. getUrl attaches it only for API_TYPE_PLACE, so geocoding
     * requests go out without it.
     */
    private String getKey() {
        PreferenceManager.getDefaultSharedPreferences(context);
        String key = ApiConstants.GOOGLE_MAPS_API_KEY;
        return key;
    }

    /**
     * Asks the autocomplete endpoint for predictions within 500 meters of coordinate. If
     * coordinate is null, the location parameter is left out. Predictions whose types include
     * "locality" are dropped, so a prediction typed ["locality","political"] is skipped while one
     * typed ["establishment"] becomes a Suggestion.
     */
    @Override
    public Observable<List<Suggestion>> autocomplete(final String country, final String city, final String keyword, final LatLng coordinate) {
        return Observable.defer(new Func0<Observable<List<Suggestion>>>() {
            @Override
            public Observable<List<Suggestion>> call() {
                // apiType must come first, because it creates the URL builder that every later
                // call adds to. getUrl must come last, because it appends the "json" segment after
                // the endpoint segment, giving for example .../maps/api/place/autocomplete/json.
                HttpUrl httpUrl = urlGeneratorProvider.get()
                        .apiType(UrlGenerator.API_TYPE_PLACE)
                        .key(getKey())
                        .country("MM")
                        .city("")
                        .sensor(true)
                        .input(keyword)
                        .radius(500)
                        .autocomplete()
                        .location(coordinate)
                        .getUrl();
                Log.d(TAG, "#autcomplete url: " + httpUrl.toString());
                Request request = new Request.Builder()
                        .url(httpUrl)
                        .build();
                Response response;
                try {
                    response = okHttpClient.newCall(request).execute();
                    // The response body can be read only once, so it is turned into a string here
                    // and handed straight to Gson.
                    AutocompleteResults result = gson.fromJson(response.body().string(), AutocompleteResults.class);
                    if (result != null) {
                        final List<Suggestion> suggestions = new ArrayList<>();
                        if (result.getPredictions() != null)
                            for (Prediction prediction : result.getPredictions()) {
                                if (!prediction.getTypeList().contains("locality")) {
                                    Log.d(TAG, "type list==" + prediction.getTypeList());
                                    suggestions.add(new Suggestion(prediction.getDescription(), prediction.getPlaceId()));
                                }
                            }
                        // An empty list means the response had no usable predictions. A null item,
                        // sent below, means Gson produced no object at all.
                        return Observable.just(suggestions);
                    }
                } catch (IOException e) {
                    return Observable.error(e);
                }
                return Observable.just((List<Suggestion>)null);
            }
        });
    }

    /**
     * Asks the details endpoint for the place whose ID is stored as the suggestion's reference.
     * The PlaceModel gets the combined name and address from DetailResult as both its name and its
     * address.
     */
    @Override
    public Observable<PlaceModel> detail(final Suggestion suggestion) {
        return Observable.defer(new Func0<Observable<PlaceModel>>() {
            @Override
            public Observable<PlaceModel> call() {
                // The country filter and radius are added to the details URL, and detail passes
                // DEFAULT_SEARCH_RADIUS here.
                HttpUrl httpUrl = urlGeneratorProvider.get()
                        .apiType(UrlGenerator.API_TYPE_PLACE)
                        .key(getKey())
                        .sensor(true)
                        .details()
                        .radius(DEFAULT_SEARCH_RADIUS)
                        .country("MM")
                        .placeId(suggestion.getReference())
                        .getUrl();
                Request request = new Request.Builder()
                        .url(httpUrl)
                        .build();
                Response response;
                try {
                    response = okHttpClient.newCall(request).execute();
                    DetailResult result = gson.fromJson(response.body().string(), DetailResult.class);
                    if (result != null) {
                        return Observable.just(new PlaceModel(result.getPlaceId(), result.getLocation(),
                                result.getAddress(), result.getAddress()));
                    }
                } catch (IOException e) {
                    return Observable.error(e);
                }
                return Observable.just((PlaceModel) null);
            }
        });
    }

    /**
     * Reverse-geocodes a coordinate and keeps only the first result. Key and sensor are not set
     * because getUrl adds no key for API_TYPE_GEOCODE.
     */
    @Override
    public Observable<PlaceModel> geocoding(final LatLng location) {
        return Observable.defer(new Func0<Observable<PlaceModel>>() {
            @Override
            public Observable<PlaceModel> call() {
                HttpUrl httpUrl = urlGeneratorProvider.get()
                        .apiType(UrlGenerator.API_TYPE_GEOCODE)
                        .latlng(location)
                        .getUrl();
                Request request = new Request.Builder()
                        .url(httpUrl)
                        .build();
                Response response;
                try {
                    response = okHttpClient.newCall(request).execute();
                    GeocodingResult result = gson.fromJson(response.body().string(), GeocodingResult.class);
                    if (result != null) {
                        List<GeocodingResult.Result> results = result.getResults();
                        // An empty or missing results array leads to the null item below, not to
                        // an error.
                        if ((null != results) && (results.size() > 0)) {
                            GeocodingResult.Result r = results.get(0);
                            return Observable.just(new PlaceModel(r.getPlaceId(),
                                    r.getLocation(), r.getFormattedAddress(), r.getFormattedAddress()));
                        }
                    }
                } catch (IOException e) {
                    return Observable.error(e);
                }
                return Observable.just((PlaceModel) null);
            }
        });
    }

    /**
     * Uses the 50000-meter default radius.
     */
    @Override
    public Observable<List<PlaceModel>> searchByLocation(final String country, final String city, final LatLng location) {
        return searchByLocation(country, city, location, DEFAULT_SEARCH_RADIUS);
    }

    /**
     * Sends a nearby search around location. country becomes the components filter, and city
     * becomes the input parameter through UrlGenerator.city. Each result maps to a PlaceModel with
     * the place name as its name and the vicinity as its address.
     */
    @Override
    public Observable<List<PlaceModel>> searchByLocation(final String country, final String city, final LatLng location, final int radius) {

        return Observable.defer(new Func0<Observable<List<PlaceModel>>>() {
            @Override
            public Observable<List<PlaceModel>> call() {
                HttpUrl httpUrl = urlGeneratorProvider.get()
                        .apiType(UrlGenerator.API_TYPE_PLACE)
                        .key(getKey())
                        .country(country)
                        .city(city)
                        .radius(radius)
                        .sensor(true)
                        .location(location)
                        .nearbySearch()
                        .getUrl();
                Request request = new Request.Builder()
                        .url(httpUrl)
                        .build();

                try {
                    Response response = okHttpClient.newCall(request).execute();
                    SearchResult result = gson.fromJson(response.body().string(), SearchResult.class);
                    if (result != null) {
                        List<PlaceModel> placeModels = new ArrayList<>();
                        if (result.getResults() != null)
                            for (SearchResult.Result _result : result.getResults()) {
                                placeModels.add(new PlaceModel(_result.getPlaceId(), _result.getLocation(), _result.getName(), _result.getVicinity()));
                            }
                        return Observable.just(placeModels);
                    }
                } catch (IOException e) {
                    return Observable.error(e);
                }

                return Observable.just((List<PlaceModel>) null);
            }
        });
    }


    /**
     * Gson target for an autocomplete response. Only the "predictions" array is read, and equality
     * compares that list.
     */
    private static class AutocompleteResults {
        @SerializedName("predictions")
        private List<Prediction> predictions;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (this.getClass() != o.getClass())) {
                return false;
            }

            AutocompleteResults that = (AutocompleteResults) o;
            return predictions != null ? predictions.equals(that.predictions) : (that.predictions == null);
        }

        public List<Prediction> getPredictions() {
            return predictions;
        }

        @Override
        public int hashCode() {
            return (predictions != null) ? predictions.hashCode() : 0;
        }
    }

    /**
     * One autocomplete prediction. equals and hashCode use description and place ID only, not the
     * type list.
     */
    private static class Prediction {
        @SerializedName("description")
        private String description;

        @SerializedName("place_id")
        private String placeId;

        @SerializedName("types")
        private ArrayList<String> typeList;

        public ArrayList<String> getTypeList() {
            return typeList;
        }

        public void setTypeList(ArrayList<String> typeList) {
            this.typeList = typeList;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (this.getClass() != o.getClass())) {
                return false;
            }

            Prediction that = (Prediction) o;
            if (description != null ? !description.equals(that.description) : (that.description != null)) {
                return false;
            }

            return placeId != null ? placeId.equals(that.placeId) : (that.placeId == null);
        }

        public String getDescription() {
            return description;
        }

        public String getPlaceId() {
            return placeId;
        }

        @Override
        public int hashCode() {
            int result = (description != null) ? description.hashCode() : 0;
            result = (31 * result) + ((placeId != null) ? placeId.hashCode() : 0);
            return result;
        }
    }

    /**
     * Gson target for a details response. Every accessor forwards to the single nested "result"
     * object.
     */
    private static class DetailResult {
        @SerializedName("result")
        private Result result;

        public String getAddress() {
            return result.getFormattedAddress();
        }

        public LatLng getLocation() {
            return result.getLocation();
        }

        public String getPlaceId() {
            return result.getPlaceId();
        }

        private static class Result {
            @SerializedName("geometry")
            private Geometry geometry;

            @SerializedName("formatted_address")
            private String formattedAddress;

            @SerializedName("place_id")
            private String placeId;

            private String name;

            /**
             * Joins name and formatted address with a comma, so name "Airport" and address
             * "Yangon" give "Airport,Yangon". A missing name becomes the text "null" through
             * string concatenation.
             */
            public String getFormattedAddress() {
                return name + "," + formattedAddress;
            }

            public LatLng getLocation() {
                return geometry.getLocation().getLatLng();
            }

            public String getName() {
                return name;
            }

            public String getPlaceId() {
                return placeId;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

    /**
     * Gson target for a geocoding response. Each entry of "results" is one candidate address.
     */
    private static class GeocodingResult {
        @SerializedName("results")
        private List<Result> results;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (this.getClass() != o.getClass())) {
                return false;
            }

            GeocodingResult that = (GeocodingResult) o;
            return results != null ? results.equals(that.results) : (that.results == null);
        }

        public List<Result> getResults() {
            return results;
        }

        @Override
        public int hashCode() {
            return (results != null) ? results.hashCode() : 0;
        }

        private static class Result {
            @SerializedName("geometry")
            private Geometry geometry;

            @SerializedName("formatted_address")
            private String formattedAddress;

            @SerializedName("place_id")
            private String placeId;

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }

                if ((o == null) || (this.getClass() != o.getClass())) {
                    return false;
                }

                Result result = (Result) o;
                if (formattedAddress != null ? !formattedAddress.equals(result.formattedAddress) : (result.formattedAddress != null)) {
                    return false;
                }
                if (geometry != null ? !geometry.equals(result.geometry) : (result.geometry != null)) {
                    return false;
                }

                return placeId != null ? placeId.equals(result.placeId) : (result.placeId == null);
            }

            public String getFormattedAddress() {
                return formattedAddress;
            }


            public LatLng getLocation() {
                return geometry.getLocation().getLatLng();
            }

            public String getPlaceId() {
                return placeId;
            }

            @Override
            public int hashCode() {
                int result = (formattedAddress != null) ? formattedAddress.hashCode() : 0;
                result = (31 * result) + ((geometry != null) ? geometry.hashCode() : 0);
                result = (31 * result) + ((placeId != null) ? placeId.hashCode() : 0);
                return result;
            }
        }
    }


    /**
     * Shared by all three result types to reach the nested geometry.location object of the JSON.
     */
    private static class Geometry {
        @SerializedName("location")
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    /**
     * Latitude and longitude in degrees. A missing key leaves the primitive at 0.0.
     */
    private static class Location {
        @SerializedName("lat")
        private double lat;

        @SerializedName("lng")
        private double lng;

        public double getLat() {
            return lat;
        }

        /**
         * Builds a new LatLng on each call, taken from the parsed lat and lng.
         */
        public LatLng getLatLng() {
            return new LatLng(lat, lng);
        }

        public double getLng() {
            return lng;
        }
    }

    /**
     * Gson target for a nearby search response, holding the "results" array.
     */
    private static class SearchResult {
        @SerializedName("results")
        private List<Result> results;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (this.getClass() != o.getClass())) {
                return false;
            }

            SearchResult that = (SearchResult) o;
            return results != null ? results.equals(that.results) : (that.results == null);
        }

        public List<Result> getResults() {
            return results;
        }

        @Override
        public int hashCode() {
            return (results != null) ? results.hashCode() : 0;
        }

        /**
         * One nearby place. equals and hashCode cover name, place ID, geometry and vicinity.
         */
        private static class Result {
            @SerializedName("geometry")
            private Geometry geometry;

            @SerializedName("name")
            private String name;

            @SerializedName("place_id")
            private String placeId;

            @SerializedName("vicinity")
            private String vicinity;

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }

                if ((o == null) || (this.getClass() != o.getClass())) {
                    return false;
                }

                Result result = (Result) o;
                if (name != null ? !name.equals(result.name) : (result.name != null)) {
                    return false;
                }
                if (placeId != null ? !placeId.equals(result.placeId) : (result.placeId != null)) {
                    return false;
                }
                if ((geometry != null) ? !geometry.equals(result.geometry) : (result.geometry != null)) {
                    return false;
                }

                return (vicinity != null) ? vicinity.equals(result.vicinity) : (result.vicinity == null);
            }

            public LatLng getLocation() {
                return geometry.getLocation().getLatLng();
            }

            public String getName() {
                return name;
            }

            public String getPlaceId() {
                return placeId;
            }

            public String getVicinity() {
                return vicinity;
            }

            @Override
            public int hashCode() {
                int result = (name != null) ? name.hashCode() : 0;
                result = (31 * result) + ((placeId != null) ? placeId.hashCode() : 0);
                result = (31 * result) + ((geometry != null) ? geometry.hashCode() : 0);
                result = (31 * result) + ((vicinity != null) ? vicinity.hashCode() : 0);
                return result;
            }
        }
    }

    /**
     * Fluent, stateful builder for one request URL. apiType starts it and picks the base URL, the
     * other methods add path segments or query parameters in call order, and getUrl finishes it.
     * Reusing an instance after getUrl would append a second "json" segment and repeat parameters.
     */
    public static class UrlGenerator {

        public static final int API_TYPE_GEOCODE = 1;
        public static final int API_TYPE_PLACE = 0;
        public static final int RANKBY_DISTANCE = 0;
        public static final int RANKBY_PROMINENCE = 1;
        /**
         * Formats with up to six decimals and always uses '.' as the separator, because of
         * Locale.US. For example 16.8409123 becomes "16.840912" and 16.5 stays "16.5".
         */
        private static final DecimalFormat coordinateFormat = new DecimalFormat("#.######", new DecimalFormatSymbols(Locale.US));
        private static final String GEOCODE_URL = ApiConstants.GOOGLE_API_URL + "maps/api/geocode";
        private static final String PLACE_URL = ApiConstants.GOOGLE_API_URL + "maps/api/place";
        private int apiType;
        private String input;
        private String key;
        private HttpUrl.Builder urlBuilder;

        /**
         * Each call starts a new builder, so any parameters added before it are lost.
         * API_TYPE_GEOCODE selects the geocode URL, and any other value selects the place URL.
         */
        public UrlGenerator apiType(int typeString) {
            apiType = typeString;
            if (typeString == API_TYPE_GEOCODE) {
                urlBuilder = HttpUrl.parse(GEOCODE_URL).newBuilder();
            } else {
                urlBuilder = HttpUrl.parse(PLACE_URL).newBuilder();
            }
            return this;
        }

        public UrlGenerator autocomplete() {
            urlBuilder.addPathSegment("autocomplete");
            return this;
        }

        /**
         * Shares the input text with input(): values are joined with a space in call order, so
         * city("Yangon") then input("cafe") sends input "Yangon cafe".
         */
        public UrlGenerator city(String params) {
            if (input == null) {
                input = params;
            } else {
                input = input + " " + params;
            }
            return this;
        }

        /**
         * A null or empty code adds nothing. "MM" becomes components=country:MM.
         */
        public UrlGenerator country(String countryCode) {
            if (!TextUtils.isEmpty(countryCode)) {
                urlBuilder.addQueryParameter("components", "country:" + countryCode);
            }
            return this;
        }

        public UrlGenerator details() {
            urlBuilder.addPathSegment("details");
            return this;
        }

        /**
         * The input parameter is added only if city or input was called. An apiType other than 0
         * or 1 throws IllegalArgumentException here, after the path is already built.
         */
        public HttpUrl getUrl() {
            if (input != null) {
                urlBuilder.addQueryParameter("input", input);
            }
            urlBuilder.addPathSegment("json");
            switch (apiType) {
                case API_TYPE_GEOCODE:
                    break;
                case API_TYPE_PLACE:
                    urlBuilder.addQueryParameter("key", key);
                    break;
                default:
                    throw new IllegalArgumentException("Wrong api type");
            }
            return urlBuilder.build();
        }

        public UrlGenerator input(String params) {
            if (input == null) {
                input = params;
            } else {
                input = input + " " + params;
            }
            return this;
        }

        public UrlGenerator key(String key) {
            this.key = key;
            return this;
        }

        /**
         * Unlike location, this expects a non-null coordinate and writes it as "lat,lng" with
         * coordinateFormat.
         */
        public UrlGenerator latlng(LatLng latlng) {
            urlBuilder.addQueryParameter("latlng", coordinateFormat.format(latlng.latitude) + "," + coordinateFormat.format(latlng.longitude));
            return this;
        }

        /**
         * A null coordinate is skipped, so the request goes out without a location bias.
         */
        public UrlGenerator location(LatLng latlng) {
            if (latlng!=null){
                urlBuilder.addQueryParameter("location", coordinateFormat.format(latlng.latitude) + "," + coordinateFormat.format(latlng.longitude));
            }
            return this;
        }

        public UrlGenerator name(String name) {
            urlBuilder.addQueryParameter("name", name);
            return this;
        }

        public UrlGenerator nearbySearch() {
            urlBuilder.addPathSegment("nearbysearch");
            return this;
        }

        public UrlGenerator placeId(String id) {
            urlBuilder.addQueryParameter("placeid", id);
            return this;
        }

        /**
         * Written as a plain decimal string, in meters.
         */
        public UrlGenerator radius(int radius) {
            urlBuilder.addQueryParameter("radius", String.valueOf(radius));
            return this;
        }

        /**
         * A type other than RANKBY_DISTANCE or RANKBY_PROMINENCE adds no rankby parameter.
         */
        public UrlGenerator rankBy(int type) {
            switch (type) {
                case RANKBY_DISTANCE:
                    urlBuilder.addQueryParameter("rankby", "distance");
                    break;
                case RANKBY_PROMINENCE:
                    urlBuilder.addQueryParameter("rankby", "prominence");
                    break;
            }
            return this;
        }

        public UrlGenerator sensor(boolean bool) {
            urlBuilder.addQueryParameter("sensor", String.valueOf(bool));
            return this;
        }
    }
}
