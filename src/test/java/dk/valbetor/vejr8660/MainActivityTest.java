/*
 * Drives MainActivity under Robolectric against an HTTPS server process that serves files from the
 * target folder. Each test first writes the JSON or PNG the activity will fetch, then starts the
 * activity or clicks a button. Background tasks wait in a paused executor until finishTasks runs,
 * so a test can check the screen both before and after a fetch completes.
 */
package dk.valbetor.vejr8660;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static Process server;
    private static PausedExecutorService executor;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new ProcessBuilder("java", "stubs/WeatherServer.java", "target")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the server prints its first line, so the first fetch cannot reach the port
        // before the server is listening.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Only time and wind direction vary between readings; wchill is a JSON number while the other
     * values are strings.
     */
    private static String entry(String time, String wdir) {
        return "{\"systid\":\"" + time + "\",\"tempout\":\"4.3\",\"wdir\":\"" + wdir + "\",\"wspeed\":\"5.2\","
                + "\"wchill\":1.1,\"rhout\":\"80\",\"r1hour\":\"0.2\",\"r24hour\":\"3.4\"}";
    }

    private static MainActivity start(String json) throws IOException {
        Files.writeString(Path.of("target/appdata.php"), json);
        return open();
    }

    static MainActivity open() {
        // Each open replaces the shared executor, so finishTasks drains only the tasks queued
        // since the latest activity was built.
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Completes the fetch started during setup, so start returns an activity that already
        // shows the data.
        finishTasks();
        return activity;
    }

    private static void finishTasks() {
        executor.runAll();
        // Must follow runAll, because finished tasks post their onPostExecute to the main looper
        // and idling delivers it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ImageView compass(Activity activity) {
        return activity.findViewById(R.id.vindrose_img);
    }

    /**
     * The PNG is 9 pixels wide with the given height, and the returned height shows which file the
     * button loaded.
     */
    private static int showGraph(Activity activity, int button, String png, int height) throws IOException {
        ImageIO.write(new BufferedImage(9, height, BufferedImage.TYPE_INT_RGB), "png", new File("target", png));
        activity.findViewById(button).performClick();
        finishTasks();
        return ((BitmapDrawable) compass(activity).getDrawable()).getBitmap().getHeight();
    }

    @Test
    public void startShowsTheLastReading() throws IOException {
        // Only the last entry is shown. Direction 247.6 is expected as 248.0 with a rotation of
        // 68.
        MainActivity activity = start("{\"vejr\":[" + entry("old", "10") + "," + entry("12:00", "247.6") + "]}");
        assertEquals("12:00", text(activity, R.id.tid_text));
        assertEquals("Temperatur: 4.3", text(activity, R.id.temp_text));
        assertEquals("Vindretning: 248.0", text(activity, R.id.vinddir_text));
        assertEquals("Vindhastighed: 5.2", text(activity, R.id.vindhast_text));
        assertEquals("Vindchill: 1.1", text(activity, R.id.vindchill_text));
        assertEquals("Luftfugtighed: 87.2", text(activity, R.id.luftfugt_text));
        assertEquals("Regn sidste time: 0.2", text(activity, R.id.r1_text));
        assertEquals("Regn sidste døgn: 3.4", text(activity, R.id.r24_text));
        assertEquals(68f, compass(activity).getRotation(), 0f);
        assertEquals(R.drawable.cirkelmed, shadowOf(compass(activity).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refreshReplacesTheReadingsAndTheGraph() throws IOException {
        MainActivity activity = start("{\"vejr\":[" + entry("first", "0") + "]}");
        showGraph(activity, R.id.tempgraf_btn, "tempindex.png", 30);
        Files.writeString(Path.of("target/appdata.php"), "{\"vejr\":[" + entry("second", "270") + "]}");
        activity.findViewById(R.id.opdater_btn).performClick();
        // The old time is still shown until the queued fetch runs, which proves the refresh is
        // asynchronous.
        assertEquals("first", text(activity, R.id.tid_text));
        finishTasks();
        assertEquals("second", text(activity, R.id.tid_text));
        assertEquals("Vindretning: 270.0", text(activity, R.id.vinddir_text));
        // 270 is expected as rotation 90, and the compass drawable replaces the graph that was
        // shown before.
        assertEquals(90f, compass(activity).getRotation(), 0f);
        assertEquals(R.drawable.cirkelmed, shadowOf(compass(activity).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void graphButtonsShowTheServersGraphsUnrotated() throws IOException {
        MainActivity activity = start("{\"vejr\":[" + entry("now", "247.6") + "]}");
        int[] buttons = {R.id.tempgraf_btn, R.id.vindgraf_btn, R.id.regngraf_btn};
        String[] graphs = {"tempindex.png", "vindindex.png", "regnindex.png"};
        for (int i = 0; i < 3; i++) {
            // The heights 20, 21 and 22 differ, so a button that loads the wrong graph fails the
            // check.
            assertEquals(20 + i, showGraph(activity, buttons[i], graphs[i], 20 + i));
            assertEquals(0f, compass(activity).getRotation(), 0f);
        }
    }

    @Test
    public void emptyArrayShowsZerosAndTextThatIsNotJsonOrAFailedFetchLeavesTheLayout() throws IOException {
        MainActivity activity = start("{\"vejr\":[]}");
        assertEquals("", text(activity, R.id.tid_text));
        assertEquals("Temperatur: 0.0", text(activity, R.id.temp_text));
        assertEquals(180f, compass(activity).getRotation(), 0f);

        // Text that is not JSON leaves the layout untouched: empty text, no rotation and no
        // drawable.
        activity = start("<html>Not found</html>");
        assertEquals("", text(activity, R.id.temp_text));
        assertEquals(0f, compass(activity).getRotation(), 0f);
        assertNull(compass(activity).getDrawable());

        // Deleting the file makes the server answer 404, so the refresh fetch fails.
        Files.delete(Path.of("target/appdata.php"));
        activity.findViewById(R.id.opdater_btn).performClick();
        finishTasks();
        assertEquals("", text(activity, R.id.temp_text));
    }
}
