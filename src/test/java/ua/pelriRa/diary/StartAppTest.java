package ua.pelriRa.diary;

import static org.junit.Assert.assertTrue;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts DiaryActivity on the screen that -Dqualifiers names (a phone by
 * default), lets it settle and writes what it shows to target/screen.png. -DfirstStart=false starts it
 * as after the first-start setup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startsAndDrawsTheScreen() throws Exception {
        DiaryActivity activity = DiaryTestSupport.start(System.getProperty("qualifiers", DiaryTestSupport.PHONE),
                !"false".equals(System.getProperty("firstStart"))).get();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertTrue(activity.getMainView().isShown());
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
