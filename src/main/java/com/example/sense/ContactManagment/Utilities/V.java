/*
 * Logging helpers that write to Android's Log with the tag "applog_" plus the caller's
 * "(File.java:line)", found from the thread's stack trace. The message is shortened to 150
 * characters and has a leading app-storage path cut out. Each log method returns msg unchanged, so
 * a call can wrap a string in place. Two overloads show a cancelable alert dialog.
 */
package com.example.sense.ContactManagment.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class V {

    /**
     * Carries one log call's output: the fixed tag prefix, the trimmed message and the caller
     * location.
     */
    private static class Info{
        final String append = "applog_";
        String result= "", tag="";
    }

    public static String logOK(Thread currentThread, String msg) {
        // The name given here must match this method's name, because getInfo finds the caller by
        // looking for that name in the stack.
        Info info =  getInfo(currentThread,msg,"logOK");
        Log.i(info.append+info.tag," Success.. "+">..."+info.result+"...@");
        return msg;
    }

    public static String logError(Thread currentThread, String msg) {
        Info info =  getInfo(currentThread,msg,"logError");
        Log.e(info.append+info.tag," Error.. "+">..."+info.result+"...@");
        return msg;
    }

    public static String logInfo(Thread currentThread, String msg) {
        Info info =  getInfo(currentThread,msg,"logInfo");
        Log.i(info.append+info.tag," Info.. "+">..."+info.result+"...@");
        return msg;
    }

    public static String logWarning(Thread currentThread, String msg) {
        Info info =  getInfo(currentThread,msg,"logWarning");
        Log.w(info.append+info.tag," Warning.. "+">..."+info.result+"...@");
        return msg;
    }

    /**
     * The level comes from the first marker found, checked in the order ERROR_, SUCCESS_,
     * WARNING_, INFO_. For example, "SUCCESS_SAVED" is logged as a Success at info level. A
     * message with none of these markers is not logged but is still returned.
     */
    public static String logResult(Thread currentThread, String msg) {
        Info info =  getInfo(currentThread,msg,"logResult");
        if(msg.contains("ERROR_"))
            Log.e(info.append+info.tag," Error.. "+">..."+info.result+"...@");
        else if(msg.contains("SUCCESS_"))
            Log.i(info.append+info.tag," Success.. "+">..."+info.result+"...@");
        else if(msg.contains("WARNING_"))
            Log.w(info.append+info.tag," Warning.. "+">..."+info.result+"...@");
        else if(msg.contains("INFO_"))
            Log.i(info.append+info.tag," Info.. "+">..."+info.result+"...@");
        return msg;
    }

    public static void showAlertMessage(Activity activity, String title, String message){


        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();

    }
    /**
     * An Activity argument binds to the overload above at compile time; any other Context comes
     * here.
     */
    public static void showAlertMessage(Context context, String title, String message){


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.show();

    }



    private static Info getInfo(Thread currentThread, String msg, String log) {
        Info info = new Info();
        // A null thread or message gives an empty tag and result, so the line is still logged,
        // just blank.
        if(currentThread==null || msg==null) {
            info.result = "";
            info.tag ="";
            return info;
        }
        try {
            // the caller of the log method sits just after it in the stack trace
            StackTraceElement[] elements = currentThread.getStackTrace();
            String track = "";
            // The loop keeps the last frame that matches the method name, and the frame after it
            // is the caller. For example, logError called from deleteFolderFiles gives a tag such
            // as "(U.java:90)".
            for (int i = 0; i < elements.length; i++) {
                if (elements[i].getMethodName().equals(log)) {
                    track = "(" + elements[i + 1].getFileName() + ":" + elements[i + 1].getLineNumber()+")";
                }
            }


                final String folderName = "/data/user/";
                final String index = "files";
                // Cuts from the first "/data/user/" up to the first "files".
                // "/data/user/0/pkg/files/a.jpg" becomes "files/a.jpg". If "files" is absent or
                // comes first, substring throws and the catch leaves both result and tag empty.
                if (msg.contains(folderName))
                    msg = msg.replace(msg.substring(msg.indexOf(folderName), msg.indexOf(index)), "");

            info.result = msg;
            // Messages of 150 characters or more are cut to exactly the first 150.
            if(info.result.length()>=150)
                info.result = info.result.substring(0,150);
            info.tag = track;
        }catch (Exception e){e.printStackTrace();}
        return info;
    }


}
