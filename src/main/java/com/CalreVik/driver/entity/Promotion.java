/*
 * Holds one promotion's settings as plain mutable state: four boolean flags marking which kind of
 * promotion applies, the matching discount amounts, separate day and night initial and
 * per-kilometre amounts, and two display strings. Getters and setters only read and write fields.
 * Nothing validates amounts or keeps a flag consistent with its value, so callers must check the
 * flag before trusting the paired number.
 */
package com.CalreVik.driver.entity;

import java.io.Serializable;

public class Promotion implements Serializable {

    /**
     * The flag fields have package access, so code in this package can set them directly as well
     * as through the setters; each starts false.
     */
    boolean isCabCategoryPromo = false;
    private float feeDiscount;
    boolean isFeeDiscountPromo = false;
    /**
     * Both are declared on one line; an unset amount reads as 0.0f, which cannot be told apart
     * from an explicit zero.
     */
    private float fixedDiscount, percentDiscount;
    boolean isFixedDiscountPromo = false;
    private String labelText;
    boolean isPercentDiscountPromo = false;
    /**
     * The day and night pairs are independent fields; choosing between the day and night values is
     * left to callers.
     */
    private float promoInitialDay;
    private float promoInitialNight;
    private float promoPerKmDay;
    private float promoPerKmNight;
    private String title;

    public float getFeeDiscount() {
        return this.feeDiscount;
    }

    public float getFixedDiscount() {
        return this.fixedDiscount;
    }

    public String getLabelText() {
        return this.labelText;
    }

    public float getPercentDiscount() {
        return this.percentDiscount;
    }

    public float getPromoInitialDay() {
        return this.promoInitialDay;
    }

    public float getPromoInitialNight() {
        return this.promoInitialNight;
    }

    public float getPromoPerKmDay() {
        return this.promoPerKmDay;
    }

    public float getPromoPerKmNight() {
        return this.promoPerKmNight;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Named after the flag rather than with a get prefix; it returns the field of the same name,
     * which is legal because Java keeps method and field names in separate namespaces.
     */
    public boolean isCabCategoryPromo() {
        return this.isCabCategoryPromo;
    }

    public boolean isFeeDiscountPromo() {
        return this.isFeeDiscountPromo;
    }

    public boolean isFixedDiscountPromo() {
        return this.isFixedDiscountPromo;
    }

    public boolean isPercentDiscountPromo() {
        return this.isPercentDiscountPromo;
    }

    public void setCabCategoryPromo(boolean cabCategoryPromo) {
        this.isCabCategoryPromo = cabCategoryPromo;
    }

    public void setFeeDiscount(float feeDiscount) {
        this.feeDiscount = feeDiscount;
    }

    public void setFeeDiscountPromo(boolean feeDiscountPromo) {
        this.isFeeDiscountPromo = feeDiscountPromo;
    }

    public void setFixedDiscount(float fixedDiscount) {
        this.fixedDiscount = fixedDiscount;
    }

    public void setFixedDiscountPromo(boolean fixedDiscountPromo) {
        this.isFixedDiscountPromo = fixedDiscountPromo;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public void setPercentDiscount(float percentDiscount) {
        this.percentDiscount = percentDiscount;
    }

    public void setPercentDiscountPromo(boolean percentDiscountPromo) {
        this.isPercentDiscountPromo = percentDiscountPromo;
    }

    public void setPromoInitialDay(float promoInitialDay) {
        this.promoInitialDay = promoInitialDay;
    }

    public void setPromoInitialNight(float promoInitialNight) {
        this.promoInitialNight = promoInitialNight;
    }

    public void setPromoPerKmDay(float promoPerKmDay) {
        this.promoPerKmDay = promoPerKmDay;
    }

    public void setPromoPerKmNight(float promoPerKmNight) {
        this.promoPerKmNight = promoPerKmNight;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
