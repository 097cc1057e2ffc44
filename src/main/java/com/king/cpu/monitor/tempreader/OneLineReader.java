/*
 * Reads the first line of a text file and parses it as a Double. It returns null when the file is
 * empty, the line is not a number, or reading fails. Only a missing file escapes, as
 * FileNotFoundException.
 */
package com.king.cpu.monitor.tempreader;

import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

/**
 * Reads a one-line file and returns its contents as a Double number
 */
public class OneLineReader {
    final private static String TAG = "OneLineReader";

    @Nullable
    public static Double getValue (String path) throws FileNotFoundException {

        FileInputStream sourceStream = null;
        try {
            File sourceFile = new File(path);

            sourceStream = new FileInputStream(sourceFile);

            InputStreamReader inputStreamReader = new InputStreamReader(sourceStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            // Only the first line is read, so a file holding "42500" gives 42500.0 and any later
            // lines are ignored.
            String line = bufferedReader.readLine();

            bufferedReader.close();
            inputStreamReader.close();
            sourceStream.close();

            if (line == null) {
                return null;
            } else {
                Double value = null;
                try {
                    value = Double.parseDouble(line);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                return value;
            }

        } catch (FileNotFoundException e) {
            // Rethrown so callers can tell an absent file apart from an unreadable or non-numeric
            // one, both of which give null.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sourceStream.close();
            } catch (Exception ignored) {
            }
        }

        return null;
    }

}
