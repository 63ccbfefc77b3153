/*
 * Static helpers for an Android app: share and rating prompts, opening web or store pages, copying
 * resources and streams to files with RxJava, listing launcher apps, trimming file names, and
 * loading game and promoted-app data kept in the default SharedPreferences. Most literal text is
 * produced at run time by EnigmaUtils.enigmatization, including messages, preference keys, intent
 * actions, regexes and charsets. onExit and rateDialog hand off to rate, which reaches
 * goToGooglePlay; redirectTo chooses goToUrl or goToMarket through isUrl. loadGames chains
 * loadJSONFromAsset and showNotification, and isAuthorized builds on getInstalledApps. The shared
 * state is the default SharedPreferences, whose boolean flags decide which prompt onExit shows.
 */
package com.custom.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.RawRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvalix.enigma.EnigmaUtils;
import com.custom.gamelist.GamesListActivity;
import com.custom.model.App;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seleuco.mame4droid.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class Utils
{
    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private Utils()
    {

    }
    /**
     * Log tag used by the file helpers, computed once when the class is loaded.
     */
    private static final String TAG = EnigmaUtils.enigmatization(new byte[]{});

    /**
     * Clears a preference flag, then opens a share chooser with a plain ACTION_SEND intent.
     * startActivity is called on the given context and no FLAG_ACTIVITY_NEW_TASK is added, so an
     * Activity context is expected here.
     */
    public static void share(Context context)
    {
        // The flag is written before the chooser appears, so it is cleared even if the user
        // cancels the chooser; apply() saves it asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                EnigmaUtils.enigmatization(new byte[]{}),
                false).apply();
        // create the send intent

        Intent shareIntent = new Intent(
                Intent.ACTION_SEND);

        // assign mime type
        shareIntent.setType(EnigmaUtils.enigmatization(new byte[]{}));
        // The body joins text pieces with this app's label, loaded through PackageManager, and its
        // own package name, so the shared message always refers to the installed app.
        String extraText = EnigmaUtils.enigmatization(new byte[]{}) + context.getApplicationInfo().loadLabel(
                context.getPackageManager()).toString() + EnigmaUtils.enigmatization(
                new byte[]{}) + EnigmaUtils.enigmatization(
                new byte[]{})
                        + context.getApplicationContext().getPackageName() + EnigmaUtils.enigmatization(
                new byte[]{});

        // this will be the subject

        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                             EnigmaUtils.enigmatization(new byte[]{}));

        shareIntent.putExtra(Intent.EXTRA_TEXT,
                             extraText);


        // createChooser shows the app picker on every call instead of reusing a remembered default
        // target.
        context.startActivity(Intent.createChooser(shareIntent,
                                                   EnigmaUtils.enigmatization(new byte[]{})));
    }

    /**
     * Splits the query into parameters with one regex, then splits each parameter into key and
     * value with a second regex. A parameter without a value maps to an empty string, and a
     * repeated key keeps its last value because HashMap.put overwrites. Only the first two pieces
     * of a parameter are used, so text after a second value separator is dropped. A null query
     * throws.
     */
    public static Map<String, String> getQueryMap(String query)
    {
        String[]            params = query.split(
                EnigmaUtils.enigmatization(new byte[]{}));
        Map<String, String> map    = new HashMap<>();
        for ( String param : params )
        {
            String[] pair = param.split(EnigmaUtils.enigmatization(new byte[]{}));
            // pair.length > 1 covers a key with no value. For example, a split result of one
            // element becomes key to "", and one of two elements becomes key to its value.
            map.put(pair[ 0 ],
                    pair.length > 1 ? pair[ 1 ] : "");
        }
        return map;
    }

    /**
     * Shows a rating dialog inflated from sub_rank_dialog. Its only button clears a preference
     * flag, then sends ratings above 3 to the store and answers lower ratings with a toast. No
     * negative button is set, so the dialog is closed with back or an outside tap.
     */
    public static void rateDialog(final Context context)
    {
        final AlertDialog.Builder alertDialog       = new AlertDialog.Builder(context);
        LayoutInflater            layoutInflater    = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The null root is acceptable because the dialog supplies the parent; the layout params of
        // the XML root are ignored.
        View                      dialogView        = layoutInflater.inflate(R.layout.sub_rank_dialog,
                                                                             null);
        final RatingBar           dialogRatingBar   = dialogView.findViewById(
                R.id.dialog_ratingbar);
        alertDialog.setView(dialogView);

        alertDialog.setPositiveButton("Rate", (dialogInterface, i) ->
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(
                    EnigmaUtils.enigmatization(new byte[]{}), false).apply();
            // The check is strictly greater than 3. A rating of 4 opens the store, while 3 shows
            // the toast.
            if ( dialogRatingBar.getRating() > 3 )
            {
                // The application context is enough here because goToGooglePlay adds
                // FLAG_ACTIVITY_NEW_TASK.
                rate(context.getApplicationContext(), context.getApplicationContext().getPackageName());
            }
            else
            {
                Toast.makeText(context,
                               EnigmaUtils.enigmatization(new byte[]{}),
                               Toast.LENGTH_SHORT).show();
            }

        });

        alertDialog.setMessage(R.string.Rating);
        alertDialog.create().show();
    }

    /**
     * Opens the store app for packageName and only logs a failure. Unlike goToMarket, it has no
     * web fallback, so without the store app nothing opens.
     */
    public static void rate(Context context, String packageName)
    {
        try
        {
            goToGooglePlay(context,
                           packageName);
        }
        catch ( Exception e )
        {
            Log.e(EnigmaUtils.enigmatization(new byte[]{}), e.getMessage());
        }
    }

    /**
     * Copies a raw resource to extractPath on the computation scheduler. autoConnect(0) starts the
     * work right away with no subscriber, and the Observable is not returned, so the caller cannot
     * wait for the result or see errors.
     */
    public static void extractFileToPath(Context context,
                                         String extractPath,
                                         @RawRes int resId)
    {
        //@formatter:off
        Observable.fromCallable(() ->
                                {
                                    // The resource stream is opened outside the try blocks and
                                    // closed near the end, after both the check path and the copy
                                    // path.
                                    InputStream in        = context.getResources().openRawResource(resId);
                                    File        outFile   = new File(extractPath);
                                    try
                                    {
                                        Log.d(TAG,
                                              EnigmaUtils.enigmatization(new byte[]{}) + in.available());
                                        Log.d(TAG,
                                              EnigmaUtils.enigmatization(new byte[]{})
                                                      + outFile.length());
                                        // An existing file whose length differs from available()
                                        // on the resource is treated as stale and deleted so it is
                                        // copied again. For example, a resource reporting 1000
                                        // bytes with a 700 byte file is recopied; a 1000 byte file
                                        // is kept.
                                        if ( outFile.exists() && in.available() != outFile.length() )
                                        {
                                            Log.d(TAG,
                                                  extractPath + EnigmaUtils.enigmatization(new byte[]{}));
                                            outFile.delete();
                                        }
                                    }
                                    catch ( IOException e )
                                    {
                                        Log.d(TAG,
                                              EnigmaUtils.enigmatization(new byte[]{}) + e.toString());
                                    }
                                    // The file still exists when the sizes matched or the delete
                                    // failed, and in both cases no copy happens.
                                    if ( !outFile.exists() )
                                    {

                                        // try-with-resources closes the output stream even when a
                                        // read or write throws.
                                        try ( OutputStream fos = new FileOutputStream(extractPath) )
                                        {
                                                // An 8 KB buffer. Each pass writes only bytesRead
                                                // bytes, so a 20000 byte resource is written as
                                                // 8192, 8192 and 3616 bytes.
                                                byte[]      data = new byte[ 8192 ];
                                                Log.d(TAG,
                                                      EnigmaUtils.enigmatization(new byte[]{}) + extractPath);
                                                int          bytesRead;
                                                while ( (bytesRead = in.read(data)) != -1 )
                                                {
                                                    // Logs once per chunk written.
                                                    Log.d(TAG,
                                                          EnigmaUtils.enigmatization(new byte[]{}) + extractPath);
                                                    fos.write(data,
                                                              0,
                                                              bytesRead);
                                                }
                                                fos.flush();
                                            }
                                        catch ( Exception e )
                                        {
                                            Log.d(TAG,
                                                  EnigmaUtils.enigmatization(new byte[]{}) + e.getCause());
                                            }
                                        }
                                    // Closing the input here covers both the copy and the skip
                                    // paths.
                                    in.close();
                                    // fromCallable is given null here.
                                    return null;
        }
                )
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .replay(1)
                .autoConnect(0);

        //@formatter:on
    }

    /**
     * Uses the same size check and copy as extractFileToPath, but for a stream supplied by the
     * caller. It emits a Boolean and does not start until the first subscriber arrives
     * (autoConnect(1)). replay(1) caches that Boolean, so later subscribers get the same result
     * without copying again. No scheduler is set, so the work runs on the subscribing thread.
     */
    public static Observable<Boolean> copyFile(InputStream in,
                                               String outFilePath)
    {
        return Observable.fromCallable(() ->
                                                                              {
                                                                                  Log.e(TAG,
                                                                                        EnigmaUtils.enigmatization(new byte[]{}));
                                                                                  File outFile = new File(outFilePath);
                                                                                  try
                                                                                  {
                                                                                          Log.d(TAG,
                                                                                                EnigmaUtils.enigmatization(new byte[]{}) + in.available());
                                                                                          Log.d(TAG,
                                                                                                EnigmaUtils.enigmatization(new byte[]{}) + outFile.length());
                                                                                          // Stale check: an existing file is deleted only when
                                                                                          // its length differs from the stream's available()
                                                                                          // count.
                                                                                          if ( outFile.exists() && in.available() != outFile.length() )
                                                                                          {
                                                                                              Log.d(TAG,
                                                                                                    outFilePath + EnigmaUtils.enigmatization(new byte[]{}));
                                                                                              outFile.delete();
                                                                                          }
                                                                                      }
                                                                                  catch ( IOException e )
                                                                                  {
                                                                                      Log.d(TAG,
                                                                                            EnigmaUtils.enigmatization(new byte[]{}) + e.toString());
                                                                                      // A size check failure emits false. The stream is
                                                                                      // closed only by the try below, so on this path and
                                                                                      // when an existing file is kept, closing it is left
                                                                                      // to the caller.
                                                                                      return false;
                                                                                  }

                                                                                  if ( !outFile.exists() )
                                                                                  {

                                                                                          // Declaring input = in as a resource makes this
                                                                                          // block close the caller's stream once copying ends.
                                                                                          try ( InputStream input = in; OutputStream fos = new FileOutputStream(outFilePath) )
                                                                                          {
                                                                                              byte[]      data = new byte[ 8192 ];
                                                                                              Log.d(TAG,
                                                                                                    EnigmaUtils.enigmatization(new byte[]{}) + outFilePath);
                                                                                              int          bytesRead;
                                                                                              while ( (bytesRead = input.read(data)) != -1 )
                                                                                              {
                                                                                                  Log.d(TAG,
                                                                                                        EnigmaUtils.enigmatization(new byte[]{}) + outFilePath);
                                                                                                  fos.write(data,
                                                                                                            0,
                                                                                                            bytesRead);
                                                                                              }
                                                                                              fos.flush();
                                                                                          }
                                                                                      catch ( Exception e )
                                                                                      {
                                                                                          Log.d(TAG,
                                                                                                EnigmaUtils.enigmatization(new byte[]{}) + e.getCause());
                                                                                              // Any copy failure emits false. A partly written
                                                                                              // file can remain at outFilePath.
                                                                                              return false;
                                                                                          }
                                                                                      }
                                                                                      // true covers both a finished copy and an existing
                                                                                      // file kept because its size matched.
                                                                                      return true;
                                                                                  }
        )
                .replay(1)
                .autoConnect(1);
    }

    /**
     * Deletes the file lazily and caches the outcome like copyFile. It emits true whenever
     * delete() returns without throwing, even when it returns false because the file is missing;
     * that boolean is only logged. false is emitted only when an exception is thrown.
     */
    public static Observable<Boolean> deleteFile(String fileLink)
    {
        return Observable.fromCallable(() ->
                                                                              {
                                                                                  File outFile = new File(fileLink);
                                                                                  try
                                                                                  {
                                                                                      final boolean delete = outFile.delete();
                                                                                      Log.e(TAG,
                                                                                            EnigmaUtils.enigmatization(new byte[]{}) + delete);
                                                                                      return true;
                                                                                  }
                                                                                  catch ( Exception e )
                                                                                  {
                                                                                      Log.e(TAG,
                                                                                            EnigmaUtils.enigmatization(new byte[]{})
                                                                                                    + e.getMessage());
                                                                                      return false;
                                                                                  }
                                                                              }
        )
                .replay(1)
                .autoConnect(1);
    }

    /**
     * Shows at most one exit prompt and returns true if it did, so the caller should hold off on
     * its own exit handling. The rating prompt comes first while the "Rate" flag is true. The
     * share prompt is shown only after "Rate" reads false and while "Share" is still true. false
     * means no dialog was shown.
     */
    public static boolean onExit(
            Context context,
            boolean isMainActivity)
    {
        final SharedPreferences pref       = PreferenceManager.getDefaultSharedPreferences(context);
        AlertDialog.Builder     ratingAlert = new AlertDialog.Builder(context);
        // Outside the main activity, a negative button is added that finishes the screen. The cast
        // requires context to be an Activity on that path.
        if ( !isMainActivity )
        {
            ratingAlert.setNegativeButton(EnigmaUtils.enigmatization(new byte[]{}),
                                          (dialogInterface,
                                           i) ->
                                          {
                                              ((Activity) context).finish();

                                          }
            );

        }

        // With a default of true, the rating prompt appears until this flag is stored as false.
        if ( pref.getBoolean("Rate", true) )
        {

            LayoutInflater      layoutInflater    = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View                dialogView        = layoutInflater.inflate(R.layout.sub_rank_dialog,
                                                                             null);

            final RatingBar     dialogRatingBar   = dialogView.findViewById(
                    R.id.dialog_ratingbar);

            ratingAlert.setView(dialogView)
                    .setPositiveButton("Rate", (dialogInterface, i) ->
                    {
                        // The button writes false under a key from EnigmaUtils.enigmatization, not
                        // under the literal "Rate" read above.
                        pref.edit().putBoolean(EnigmaUtils.enigmatization(new byte[]{}), false).apply();
                        // Same threshold as rateDialog: ratings above 3 open the store, the rest
                        // get a toast.
                        if ( dialogRatingBar.getRating() > 3 )
                        {
                            rate(context.getApplicationContext(), context.getApplicationContext().getPackageName());
                        }
                        else
                        {
                            Toast.makeText(context,
                                           EnigmaUtils.enigmatization(new byte[]{}),
                                           Toast.LENGTH_SHORT).show();
                        }
                    });

            ratingAlert.setMessage(R.string.Rating);
            ratingAlert.create().show();
            // true: a dialog is on screen and the exit is deferred to its buttons.
            return true;
        }
        else if ( pref.getBoolean("Share",
                                  true) )
        {

            // The Share button clears its flag, then calls share, which also writes its own flag
            // before opening the chooser.
            ratingAlert.setPositiveButton("Share",
                                          (dialog,
                                           which) ->
                                          {
                                              pref.edit().putBoolean(
                                                      EnigmaUtils.enigmatization(new byte[]{}),
                                                      false).apply();
                                              share(context);
                                          }
            );
            ratingAlert.setMessage(EnigmaUtils.enigmatization(new byte[]{}));
            ratingAlert.create().show();
            return true;
        }
        // Neither flag is set, so the caller goes on with its normal exit.
        return false;
    }

    /**
     * Routes value by isUrl. A value that matches the URL regex opens in a viewer; anything else
     * is treated as a package name for the store.
     */
    public static void redirectTo(Context context,
                                  String value)
    {
        if ( isUrl(value) )
        {
            goToUrl(context,
                    value);
        }
        else
        {
            goToMarket(context,
                       value);
        }
    }

    /**
     * Starts an activity for the URI using the action from EnigmaUtils.enigmatization.
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. Any startActivity exception
     * goes to the caller, including the fallback inside goToMarket.
     */
    public static void goToUrl(Context context,
                               String url)
    {
        Intent i = new Intent(EnigmaUtils.enigmatization(new byte[]{}),
                              Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * The pattern is compiled on each call. matches() requires the whole string to fit the regex,
     * not just part of it, and a null url throws.
     */
    public static boolean isUrl(String url)
    {

        String regex = EnigmaUtils.enigmatization(new byte[]{});

        return Pattern.compile(regex).matcher(url).matches();
    }

    /**
     * Tries the store app first, and on ActivityNotFoundException falls back to a web address made
     * of a prefix and packageName. Other exceptions are not caught.
     */
    public static void goToMarket(Context context,
                                  String packageName)
    {
        try
        {
            goToGooglePlay(context,
                           packageName);

        }
        catch ( ActivityNotFoundException anfe )
        {
            goToUrl(context,
                    EnigmaUtils.enigmatization(new byte[]{}) + packageName);
        }
    }

    /**
     * setClassName pins one explicit component, so only that app can handle the intent. When that
     * app is missing, startActivity throws ActivityNotFoundException, which goToMarket catches and
     * rate logs.
     */
    private static void goToGooglePlay(Context context,
                                       String packageName)
    {
        Intent intentToOpenMarket = new Intent(EnigmaUtils.enigmatization(new byte[]{}));
        intentToOpenMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentToOpenMarket.setClassName(
                EnigmaUtils.enigmatization(new byte[]{}),
                EnigmaUtils.enigmatization(new byte[]{}));
        intentToOpenMarket.setData(Uri.parse(EnigmaUtils.enigmatization(new byte[]{}) + packageName));
        context.startActivity(intentToOpenMarket);
    }

    /**
     * Collects the package name of each activity that answers MAIN with LAUNCHER, optionally
     * skipping system apps. A package with several launcher activities appears once per activity,
     * because duplicates are not removed. Newer platforms return only packages visible to this
     * app.
     */
    public static List<String> getInstalledApps(Context activityContext,
                                                boolean skipSystemPackages)
    {

        List<String> packageNames = new ArrayList<>();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN,
                                       null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> pkgAppsList = activityContext.getPackageManager()
                .queryIntentActivities(mainIntent,
                                       0);
        for ( ResolveInfo resolveInfo : pkgAppsList )
        {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if ( skipSystemPackages )
            {
                if ( !isSystemPackage(resolveInfo) )
                {
                    packageNames.add(activityInfo.applicationInfo.packageName);
                }
            }
            else
            {
                packageNames.add(activityInfo.applicationInfo.packageName);
            }
        }
        return packageNames;
    }

    private static boolean isSystemPackage(ResolveInfo resolveInfo)
    {
        // A set FLAG_SYSTEM bit in the owning application's flags marks the package as a system
        // app.
        return ( resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) != 0;
    }

    /**
     * Turns a path or URL into a short display name. It takes the last path segment, URL-decodes
     * it, cuts it at a query marker when one is present, and drops the suffix after the last
     * separator. Decoding runs first, so an encoded question mark counts as a query marker.
     */
    public static String getDisplayName(String url)
    {
        File   file     = new File(url);
        String fileName = file.getName();
        try
        {
            fileName = URLDecoder.decode(fileName,
                                         EnigmaUtils.enigmatization(new byte[]{}));
        }
        catch ( UnsupportedEncodingException e )
        {
            // If the charset is unsupported, the name stays undecoded and the trimming below goes
            // on.
            e.printStackTrace();
        }
        if ( fileName.contains("?") )
            fileName = fileName.substring(0,
                                          fileName.lastIndexOf(EnigmaUtils.enigmatization(new byte[]{})));
        int posToUse = fileName.lastIndexOf(EnigmaUtils.enigmatization(new byte[]{}));
        // Only a separator found past index 1 trims the name. A match at index 5 keeps the first 5
        // characters, while a match at index 0 or 1 leaves the name whole.
        if ( posToUse > 1 )
            fileName = fileName.substring(0,
                                          posToUse);
        return fileName;
    }

    /**
     * Lists the raw resource names by reflecting over the generated R.raw constants and skipping
     * five names from EnigmaUtils.enigmatization. The results are resource entry names, not file
     * paths.
     */
    public static List<String> getRawFilesNames()
    {
        List<String> filesToIgnore          = Arrays.asList(EnigmaUtils.enigmatization(new byte[]{}),
                                                            EnigmaUtils.enigmatization(new byte[]{}),
                                                            EnigmaUtils.enigmatization(new byte[]{}),
                                                            EnigmaUtils.enigmatization(new byte[]{}),
                                                            EnigmaUtils.enigmatization(new byte[]{}));
        // getFields() does not guarantee any order, so callers should not depend on the order of
        // the returned list.
        Field[]             fields                  = R.raw.class.getFields();
        List<String>        names                   = new ArrayList<>();
        for ( Field f : fields )
        {
            String filename = f.getName();
            if ( !filesToIgnore.contains(filename) )
                names.add(filename);
        }
        return names;
    }

    /**
     * Returns a one-element list that cannot be modified.
     */
    public static List<String> getZipFilesToIgnore()
    {
        return Collections.singletonList(EnigmaUtils.enigmatization(new byte[]{}));
    }

    /**
     * Runs only when "unUsedRemoteGames" holds text. It stores the bundled games.json under
     * "local_remote_games", copies the pending list into "remoteGames", posts a notification and
     * sets "should_load_games" to false. "unUsedRemoteGames" is not cleared here, so each call
     * while it is set repeats this work.
     */
    public static void loadGames(Context context)
    {
        final SharedPreferences prefs     = PreferenceManager.getDefaultSharedPreferences(context);
        String                  remoteGames = prefs.getString("unUsedRemoteGames", "");
        if ( remoteGames.isEmpty() ) return;


        final SharedPreferences.Editor edit = prefs.edit();
        // If the asset cannot be read, loadJSONFromAsset returns null, and putString with null
        // removes the key.
        edit.putString("local_remote_games", loadJSONFromAsset(context, "games.json")).apply();
        // The non-empty check above means the stored pending list is copied; the default is only a
        // fallback for the lookup.
        edit.putString("remoteGames",
                       prefs.getString("unUsedRemoteGames", EnigmaUtils.enigmatization(new byte[]{}))).apply();

        showNotification(context.getString(R.string.notification_update_games), context);
        prefs.edit().putBoolean("should_load_games",  false).apply();
    }

    /**
     * Reads a whole asset into a string using a charset from EnigmaUtils.enigmatization. It
     * returns null on IOException, for example when the asset is missing.
     */
    public static String loadJSONFromAsset( Context context, String filename )
    {
        String json = null;
        try
        {

            InputStream is = context.getAssets().open(filename);

            // available() is taken as the full asset size, and a single read fills a buffer of
            // that size.
            int size =  is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, EnigmaUtils.enigmatization(new byte[]{}));

        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Returns true only when no non-system launcher package contains the searched text and more
     * than one such package exists. The loop stops at the first match. For example, [a, b] with no
     * match gives true, a single package gives false, and any match gives false.
     */
    public static boolean isAuthorized( final Context context )
    {
        List<String> apps = Utils.getInstalledApps(
                context,
                true);
        String searched   = EnigmaUtils.enigmatization(new byte[]{});
        boolean contains  = false;
        int     i         = 0;
        while ( !contains && i < apps.size() )
        {
            contains = apps.get(i).contains(searched);
            i++;
        }

        return !contains && apps.size() > 1;
    }

    /**
     * Posts notification id 1 that opens this app's launch intent over the parent chain of
     * GamesListActivity, with body as its text. If the package has no launch intent, it returns
     * without notifying. Because the id is fixed, each call replaces the previous notification.
     */
    public static void showNotification( final String body, final Context context )
    {
        final Intent launchIntent = context.getPackageManager().
                getLaunchIntentForPackage(context.getPackageName());

        if (launchIntent == null)
        {
            return;
        }
        launchIntent.putExtra(EnigmaUtils.enigmatization(new byte[]{}),
                              EnigmaUtils.enigmatization(new byte[]{}));
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(GamesListActivity.class);
        stackBuilder.addNextIntent(launchIntent);
        final PendingIntent notificationIntent   = stackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager   notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        String channelId        = EnigmaUtils.enigmatization(new byte[]{});
        // The builder starts with no channel, and setChannelId below gives both branches the same
        // channel id.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                                                                                        (String) null);
        notificationBuilder.setContentTitle(EnigmaUtils.enigmatization(new byte[]{}))
                .setSmallIcon(R.drawable.icon)
                .setContentIntent(notificationIntent)
                .setAutoCancel(true)
                .setContentText(body);
        // Android O and later put importance, lights and vibration on the channel.
        // createNotificationChannel with an existing id keeps the original settings and can only
        // update fields such as name and description.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {

            final NotificationChannel channel = new NotificationChannel(channelId,
                                                                         context.getString(R.string.app_name),
                                                                         NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(body);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            // The vibration pattern is an empty array.
            channel.setVibrationPattern(new long[]{ });
            notificationManager.createNotificationChannel(channel);
        }
        else
        {
            // Before O there are no channels, so priority, color, vibration and lights go on the
            // builder. The title set earlier is replaced with the app name.
            notificationBuilder.setContentTitle(context.getString(R.string.app_name))
                    .setPriority(Notification.PRIORITY_LOW)
                    .setColor(ContextCompat.getColor(context, R.color.transparent))
                    .setVibrate(new long[]{ 100, 250 })
                    .setLights(Color.YELLOW, 500, 5000);
        }
        // setChannelId has no effect before O.
        notificationBuilder.setChannelId(channelId);
        notificationManager.notify(1, notificationBuilder.build());
    }



    /**
     * Shows an appcompat dialog with a vertical RecyclerView of appList, each item drawn with the
     * card layout through AppAdapter. Tapping an item opens its link only when the link starts
     * with the store details prefix; otherwise a toast is shown. The negative button's empty
     * listener relies on the dialog dismissing itself.
     */
    public static void moreGames( Context context, List<App> appList )
    {
        // run a new instance of AlertDialog
        final androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(
                context
        );
        alertDialog.setTitle(R.string.similarApps);
        LayoutInflater      layoutInflater    = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.
                inflate(R.layout.recycler_view_apps, null);
        final AppAdapter adapter = new AppAdapter(view.getContext(), appList,

                                               R.layout.card, app ->
        {
            final String link = app.getLink();

            // The prefix check is an exact, case-sensitive match, so an http link or another host
            // falls to the toast.
            if ( link.startsWith("https://play.google.com/store/apps/details?id=") )
                Utils.goToUrl(view.getContext(), link);
            else
             {
                 Toast.makeText(view.getContext(), EnigmaUtils.enigmatization(new byte[]{}), Toast.LENGTH_LONG).show();
             }
        });

        RecyclerView recyclerView = view.findViewById(R.id.catlist);

        // LinearLayoutManager is vertical by default.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        alertDialog.setView(view);
        alertDialog.setNegativeButton(EnigmaUtils.enigmatization(new byte[]{}),

                                      (dialogInterface,
                                       i) ->
                                      {
                                      }
        );
        alertDialog.create().show();
    }

    /**
     * Parses the JSON list stored under "promoteApps" into App objects with Gson and returns a new
     * mutable list. A null or empty value gives an empty list. Malformed JSON throws from fromJson
     * to the caller.
     */
    public static List<App> getAppsList( Context context)
    {
        final SharedPreferences prefs           = PreferenceManager.getDefaultSharedPreferences(context);
        String                 appsJson         = prefs.getString(
                "promoteApps",
                EnigmaUtils.enigmatization(new byte[]{ }));
        List<App>              apps              = new ArrayList<>();
        if ( appsJson != null && !appsJson.isEmpty() )
        {
            Gson    gson    = new Gson();

            // The anonymous TypeToken subclass keeps the List<App> element type that erasure would
            // otherwise lose, so Gson builds App objects rather than generic maps.
            Type type = new TypeToken<List<App>>()
            {
            }.getType();
            List<App> parsed = gson.fromJson(appsJson, type);
            apps.addAll(parsed);

        }
        return apps;
    }
}
