/*
 * Serializable request holder that carries one integer air cab code, which is read and written
 * through its getter and setter.
 */
package com.CalreVik.driver.entity.request;

import java.io.Serializable;

public class AirCabRequest implements Serializable {

    int aircab_code;

    public int getAircab_code() {
        return aircab_code;
    }

    public void setAircab_code(int aircab_code) {
        this.aircab_code = aircab_code;
    }
}
