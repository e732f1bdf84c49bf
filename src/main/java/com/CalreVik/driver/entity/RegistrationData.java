/*
 * Gathers the data of one driver account and its vehicle in a single mutable object: personal and
 * login details, company and category, location, plate parts, device details, image names and
 * links, and a few numeric status values. Every accessor is a direct read or write with no checks,
 * defaults or conversions, so fields stay null, 0 or false until set. The class implements neither
 * Serializable nor Parcelable, so it cannot be placed in an Android Bundle or Intent extra as is.
 */
package com.CalreVik.driver.entity;

import android.net.Uri;

public class RegistrationData {
    /**
     * Kept as a String, not a number, so any arithmetic on the balance needs parsing by the
     * caller, which must handle null and non-numeric text.
     */
    private String balance;
    private String bucket;
    private String car;
    /**
     * Each image has a link field and a name field, set separately. Nothing keeps a pair
     * consistent, so updating one without the other leaves them mismatched.
     */
    private String carImgLink;
    private String carImgName;
    /**
     * The car year is text and is never checked to be numeric.
     */
    private String carYear;
    /**
     * The category is held both as an id and as a name, both Strings, and each is set separately.
     */
    private String categoryId;
    private String categoryName;
    private String city;
    /**
     * An unset company id reads as 0, which cannot be told apart from a real id of 0.
     */
    private int companyId;
    private String companyName;
    private String country;
    private String driverBirth;
    /**
     * The only Uri field: it refers to an image as an Android Uri, unlike the String link and name
     * pairs, and nothing here converts between the two forms.
     */
    private Uri driverImage;
    private String driverImgLink;
    private String driverImgName;
    private String email;
    /**
     * bucket and folder are plain Strings; no code in this class ties them to the image fields.
     */
    private String folder;
    /**
     * inactive and smsBased are ints, not booleans, and accept any value; the class does not
     * restrict them to 0 or 1.
     */
    private int inactive;
    private int isAdmin;
    private boolean isEdit;
    private String language;
    private String licenceImgLink;
    private String licenceImgName;
    private String licenseId;
    private String name;
    /**
     * os, osVersion, phoneImei and phoneModel describe the device and are filled only through
     * their setters.
     */
    private String os;
    private String osVersion;
    /**
     * The password is held as given, as a String, for as long as this object lives.
     */
    private String password;
    private String phone;
    private String phoneImei;
    private String phoneModel;
    /**
     * The plate is kept both as three parts (left, middle, right) and as a whole plateNumber,
     * alongside a separate vehicleNumber. No method joins the parts or checks them against each
     * other.
     */
    private String plateLeft;
    private String plateMiddle;
    private String plateNumber;
    private String plateRight;
    private String plateType;
    /**
     * The underscore name is kept as is, and its getter and setter repeat it as getReferral_code
     * and setReferral_code.
     */
    private String referral_code;
    private String registration;
    private int smsBased;
    private String type;
    /**
     * A long that reads as 0 until set; this class fixes no unit for it.
     */
    private long upgradedAt;
    private String username;
    private String vehicleNumber;

    /**
     * Each getter returns the field directly, so a value never set comes back as null for objects
     * and 0 for numbers.
     */
    public String getBalance() {
        return this.balance;
    }

    public String getBucket() {
        return this.bucket;
    }

    public String getCar() {
        return this.car;
    }

    public String getCarImgLink() {
        return this.carImgLink;
    }

    public String getCarImgName() {
        return this.carImgName;
    }

    public String getCarYear() {
        return this.carYear;
    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public String getCity() {
        return this.city;
    }

    public int getCompanyId() {
        return this.companyId;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public String getCountry() {
        return this.country;
    }

    public String getDriverBirth() {
        return this.driverBirth;
    }

    public Uri getDriverImage() {
        return this.driverImage;
    }

    public String getDriverImgLink() {
        return this.driverImgLink;
    }

    public String getDriverImgName() {
        return this.driverImgName;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFolder() {
        return this.folder;
    }

    public int getInactive() {
        return this.inactive;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getLicenceImgLink() {
        return this.licenceImgLink;
    }

    public String getLicenceImgName() {
        return this.licenceImgName;
    }

    public String getLicenseId() {
        return this.licenseId;
    }

    public String getName() {
        return this.name;
    }

    public String getOs() {
        return this.os;
    }

    public String getOsVersion() {
        return this.osVersion;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getPhoneImei() {
        return this.phoneImei;
    }

    public String getPhoneModel() {
        return this.phoneModel;
    }

    public String getPlateLeft() {
        return this.plateLeft;
    }

    public String getPlateMiddle() {
        return this.plateMiddle;
    }

    public String getPlateNumber() {
        return this.plateNumber;
    }

    public String getPlateRight() {
        return this.plateRight;
    }

    public String getPlateType() {
        return this.plateType;
    }

    public String getReferral_code() {
        return this.referral_code;
    }

    public String getRegistration() {
        return this.registration;
    }

    /**
     * Returns the same registration field as getRegistration; the two getters are interchangeable
     * and share the one setter, setRegistration.
     */
    public String getRegistrationNumber() {
        return this.registration;
    }

    /**
     * The accessors spell SMSBased in capitals while the field is smsBased.
     */
    public int getSMSBased() {
        return this.smsBased;
    }

    public String getType() {
        return this.type;
    }

    public long getUpgradedAt() {
        return this.upgradedAt;
    }

    public String getUsername() {
        return this.username;
    }

    public String getVehicleNumber() {
        return this.vehicleNumber;
    }

    public boolean isEdit() {
        return this.isEdit;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public void setCarImgLink(String carImgLink) {
        this.carImgLink = carImgLink;
    }

    public void setCarImgName(String carImgName) {
        this.carImgName = carImgName;
    }

    public void setCarYear(String carYear) {
        this.carYear = carYear;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDriverBirth(String driverBirth) {
        this.driverBirth = driverBirth;
    }

    public void setDriverImage(Uri driverImage) {
        this.driverImage = driverImage;
    }

    public void setDriverImgLink(String driverImgLink) {
        this.driverImgLink = driverImgLink;
    }

    public void setDriverImgName(String driverImgName) {
        this.driverImgName = driverImgName;
    }

    public void setEdit(boolean edit) {
        this.isEdit = edit;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setInactive(int inactive) {
        this.inactive = inactive;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLicenceImgLink(String licenceImgLink) {
        this.licenceImgLink = licenceImgLink;
    }

    public void setLicenceImgName(String licenceImgName) {
        this.licenceImgName = licenceImgName;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoneImei(String phoneImei) {
        this.phoneImei = phoneImei;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPlateLeft(String plateLeft) {
        this.plateLeft = plateLeft;
    }

    public void setPlateMiddle(String plateMiddle) {
        this.plateMiddle = plateMiddle;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setPlateRight(String plateRight) {
        this.plateRight = plateRight;
    }

    public void setPlateType(String plateType) {
        this.plateType = plateType;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    public void setSMSBased(int smsBased) {
        this.smsBased = smsBased;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpgradedAt(long upgradedAt) {
        this.upgradedAt = upgradedAt;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }
}
