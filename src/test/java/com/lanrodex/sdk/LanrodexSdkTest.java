/*
 * Robolectric tests run the SDK's Java side against the Core shadows. They cover initialization
 * and its result on later calls, device facts and the stored application UUID read through
 * NetworkServices, and plain and TLS sockets against a loopback server. They also cover the audio
 * route monitor as headsets plug and output devices change. Incoming packets arrive
 * asynchronously, so those checks poll with Engine.waitFor.
 */
package com.lanrodex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evrivel.ue4.Engine;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LanrodexSdkTest {

    private Application context;
    private NetworkServices network;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        network = NetworkServices.getInstance();
        // Core.calls is static and outlives each test, so clearing it keeps size checks such as
        // the ones in the initialize and socket tests local to one test.
        Core.calls.clear();
    }

    /** Reads length bytes from the peer, waiting at most 5 s for them. */
    private static String read(Socket peer, int length) throws Exception {
        // A peer that sends nothing fails the test with a timeout after 5 s instead of hanging.
        peer.setSoTimeout(5000);
        byte[] buffer = new byte[length];
        // A read may return fewer bytes than asked, so the loop continues at offset read until
        // length bytes have arrived.
        for (int read = 0; read < length; ) {
            read += Math.max(peer.getInputStream().read(buffer, read, length - read), 0);
        }
        return new String(buffer);
    }

    /** The server's side of a TLS handshake on an accepted socket, with the key in keystore. */
    private static SSLSocket serveTls(Socket peer, String keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The keystore is read from the classpath root, and the same password opens both the store
        // and its key.
        keys.load(LanrodexSdkTest.class.getResourceAsStream("/" + keystore), "changeit".toCharArray());
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        // Wraps the already-accepted plain socket, so TLS can start on a connection that first
        // carried plain bytes. autoClose false keeps the underlying socket open when this one
        // closes.
        final SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(peer, null, peer.getPort(), false);
        socket.setUseClientMode(false);
        // The handshake blocks until the client starts its half in upgradeToSsl, so it runs on its
        // own thread and the caller can return the socket at once.
        new Thread(() -> {
            try {
                socket.startHandshake();
            } catch (Exception e) {
                // the client refused the certificate
            }
        }).start();
        return socket;
    }

    @Test
    public void initializeRunsEveryStepUntilItSucceeds() throws Exception {
        Core.memoryReportSeconds = 1;
        // With missing.pem, initialize returns false before the native Initialize is reached, so
        // nothing is recorded.
        assertFalse(LanrodexSdk.initialize(context, "missing.pem", new String[0]));
        assertEquals("[]", Core.calls.toString());

        long start = System.currentTimeMillis();
        assertTrue(LanrodexSdk.initialize(context, "ca.pem", new String[0]));

        // The CA file's content is copied into the cache dir as ca-bundle.crt.
        assertEquals("ca bundle\n", new String(Files.readAllBytes(new File(context.getCacheDir(), "ca-bundle.crt").toPath())));
        assertEquals(2, shadowOf(context).getRegisteredReceivers().size());
        assertEquals(context.getCacheDir().getAbsolutePath(), new String(network.getCacheFolder()));
        assertEquals(context.getCacheDir(), ReflectionHelpers.getField(CacheDirProvider.getInstance(), "cacheDir"));
        assertSame(context, TaskDispatcher.config.context);
        assertEquals("ca.pem", TaskDispatcher.config.caFileName);
        // Slots are recorded in order: thread, crypto, storage, network, cache dir.
        assertEquals("[Initialize ThreadServices NativeCryptoFunctions StorageServices NetworkServices CacheDirProvider]", Core.calls.toString());
        assertTrue(Engine.waitFor(() -> ShadowLog.getLogsForTag("java_memory").size() == 2));
        // Two reports at a 1 s interval taking at least 2 s means the first report waits one full
        // interval.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals("0/1/0/0/2/0/0/3/0", ShadowLog.getLogsForTag("java_memory").get(0).msg);

        // After one success, later calls return true even with a missing CA file and don't call
        // Initialize again, so calls keeps its single entry.
        assertTrue(LanrodexSdk.initialize(context, "missing.pem", new String[0]));
        assertEquals(1, Core.calls.size());
    }

    @Test
    public void deviceFactsComeFromTheContext() {
        network.setContext(context);
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        shadowOf(telephony).setNetworkCountryIso("kr");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow's NetworkInfo has no type name until one is set here; the SDK reports "WIFI"
        // as "wifi".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);

        assertEquals("Carrier", new String(network.getCarrier()));
        assertEquals("kr", new String(network.getCountry()));
        assertEquals("wifi", new String(network.getNetworkType()));
        assertEquals(context.getCacheDir().getAbsolutePath(), new String(network.getCacheFolder()));
    }

    @Test
    public void applicationUuidIsKeptAndRemadeWhenDamaged() throws Exception {
        network.setContext(context);
        byte[] uuid = network.getApplicationUUID();
        // 32 lowercase hex digits; the second call returns the same bytes, so the value is kept
        // between calls.
        assertTrue(new String(uuid).matches("[0-9a-f]{32}"));
        assertArrayEquals(uuid, network.getApplicationUUID());

        // The stored file is overwritten with text that is not a UUID. The next call returns an
        // empty array, and the call after it makes and returns a new UUID.
        try (FileOutputStream out = context.openFileOutput("lanrodex_uuid.txt", Context.MODE_PRIVATE)) {
            out.write("damaged".getBytes());
        }
        assertEquals("", new String(network.getApplicationUUID()));
        byte[] fresh = network.getApplicationUUID();
        assertTrue(new String(fresh).matches("[0-9a-f]{32}"));
        assertNotEquals(new String(uuid), new String(fresh));
    }

    @Test
    public void socketsCarryBytesBothWays() throws Exception {
        int port;
        // Port 0 picks a free port; the connection queues in the backlog of 1 until accept.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = server.getLocalPort();
            // Returns 0 once connected; id 1 names the socket in later calls.
            assertEquals(0, network.createTlsSocket(1, "127.0.0.1", port, false));
            Socket peer = server.accept();

            assertEquals(5, network.writeData(1, "hello".getBytes()));
            // An id with no socket gives -1.
            assertEquals(-1, network.writeData(9, "hello".getBytes()));
            // The test flushes before reading, so bytes that may still be buffered reach the peer.
            network.flush(1);
            assertEquals("hello", read(peer, 5));
            peer.getOutputStream().write("world".getBytes());
            assertTrue(Engine.waitFor(() -> Core.calls.contains("packet 1 world")));
            peer.close();
            // Closing the peer is reported as a packet with an empty payload.
            assertTrue(Engine.waitFor(() -> Core.calls.contains("packet 1 ")));
            // The short wait checks that no further packet follows, leaving exactly "packet 1
            // world" and "packet 1 ".
            Thread.sleep(100);
            assertEquals(2, Core.calls.size());

            network.destroyTlsSocket(1);
            // After destroyTlsSocket the id is unknown again, so writes give -1.
            assertEquals(-1, network.writeData(1, "hello".getBytes()));
        }
        // The server is closed by now, so connecting to its port fails with -1.
        assertEquals(-1, network.createTlsSocket(2, "127.0.0.1", port, false));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void upgradeToSslOnlyWithATrustedServer() throws Exception {
        // A backlog of 2 holds both client connections before they are accepted.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            network.createTlsSocket(3, "127.0.0.1", server.getLocalPort(), false);
            // Socket 3's server offers the trusted certificate as soon as it is accepted.
            SSLSocket trusted = serveTls(server.accept(), "trusted.p12");
            network.createTlsSocket(4, "127.0.0.1", server.getLocalPort(), false);
            Socket peer = server.accept();
            // Socket 4 first carries plain bytes, then its server offers the untrusted
            // certificate.
            network.writeData(4, "plain".getBytes());
            assertEquals("plain", read(peer, 5));
            serveTls(peer, "untrusted.p12");

            // A successful upgrade returns 1, and later writes on id 3 go over TLS.
            assertEquals(1, network.upgradeToSsl(3, "localhost"));
            network.writeData(3, "secret".getBytes());
            assertEquals("secret", read(trusted, 6));
            trusted.getOutputStream().write("answer".getBytes());
            assertTrue(Engine.waitFor(() -> Core.calls.contains("packet 3 answer")));

            // A refused certificate returns 0, as does an unknown id. The plain connection stays
            // usable, so "again" still arrives unencrypted.
            assertEquals(0, network.upgradeToSsl(4, "localhost"));
            assertEquals(0, network.upgradeToSsl(9, "localhost"));
            assertEquals(5, network.writeData(4, "again".getBytes()));
            assertEquals("again", read(peer, 5));
            network.destroyTlsSocket(3);
            network.destroyTlsSocket(4);
        }
    }

    @Test
    public void audioFollowsHeadsetsAndDevices() {
        AudioRouteMonitor.getInstance().registerRouteListener(context);
        AudioManager audio = context.getSystemService(AudioManager.class);

        // Broadcasts are delivered only when the main looper runs, so each change is followed by
        // idle(). Plugging a headset (state 1) turns the speakerphone off, and unplugging (state
        // 0) turns it back on.
        context.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());
        context.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isSpeakerphoneOn());

        // An added Bluetooth A2DP output turns the speakerphone off the same way, and removing it
        // turns it back on.
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build();
        shadowOf(audio).addOutputDevice(headset, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());
        shadowOf(audio).removeOutputDevice(headset, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isSpeakerphoneOn());
        List<ShadowLog.LogItem> routes = ShadowLog.getLogsForTag(AudioRouteMonitor.class.getName());
        assertEquals("audio route: speakerphone", routes.get(routes.size() - 1).msg);
    }
}
