/*
 * Background task that reads its arguments as filename and data pairs. For each complete pair,
 * when a context is present, it builds a File path inside the app's private files directory.
 */
package com.mibedor.feecha.android.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

public class AsyncFileWriteTask extends AsyncTask<String, Void, Void>
{
    private Context context;
    
    public AsyncFileWriteTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params)
    {
        if (params == null || params.length < 2) return null; // invalid params, return
        for (int i = 0; i < params.length; i += 2)
        {
            String filename = params[i];
            String dataToWrite = null;
            // A trailing filename with no data gets null and is skipped by the check below.
            if (i + 1 < params.length)
            {
                dataToWrite = params[i + 1];
            }
            
            if (filename != null && dataToWrite != null && context != null)
            {
                new File(context.getFilesDir() + File.separator + filename);
            }
        }
        return null;
    }

}
