package air.com.differencegames.hiddenscenes.summergardenfree;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

    @Test
    public void printsVersionName() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Captures everything main prints; trim drops the trailing line break before the
        // comparison.
        System.setOut(new PrintStream(buffer, true));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            // Restore System.out even if main throws, so later tests still print to the console.
            System.setOut(out);
        }
        assertEquals("1.0.6", buffer.toString().trim());
    }
}
