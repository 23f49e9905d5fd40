package host;

import static org.junit.Assert.assertTrue;

import com.jalralin.libhttputil.retrofit.ServiceFactory;

import org.junit.Test;
import org.junit.runner.JUnitCore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import testutil.TestMedia;

/** The README's start, run as a developer runs it, on the editor (its store on a free port). */
public class StartProgramTest {

    @Test
    public void theStartDrawsTheEditorAtTheScreenItLaysItOutForWithTheStripsStartUnderTheCentre() throws Exception {
        File clip = TestMedia.mp4(Files.createTempDirectory("start").toFile(), "clip.mp4", 1280, 720, 3000);
        System.setProperty("start.activity", "com.jalralin.instashot.VideoEditActivity");
        System.setProperty("start.extras", "Key.File.Path=" + clip);
        System.setProperty(ServiceFactory.BASE_URL_PROPERTY, "http://127.0.0.1:0/");
        new File("target/screen.png").delete(); // the picture is this run's
        try {
            assertTrue(JUnitCore.runClasses(StartProgram.class).wasSuccessful());
        } finally {
            System.clearProperty("start.activity");
            System.clearProperty("start.extras");
        }
        // The clip's cell on the strip begins under the picture's centre: its light blue volume mark lies right of it.
        BufferedImage picture = ImageIO.read(new File("target/screen.png"));
        boolean mark = false;
        for (int y = 0; y < picture.getHeight(); y++) {
            mark |= (picture.getRGB(picture.getWidth() / 2 + 4, y) & 0xFFFFFF) == 0x29B6F6;
        }
        assertTrue(mark);
    }
}
