package com.CalreVik.driver.async;

import rx.Subscription;

/**
 * Interface for different types of subscriptions.
 * <p/>
 * The easiest way to use the interface is via Guice injection.
 */
public interface Subscribable {

    /**
     * Stores subscription in chain
     *
     * @param subscription the subscription to store in subscription chain
     */
    void subscribe(Subscription subscription);

    /**
     * Remove and unsubscribe the specific subscription
     *
     * @param subscription the subscription to remove from subscription chain
     */
    void unsubscribe(Subscription subscription);

    /**
     * Unsubscribes from all subscription and removes them from chain
     */
    void unsubscribeFromAll();

    /**
     * Same as {@link #subscribe(Subscription)} except store against key
     * allowing specific removal of key value pair via tag.
     *
     * @param tag          the keyed unique value used to store and later remove (if needed)
     * @param subscription the subscription to store.
     */
    void subscribe(String tag, Subscription subscription);

    /**
     * Removes subscription against tag
     *
     * @param tag The tag of the unique subscription
     */
    void unsubscribe(String tag);
}
