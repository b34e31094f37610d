/*
 * Fetches the image at the first given URL and decodes it on a background thread, then sets the
 * result on the view passed to the constructor once back on the UI thread.
 */
package dk.valbetor.vejr8660;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

//Downloads the image at the url in the background, then shows it in the ImageView
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageView imageView;

    public DownloadImageTask(ImageView imageView)
    {
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(String... urls)
    {
        // Only urls[0] is read, and try-with-resources closes the stream even when decoding fails.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            // A null result reaches onPostExecute, so a failed download clears the view's image.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
    }
}
