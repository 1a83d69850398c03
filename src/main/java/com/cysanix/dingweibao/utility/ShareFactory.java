package com.cysanix.dingweibao.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cysanix.dingweibao.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds ACTION_SEND intents. For image shares it first copies a raw resource into the app's files
 * directory, so the receiving app gets a file URI instead of a resource ID.
 */
public class ShareFactory
{
    /**
     * This is the file name under the app's files directory. The copy method overwrites it from a
     * string resource, so this initial value matters only until the first image share.
     */
    private static String mShareImage = "shareImage.png";

    /**
     * Builds a send intent for sharing text and, optionally, an image.
     * @param context The current context
     * @param imageResourceID Raw resource of the image to share, or a value <= 0 for text only
     * @param subject Share subject, or null for the default one
     * @param title Share title, or null for the default one
     * @param text Share text, or null for the default one
     * @return Wanted intent
     */
    public static Intent createShareIntent(Context context, int imageResourceID, String subject, String title, String text)
    {
        // Only null falls back to the string resource. An empty string is passed through as given.
        String strSubject   = subject;
        if (null == subject)
        {
            strSubject = context.getResources().getString(R.string.share_subject);
        }

        String strTitle     = title;
        if (null == title)
        {
            strTitle = context.getResources().getString(R.string.share_title);
        }

        String strText      = text;
        if (null == text)
        {
            strText = context.getResources().getString(R.string.share_app_download);
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        // Zero or any negative ID means a text-only share. No file is written in that case.
        if (imageResourceID <= 0)
        {      
            intent.setType("text/plain");
        }
        else
        {
            intent.setType("image/*");
            // The copy must run before the URI is built, because it reassigns mShareImage.
            // Reversing these two lines would point the stream at the previous name.
            ShareFactory.copyRawResourceToShareFile(context, imageResourceID);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(context.getFileStreamPath(mShareImage)));

        }       
        
        intent.putExtra(Intent.EXTRA_SUBJECT    , strSubject);
        intent.putExtra(Intent.EXTRA_TITLE      , strTitle);        
        intent.putExtra(Intent.EXTRA_TEXT       , strText);
                
        return intent;
    }

    /**
     * Copy specified raw resource to the share file in the app's files directory, replacing
     * the copy of an earlier share.
     * @param context
     * @param imageResuorceID
     */
    private static void copyRawResourceToShareFile(Context context, int imageResuorceID)
    {
        InputStream is = null;
        FileOutputStream os = null;
        try
        {
            mShareImage = context.getResources().getString(R.string.app_model_dwb);
            is = context.getResources().openRawResource(imageResuorceID);
            os = context.openFileOutput(mShareImage, Context.MODE_PRIVATE);
            
            final int bufferSize = 1024;   
            byte[] buffer = new byte[bufferSize];
            try
            {
                while (true)
                {
                    int nBytesRead = is.read(buffer);
                    // read() returns -1 at end of stream. The loop also stops on 0.
                    if (nBytesRead <= 0)
                    {
                        break;
                    }
                    os.write(buffer, 0, nBytesRead);
                }
            }
            catch (IOException ioe)
            {
                // Copy errors are only logged. The caller still gets an intent whose stream URI
                // names the target file.
                new DebugFactory().error("OS", 
                        "copyRawResourceToShareFile IOException", ioe);
            }
        }
        catch (FileNotFoundException fnfe)
        {
            new DebugFactory().error("OS", 
                    "copyRawResourceToShareFile FileNotFoundException", fnfe);
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException ioe)
            {
                new DebugFactory().error("OS", 
                        "copyRawResourceToShareFile IOException", ioe);
            }
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            try
            {
                if (os != null)
                {
                    os.close();
                }
            }
            catch (IOException ioe)
            {
                new DebugFactory().error("OS", 
                        "copyRawResourceToShareFile IOException", ioe);
            }
        }
    }
}
