/*
 * Exposes one client for each backend area, from orders and cabs to OTP sending, chat and driver
 * assignment.
 */
package com.CalreVik.driver.api2;

public interface Api {
    public OrdersApi getOrdersApi();
    public CabsApi getCabsApi();
    public CompaniesApi getCompaniesApi();
    public LanguagesApi getLanguagesApi();

    public InfobipApi getOtpSendApi();
    public ChatApi getChatApi();
    public DriverAssigmentApi getDriverAssigmentApi();
}
