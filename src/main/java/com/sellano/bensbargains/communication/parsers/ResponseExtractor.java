/*
 * Reads a Retrofit response body fully into a String, line by line, for parsers that need the raw
 * text rather than an already parsed object.
 */
package com.sellano.bensbargains.communication.parsers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class ResponseExtractor {

    public static String getStringBody(Response response) {
        TypedInput body = response.getBody();
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(body.in()));
            String line;
            String lineSeparator = System.getProperty("line.separator");
            while ( (line = reader.readLine() )  != null ) {
                stringBuilder.append(line);
                // Every line, including the last, gets the platform line separator appended, so
                // the original line endings are replaced and the result ends with a separator.
                stringBuilder.append(lineSeparator);
            }
        } catch (IOException e) {
            // On IOException the error is logged and the text read so far, possibly empty, is
            // returned instead of throwing.
            Log.e("ben_bargains", e.getMessage(), e);
        }
        return stringBuilder.toString();
    }
}
