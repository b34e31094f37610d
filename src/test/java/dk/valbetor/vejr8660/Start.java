/*
 * Builds MainActivity through MainActivityTest.open and prints the eight reading texts and the
 * compass rotation. It neither writes appdata.php nor starts a server, so what it prints depends
 * on what is already being served.
 */
package dk.valbetor.vejr8660;

import android.app.Activity;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start, not a test: opens MainActivity under Robolectric and prints what its screen shows.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Activity activity = MainActivityTest.open();
        int[] texts = {R.id.tid_text, R.id.temp_text, R.id.vinddir_text, R.id.vindhast_text,
                R.id.vindchill_text, R.id.luftfugt_text, R.id.r1_text, R.id.r24_text};
        for (int id : texts) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
        System.out.println("Vindrose: " + activity.findViewById(R.id.vindrose_img).getRotation() + " grader");
    }
}
