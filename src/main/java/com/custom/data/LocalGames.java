/*
 * Builds the list of locally stored games by scanning the app's private files directory on every
 * call, with nothing cached. Each file whose name passes isGame becomes a DataModel. Its display
 * name comes from a companion file read by getStoredRomNameIfAny, or else falls back to the
 * derived file name.
 */
package com.custom.data;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.custom.model.DataModel;
import com.custom.utilities.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import static com.garvalix.enigma.EnigmaUtils.enigmatization;

public class LocalGames {

    public static List<DataModel> get(@NonNull Context context) {
        File[] files = context.getFilesDir().listFiles();
        List<DataModel> data = new ArrayList<>();
        // listFiles returns null when the directory cannot be read, so the caller gets an empty
        // list instead of an exception.
        if (files == null) return data;
        for (File file : files) {
            String fileName = file.getName();
            if (!isGame(fileName)) continue;
            // The lookup key and the second argument are the same file name with a decoded
            // substring replaced.
            data.add(new DataModel(
                            getStoredRomNameIfAny(context, fileName.replace(enigmatization(new byte[] {}), enigmatization(new byte[] {}))),
                            fileName.replace(enigmatization(new byte[] {}), enigmatization(new byte[] {})),
                            file.getAbsolutePath()
                    )
            );
        }
        return data;
    }

    private static String getStoredRomNameIfAny(Context context, String fileName) {
        String path = context.getFilesDir() +
                enigmatization(new byte[] {}) +
                fileName + enigmatization(new byte[] {});
        File file = new File(path);
        // With no companion file, the derived file name doubles as the display name.
        if (!file.exists()) return fileName;
        String name = fileName;
        // Only the first line is read. If the file is empty, NoSuchElementException is caught and
        // name keeps the file-name fallback.
        try (Scanner scanner = new Scanner(file)) {
            name = scanner.nextLine();
        } catch (FileNotFoundException | NoSuchElementException e) {
            Log.e(enigmatization(new byte[] {}), e.toString());
        }
        return name;
    }

    private static boolean isGame(String fileName) {
        // A name qualifies only if it contains the decoded marker and its reduced form is absent
        // from the ignore list.
        List<String> zipFilesToIgnore = Utils.getZipFilesToIgnore();
        return fileName.contains(enigmatization(new byte[] {})) && !zipFilesToIgnore.contains(fileName.replace(enigmatization(new byte[] {}), enigmatization(new byte[] {})));
    }
}
