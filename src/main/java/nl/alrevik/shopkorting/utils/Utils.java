package nl.alrevik.shopkorting.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;

public class Utils {

    /**
     * Every key below is concatenated from this prefix once, when the class loads, so reassigning
     * it later does not change them.
     */
    public static String key = "nl.alrevik.shopkorting.";

    public static String getShared = key + "shared";
    public static String usernameKey = key + "username";
    public static String passwordKey = key + "password";
    public static String loggedInKey = key + "loggedin";
    public static String firstName = key + "firstname";
    public static String lastName = key + "lastname";
    public static String accountNumber = key + "accountnumber";

    /**
     * Shows an dialog box with two buttons and calls the function defined in caller.
     */
    public static void createDialog(Activity activity, String message, String positiveString, String negativeString, final CallBack positiveButton, final CallBack negativeButton,  boolean cancelable) {

        // The dialog attaches to this activity's window, so show() needs the activity to be
        // running.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);

        builder.setPositiveButton(positiveString,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The callback is only used on click, so a null positiveButton passes
                        // creation and fails when the button is pressed.
                        positiveButton.callbackCall();
                    }
                });

        builder.setNegativeButton(negativeString,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        negativeButton.callbackCall();
                    }
                });

        // With false, back and outside touches do not dismiss the dialog, so a button press is the
        // only way out.
        builder.setCancelable(cancelable);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows an dialog box with two buttons; the positive button calls the function defined in caller,
     * the negative button closes the dialog.
     */
    public static void createDialog(Activity activity, String message, String positiveString, String negativeString, final CallBack positiveButton,  boolean cancelable) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);

        builder.setPositiveButton(positiveString,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        positiveButton.callbackCall();
                    }
                });

        builder.setNegativeButton(negativeString,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // cancel() only dismisses the dialog. No caller code runs for this button.
                        dialog.cancel();
                    }
                });

        builder.setCancelable(cancelable);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows an dialog box with a single button and calls the function defined in caller.
     */
    public static void createDialog(Activity activity, String message, String buttonString, final CallBack positiveButton,  boolean cancelable) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);

        builder.setPositiveButton(buttonString,
        new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                positiveButton.callbackCall();
            }
        });

        builder.setCancelable(cancelable);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows an dialog box with a single button, pressing will close dialog.
     */
    public static void createDialog(Activity activity, String message, String buttonString) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);

        builder.setPositiveButton(buttonString,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // setCancelable is never called here, so the Builder default applies and back or outside
        // touches also close the dialog.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows an dialog box with a single button, pressing will close dialog.
     */
    public static void createDialog(Activity activity, String message, String buttonString, String title) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(buttonString,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Encodes a normal string to base64.
     */
    public static String encodeString(String normalString){
        // getBytes() and new String() both use the platform default charset. The round trip holds
        // only while encoding and decoding run with the same one. DEFAULT flags add a trailing
        // newline and wrap long output, so "abc" (3 bytes) becomes "YWJj\n" (4 characters plus the
        // newline).
        return Base64.encodeToString(normalString.getBytes(), Base64.DEFAULT);
    }

    /**
     * Decodes a base64 string to a normal string.
     */
    public static String decodeString(String encodedString){
        // A null argument or malformed Base64 input makes this throw rather than return a value.
        return new String(Base64.decode(encodedString, Base64.DEFAULT));
    }
}
