/*
 * Supplies device and network facts and socket transport to the native core through INetwork. The
 * getters read from the stored Context and return platform-charset bytes, with an empty or "."
 * fallback when no Context is set. Sockets are kept in a static map keyed by the caller's id. Each
 * socket entry point locks the singleton instance. Each TlsSocket connects plainly, starts its
 * reader and writer threads on the first send, and can be switched to TLS in place. The reader
 * pushes incoming data back through onPacketReceived.
 */
package com.lanrodex.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.lanrodex.sdk.jni.INetwork;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class NetworkServices extends INetwork {

    void setContext(Context ctx) {
        context = ctx;
    }

    public byte[] getCarrier() {
        if (context != null) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                return manager.getNetworkOperatorName().getBytes();
            }
        }
        return "".getBytes();
    }

    public byte[] getCacheFolder() {
        if (context != null) {
            return context.getCacheDir().getAbsolutePath().getBytes();
        }
        return ".".getBytes();
    }

    public byte[] getCountry() {
        if (context != null) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                return manager.getNetworkCountryIso().getBytes();
            }
        }
        return "".getBytes();
    }

    public byte[] getNetworkType() {
        if (context != null) {
            // Get Network Info from the ConnectivityManager.
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan != null) {
                NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
                if (networkInfo != null) {
                    // Lowercases the platform type name, for example WIFI becomes wifi.
                    return networkInfo.getTypeName().toLowerCase().getBytes();
                }
            }
        }
        return "".getBytes();
    }

    /**
     * Returns a 32-character hex ID stored in the app-private file lanrodex_uuid.txt, creating and
     * storing one only when the file does not exist.
     */
    public byte[] getApplicationUUID() {
        if (context != null) {
            FileOutputStream writer = null;
            FileInputStream is = null;
            BufferedInputStream bin = null;
            try {
                is = context.openFileInput("lanrodex_uuid.txt");
                bin = new BufferedInputStream(is);
                // Only the first 32 bytes are checked, so content after them is ignored.
                int length = 32;
                byte[] buffer = new byte[length];
                int read = bin.read(buffer);
                if (read == buffer.length && IoUtils.isHexString(buffer)) {
                    return buffer;
                }
            } catch (FileNotFoundException e) {
                try {
                    // A random UUID is 36 characters; dropping its four hyphens leaves 32 hex
                    // characters, which passes the isHexString check on the next read.
                    byte[] buffer = UUID.randomUUID().toString().replaceAll("-","").getBytes();
                    writer = context.openFileOutput("lanrodex_uuid.txt", Context.MODE_PRIVATE);
                    writer.write(buffer);
                    return buffer;
                } catch (Exception e2) {
                    Log2.logError(e2);
                } finally {
                    IoUtils.closeQuietly(writer);
                }
            } catch (Exception e) {
                Log2.logError(e);
            } finally {
                // In the missing-file case is is still null, and closeQuietly skips nulls.
                IoUtils.closeQuietly(bin, is);
            }
        }
        // Reached whenever no ID was returned above. A damaged app file is deleted, so the next
        // call stores a fresh ID.
        File f = context != null ? context.getFileStreamPath("lanrodex_uuid.txt") : null;
        // Reached also when the file was short or not hex, so that file is removed here and
        // recreated on the next call.
        if (f != null && f.exists()) {
            if (!f.delete()) {
                Log2.logMessage("failed to delete UUID file");
            }
        }
        return "".getBytes();
    }

    public int createTlsSocket(int id, String host, long port, boolean closeWait) {
        try {
            // The constructor connects before the lock is taken, so a slow connect does not block
            // calls on other sockets.
            TlsSocket sock = new TlsSocket(id, host, (int)port, closeWait);
            synchronized (this) {
                // An entry already stored under the same id is replaced in the map.
                sockets.put(id, sock);
            }
            return 0;
        } catch (IOException e) {
            Log2.logError(e);
            return -1;
        }
    }

    public synchronized int writeData(int id, byte[] data) {
        TlsSocket sock = sockets.get(id);
        if (sock != null) {
            // send only queues the data, so the returned length counts bytes queued, not bytes
            // written.
            if (sock.send(data)) {
                return data.length;
            }
        }
        return -1;
    }

    /**
     * Returns 1 on a completed handshake, and 0 for an unknown id or any failure.
     */
    public synchronized int upgradeToSsl(int id, String host) {
        TlsSocket sock = sockets.get(id);
        if (sock == null) {
            return 0;
        }
        return sock.upgradeToSsl(host) ? 1 : 0;
    }

    public synchronized void flush(int id) {
        TlsSocket sock = sockets.get(id);
        if (sock != null) {
            // Flushes the TLS stream once upgraded, otherwise the plain one.
            sock.flush();
        }
    }

    public synchronized void destroyTlsSocket(int id) {
        TlsSocket sock = sockets.get(id);
        if (sock != null) {
            // Joins both worker threads while holding the instance lock, so other socket calls
            // wait until they stop; the reader can take up to its 2 s read timeout.
            sock.close();
            sockets.remove(id);
        }
    }

    public static NetworkServices getInstance() {
        return Holder.instance;
    }

    private static final class Holder {
        private static NetworkServices instance = new NetworkServices();
    }

    /**
     * Wraps one connection together with its reader and writer threads. The volatile closed flag
     * is the shared stop signal, and sendQueue doubles as the writer's monitor.
     */
    private static final class TlsSocket {

        TlsSocket(int id, String host, int port, boolean closeWait) throws IOException {
            this.id = id;
            this.socket = new Socket(host, port);
            // closeWait maps directly to SO_KEEPALIVE.
            this.socket.setKeepAlive(closeWait);
            int READ_TIMEOUT_IN_MS = 2000;
            // The timeout wakes the blocked reader every 2 s, letting it notice closed.
            this.socket.setSoTimeout(READ_TIMEOUT_IN_MS);
            closed = false;
        }

        private Thread startReader(final InputStream in) {
            return new Thread(new Runnable() {
                public void run() {
                    try {
                        byte[] buffer = new byte[4096];
                        while (!closed) {
                            int read = 0;
                            try {
                                // A read of -1 at end of stream is also passed on below.
                                read = in.read(buffer);
                            } catch (SocketTimeoutException e) {
                                if (closed) {
                                    break;
                                }
                                // read again after a timeout
                                continue;
                            }
                            // Data read after closed was set is dropped rather than delivered.
                            if (!closed) {
                                NetworkServices.getInstance().onPacketReceived(id, buffer, read);
                                // -1 has told the core that the peer closed the stream.
                                if (read < 0) {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        // Any other I/O error ends the reader after logging.
                        Log2.logError(e);
                    }
                }
            });
        }

        private Thread startWriter(final OutputStream out) {
            return new Thread(new Runnable() {
                public void run() {
                    try {
                        while (!closed) {
                            byte[] buf = null;
                            // Wait
                            synchronized (sendQueue) {
                                // Wakes when data is queued, or when close or upgradeToSsl sets
                                // closed and notifies.
                                while (!closed && sendQueue.isEmpty()) {
                                    try {
                                        sendQueue.wait();
                                    } catch (InterruptedException e) {
                                        // keep waiting
                                    }
                                }
                                if (closed) {
                                    return;
                                }
                                buf = sendQueue.remove();
                            }

                            // Send

                            if (buf == null || buf.length == 0) {
                                // Flush
                                out.flush();
                                return;
                            }

                            boolean writeDone = true;
                            do {
                                try {
                                    // On a write timeout the same buffer is retried until it goes
                                    // out or closed is set.
                                    out.write(buf, 0, buf.length);
                                    writeDone = true;
                                    out.flush();
                                } catch (SocketTimeoutException e) {
                                    // retry if not closed otherwise leave
                                    writeDone = closed;
                                }
                            } while (!writeDone);
                        }
                    } catch (IOException e) {
                        Log2.logError(e);
                    }
                }
            });
        }

        boolean upgradeToSsl(String host) {
            // Stops the plain threads: the writer is notified and the reader exits within one read
            // timeout; both are joined before closed is cleared for the new threads.
            closed = true;
            synchronized (sendQueue) {
                sendQueue.notify();
            }
            try {
                if (readThread != null) {
                    readThread.join();
                    readThread = null;
                }
                if (writeThread != null) {
                    writeThread.join();
                    writeThread = null;
                }
            } catch (InterruptedException e) {
                Log2.logError(e);
                return false;
            }
            closed = false;

            try {
                // Uses the platform default TLS context and its default trust settings.
                SSLContext sc = SSLContext.getDefault();
                SSLSocketFactory sf = sc.getSocketFactory();
                // autoClose false layers TLS over the existing socket without tying their
                // lifetimes; close() closes each one separately.
                sslSocket = (SSLSocket) sf.createSocket(this.socket, host, this.socket.getPort(), false);
                sslSocket.startHandshake();
                sslOut = sslSocket.getOutputStream();
                sslIn = sslSocket.getInputStream();

                readThread = startReader(sslIn);
                writeThread = startWriter(sslOut);
                readThread.start();
                writeThread.start();
                return true;
            } catch (IOException e) {
                Log2.logError(e);
            } catch (NoSuchAlgorithmException e) {
                Log2.logError(e);
            }
            return false;
        }

        boolean send(byte[] data) {
            try {
                // Threads start lazily on the first send; after an upgrade writeThread is already
                // set, so data goes over the TLS threads.
                if (this.writeThread == null) {
                    plainOut = this.socket.getOutputStream();
                    plainIn = this.socket.getInputStream();

                    readThread = startReader(plainIn);
                    writeThread = startWriter(plainOut);
                    readThread.start();
                    writeThread.start();
                }

                synchronized (sendQueue) {
                    sendQueue.add(data);
                    sendQueue.notify();
                }
                return true;
            } catch (IOException e) {
                Log2.logError(e);
                return false;
            }
        }

        void flush() {
            try {
                if (sslOut != null) {
                    sslOut.flush();
                } else if (plainOut != null) {
                    plainOut.flush();
                }
            } catch (IOException e) {
                Log2.logError(e);
            }
        }

        void close() {
            try {
                // Threads are stopped and joined before any stream is closed. Then the TLS layer
                // is closed before the plain streams, and the raw socket last.
                closed = true;
                synchronized (sendQueue) {
                    sendQueue.notify();
                }

                if (readThread != null) {
                    readThread.join();
                    readThread = null;
                }
                if (writeThread != null) {
                    writeThread.join();
                    writeThread = null;
                }
                if (sslOut != null) {
                    sslOut.close();
                    sslOut = null;
                }
                if (sslIn != null) {
                    sslIn.close();
                    sslIn = null;
                }
                if (sslSocket != null) {
                    sslSocket.close();
                    sslSocket = null;
                }
                if (plainOut != null) {
                    plainOut.close();
                    plainOut = null;
                }
                if (plainIn != null) {
                    plainIn.close();
                    plainIn = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (IOException e) {
                Log2.logError(e);
            } catch (InterruptedException e) {
                Log2.logError(e);
            }
        }

        /**
         * Volatile because the caller's thread sets it while the reader and writer threads poll
         * it.
         */
        private volatile boolean closed;
        private Socket socket;
        private InputStream plainIn;
        private OutputStream plainOut;
        private InputStream sslIn;
        private OutputStream sslOut;
        private SSLSocket sslSocket;
        private Thread readThread;
        private Thread writeThread;
        /**
         * Data waiting for the writer thread; every access and every wait or notify happens under
         * its own monitor.
         */
        private final Queue<byte[]> sendQueue = new ArrayDeque<byte[]>();
        private final int id;
    }

    private Context context;

    /**
     * Static, but every access goes through the singleton's lock.
     */
    private static SparseArray<TlsSocket> sockets = new SparseArray<TlsSocket>();
}
