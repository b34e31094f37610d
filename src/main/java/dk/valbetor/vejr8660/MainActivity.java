/*
 * Fetches one weather record as JSON on a background task, then on the UI thread parses it, writes
 * each value with its label into text views and turns a compass image to the wind direction. The
 * shared ImageView does two jobs: the fetch path rotates it and sets the compass drawable, while
 * the graph buttons hand it to DownloadImageTask with an image address and set its rotation back
 * to upright. Button handlers take a View so the layout can call them, and the refresh handler
 * simply reruns the fetch.
 */
package dk.valbetor.vejr8660;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //getDataAndFillin does its network operations in an asyncron task
        StrictMode.ThreadPolicy policy;
        // The thread policy is loosened for the main thread before the first fetch starts, and the
        // policy applies to every later call on that thread.
        policy= new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        getDataAndFillin();
    }

    /**
     * Rebuilds the text with "\n" after every line, so "a" then "b" gives "a\nb\n". On an
     * IOException it returns whatever was read so far, and it closes the stream in every case.
     */
    private static String convertStreamToString(InputStream is) //helper... can't we build it in?
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append((line + "\n"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    } //reads an input stream line by line into a string


    /**
     * Each call starts a new AsyncTask, so repeated clicks can run several fetches at once.
     */
    private void getDataAndFillin() //Read data from the url and convert it to an JSON object
    {
        new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... voids)
        {
        // strJson stays null when either the URL or the connection throws, which onPostExecute
        // treats as a failed fetch.
        String strJson=null;
        URL url;
        URLConnection urlConnection;
        InputStream in=null;

        try {
            url=new URL("https://weather.example/vejrgraf/appdata.php");
            try {
                urlConnection=url.openConnection();
                in=new BufferedInputStream(urlConnection.getInputStream());
                strJson=convertStreamToString(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return strJson;
        }

        @Override
        protected void onPostExecute(String strJson)
        {
        // The defaults of 0 and "" are what get shown when the "vejr" array is empty.
        float tmp=0f,wspeed=0.0f,wchill=0.0f,rho=0.0f,r1=0.0f,r24=0.0f;
        String tid="";
        int dir=0;

        if (strJson==null) return; //the fetch failed
        try {
            JSONObject jsonRootObject=new JSONObject(strJson);

            //Get the instance of JSONArray that contains JSONObjects
            JSONArray jsonArray=jsonRootObject.optJSONArray("vejr");

            // If the array holds several entries, the values from the last entry are the ones
            // displayed.
            for (int i = 0; i < jsonArray.length(); i++) //should only be 1 entyr, but....
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                 // optString gives "" for a missing key, and parseFloat then throws
                 // NumberFormatException, which skips every setter below.
                 tmp= Float.parseFloat(jsonObject.optString("tempout").toString());
                 tid = jsonObject.optString("systid").toString();
                 // The direction is rounded to a whole degree, so "224.6" becomes 225.
                 dir = Math.round(Float.parseFloat(jsonObject.optString("wdir").toString()));
                 wspeed=Float.parseFloat(jsonObject.optString("wspeed").toString());
                 wchill=Float.parseFloat(jsonObject.optString("wchill").toString());
                 rho=Float.parseFloat(jsonObject.optString("rhout").toString());
                 r1=Float.parseFloat(jsonObject.optString("r1hour").toString());
                 r24=Float.parseFloat(jsonObject.optString("r24hour").toString());
            }
            // The rotation is set before drawVindrose, because rotation is a view property and
            // stays in place when the drawable is swapped.
            setVindroseVinkel(dir);

            setTid(tid);
            setTemp(tmp);
            setVinddir(dir);
            setVindhast(wspeed);
            setVindchill(wchill);
            setRho(rho);
            setR1(r1);
            setR24(r24);

            // The compass drawable is set again here so that it replaces any graph that a button
            // has loaded into the same view.
            drawVindrose();

        } catch (JSONException | NumberFormatException e) {e.printStackTrace();}
        }
        }.execute();
    }

    /**
     * A wind direction of 90 gives 270. A direction of 200 gives 380, which wraps to 20. Inputs of
     * 540 or more stay at 360 or above after the single subtraction.
     */
    public void setVindroseVinkel(int vinkel) //set the angle of the winddirection - remember to add 180, otherwise it points in the wrong direction
    {
       ImageView vindrose= findViewById(R.id.vindrose_img);
        int vej=vinkel+180;
        if (vej>=360) vej=vej-360;
        vindrose.setRotation(vej);
    }

    public void drawVindrose()
    {
       ImageView vindrose=findViewById(R.id.vindrose_img);
       Drawable img=getDrawable(R.drawable.cirkelmed); //yeah, @drawable should do too
       vindrose.setImageDrawable(img);
    }

    /**
     * The direction arrives as an int, so a value of 225 is shown as "225.0".
     */
    public void setVinddir(float dir)
    {
        TextView tv= findViewById(R.id.vinddir_text);
        String vindT=getResources().getString(R.string.vindretning);
        vindT=vindT+" ";
        vindT=vindT+String.valueOf(dir);
        tv.setText(vindT);
    }

    public void setTid(String tid)
    {
        TextView tv= findViewById(R.id.tid_text);
        tv.setText(tid);
    }

    public void setVindhast(float hast)
    {
        TextView tv= findViewById(R.id.vindhast_text);
        String vindT=getResources().getString(R.string.vindhast);
        vindT=vindT+" ";
        vindT=vindT+String.valueOf(hast);
        tv.setText(vindT);
    }

    public void setVindchill(float chill)
    {
        TextView tv= findViewById(R.id.vindchill_text);
        String vindC=getResources().getString(R.string.vindchill);
        vindC=vindC+" ";
        vindC=vindC+String.valueOf(chill);
        tv.setText(vindC);
    }

    public void setTemp(float temp)
    {
        TextView tv= findViewById(R.id.temp_text);
        String tempT=getResources().getString(R.string.temperatur);
        tempT=tempT+" ";
        tempT=tempT+String.valueOf(temp);
        tv.setText(tempT); //This coditions tempT as a string - otherwise it needs to be a resource!
    }

    public void setRho(float rho)
    {
        TextView tv= findViewById(R.id.luftfugt_text);
        String rhoT=getResources().getString(R.string.rho);
        rhoT=rhoT+" ";
        // The product is computed as a double and cast back to float, so 50 is shown as "54.5".
        rhoT=rhoT+String.valueOf((float)(rho*1.09)); //correction factor applied to the relative humidity
        tv.setText(rhoT);
    }

    public void setR1(float r1)
    {
        TextView tv= findViewById(R.id.r1_text);
        String r1T=getResources().getString(R.string.r1h);
        r1T=r1T+" ";
        r1T=r1T+String.valueOf(r1);
        tv.setText(r1T);
    }

    public void setR24(float r24)
    {
        TextView tv= findViewById(R.id.r24_text);
        String r24T=getResources().getString(R.string.r24h);
        r24T=r24T+" ";
        r24T=r24T+String.valueOf(r24);
        tv.setText(r24T);
    }


    //EXECUTEs

    public void getDataAndFillin(View view)
    {
        getDataAndFillin();
    }

    public void getAndInsertTempGraf(View view)
    {
        // Passing 180 makes the rotation 360, which wraps to 0, so the graph is drawn upright.
        new DownloadImageTask(findViewById(R.id.vindrose_img)).execute("https://weather.example/vejrgraf/tempindex.png");
        setVindroseVinkel(180);
    }

    public void getAndInsertVindGraf(View view)
    {
        new DownloadImageTask(findViewById(R.id.vindrose_img)).execute("https://weather.example/vejrgraf/vindindex.png");
        setVindroseVinkel(180);
    }

    public void getAndInsertRegnGraf(View view)
    {
        new DownloadImageTask(findViewById(R.id.vindrose_img)).execute("https://weather.example/vejrgraf/regnindex.png");
        setVindroseVinkel(180);
    }

};
