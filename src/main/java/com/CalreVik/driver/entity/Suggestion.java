/*
 * Represents one place suggestion as a description and a reference string, with an optional LatLng
 * and a flag saying geocoding is still needed. equals and hashCode use only the description and
 * the reference, ignoring the location and the flag. toString returns the description alone.
 */
package com.CalreVik.driver.entity;

import com.google.android.gms.maps.model.LatLng;

public class Suggestion {
    private String description;
    private boolean isNeedGeocoding;
    private LatLng location;
    private String reference;

    public Suggestion() {
    }

    public Suggestion(String description, String reference) {
        this.description = description;
        this.reference = reference;
    }

    /**
     * Treats two null descriptions, or two null references, as equal. A subclass instance never
     * equals a Suggestion because the classes are compared exactly.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Suggestion.class != o.getClass()) {
            return false;
        }
        Suggestion that = (Suggestion) o;
        String ownDescription = this.description;
        if (ownDescription != null ? !ownDescription.equals(that.description) : that.description != null) {
            return false;
        }
        String ownReference = this.reference;
        String otherReference = that.reference;
        if (ownReference != null) {
            return ownReference.equals(otherReference);
        }
        return otherReference == null;
    }

    public String getDescription() {
        return this.description;
    }

    public LatLng getLocation() {
        return this.location;
    }

    public String getReference() {
        return this.reference;
    }

    /**
     * Uses the usual 31-multiplier form so equal suggestions hash alike. For example, description
     * "a" (hash 97) and reference "b" (hash 98) give 97 * 31 + 98 = 3105, and a null part counts
     * as 0.
     */
    public int hashCode() {
        String ownDescription = this.description;
        int referenceHash = 0;
        int result = (ownDescription != null ? ownDescription.hashCode() : 0) * 31;
        String ownReference = this.reference;
        if (ownReference != null) {
            referenceHash = ownReference.hashCode();
        }
        return result + referenceHash;
    }

    public boolean isNeedGeocoding() {
        return this.isNeedGeocoding;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIsNeedGeocoding(boolean needGeocoding) {
        this.isNeedGeocoding = needGeocoding;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Returns the description itself, which is null for an instance made with the no-argument
     * constructor and never given one.
     */
    public String toString() {
        return this.description;
    }
}
