/*
 * Carries no data; its type alone signals that a journey finished.
 */
package com.CalreVik.driver.bus;

public class FinishJourneyEvent {
}
