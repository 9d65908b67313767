package smoke;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resources() throws Exception {
        assertEquals("Robbery Bob", RuntimeEnvironment.getApplication().getString(unnamed.R.string.app_name));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("127.0.0.1", java.net.InetAddress.getByName("legal-server.example").getHostAddress());
    }
}
