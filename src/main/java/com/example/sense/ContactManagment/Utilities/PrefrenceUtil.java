/*
 * Stores and reads single typed values in the app's private "APP_PREFERENCES" SharedPreferences
 * file. Each setter opens an editor, puts one value under the key and commits. Each getter returns
 * the stored value, or the caller's default when the key is absent.
 */
package com.example.sense.ContactManagment.Utilities;

import android.content.Context;
import android.content.SharedPreferences;


/*Prefrences Utilities*/
public class PrefrenceUtil {


    /**
     * putString replaces whatever value the key held before, whatever its type.
     */
    public static void setString(Context context, String key, String value){
        // Every method uses the "APP_PREFERENCES" file in private mode. commit() writes
        // synchronously on the calling thread, and its result is ignored.
        SharedPreferences.Editor spe = context.getSharedPreferences("APP_PREFERENCES",Context.MODE_PRIVATE).edit();
        spe.putString(key,value);
        spe.commit();

    }

    public static void setInt(Context context, String key, int value){
        SharedPreferences.Editor spe = context.getSharedPreferences("APP_PREFERENCES",Context.MODE_PRIVATE).edit();
        spe.putInt(key,value);
        spe.commit();

    }

    public static void setLong(Context context, String key, Long value){
        SharedPreferences.Editor spe = context.getSharedPreferences("APP_PREFERENCES",Context.MODE_PRIVATE).edit();
        // value is unboxed for putLong, so a null Long throws NullPointerException. The same holds
        // for a null Boolean in setBoolean.
        spe.putLong(key,value);
        spe.commit();

    }

    public static void setBoolean(Context context, String BooleanName, Boolean BooleanValue){

        SharedPreferences.Editor spe = context.getSharedPreferences("APP_PREFERENCES",Context.MODE_PRIVATE).edit();
        spe.putBoolean(BooleanName,BooleanValue);
        spe.commit();
    }
    // **************
    public static boolean getBoolean(Context context , String BooleanName, Boolean defaultValue){

        SharedPreferences settings = context.getSharedPreferences("APP_PREFERENCES",Context.MODE_PRIVATE);
        // defaultValue is unboxed, so passing null throws NullPointerException even when the key
        // exists.
        return settings.getBoolean(BooleanName, defaultValue);
    }


    // **************
    public static int getInt(Context context, String key,int defaultValue){

        SharedPreferences settings = context.getSharedPreferences("APP_PREFERENCES",Context.MODE_PRIVATE);
        // Reading a key stored under another type, such as one written by setLong, throws
        // ClassCastException.
        return settings.getInt(key, defaultValue);
    }

    // **************
    public static Long getLong(Context context, String key,Long defaultValue){

        SharedPreferences settings = context.getSharedPreferences("APP_PREFERENCES",Context.MODE_PRIVATE);
        // The primitive result is boxed back into a Long. A null defaultValue throws on unboxing.
        return settings.getLong(key, defaultValue);
    }

    // **************
    public static String getString(Context context, String key,String defaultValue){

        SharedPreferences settings = context.getSharedPreferences("APP_PREFERENCES",Context.MODE_PRIVATE);
        // Unlike the other getters, a null default is allowed here and is returned as is when the
        // key is absent.
        return settings.getString(key, defaultValue);
    }


}
