/*
 * Runs the driver sign-up form and, when started with MODE_EDITING, the profile-edit form, both
 * sending a RegistrationData built from the views to DriverRegistrator. In sign-up mode the
 * country, city, cab-type and company spinners cascade: LoadCityCabs fills the countries, a
 * country fills the cities and the dialing code, and a city fills the cab types and the companies
 * whose trade areas include it. Each of the three photo slots goes from gallery or camera to a
 * resized JPEG on external storage, then to an S3 upload thread that records the object name and a
 * presigned link for the submit step. That thread reports back through the shared S3TaskResult and
 * a main-thread Handler. In editing mode a loader fetches the current profile to fill the form,
 * and the next button sends the edit, optionally followed by a profile image upload.
 */
package com.CalreVik.driver.ui.registration;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.CalreVik.driver.R;
import com.CalreVik.driver.RoboAsyncTaskLoader;
import com.CalreVik.driver.api.BaseError;
import com.CalreVik.driver.api.DialogApiAsyncTask;
import com.CalreVik.driver.api.DriverRegistrator;
import com.CalreVik.driver.api.PropertiesJsonParser;
import com.CalreVik.driver.api.PropertiesManager;
import com.CalreVik.driver.api.StandardActionsErrorHandler;
import com.CalreVik.driver.api2.Api;
import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.async.NetworkSubscriber;
import com.CalreVik.driver.base.BaseRoboActivity;
import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.entity.Company;
import com.CalreVik.driver.entity.Language;
import com.CalreVik.driver.entity.Properties;
import com.CalreVik.driver.entity.RegistrationData;
import com.CalreVik.driver.fare.CityCabs;
import com.CalreVik.driver.fare.CityCabsApiConnector;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.CalreVik.driver.ui.StartingActivity;
import com.CalreVik.driver.ui.homescreen.HomescreenActivity;
import com.CalreVik.driver.ui.registration.adapters.CabsListAdapter;
import com.CalreVik.driver.ui.registration.adapters.CompaniesAdapter;
import com.CalreVik.driver.utils.ObservableUtils;
import com.CalreVik.driver.utils.ProgressDialogFactory;
import com.CalreVik.driver.utils.ToastFactory;
import com.CalreVik.driver.utils.Utils;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

import rx.schedulers.Schedulers;

@ContentView(R.layout.activity_registration)
public class RegistrationActivity extends BaseRoboActivity implements View.OnClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks<RegistrationData> {
    private static final String TAG = RegistrationActivity.class.getSimpleName();
    /**
     * Request codes for the gallery (SELECT) and the camera (CAPTURE), one pair per photo slot:
     * slot 1 driver, slot 2 license, slot 3 car, in the order of image_names; onActivityResult
     * turns each code back into its slot number.
     */
    private static final int SELECT_PHOTO1 = 100;
    private static final int SELECT_PHOTO2 = 101;
    private static final int SELECT_PHOTO3 = 102;
    private static final int CAPTURE_PHOTO1 = 103;
    private static final int CAPTURE_PHOTO2 = 104;
    private static final int CAPTURE_PHOTO3 = 105;
    /**
     * Boolean intent extra set by Runner; true switches onCreate to the profile-edit layout and
     * the loader path.
     */
    public static final String MODE_EDITING = "mode_editing";
    public static final String CHECKED_TYPE = "checked_type";
    @InjectView(R.id.country_list)
    private Spinner countryList;
    @InjectView(R.id.city_list)
    private Spinner cityList;
    @InjectView(R.id.company_name)
    private Spinner companyName;
    @InjectView(R.id.cab_types)
    private Spinner cabTypes;
    @InjectView(R.id.country_name)
    private TextView countryName;
    @InjectView(R.id.city_name)
    private TextView cityName;
    @InjectView(R.id.city_type_name)
    private TextView cityTypeName;
    @InjectView(R.id.date_of_birth)
    private EditText dateOfBirth;
    @InjectView(R.id.driver_photo_group)
    private RelativeLayout driverPhotoGroup;
    @InjectView(R.id.driver_photo_label)
    private TextView driverPhotoLabel;
    @InjectView(R.id.driver_photo)
    private LinearLayout driverPhotoLayout;
    @InjectView(R.id.company_name_label)
    private TextView companyNameLabel;
    @InjectView(R.id.name)
    private EditText name;
    @InjectView(R.id.registration)
    private EditText registration;
    @InjectView(R.id.phone)
    private EditText phone;
    @InjectView(R.id.register_button)
    private TextView registerButton;
    @InjectView(R.id.register_next)
    private TextView registerNext;
    @InjectView(R.id.identifier)
    private EditText identifier;
    @InjectView(R.id.previous)
    private RelativeLayout previous;
    @InjectView(R.id.username)
    private EditText username;
    @InjectView(R.id.email)
    private EditText email;
    @InjectView(R.id.car)
    private EditText car;
    @InjectView(R.id.password)
    private EditText password;
    @InjectView(R.id.language_list)
    private Spinner languageList;
    @InjectView(R.id.register_details)
    private RelativeLayout registerDetails;
    @InjectView(R.id.profile_details)
    private RelativeLayout profileDetails;
    @InjectView(R.id.tr_profile_details)
    private TableRow tr_profile_details;
    /**
     * Display names backing languageAdapter, appended in the same order as languages, so index i
     * in the spinner and in languages is the same language; setLanguage relies on that.
     */
    private List<String> languagesNames;
    private List<Language> languages;
    /**
     * Every company from loadCompanies, unfiltered; onCitySelected copies the ones trading in the
     * chosen city into companiesByCity.
     */
    private List<Company> companyList;
    private ArrayAdapter<String> languageAdapter;
    @InjectView(R.id.img_upload)
    private ImageView img_upload;
    @InjectView(R.id.img_upload2)
    private ImageView img_upload2;
    @InjectView(R.id.img_upload3)
    private ImageView img_upload3;
    @InjectView(R.id.spinner_year)
    private Spinner spinnerYear;
    @InjectView(R.id.spinner_plate_type)
    private Spinner spinnerPlateType;

