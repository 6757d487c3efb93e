/*
 * Persists app data in two private SharedPreferences files. "Passenger_Profile" holds the profile
 * fields and the first-time flag through static methods. "PRODUCT_APP" holds saved rides as a
 * single Gson JSON array under "Product_Favorite" through instance methods. addFavorite reads the
 * whole list, appends one ride and rewrites it.
 */
package com.dorsaza.cash;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferenceStore {

    /**
     * Saves the passenger's profile information to the device's preferences.
     */
    public static void saveProfile(Context context, PassengerProfile profile) {

        SharedPreferences sharedPref = context.getSharedPreferences("Passenger_Profile", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = sharedPref.edit();

        // Keys come from ProfileKey.toString(), not the constant names, so renaming a returned
        // string orphans data already stored on devices.
        prefsEditor.putString(ProfileKey.ID.toString(), profile.getId());
        prefsEditor.putString(ProfileKey.FIRST_NAME.toString(), profile.getFirstName());
        prefsEditor.putString(ProfileKey.LAST_NAME.toString(), profile.getLastName());
        prefsEditor.putString(ProfileKey.MOBILE_NUMBER.toString(), profile.getMobileNumber());
        prefsEditor.putString(ProfileKey.EMAIL.toString(), profile.getEmail());

        // commit writes synchronously on the calling thread; its boolean result is ignored.
        prefsEditor.commit();
    }

    public static void setFirstTime(Context context, boolean val) {

        SharedPreferences sharedPref = context.getSharedPreferences("Passenger_Profile", Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = sharedPref.edit();

        prefsEditor.putBoolean(ProfileKey.FIRST_TIME.toString(), val);

        prefsEditor.commit();
    }

    public static boolean isFirstTime(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("Passenger_Profile", Context.MODE_PRIVATE);

        // Defaults to true, so the app counts as first-run until setFirstTime(context, false) has
        // been committed.
        return sharedPref.getBoolean(ProfileKey.FIRST_TIME.toString(), true);
    }

    /**
     * Loads the passenger's profile information from the device's preferences.
     */
    public static PassengerProfile loadProfile(Context context) {

        PassengerProfile profile = new PassengerProfile();

        SharedPreferences sharedPref = context.getSharedPreferences("Passenger_Profile", Context.MODE_PRIVATE);

        // Missing keys default to "", so a profile that was never saved loads with every field set
        // to an empty string rather than null.
        profile.setId(sharedPref.getString(ProfileKey.ID.toString(), ""));
        profile.setMobileNumber(sharedPref.getString(ProfileKey.MOBILE_NUMBER.toString(), ""));
        profile.setFirstName(sharedPref.getString(ProfileKey.FIRST_NAME.toString(), ""));
        profile.setLastName(sharedPref.getString(ProfileKey.LAST_NAME.toString(), ""));
        profile.setEmail(sharedPref.getString(ProfileKey.EMAIL.toString(), ""));

        return profile;
    }

    /**
     * Each constant overrides toString to give its preference key, for example MOBILE_NUMBER maps
     * to "mobile". name() still returns the constant name, so lookups must use toString().
     */
    public enum ProfileKey {
        ID {
            @Override
            public String toString() {
                return "id";
            }
        },
        FIRST_NAME {
            @Override
            public String toString() {
                return "first_name";
            }
        },
        LAST_NAME {
            @Override
            public String toString() {
                return "last_name";
            }
        },
        MOBILE_NUMBER {
            @Override
            public String toString() {
                return "mobile";
            }
        },
        EMAIL {
            @Override
            public String toString() {
                return "email";
            }
        },
        FIRST_TIME {
            @Override
            public String toString() {
                return "first_time";
            }
        },
    }

    /**
     * Get the saved favorites from private shared preferences
     */
    public ArrayList<SavedRide> loadFavorites(Context context) {

        // Returns null, not an empty list, when nothing has been saved; callers must check, as
        // addFavorite does.
        ArrayList<SavedRide> favorites = null;

        SharedPreferences sharedPref = context.getSharedPreferences("PRODUCT_APP", Context.MODE_PRIVATE);

        if (sharedPref.contains("Product_Favorite")) {
            String jsonFavorites = sharedPref.getString("Product_Favorite", null);
            Gson gson = new Gson();
            // Gson can only produce a fixed array here, so it is copied into an ArrayList that can
            // grow.
            SavedRide[] favoriteItems = gson.fromJson(jsonFavorites,
                    SavedRide[].class);

            favorites = new ArrayList<SavedRide>(
                    Arrays.asList(favoriteItems));
        }

        return favorites;

    }

    /**
     * Add the product to the private shared preferences
     */
    public void addFavorite(Context context, SavedRide product) {
        // Read-modify-write with no duplicate check: adding the same ride twice stores it twice.
        List<SavedRide> favorites = loadFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<SavedRide>();

        favorites.add(product);
        saveFavorites(context, favorites);
    }

    public void saveFavorites(Context context, List<SavedRide> favorites) {
        SharedPreferences sharedPref = context.getSharedPreferences("PRODUCT_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        Gson gson = new Gson();
        // The whole list is serialised and replaces the previous value, so passing a shorter list
        // deletes the missing entries.
        String jsonFavorites = gson.toJson(favorites);

        editor.putString("Product_Favorite", jsonFavorites);

        editor.commit();
    }
}
