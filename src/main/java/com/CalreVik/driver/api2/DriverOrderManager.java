/*
 * Makes order calls that return their results directly, through HttpHandler rather than Retrofit:
 * it builds each URL by appending a relative path to ApiConstants.API_URL, fetches JSON, and turns
 * arrays into Order lists with JsonArrayParser and OrderJsonParser. Some calls pass the SSO token
 * explicitly, others pass none. Write calls send org.json bodies and return the server's raw reply
 * string. Every dependency is field-injected, so instances must come from the Guice injector.
 */
package com.CalreVik.driver.api2;

import android.util.Log;

import com.CalreVik.driver.api.WebApi;
import com.CalreVik.driver.entity.MyLog;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.Place;
import com.CalreVik.driver.entity.json.JsonArrayParser;
import com.CalreVik.driver.entity.json.OrderJsonParser;
import com.CalreVik.driver.entity.json.PlaceJsonParser;
import com.CalreVik.driver.fare.ApproximatedFareForType;
import com.CalreVik.driver.fare.ApproximatedFareForTypeParser;
import com.CalreVik.driver.http.HttpHandler;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverOrderManager {


    @Inject
    private HttpHandler httpHandler;

    @Inject
    private OrderJsonParser orderJsonParser;

    @Inject
    private JsonArrayParser<Order> jsonArrayParser;

    @Inject
    ApproximatedFareForTypeParser fareForTypeParser;

    /**
     * Used by the tokenless readers; methodName is appended directly after API_URL, so it must not
     * start with a slash and may carry its own query string.
     */
    private List<Order> getOrdersFromMethod(String methodName) throws
            IOException, JSONException {
        String url = ApiConstants.API_URL + methodName;
        JSONArray jsonArray = httpHandler.getJSONArrayFromWebservice(url);
        return jsonArrayParser.getParsedArray(jsonArray, orderJsonParser);
    }

    /**
     * Same steps as getOrdersFromMethod, except the token goes to HttpHandler alongside the URL.
     */
    private List<Order> getOrdersWithSSOTokenFromMethod(String methodName, String ssoToken) throws
            IOException, JSONException {
        String url = ApiConstants.API_URL + methodName;
        JSONArray jsonArray = httpHandler.getJSONArrayWithSSOTokenFromWebservice(url, ssoToken);
        return jsonArrayParser.getParsedArray(jsonArray, orderJsonParser);
    }

    public List<Order> getPendingOrders() throws IOException, JSONException {
        return getOrdersFromMethod("orders/pending?time_range=future");
    }

    /**
     * Unlike getPendingOrders, this path sends no time_range filter.
     */
    public List<Order> getPendingOrdersWithSSOToken(String ssoToken) throws IOException, JSONException {
        return getOrdersWithSSOTokenFromMethod("orders/pending", ssoToken);
    }

    public List<Order> get12HoursOrders() throws IOException, JSONException {
        return getOrdersFromMethod("orders/pending?time_range=within_12_hours");
    }

    public List<Order> getAcceptedAndNotFinishedOrders()
            throws IOException, JSONException {
        return getOrdersFromMethod("cabs/orders/in_progress");
    }

    public List<Order> getAcceptedAndNotFinishedOrdersWithSSOToken(String ssoToken)
            throws IOException, JSONException {
        return getOrdersWithSSOTokenFromMethod("cabs/orders/in_progress", ssoToken);
    }

    /**
     * Sends PUT with an empty body to the path WebApi builds from the id and returns the reply
     * text unparsed; reject below follows the same steps.
     */
    public String accept(long orderId) throws IOException {
        String path = WebApi.ordersAccept(Long.toString(orderId));
        String url = ApiConstants.API_URL + path;
        String result = httpHandler.executePut(url, "");
        return result;
    }

    public String reject(long orderId) throws IOException {
        String path = WebApi.ordersReject(Long.toString(orderId));
        String url = ApiConstants.API_URL + path;
        String result = httpHandler.executePut(url, "");
        return result;
    }

    /**
     * Picks the endpoint from subStatus: "metered" goes to the metered path, any other value to
     * the start path, and both send {"sub_status": subStatus}. subStatus must not be null, since
     * equals is called on it.
     */
    public String startJourney(long orderId, String subStatus) throws IOException, JSONException {
        JSONObject order = new JSONObject();
        order.put("sub_status", subStatus);

        if (subStatus.equals("metered")) {
            String meterPath = WebApi.orderMetered(Long.toString(orderId));
            String meterUrl = ApiConstants.API_URL + meterPath;
            String meterResult = httpHandler.executePut(meterUrl, order.toString());
            return meterResult;
        } else {
            String startPath = WebApi.orderStart(Long.toString(orderId));
            String startUrl = ApiConstants.API_URL + startPath;
            String startResult = httpHandler.executePut(startUrl, order.toString());
            return startResult;
        }

    }

    public ApproximatedFareForType getFareInformation(long orderId) throws
            IOException, JSONException {

        JSONObject order = new JSONObject();
        // The id is sent as a string, e.g. 42 becomes {"order_id":"42"}.
        order.put("order_id", orderId + "");
        // Any failure inside the try, including an empty reply array whose element 0 is missing,
        // is logged and turned into a null return, so callers must check for null instead of
        // relying on the declared exceptions.
        try {
            String response = httpHandler.executePost(
                    ApiConstants.API_URL + "orders/get_fare_info", order.toString());

            JSONArray json = (new JSONArray(response));
            return fareForTypeParser.parse(json.getJSONObject(0));
        } catch (JSONException e)
        {
            e.printStackTrace();
            Log.e("DriverOrderManager:", e.getMessage());
            return null;
        }catch (IOException e)
        {
            e.printStackTrace();
            Log.e("DriverOrderManager: IO", e.getMessage());
            return null;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("DriverOrderManager", e.getMessage());
            return null;

        }

    }

    public List<Order> getFinishedOrders(int page, String ssoToken) throws IOException, JSONException {
        // Page size is fixed at 25; page 2 requests cabs/orders/finished?page=2&per=25.
        return getOrdersWithSSOTokenFromMethod("cabs/orders/finished?page=" + page + "&per=25", ssoToken);
    }

    public int getNumberOfPendingTasks(String ssoToken) throws IOException, JSONException {
        String url = ApiConstants.API_URL + "orders/pending/count";
        JSONObject jsonObject = httpHandler.getJSONObjectFromWebservice(url, ssoToken);
        // A reply without an integer count field throws JSONException.
        return jsonObject.getInt("count");
    }

    public String logMessages(List<MyLog> messages) throws IOException, JSONException {
        // Each MyLog becomes one object with six fields in a single array, so one POST carries the
        // whole batch; an empty list posts [].
        JSONArray arrayOfMsg = new JSONArray();
        for(MyLog msg : messages) {
            JSONObject object = new JSONObject();
            object.put("cab_id", msg.getId());
            object.put("app_version", msg.getVer());
            object.put("message", msg.getMessage());
            object.put("data", msg.getData());
            object.put("activity", msg.getActivity());
            object.put("created_at", msg.getCreated());
            arrayOfMsg.put(object);
        }

        String url = ApiConstants.API_URL + "cabs/activities";
        String result = httpHandler.executePost(url, arrayOfMsg.toString());
        return result;
    }

    /**
     * Uploads the new destination of the order to the server.
     * @param orderId
     * @param newDestination
     * @throws JSONException
     * @throws IOException
     */
    public void updateOrderDestination(long orderId, Place newDestination) throws JSONException, IOException {
        PlaceJsonParser placeJsonParser = new PlaceJsonParser();
        JSONObject object = new JSONObject();
        object.put("end_location", placeJsonParser.asJson(newDestination));
        // The order id travels as an id query parameter, the new place as end_location in the
        // body; the reply is discarded.
        httpHandler.executePost(ApiConstants.API_URL + "orders/update_destination"+"?id="+orderId,object.toString());

    }




}