    @Inject
    private Api api;
    @Inject
    private Context context;
    @Inject
    private ToastFactory toastFactory;
    private CompaniesAdapter companiesAdapter;
    /**
     * Cleared in onCreate when ApiConstants.INCAR_ADMIN is "1"; decides which text fields validate
     * and validateNext require and whether a balance of "0" is sent on registration.
     */
    boolean isCabDriver = true;
    /**
     * Three dialogs are kept apart: this one covers the companies request, progressDialog covers
     * the city catalog and the edit-mode loader, and dialog covers one photo upload; each is
     * dismissed by the code path that ends its own work.
     */
    private AlertDialog newProgressDialog;
    /**
     * ISO code of a language asked for before the language list arrived; loadLanguages applies it
     * once the list is in.
     */
    private String selectedLanguage;
    /**
     * Company name from the loaded profile, matched by exact name in selectCompanyFromList.
     */
    private String companyNameEdit;
    private CityCabs cityCabs;
    /**
     * Reused across city changes: onCitySelected clears and refills it, and the same list object
     * is handed to companiesAdapter each time.
     */
    private ArrayList<Company> companiesByCity;
    @InjectView(R.id.driver_register)
    private TextView driver_register;
    /**
     * name1..name3 are the S3 object names of slots 1..3 without the folder prefix, and
     * link1..link3 their presigned download links; sendPhoto sets the names, generateLink the
     * links, onClick sends both, and removeImage resets a slot to empty strings. image_names is
     * indexed by slot minus one.
     */
    private String imageName="image";
    private String name1, name2, name3;
    private String link1, link2, link3;
    private String[] image_names = {"driver_img", "license_img", "car_img"};
    /**
     * Single result holder shared by the upload and delete threads and read by both handlers; each
     * run overwrites what the previous one stored, and the values are written before the message
     * is posted.
     */
    private S3TaskResult result = new S3TaskResult();
    /**
     * Created lazily by whichever of the upload thread, the delete thread or generateLink runs
     * first, from ApiConstants.ACCESS_KEY_ID and the AWS_SECRET_KEY value that
     * updateSharedPreferences stored.
     */
    private AmazonS3Client s3Client;
    @InjectView(R.id.plate_left)
    private EditText plateLeft;
    @InjectView(R.id.plate_middle)
    private EditText plateMiddle;
    @InjectView(R.id.plate_right)
    private EditText plateRight;
    @InjectView(R.id.plate_number)
    private EditText plateNumber;
    @InjectView(R.id.plate_letters_title)
    private TableRow plateLettersTitle;
    @InjectView(R.id.plate_letters_list)
    private TableRow plateLettersList;
    @InjectView(R.id.vehicle_number)
    private EditText vehicleNumber;
    @InjectView(R.id.vehicle_details)
    private TableRow vehicleDetails;
    @InjectView(R.id.referral_code)
    private EditText referralCode;
    @InjectView(R.id.invitationCode)
    private EditText invitationCode;
    Calendar myCalendar;
    @Inject
    private LoginPreferences loginPrefs;
    @InjectView(R.id.icon_register_next)
    ImageView icon_register_next;
    @InjectView(R.id.trReferralCode)
    private TableRow trReferralCode;
    /**
     * Uri of the image last chosen for each slot: a MediaStore content Uri from the gallery, or
     * the file Uri handed to the camera.
     */
    private Uri driverImage;
    private Uri licenseImage;
    private Uri carImage;
    /**
     * File Uri of the most recent photo in any slot; the upload handler draws its thumbnail,
     * fillRegistrationForm skips the server photo while it is set, and EditProfileTaskApi uploads
     * it after a successful edit.
     */
    private Uri mySelected;
    /**
     * File the camera is told to write to; kept across recreation by onSaveInstanceState, because
     * the activity may be destroyed while the camera app is in front and onActivityResult then
     * needs the path back.
     */
    private Uri mUri;
    /**
     * Slot of the upload in flight, read by the handler to place the thumbnail.
     */
    private int myi;
    /**
     * Cursor of getRealPathFromUri, kept in a field so onDestroy can close it as well.
     */
    private Cursor cursor;
    /**
     * Gets the message posted by S3RemoveObjectThread and only logs the outcome stored in the
     * shared result; it is created while the activity is constructed, so it is bound to the main
     * thread's Looper.
     */
    Handler renameHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (result.getErrorMessage() != null) {
                Log.e("RegistrationActivity", "renameHandler Image remove failure "+result.getErrorMessage());
            } else {
                Log.e("RegistrationActivity", "renameHandler Image removed successfully.");
            }
        }
    };
    String userCountry="";
    /**
     * Stores the server properties in the default SharedPreferences; the S3 client builders read
     * AWS_SECRET_KEY from there, so an upload sees the server value only after getLoadProperties
     * has reached this point.
     */
    public void updateSharedPreferences(Properties properties) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_gps_initialized", true);
        editor.putString("helpline", properties.getHelplinePhone());
        editor.putInt("logout_time", properties.getLogoutTime());
        editor.putInt("min_accept_time", properties.getMinAcceptTime());
        editor.putInt("min_start_time", properties.getMinStartTime());
        editor.putInt("min_end_time", properties.getMinEndTime());
        editor.putString("google_places_key", properties.getGooglePlacesKey());
        editor.putString("AWS_SECRET_KEY", properties.getS3_secret());


        Log.d(TAG, "PropertiesManager: updateSharedPreferences: Helpline: " + properties.getHelplinePhone());
        // apply() updates the in-memory preferences at once and writes the file in the background,
        // so reads later in this process already see the new values.
        editor.apply();

        Log.d(TAG, "PropertiesManager: updateSharedPreferences: ended");

        PropertiesManager.setGpsInitialised(this, true);
    }
    // Called from the upload thread once an image upload has finished or failed
    Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message carries nothing; the outcome is read from result. An error closes the
            // upload dialog and shows the failure toast. Otherwise index differs from -1 once an
            // upload thread has reached its end, and then the dialog is closed and the thumbnail
            // of mySelected is drawn into slot myi.
            if (result.getErrorMessage() != null) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                Log.e(TAG, result.getErrorMessage().toString());
                Toast.makeText(RegistrationActivity.this,R.string.uploading_failed, Toast.LENGTH_LONG).show();
            } else {
                if (result.getIndex() != -1) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }

                    putMiniPhoto(mySelected,myi);
                }

            }
        }
    };
    /**
     * Maps HTTP 422 (Unprocessable Entity) to a registration-specific message; every other code
     * keeps the base mapping.
     */
    public static class RegistrationErrorHandler extends StandardActionsErrorHandler {
        @Override
        protected int getStringResForErrorCode(int errorCode) {
            if (errorCode == 422) {
                return R.string.smth_wrong_with_registration_data;
            }
            return super.getStringResForErrorCode(errorCode);
        }

    }

    /**
     * Loader behind the edit-mode form: it fetches the current driver's data in the background,
     * and any exception is logged and turned into null, which onLoadFinished treats as a failure
     * and closes the activity.
     */
    public static class LoadCurrentDriverData extends RoboAsyncTaskLoader<RegistrationData> {
        @Inject
        private DriverRegistrator registrator;

        public LoadCurrentDriverData(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // An AsyncTaskLoader does not start work on its own when started, so forceLoad
            // triggers a fresh fetch on every start.
            forceLoad();
        }

        @Override
        public RegistrationData loadInBackground() {
            try {
                return registrator.getRegistrationData();
            } catch (Exception e) {
                Log.e(LoadCurrentDriverData.class.getName(), "Error during downloading registration data", e);
            }

            return null;
        }
    }

    /**
     * Uploads one resized file for slot photoIndex: it builds the client if needed, makes sure the
     * bucket exists, computes the presigned link, then puts the file under PICTURE_FOLDER plus the
     * slot's name. Every exit posts exactly one message to handler, with result holding either an
     * error text or the success index.
     */
    class S3ImageUploadThread extends Thread {
        int photoIndex;
        String selectedImage;

        S3ImageUploadThread(int photoIndex,String selectedImage) {
            this.photoIndex=photoIndex;
            this.selectedImage=selectedImage;
        }
        public void run() {

            if (s3Client == null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                s3Client = newS3Client(new BasicAWSCredentials(ApiConstants.ACCESS_KEY_ID, prefs.getString("AWS_SECRET_KEY", "")));
            }
            try {
                // Checking or creating the bucket needs the network and valid credentials; any
                // failure there ends the run before anything is uploaded, with the exception's
                // text as the error.
                if (!s3Client.doesBucketExist(ApiConstants.PICTURE_BUCKET)) {
                    s3Client.createBucket(ApiConstants.PICTURE_BUCKET);
                }
            } catch (Exception e) {
                result.setErrorMessage(String.valueOf(e));
                handler.sendMessage(handler.obtainMessage());
                return;
            }
            // Clears an error left by an earlier run so the handler does not report a stale
            // failure.
            result.setErrorMessage(null);
            String filename="";
            if (selectedImage != null) {
                try {

                    // The object name was set by sendPhoto for this slot before the task started;
                    // a slot outside 1..3 leaves filename empty.
                    if (photoIndex==1)
                        filename = name1;
                    else if (photoIndex==2)
                        filename = name2;
                    else if (photoIndex==3)
                        filename = name3;

                    // A presigned link is computed locally from key, expiry and credentials, so it
                    // can be made before the object exists; it lands in link1..link3 for onClick
                    // to send.
                    generateLink(filename,photoIndex);
                    Log.d(TAG, "link1 " + link1);
                    // The object key is the folder prefix plus the generated name, the same key
                    // generateLink signed, so the stored link points at this upload.
                    PutObjectRequest por = new PutObjectRequest(ApiConstants.PICTURE_BUCKET, ApiConstants.PICTURE_FOLDER + filename, new File(selectedImage));

                    s3Client.putObject(por);

                } catch (Exception e) {
                    result.setErrorMessage(e.getMessage());
                    handler.sendMessage(handler.obtainMessage());
                    return;
                }


            }
            // Marks success for the handler, which looks for an index other than -1.
            result.setIndex(1);
            handler.sendMessage(handler.obtainMessage());
        }
    }

    // Query-string (V2) signing: a V4 presigned link may last 7 days at most, the links here 10 years
    private AmazonS3Client newS3Client(BasicAWSCredentials credentials) {
        AmazonS3Client client = new AmazonS3Client(credentials, new ClientConfiguration().withSignerOverride("S3SignerType"));
        // With a custom endpoint, path-style access puts the bucket into the URL path instead of
        // the host name, as S3-compatible servers commonly expect.
        if (ApiConstants.S3_ENDPOINT != null) {
            client.setEndpoint(ApiConstants.S3_ENDPOINT);
            client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        return client;
    }

    /**
     * Builds a GET presigned URL for the slot's object and stores it in link1..link3; failures are
     * recorded in result instead of thrown, so the caller carries on.
     */
    private void generateLink(String filename,int photoIndex) {
        Log.d(TAG, "generate link 1");

        try {
            // The response-content-type override is signed into the link, so a download through it
            // is served as image/jpeg whatever type the object was stored with.
            ResponseHeaderOverrides override = new ResponseHeaderOverrides();
            override.setContentType("image/jpeg");
            // Request a pre-signed URL to download an object.
        GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(ApiConstants.PICTURE_BUCKET, ApiConstants.PICTURE_FOLDER + filename).withResponseHeaders(override);
        // Expiry is now plus ten calendar years; getYear counts from 1900, but adding 10 to it
        // still moves the date ten years, and a February 29 start rolls to March 1 because Date
        // normalises the day.
        Date expiration = new Date(System.currentTimeMillis());
        expiration.setYear(expiration.getYear() + 10);
        request.setExpiration(expiration);

            if (s3Client == null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                s3Client = newS3Client(new BasicAWSCredentials(ApiConstants.ACCESS_KEY_ID, prefs.getString("AWS_SECRET_KEY", "")));
            }

            // The library leaves the spaces of the key (its timestamp) unencoded, which toURI refuses
            String link = s3Client.generatePresignedUrl(request).toString().replace(" ", "%20");

            Log.d(TAG, "link " + link);

            if (photoIndex==1)
                link1 = link;
            else if (photoIndex==2)
                link2 = link;
            else if (photoIndex==3)
                link3 = link;
            Log.d(TAG, "link1 " + link1);
            // A successful link clears any error text left in the shared result.
            result.setErrorMessage(null);
        } catch (Exception e) {
            Log.d(TAG, "link error " + e);
            result.setErrorMessage(e.getMessage());
        }

    }

    /**
     * errorMessage null means the last run succeeded; index starts at -1 and becomes 1 when an
     * upload thread finishes. The worker writes these fields before posting, and passing the
     * message through the Handler's queue makes those writes visible on the main thread.
     */
    private class S3TaskResult {
        String errorMessage = null;
        int index=-1;


        public String getErrorMessage() {
            return errorMessage;
        }

        public int getIndex() {
            return index;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
    /**
     * Takes (photo slot as Integer, local file path); doInBackground only starts
     * S3ImageUploadThread and returns, so the end of the upload is reported through handler, not
     * through this task's completion.
     */
    private class S3PutObjectTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object... filenames) {
            // The slot arrives autoboxed as an Integer from execute and the cast unboxes it; any
            // other type would throw ClassCastException.
            int i=(int)filenames[0];
            String filename=(String)filenames[1];
            new S3ImageUploadThread(i,filename).start();
            return " ";
        }

        @Override
        protected void onPreExecute() {
        }
    }
    /**
     * Same hand-off as S3PutObjectTask for deletion: one object name in, an S3RemoveObjectThread
     * started, completion reported through renameHandler.
     */
    private class S3RemoveObjectTask extends AsyncTask<Object, Void, String> {

        @Override
        protected String doInBackground(Object... filenames) {
            String filename=(String)filenames[0];
            new S3RemoveObjectThread(filename).start();
            return " ";
        }

        @Override
        protected void onPreExecute() {
        }


    }
    /**
     * Deletes PICTURE_FOLDER plus filename from the bucket; on success or failure, renameHandler
     * is posted afterwards with result holding the error text, if any.
     */
    class S3RemoveObjectThread extends Thread {
        String filename;
        S3RemoveObjectThread(String filename) {
            this.filename=filename;
        }
        public void run() {
            result.setErrorMessage(null);
            try {
                if (s3Client == null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    s3Client = newS3Client(new BasicAWSCredentials(ApiConstants.ACCESS_KEY_ID, prefs.getString("AWS_SECRET_KEY", "")));
                }
                s3Client.deleteObject(ApiConstants.PICTURE_BUCKET, ApiConstants.PICTURE_FOLDER + filename);

            }
            catch (Exception e) {
                e.printStackTrace();
                result.setErrorMessage(e.getMessage().toString());
                e.printStackTrace();
            }
            renameHandler.sendMessage(renameHandler.obtainMessage());

        }
    }

    /**
     * Submits a new registration: a BaseError shows its own message, other exceptions go through
     * RegistrationErrorHandler, and success shows a toast, opens StartingActivity and closes this
     * screen.
     */
    public class RegistrationTaskApi extends DialogApiAsyncTask<Void> {
        @Inject
        private DriverRegistrator registrator;
        @Inject
        private ToastFactory toastFactory;
        @Inject
        private RegistrationErrorHandler registrationErrorHandler;
        private RegistrationData registrationData;

        public RegistrationTaskApi(Context context, RegistrationData registrationData) {
            super(context);
            this.registrationData = registrationData;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            if (e instanceof BaseError) {
                toastFactory.generate(e.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                registrationErrorHandler.handleException(e);
            }
        }

        @Override
        public Void call() throws Exception {
            registrator.register(registrationData);
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
            toastFactory.generate(getString(R.string.registration_ok), Toast.LENGTH_LONG).show();
            StartingActivity.start(context);
            finish();
        }
    }
    public class EditProfileTaskApi extends DialogApiAsyncTask<Void> {
        @Inject
        private LoginPreferences loginPreferences;
        @Inject
        private DriverRegistrator driverRegistrator;
        @Inject
        private RegistrationErrorHandler registrationErrorHandler;
        @Inject
        private ToastFactory toastFactory;

        private RegistrationData registrationData;
        private String mFrom;

        public EditProfileTaskApi(Context context, RegistrationData registrationData, String from) {
            super(context);
            this.registrationData = registrationData;
            this.mFrom = from;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            registrationErrorHandler.handleException(e);
        }

        @Override
        public Void call() throws Exception {
            // Marks the payload as an edit before handing it to DriverRegistrator together with
            // the caller tag and the stored SSO token.
            registrationData.setEdit(true);
            driverRegistrator.edit(registrationData, mFrom, loginPreferences.getSsoToken());

            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
            // Only callers tagged "profile" get a follow-up here: with a picked photo the work
            // chains into UploadImageApi, whose success closes the screen; without one the screen
            // closes at once with RESULT_OK for the caller of startActivityForResult.
            if (from.equals("profile")) {
                if (mySelected!=null) {
                    String fullPath= mySelected.getPath();
                    File imageFile = new File(fullPath);
                String fileName = fullPath;
                    // The picked file's full path doubles as the file name passed to the upload.
                    new UploadImageApi(RegistrationActivity.this, imageFile, fileName).execute();

                } else {
                    toastFactory.generate(getString(R.string.you_profile_has_been_updated), Toast.LENGTH_LONG).show();
                    if (!from.equals("profile")) {
                        Intent intent = new Intent(context, HomescreenActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }



    }
    /**
     * Sends one local image for the profile with the stored SSO token; success shows the
     * updated-profile toast and closes the screen, and failures go through
     * RegistrationErrorHandler.
     */
    public class UploadImageApi extends DialogApiAsyncTask<Void> {
        @Inject
        private DriverRegistrator driverRegistrator;
        @Inject
        private LoginPreferences loginPreferences;
        @Inject
        private RegistrationErrorHandler registrationErrorHandler;
        private File file;
        private String fileName;

        public UploadImageApi(Context context, File file, String fileName) {
            super(context);
            this.file = file;
            this.fileName = fileName;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            this.registrationErrorHandler.handleException(e);
        }

        @Override
        public Void call() throws Exception {
            driverRegistrator.uploadImageForEditProfile(file, this.fileName, loginPreferences.getSsoToken());
            return null;
        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
            toastFactory.generate(getString(R.string.you_profile_has_been_updated), Toast.LENGTH_LONG).show();
            if (!from.equals("profile")) {
                Intent intent = new Intent(context, HomescreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
            finish();
        }
    }
    @Inject
    private PropertiesJsonParser propertiesJsonParser;
    /**
     * Fetches the admin properties on an io thread with results on the main thread; the Gson
     * JsonObject is turned into text and re-parsed as an org.json JSONObject for
     * PropertiesJsonParser.parse, and the parsed values are stored by updateSharedPreferences.
     */
    public void getLoadProperties(String userCountry) {
        Log.d(TAG, "zzzz loadproperty " + " userCountry "+userCountry);
        this.api.getCabsApi().getLoadProperties(ApiConstants.INCAR_ADMIN).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new NetworkSubscriber<JsonObject>(this) {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                super.onError(e);
                Log.e(RegistrationActivity.TAG, "zzzz Error during getting loadproperty", e);
            }

            public void onNext(JsonObject response) {
                Log.d(RegistrationActivity.TAG, "zzzz loadproperty " + response);
                try {


                    // A response that org.json cannot parse is only logged, leaving the earlier
                    // preferences in place.
                    String str= response.toString();
                    Log.d(RegistrationActivity.TAG, "zzzz loadproperty string " + str);

                    Properties properties = RegistrationActivity.this.propertiesJsonParser.parse(new JSONObject(str), userCountry );
                            updateSharedPreferences(properties);
                } catch (JSONException e) {
                    Log.e(RegistrationActivity.TAG, " zzzz JSONException Failed loading properties", e);
                }
            }
        });
    }

    /**
     * Adds no mapping of its own; every code is resolved by StandardActionsErrorHandler.
     */
    public static class CityCabsErrorHandler extends StandardActionsErrorHandler {
        @Override
        protected int getStringResForErrorCode(int errorCode) {

            return super.getStringResForErrorCode(errorCode);
        }
    }

    /**
     * Holds the cab types in the same sequence as the cabTypes adapter, read by spinner position
     * in onClick.
     */
    private List<CabType> cabTypeList;
    private boolean inEditingMode = false;
    /**
     * Dialing code of the selected country from CountryCodesFull, prefilled into phone by the
     * username watcher.
     */
    private String countryCode = "";
    /**
     * Caller tag from the "from" extra; "profile" switches the title, hides the next icon and a
     * profile row, and decides what EditProfileTaskApi does on success.
     */
    private String from = "";
    /**
     * Invitation code from the optional "referrer" extra, copied into invitationCode in onCreate.
     */
    private String referrerCode = "";
    /**
     * Guards fillRegistrationForm so the form is filled and restyled once, even if the loader
     * delivers data again.
     */
    private boolean isDataLoaded = false;

    private AlertDialog.Builder builder;
    /**
     * Full check before submitting: edit mode passes outright; otherwise the first spinner still
     * at position 0 (the placeholder in the country, city and year lists built here) shows a toast
     * and takes focus, then cab drivers need seven text fields and other drivers four.
     */
    private boolean validate(boolean isEdit) {
        if (isEdit) {
            return true;
        }
        if (countryList.getSelectedItemPosition() < 1) {
            toastFactory.generate(getString(R.string.please_choose_the_country), Toast.LENGTH_SHORT).show();
            countryList.requestFocusFromTouch();
            return false;
        } else if (cityList.getSelectedItemPosition() < 1) {
            toastFactory.generate(getString(R.string.please_choose_the_city), Toast.LENGTH_SHORT).show();
            cityList.requestFocusFromTouch();
            return false;
        } else if (cabTypes.getSelectedItemPosition() < 1) {
            toastFactory.generate(getString(R.string.please_choose_the_cab_type), Toast.LENGTH_SHORT).show();
            cabTypes.requestFocusFromTouch();
            return false;
        } else if (companyName.getSelectedItemPosition() < 1) {
            toastFactory.generate(getString(R.string.registration_please_select_company), Toast.LENGTH_SHORT).show();
            companyName.requestFocusFromTouch();
            return false;
        } else if (spinnerYear.getSelectedItemPosition() < 1) {
            toastFactory.generate(getString(R.string.registration_please_select_year), Toast.LENGTH_SHORT).show();
            spinnerYear.requestFocusFromTouch();
            return false;
        } else if (isCabDriver) {
            if (TextUtils.isEmpty(password.getText()) || TextUtils.isEmpty(username.getText()) || TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(email.getText()) || TextUtils.isEmpty(registration.getText()) || TextUtils.isEmpty(identifier.getText()) || TextUtils.isEmpty(car.getText())) {
                toastFactory.generate(getString(R.string.please_enter_all_fields), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (TextUtils.isEmpty(password.getText()) || TextUtils.isEmpty(identifier.getText()) || TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(registration.getText())) {
            toastFactory.generate(getString(R.string.please_enter_all_fields), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * First-step check before switching to the register panel: the same spinner order minus the
     * year, with fewer required texts, namely password, username, name and email for cab drivers
     * and password and name for others.
     */
    private boolean validateNext(boolean isEdit) {
        if (isEdit) {
            return true;
        }
        if (countryList.getSelectedItemPosition() < 1) {
            toastFactory.generate(getString(R.string.please_choose_the_country), Toast.LENGTH_SHORT).show();
            countryList.requestFocusFromTouch();
            return false;
        } else if (cityList.getSelectedItemPosition() < 1) {
            toastFactory.generate(getString(R.string.please_choose_the_city), Toast.LENGTH_SHORT).show();
            cityList.requestFocusFromTouch();
            return false;
        } else if (cabTypes.getSelectedItemPosition() < 1) {
            toastFactory.generate(getString(R.string.please_choose_the_cab_type), Toast.LENGTH_SHORT).show();
            cabTypes.requestFocusFromTouch();
            return false;
        } else if (companyName.getSelectedItemPosition() < 1) {
            toastFactory.generate(getString(R.string.registration_please_select_company), Toast.LENGTH_SHORT).show();
            companyName.requestFocusFromTouch();
            return false;
        } else if (isCabDriver) {
            if (TextUtils.isEmpty(password.getText()) || TextUtils.isEmpty(username.getText()) || TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(email.getText())) {
                toastFactory.generate(getString(R.string.please_enter_all_fields), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (TextUtils.isEmpty(password.getText()) || TextUtils.isEmpty(name.getText())) {
            toastFactory.generate(getString(R.string.please_enter_all_fields), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * progressDialog must be set before LoadCityCabs runs, since both its success path and its
     * exception path dismiss it.
     */
    private void loadCityCabs() {
        this.progressDialog = ProgressDialogFactory.showDialog(this);
        new LoadCityCabs(this).execute();
    }

    /**
     * The placeholder goes in at position 0 only when absent, so a reload does not add a second
     * one, and validate's position check treats 0 as nothing chosen.
     */
    private void loadCountryList(CityCabs cityCabs) {
        this.cityCabs = cityCabs;
        List<String> countries = cityCabs.getCountries();
        if (!countries.contains(getString(R.string.register_county))) {
            countries.add(0, getString(R.string.register_county));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countries);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryList.setAdapter(dataAdapter);
        countryList.setSelected(true);
        countryList.setSelection(0);
    }

    /**
     * Shows the loading dialog on subscribe and hides it on completion or error; the result only
     * replaces companyList, which is filtered later when a city is picked.
     */
    private void loadCompanies() {
        api.getCompaniesApi()
                .getCompanies()
                .compose(ObservableUtils.applyIoSchedulers())
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        showLoading();
                    }
                })
                .doOnCompleted(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                    }
                })
                .subscribe(new NetworkSubscriber<List<Company>>(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "error loading companies", throwable);
                        hideLoading();
                    }

                    @Override
                    public void onNext(List<Company> companies) {
                        Log.d("companyCount",String.valueOf(companies.size()));
                        companyList = companies;
                    }
                });
    }

    private void showLoading() {
        newProgressDialog = ProgressDialogFactory.showDialog(this);
    }

    private void hideLoading() {
        if (newProgressDialog != null) {
            newProgressDialog.dismiss();
        }
    }

    /**
     * Fetches the city and cab catalog; on success the country spinner is filled, on failure
     * CityCabsErrorHandler reports it, and both paths close progressDialog first.
     */
    public class LoadCityCabs extends RoboAsyncTask<CityCabs> {
        @Inject
        private CityCabsApiConnector apiConnector;
        @Inject
        private CityCabsErrorHandler cityCabsErrorHandler;
        @Inject
        private CityCabs citycabs;

        protected LoadCityCabs(Context context) {
            super(context);

        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            Log.d("TAG", "LoadingProperties: onException:" + e.getMessage());
            progressDialog.dismiss();

            cityCabsErrorHandler.handleException(e);
        }

        @Override
        public CityCabs call() throws Exception {
            citycabs = apiConnector.getCityCabs();
            return citycabs;
        }

        @Override
        protected void onSuccess(CityCabs cityCabs) throws Exception {
            super.onSuccess(cityCabs);
            progressDialog.dismiss();
            loadCountryList(cityCabs);

        }


    }

    /**
     * Without a country the city spinner is emptied and disabled, and the cab type and company
     * spinners are hidden.
     */
    private void onCountryNotSelected() {
        cityList.setEnabled(false);
        cityList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new ArrayList<String>()));
        cabTypes.setVisibility(View.GONE);
        companyName.setVisibility(View.GONE);
    }

    /**
     * Fills the cities for the country with a placeholder at 0, enables the city spinner, looks up
     * the dialing code, then clears username and phone so the watcher prefills the new country's
     * code when typing starts again.
     */
    private void onCountrySelected(String country) {
        List<String> cities = cityCabs.getCityList(country);
        if (!cities.contains(getString(R.string.register_city))) {
            cities.add(0, getString(R.string.register_city));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cities);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityList.setAdapter(dataAdapter);
        cityList.setEnabled(true);
        cityList.refreshDrawableState();
        // Entries are "dialing code,country name"
        String[] countryCodes = getResources().getStringArray(R.array.CountryCodesFull);
        // Example: for an entry "44,United Kingdom" and country "United Kingdom", countryCode
        // becomes "44"; the first match ends the search.
        for (String entry : countryCodes) {
            String[] parts = entry.split(",");
            if (country.equals(parts[1])) {
                countryCode = parts[0];
                break;
            }
        }
        username.setText("");
        phone.setText("");
    }

    /**
     * Without a city the dependent spinners are hidden and the company adapter gets an empty list.
     */
    private void onCityNotSelected() {
        cabTypes.setVisibility(View.GONE);
        companyName.setVisibility(View.GONE);
        companiesAdapter.updateCompanies(new ArrayList<Company>());
    }

    /**
     * Shows the cab types of the chosen country and city and the companies trading there; the
     * country is read from the country spinner's current item.
     */
    private void onCitySelected(String city) {
        companiesByCity.clear();
        // Two calls with the same arguments feed cabTypeList and the adapter; onClick reads
        // cabTypeList by the adapter's position, so both must list the types in the same order.
        cabTypeList = cityCabs.getCabTypes(countryList.getSelectedItem().toString(), city);
        cabTypes.setAdapter(new CabsListAdapter(getBaseContext(), android.R.layout.simple_spinner_item, cityCabs.getCabTypes(countryList.getSelectedItem().toString(), city)));
        cabTypes.setVisibility(View.VISIBLE);
        companyName.setVisibility(View.VISIBLE);
        // A company is kept when any of its trade areas names this city, ignoring case; the break
        // adds it once even when several areas match. Example: a company with areas "Leeds" and
        // "leeds" is added once for city "LEEDS".
        for(int i=0;i<companyList.size();i++){
            if(companyList.get(i).getTradeAreas().size()!=0){
                for (int y = 0; y < companyList.get(i).getTradeAreas().size(); y++) {
                    if (city.equalsIgnoreCase(companyList.get(i).getTradeAreas().get(y).getCity())) {
                        companiesByCity.add(companyList.get(i));
                        Log.d("tradeareacom", companyList.get(i).getName());
                        break;
                    }
                }
            }
        }

        companiesAdapter.updateCompanies(companiesByCity);
    }

    /**
     * Appends every name to languagesNames, which backs languageAdapter, keeps the Language
     * objects in the same order, refreshes the spinner, then applies a language asked for earlier
     * through selectedLanguage.
     */
    private void loadLanguages() {
        api.getLanguagesApi()
                .getLanguages()
                .compose(ObservableUtils.applyIoSchedulers())
                .subscribe(new NetworkSubscriber<List<Language>>(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Error loading languages", throwable);

                    }

                    @Override
                    public void onNext(List<Language> languageList) {
                        for (Language language : languageList) {
                            languagesNames.add(language.getName());
                        }

                        RegistrationActivity.this.languages = languageList;
                        languageAdapter.notifyDataSetChanged();
                        setLanguage(selectedLanguage);
                    }
                });


    }


    /**
     * Checks connectivity before offering gallery or camera, because a chosen photo is uploaded
     * straight away.
     */
    public void getImage(int index) {
        if (isOnline()) {
            choiceDialog(index);
        }else{
            Toast.makeText(this, R.string.internet_connection_unavailable, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * No active network gives null, which counts as offline; otherwise the connected flag decides.
     */
    private boolean isOnline() {
        ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info=connectivityManager.getActiveNetworkInfo();
        return info!=null && info.isConnected();
    }

    /**
     * Resolves a MediaStore Uri to its file path through the DATA column; the cursor is closed in
     * finally even when the read throws.
     */
    public String getRealPathFromUri(Context context, Uri uri) {
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String picturePath = cursor.getString(columnIndex);
            return picturePath;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Scales so the longer side equals maxImageSize while keeping the aspect ratio; smaller images
     * are scaled up. Example: 4000x3000 with 300 gives ratio min(0.075, 0.1) = 0.075 and a 300x225
     * result; 100x50 with 120 gives 120x60.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

    /**
     * Picasso keeps only a weak reference to a Target, so this one is held in a field, and as the
     * view's tag, to survive until the bitmap arrives.
     */
    private Target loadedBitmap;

    /**
     * Fills the edit form once from the loaded profile: read-only username and referral,
     * highlighted fields in the bundled font, a date picker without the age bounds used at
     * sign-up, the server's driver photo scaled to 120 pixels, then the company and the language.
     */
    private void fillRegistrationForm(RegistrationData data) {
        if (!isDataLoaded) {
            isDataLoaded = true;
            username.setEnabled(false);
            referralCode.setEnabled(false);
            referralCode.setHint(getResources().getString(R.string.edit_profile_invitation_code));
            referralCode.setTextColor(getResources().getColor(R.color.blue_color));
            phone.setTextColor(getResources().getColor(R.color.blue_color));
            username.setTextColor(getResources().getColor(R.color.blue_color));
            email.setTextColor(getResources().getColor(R.color.blue_color));
            name.setTextColor(getResources().getColor(R.color.blue_color));
            dateOfBirth.setTextColor(getResources().getColor(R.color.blue_color));
            Typeface face = Typeface.createFromAsset(getAssets(), "Nexa-XBold.ttf");
            referralCode.setTypeface(face);
            phone.setTypeface(face);
            username.setTypeface(face);
            email.setTypeface(face);
            name.setTypeface(face);
            dateOfBirth.setTypeface(face);

            referralCode.setText(data.getReferral_code());
            phone.setText(data.getPhone());
            username.setText(data.getUsername());
            email.setText(data.getEmail());
            car.setText(data.getCar());
            registration.setText(data.getRegistrationNumber());
            name.setText(data.getName());
            countryName.setText(data.getCountry());
            cityName.setText(data.getCity());
            cityTypeName.setText(data.getCategoryName());
            companyNameLabel.setText(data.getCompanyName());
            dateOfBirth.setText(data.getDriverBirth());
            this.myCalendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel();
                }

            };

            dateOfBirth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new DatePickerDialog(RegistrationActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            // A photo picked during this session wins over the server copy, so the server image is
            // loaded only while mySelected is null.
            if (mySelected == null)  {
                if (loadedBitmap == null) {
                    loadedBitmap = new Target() {

                        @Override
                        public void onPrepareLoad(Drawable arg0) {
                        }

                        @Override
                        public void onBitmapFailed(Drawable arg0) {
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1) {
                            Log.d(TAG, "width " + arg0.getWidth());
                            Log.d(TAG, "height " + arg0.getHeight());
                            Bitmap myBitmap32 = scaleDown(arg0, 120, true);

                            img_upload.setImageBitmap(myBitmap32);

                        }
                    };
                }
                img_upload.setTag(loadedBitmap);
                Picasso.with(RegistrationActivity.this)
                        .load(data.getDriverImgLink())
                        .into(loadedBitmap);
            }
            identifier.setText(data.getLicenseId());
            // The name is kept and matched against the adapter now; with no companies loaded yet,
            // nothing is selected.
            this.companyNameEdit = data.getCompanyName();
            selectCompanyFromList();
            setLanguage(data.getLanguage());
            ApiConstants.INCAR_ADMIN.equals("1");

        }
    }

    /**
     * Selects by exact name; the loop does not stop at a match, so with duplicate names the last
     * one is selected.
     */
    private void selectCompanyFromList() {
        if (companiesAdapter.getCount() > 0 && companyNameEdit != null) {
            List<Company> companies = companiesAdapter.getCompanies();
            if (companies != null) {
                for (int i = 0; i < companies.size(); i++) {
                    if (companies.get(i).getName().equals(companyNameEdit)) {
                        companyName.setSelection(i);
                    }
                }
            }
        }
    }

    /**
     * Selects the spinner entry whose ISO code matches and records it in selectedLanguage; before
     * the list has loaded, the code is only remembered for loadLanguages. A null request falls
     * back to the device locale's language code, such as "en".
     */
    private void setLanguage(String language) {
        if (languages != null) {
            if (language == null) {
                language = Locale.getDefault().getLanguage();
            }
            for (int i = 0; i < languages.size(); i++) {
                if (language.equals(languages.get(i).getIsoCode())) {
                    this.selectedLanguage = language;
                    languageList.setSelection(i);
                    break;
                }
            }
        } else {
            this.selectedLanguage = language;
        }
    }

    /**
     * Builds the intent for this screen with the caller tag and an optional referrer code; the
     * overloads without isEditing open sign-up, and the result goes back under the caller's
     * requestCode.
     */
    public static class Runner {
        public void start(Activity activity, int requestCode, String from) {
            start(activity, false, requestCode, from);
        }
        public void startWithReferrerCode(Activity activity, int requestCode, String from, String referrerCode) {
            startWithReferrerCode(activity, false, requestCode,from,referrerCode);
        }

        public void start(Activity activity, boolean isEditing, int requestCode, String from) {
            Intent intent = new Intent(activity, RegistrationActivity.class);
            intent.putExtra(MODE_EDITING, isEditing);
            intent.putExtra("from", from);
            activity.startActivityForResult(intent, requestCode);
        }
        public void startWithReferrerCode(Activity activity, boolean isEditing, int requestCode, String from, String referrerCode) {
            Intent intent = new Intent(activity, RegistrationActivity.class);
            intent.putExtra(MODE_EDITING, isEditing);
            intent.putExtra("from", from);
            intent.putExtra("referrer", referrerCode);
            activity.startActivityForResult(intent, requestCode);
        }

    }


    /**
     * Branch order matters: register submits only after validate, the next button in edit mode
     * sends the edit before the later next branch can switch panels, the photo views open the
     * picker for their slot, and previous steps back or closes.
     */
    @Override
    public void onClick(View v) {
         // When validate fails the click falls through the later branches, none of which matches
         // the register button, so only the toast shows.
         if (v == this.registerButton && validate(inEditingMode)) {
            RegistrationData data = new RegistrationData();
            data.setEmail(this.email.getText().toString());
            data.setCar(this.car.getText().toString());
            data.setLicenseId(this.identifier.getText().toString());
            data.setUsername(this.username.getText().toString());
            data.setName(this.name.getText().toString());
            data.setRegistration(this.registration.getText().toString());
            data.setPhone(this.phone.getText().toString());
            data.setReferral_code(invitationCode.getText().toString());
            data.setPassword(this.password.getText().toString());
            data.setCountry(this.countryList.getSelectedItem().toString());
            data.setCity(this.cityList.getSelectedItem().toString());
            data.setDriverBirth(this.dateOfBirth.getText().toString());
            // The category id comes from cabTypeList at the selected position; position 0 is not
            // read.
            if (cabTypes.getSelectedItemPosition()>0)
            data.setCategoryId(this.cabTypeList.get(cabTypes.getSelectedItemPosition()).getId());
            if (spinnerYear.getSelectedItemPosition()>0)
            data.setCarYear(this.spinnerYear.getSelectedItem().toString());
            if (spinnerPlateType.getSelectedItemPosition()>0) {
                // The plate type is sent as its position: "1" for Personal, "2" for Company,
                // following loadPlateTypes.
                data.setPlateType(String.valueOf(spinnerPlateType.getSelectedItemPosition()));
                Log.d("plateTypeview", String.valueOf(spinnerPlateType.getSelectedItemPosition()));
            }
             data.setPlateLeft(this.plateLeft.getText().toString());
             data.setPlateMiddle(this.plateMiddle.getText().toString());
             data.setPlateRight(this.plateRight.getText().toString());
             data.setPlateNumber(this.plateNumber.getText().toString());
             data.setVehicleNumber(this.vehicleNumber.getText().toString());
            data.setPhoneModel(Build.MODEL);
            data.setOs("Android");
            data.setOsVersion(Build.VERSION.RELEASE);
            // Upgrade time in milliseconds since the epoch, taken at submit time.
            data.setUpgradedAt(System.currentTimeMillis());
            // The spinner shows names, so the selected name is mapped back to its ISO code; with
            // no list loaded, no language is sent.
            if (this.languages != null) {
                for (Language language : this.languages) {
                    if (language.getName().equals(this.languageList.getSelectedItem().toString())) {
                        data.setLanguage(language.getIsoCode());
                    }
                }
            }
            // Slots never uploaded send null here; a slot cleared by removeImage sends empty
            // strings.
            data.setDriverImgLink(link1);
            data.setLicenceImgLink(link2);
            data.setCarImgLink(link3);
            data.setBucket(ApiConstants.PICTURE_BUCKET);
            data.setFolder(ApiConstants.PICTURE_FOLDER);
            data.setDriverImgName(name1);
            data.setLicenceImgName(name2);
            data.setCarImgName(name3);
            // In edit mode this button sends nothing; edits go out through registerNext.
            if (!this.inEditingMode) {
                int pos = this.cabTypes.getSelectedItemPosition();
                // The type id is read from the adapter's item, which must be a CabType at that
                // position.
                data.setType(((CabType) this.cabTypes.getAdapter().getItem(pos)).getId());
                if (isCabDriver) {
                    data.setBalance("0");
                }
                int position = this.companyName.getSelectedItemPosition();
                // Position 0 sends no company.
                if (this.companiesAdapter != null && position!=0) {
                    Company company = this.companiesAdapter.getItem(position);
                    data.setCompanyId(company.getId());
                    data.setCompanyName(company.getName());
                }
                new RegistrationTaskApi(this, data).execute();
                return;
            }
            return;
        }
       else if (v == this.registerNext && inEditingMode) {
            RegistrationData data = new RegistrationData();
            data.setEmail(this.email.getText().toString());
            data.setUsername(this.username.getText().toString());
            data.setName(this.name.getText().toString());
            data.setRegistration(this.registration.getText().toString());
            data.setPhone(this.phone.getText().toString());
            data.setPassword(this.password.getText().toString());
            data.setDriverBirth(this.dateOfBirth.getText().toString());
            if (this.languages != null) {
                for (Language language : this.languages) {
                    if (language.getName().equals(this.languageList.getSelectedItem().toString())) {
                        data.setLanguage(language.getIsoCode());
                    }
                }
            }
            new EditProfileTaskApi(this, data, this.from).execute();
        }
        else if (v == img_upload) {
            getImage(1);
        }
         else if (v == img_upload2) {
            getImage(2);
        }
         else if (v == img_upload3) {
            getImage(3);
        }
        else if (v == this.registerNext && validateNext(inEditingMode)) {
            profileDetails.setVisibility(View.GONE);
            registerDetails.setVisibility(View.VISIBLE);
        }
        else if (v == previous){
            if (registerDetails.getVisibility() == View.VISIBLE) {
                profileDetails.setVisibility(View.VISIBLE);
                registerDetails.setVisibility(View.GONE);
            } else if (profileDetails.getVisibility() == View.VISIBLE){
                finish();
            }
        }

    }
    /**
     * Asks for storage permissions, then offers gallery (item 0) or camera (item 1) for the given
     * slot; the answer starts the matching activity with that slot's request code.
     */
    void choiceDialog(final int index){
        checkAndAskPermission();
        CharSequence[] items = new CharSequence[]{
                getString(R.string.open_gallery),
                getString(R.string.open_camera)
        };

        // Let the user choose between the gallery and the camera
        this.builder = new AlertDialog.Builder(RegistrationActivity.this);
        this.builder.setTitle(R.string.pick_your_choice)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            getImageFromGalery(index);
                        } else if (i== 1) {
                            getCaptureImage(index);
                        }
                    }
                });

        final AlertDialog dialog =  builder.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
    }
    /**
     * Asks the camera to write a full-size JPEG into upload_image under external storage, named by
     * the current time in milliseconds; mUri keeps that path because the returned intent is not
     * used for the picture.
     */
    public void getCaptureImage(int index) {
        final Intent intent =  new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory()+"/upload_image");
        if (!file.isDirectory()) {
            file.mkdir();
        }

        mUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/upload_image/"+String.valueOf(System.currentTimeMillis())+".jpg"));

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        intent.putExtra("return-data", true);
        if (index==1)
            startActivityForResult(intent, CAPTURE_PHOTO1);
        else if (index==2)
            startActivityForResult(intent, CAPTURE_PHOTO2);
        else if (index==3)
            startActivityForResult(intent, CAPTURE_PHOTO3);
    }
    /**
     * Decodes the whole source file, scales it so its longer side is mSizeToCompress pixels, and
     * writes it as JPEG at quality 50 to upload_image/<filename>.jpg, replacing an earlier file of
     * that name; returns the new path, or an empty string when the source is missing or writing
     * fails.
     */
    public String getResizedImageUri(String selectedImage,String filename,int mSizeToCompress) {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 4;
        o.inJustDecodeBounds = true;

        File sourceFile = new File(selectedImage);
        Bitmap selectedBitmap = null;
        try {
            FileInputStream inputStream = new FileInputStream(sourceFile);
            try {
                selectedBitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
        }

        File file = new File(Environment.getExternalStorageDirectory()+"/upload_image");
        if (!file.isDirectory()) {
            file.mkdir();
        }

        String destinationFilePath = Environment.getExternalStorageDirectory()
                + "/upload_image/"+filename+".jpg";

        Bitmap bmp = scaleDown(selectedBitmap, mSizeToCompress, true);
        File sentPhoto = new File(destinationFilePath);
        if (sentPhoto.exists()) {
            sentPhoto.delete();
        }

        try {

            FileOutputStream fileOutputStream = new FileOutputStream(sentPhoto);
            bmp.compress(Bitmap.CompressFormat.JPEG, 50,fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();


        } catch (Exception e) {

            e.printStackTrace();
            return "";
        }

        return destinationFilePath;
    }

    /**
     * Decodes through the content resolver, which accepts both the gallery's content Uris and the
     * camera's file Uris, and shows a 120-pixel thumbnail in the slot's view, making it visible; a
     * missing file is only logged.
     */
    private void putMiniPhoto(final Uri selectedImage, int i) {
        try {
             final Bitmap selectedBitmap = BitmapFactory.decodeStream(RegistrationActivity.this.getContentResolver().openInputStream(selectedImage));
             Bitmap bitmap =  scaleDown(selectedBitmap, 120, true);
            if (i==1) {
                img_upload.setVisibility(View.VISIBLE);
                img_upload.setImageBitmap(bitmap);
            }
            else if (i==2) {
                img_upload2.setVisibility(View.VISIBLE);
                img_upload2.setImageBitmap(bitmap);
            }
            else if (i==3) {
                img_upload3.setVisibility(View.VISIBLE);
                img_upload3.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Turns a gallery pick into a file path through the MediaStore DATA column, sends that file to
     * be resized and uploaded, remembers the Uri for the slot, draws the thumbnail and sets
     * mySelected to the file's Uri.
     */
    private void getSelectedImage(int photoIndex,Intent data) {
        Uri  selectedImage = data.getData();
        String[] filePath = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage,filePath, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePath[0]);
        String pathImage = cursor.getString(columnIndex);
        cursor.close();
        sendPhoto(pathImage,photoIndex);

        if (photoIndex==1) {
            this.driverImage = selectedImage;
        }
        else if (photoIndex==2) {
            this.licenseImage = selectedImage;
        }
        else if (photoIndex==3) {
            this.carImage = selectedImage;
        }
        putMiniPhoto(selectedImage, photoIndex);
        Log.d(TAG, "data " + data.getData());

        Log.d(TAG, "uri path image " + selectedImage.getPath() );
        mySelected = Uri.fromFile(new File(pathImage));
    }

    /**
     * The camera wrote to mUri, a file Uri, so its path is the image file itself; without mUri
     * nothing happens.
     */
    private void getCapturedImage(int photoIndex,Uri mUri) {
        if (mUri!=null) {
            sendPhoto(mUri.getPath(),photoIndex);

            if (photoIndex==1) {
                this.driverImage = mUri;
            }
            else if (photoIndex==2) {
                this.licenseImage = mUri;
            }
            else if (photoIndex==3) {
                this.carImage = mUri;
            }
            putMiniPhoto(mUri, photoIndex);
            mySelected = mUri;
        }
    }
    /**
     * Picks one image from the external MediaStore images, with the slot's request code so
     * onActivityResult knows where it belongs.
     */
    public void getImageFromGalery(int photoIndex) {
        Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        intent.putExtra("return-data", true);
        if (photoIndex==1)
        startActivityForResult(intent, SELECT_PHOTO1);
        else if (photoIndex==2)
            startActivityForResult(intent, SELECT_PHOTO2);
        else if (photoIndex==3)
            startActivityForResult(intent, SELECT_PHOTO3);
    }

    /**
     * Only RESULT_OK results for the six photo codes are handled; a cancelled pick or capture
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_PHOTO1 && resultCode == Activity.RESULT_OK) {
           getSelectedImage(1, data);
        } else if (requestCode == SELECT_PHOTO2 && resultCode == Activity.RESULT_OK) {
            getSelectedImage(2,data);
        }else if (requestCode == SELECT_PHOTO3 && resultCode == Activity.RESULT_OK) {
            getSelectedImage(3, data);
        }else if (requestCode == CAPTURE_PHOTO1 && resultCode == Activity.RESULT_OK) {
            getCapturedImage(1, mUri);
        } else if (requestCode == CAPTURE_PHOTO2 && resultCode == Activity.RESULT_OK) {
            getCapturedImage(2,mUri);
        }else if (requestCode == CAPTURE_PHOTO3 && resultCode == Activity.RESULT_OK) {
            getCapturedImage(3, mUri);
        }


    }
    /**
     * Deletion runs off the main thread; its outcome only reaches the log through renameHandler.
     */
    private void removeImageAmazon(String filename) {
        new S3RemoveObjectTask().execute(filename);
    }

    /**
     * Covers the city catalog load and the edit-mode profile load.
     */
    private AlertDialog progressDialog;
    /**
     * Covers one photo upload; handler dismisses it and sets it to null.
     */
    private AlertDialog dialog;
    /**
     * Names the object, resizes the source into upload_image (300 pixels on the longer side for
     * the driver photo, 800 for license and car) and starts the upload with the resized path.
     */
    void sendPhoto(String realPath,int photoIndex) {
        Date date = new Date();
        // Name = "image_" + Timestamp text + "_" + random 0..998 + "_" + slot name, e.g.
        // image_<timestamp>_417_license_img for slot 2; the Timestamp text holds a space, which
        // generateLink encodes in the link.
        String filename = imageName +"_" + new Timestamp(date.getTime())+"_"+new Random().nextInt(999)+"_"+image_names[photoIndex-1];
        if (photoIndex==1) {
            name1 = filename;
            realPath = getResizedImageUri(realPath,filename,300);
        }
        else if (photoIndex==2) {
            name2 = filename;
            realPath = getResizedImageUri(realPath,filename,800);
        }
        else if (photoIndex==3) {
            name3 = filename;
            realPath = getResizedImageUri(realPath,filename,800);
        }

        Log.e("reali", "send Photo " + realPath);
        new S3PutObjectTask().execute(photoIndex,realPath);
        // myi and dialog are set after the task starts, which still comes before the handler can
        // use them, because the handler runs on this same main thread only after sendPhoto
        // returns.
        myi=photoIndex;
        dialog = ProgressDialogFactory.showDialog(this);
    }
    /**
     * Writes the picked date as yyyy-MM-dd; Locale.US keeps the digits ASCII whatever the device
     * locale.
     */
    private void updateLabel() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        dateOfBirth.setText(sdf.format(myCalendar.getTime()));
    }
    /**
     * "Year" at position 0 is the placeholder that validate rejects; the chosen entry's text is
     * sent as the car year.
     */
    private void loadCarYears() {
        final List<String> years = new ArrayList<String>();
        years.add("Year");
        years.add("2010");
        years.add("2011");
        years.add("2012");
        years.add("2013");
        years.add("2014");
        years.add("2015");
        years.add("2016");
        years.add("2017");
        years.add("2018");

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, years);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerYear.setAdapter(dataAdapter);
        spinnerYear.setSelected(true);
        spinnerYear.setSelection(0);
    }
    /**
     * Order matters: onClick sends the selected position, so Personal maps to "1" and Company to
     * "2", with the placeholder at 0 sending nothing.
     */
    private void loadPlateTypes() {
        final List<String> plate_type = new ArrayList<String>();
        plate_type.add("Plate Type");
        plate_type.add("Personal");
        plate_type.add("Company");

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, plate_type);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerPlateType.setAdapter(dataAdapter);
        spinnerPlateType.setSelected(true);
        spinnerPlateType.setSelection(0);
    }

    /**
     * Order in onCreate: views exist after super.onCreate, the lists that network callbacks fill
     * are created before any request starts, the mode comes from the intent extras, and the edit
     * loader or the sign-up listeners are set up before loadCompanies runs for both modes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.registerButton.setOnClickListener(this);
        this.img_upload.setOnClickListener(this);
        this.img_upload2.setOnClickListener(this);
        this.img_upload3.setOnClickListener(this);
        this.registerNext.setOnClickListener(this);
        previous.setOnClickListener(this);
        this.languagesNames = new ArrayList<>();
        companiesByCity = new ArrayList<>();

        getLoadProperties(userCountry);
        loadLanguages();
        loadCarYears();
        loadPlateTypes();
        checkAndAskPermission();
        this.languageAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner, this.languagesNames);
        this.languageList.setAdapter(this.languageAdapter);
        this.companiesAdapter = new CompaniesAdapter(this);
        this.companyName.setAdapter(this.companiesAdapter);
        if (ApiConstants.INCAR_ADMIN.equals("1")) {
            isCabDriver = false;
        }
        boolean isEditing = getIntent().getBooleanExtra(MODE_EDITING, false);
        this.from = getIntent().getStringExtra("from");
        if (getIntent().hasExtra("referrer")) {
            referrerCode = getIntent().getStringExtra("referrer");
        }
        // from is compared right away, so a launch without the "from" extra, or with null, fails
        // here.
        if (from.equals("profile")){
            driver_register.setText(getResources().getString(R.string.title_profile_edit));
            icon_register_next.setVisibility(View.GONE);
            tr_profile_details.setVisibility(View.GONE);
        }
        if (!referrerCode.equals("")) {
            invitationCode.setText(referrerCode);
        }
        Log.d(TAG, "isEditing " + isEditing);
        Log.d(TAG, "fromIntent " + getIntent().getBooleanExtra(MODE_EDITING, false));

        // Edit mode swaps the country and city spinners for read-only labels, locks name, username
        // and birth date, and loads the profile through loader 0; onLoadFinished dismisses
        // progressDialog.
        if (isEditing) {
            this.inEditingMode = true;
            this.countryList.setVisibility(View.GONE);
            this.cityList.setVisibility(View.GONE);
            this.trReferralCode.setVisibility(View.VISIBLE);
            this.referralCode.setVisibility(View.VISIBLE);
            this.countryName.setVisibility(View.VISIBLE);
            this.cityName.setVisibility(View.VISIBLE);
            this.cityTypeName.setVisibility(View.VISIBLE);
            this.companyNameLabel.setVisibility(View.VISIBLE);
            this.registerNext.setText(R.string.edit_profile_button);
            this.name.setEnabled(false);
            this.username.setEnabled(false);
            this.dateOfBirth.setEnabled(false);
            this.driverPhotoLayout.setVisibility(View.GONE);

            progressDialog = ProgressDialogFactory.showDialog(this);

            // initLoader reuses an existing loader after recreation, and onStartLoading still
            // forces a fresh fetch on each start.
            getSupportLoaderManager().initLoader(0, null, this);
        } else {
            trReferralCode.setVisibility(View.GONE);
            referralCode.setVisibility(View.GONE);
            // Position 0 of the country spinner is the placeholder, so picking it resets the
            // dependent spinners.
            this.countryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String countryName = parent.getItemAtPosition(position).toString();
                    if (position == 0) {
                        onCountryNotSelected();
                    } else {
                        onCountrySelected(countryName);
                        // Only Saudi Arabia shows the vehicle number and plate letter rows; every
                        // other country hides them.
                        if (!countryName.equals("Saudi Arabia")) {
                            vehicleDetails.setVisibility(View.GONE);
                            plateLettersTitle.setVisibility(View.GONE);
                            plateLettersList.setVisibility(View.GONE);
                        } else {
                            vehicleDetails.setVisibility(View.VISIBLE);
                            plateLettersTitle.setVisibility(View.VISIBLE);
                            plateLettersList.setVisibility(View.VISIBLE);
                        }
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    onCountryNotSelected();
                }
            });

            this.cityList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position == 0) {
                        onCityNotSelected();
                    } else {
                        onCitySelected(parent.getItemAtPosition(position).toString());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    onCityNotSelected();
                }
            });

            this.myCalendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel();
                }

            };

            dateOfBirth.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DatePickerDialog dialog = new DatePickerDialog(RegistrationActivity.this, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH));
                    dialog.getDatePicker().setMaxDate(Utils.getDatePickerDateAfterToday(-18));
                    dialog.getDatePicker().setMinDate(Utils.getDatePickerDateAfterToday(-100));
                    dialog.show();

                }
            });

            this.username.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Typing the first username character fills an empty phone field with "+" and
                    // the dialing code, e.g. "+44" for code "44"; a phone field that already has
                    // text is left alone, and an emptied username clears the phone.
                    if (s != null && !s.equals("")) {
                        if (s.length() != 0) {
                            String subS = s.toString().substring(0, 1);
                            String addS = s.toString();
                            // Prefill the phone field with the country dialing code
                            if (countryCode != null && !TextUtils.isEmpty(countryCode) && TextUtils.isEmpty(phone.getText())) {
                                addS = "+".concat(countryCode);
                                phone.setText(addS);
                            }
                        } else {
                            phone.setText("");
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Until the catalog arrives and a country is chosen, the city spinner is disabled and
            // the cab type and company spinners are hidden.
            this.cityList.setEnabled(false);
            this.cabTypes.setVisibility(View.GONE);
            this.companyName.setVisibility(View.GONE);
            loadCityCabs();
        }
        if (!isCabDriver) {
            this.password.setInputType(2);
        }
        loadCompanies();
    }

    /**
     * On Android 6.0 and later asks for storage read and write separately, with request codes 725
     * and 726; earlier versions grant them at install.
     */
    private void checkAndAskPermission() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 725);
                    }
                    if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 726);
                    }
                }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 725:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            case 726:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    /**
     * The only loader here is id 0, so the id is not checked.
     */
    @Override
    public androidx.loader.content.Loader<RegistrationData> onCreateLoader(int id, Bundle args) {
        return new LoadCurrentDriverData(this);
    }

    /**
     * Null data means the fetch failed inside LoadCurrentDriverData, so the screen closes after a
     * toast.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<RegistrationData> loader, RegistrationData data) {
        this.progressDialog.dismiss();
        if (data == null) {
            toastFactory.generate(getString(R.string.error_during_downloading_the_profile_data), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            fillRegistrationForm(data);
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor != null){
            cursor.close();
        }

    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<RegistrationData> loader) {

    }

    /**
     * Keeps the camera target across recreation; onRestoreInstanceState reads it back.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable("capture_uri", mUri);
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mUri = savedInstanceState.getParcelable("capture_uri");
    }

    /**
     * Does not call super: back first leaves the register panel, and only from the profile panel
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (registerDetails.getVisibility() == View.VISIBLE) {
            profileDetails.setVisibility(View.VISIBLE);
            registerDetails.setVisibility(View.GONE);
        } else if (profileDetails.getVisibility() == View.VISIBLE){
            finish();
        }
    }

    /**
     * Deletes the slot's object from S3 in the background, hides its thumbnail and blanks its name
     * and link, so a later submit sends empty strings for that slot.
     */
    public void removeImage(int photoIndex) {
        if (photoIndex==1) {
            removeImageAmazon(name1);
            img_upload.setVisibility(View.GONE);
            name1="";
            link1="";
        }
        else if (photoIndex==2) {
            removeImageAmazon(name2);
            img_upload2.setVisibility(View.GONE);
            name2="";
            link2="";
        }
        else if (photoIndex==3) {
            removeImageAmazon(name3);
            img_upload3.setVisibility(View.GONE);
            name3="";
            link3="";
        }
    }
}
