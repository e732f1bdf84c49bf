/*
 * Two overlay modes, held in DriverModel.overLayState via setOverLayTypeState.
 */
package com.CalreVik.driver.data.models

enum class OverLayState { MAP, DETAIL }
