/*
 * Returns the contents of a fixed asset file in place of a network reply, ignoring the callback
 * and URL it is given. The file is read as UTF-8 on every call.
 */
package com.dralanor.coffeeshop.arabica.requests;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class MockExecutor implements RequestExecutor {
    private Context context;
    private String filePath;

    public MockExecutor(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public String execute(ExecutorCallback callback) {
        String string = null;

        try {
            InputStream is = context.getAssets().open(filePath);
            Reader reader = new InputStreamReader(is, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            String line;
            string = "";

            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without their line breaks, so a file holding "a" and "b" on two
                // lines yields "ab".
                string += line;
            }
            bufferedReader.close();
        } catch (IOException ex) {
            Log.e("NETWORK REQUEST","Unable to read file " + filePath, ex);
            // A read failure is logged and reported as null rather than thrown.
            string = null;
        }

        return string;
    }

    @Override
    public String execute(String url) {
        ExecutorCallback executorCallback = new ExecutorCallback();
        // The url argument is not used.
        return execute(executorCallback);
    }
}
