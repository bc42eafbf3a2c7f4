package speech;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.CustomSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the talvano speech server (the secure WebSocket endpoint
 * {@code wss://<base>vbtsoc/<tenant>/audio/json} of the voice SDK), which can't be reached here.
 * It speaks the SDK's protocol: a request JSON text frame, a 44-byte WAV header, 16 kHz mono PCM
 * frames, then "AudioDone"; it answers with partialResult / finalResult JSON and closes with 1000.
 * <p>
 * No recognizer can be had here, so it recognizes a toy language: each word of
 * {@code stubs/speech/lexicon.txt} is a steady tone. The audio is cut into 120 ms frames; a run of
 * voiced frames (RMS at or over {@link #VOICED_RMS}) is one word, named by the lexicon entry
 * nearest to its pitch (measured from zero crossings). Each word sends a partial result with the
 * words so far; "AudioDone" sends the final result, or closes with no result when nothing was
 * recognized. A bad path, request or WAV header gets the protocol's error result (value 5).
 * <p>
 * Listens on 127.0.0.1 only, over TLS with the certificate in {@code stubs/speech/speech-server.p12}
 * (CN and SAN 127.0.0.1), which {@link #launch()} makes the run's trust store.
 */
public class SpeechServer extends WebSocketServer
{
    public static final String DIR = "stubs/speech";
    static final int RATE = 16000;
    static final int FRAME = RATE * 120 / 1000;
    static final int VOICED_RMS = 1000;
    private static final char[] PASSWORD = "speech-stand-in".toCharArray();

    private final Lexicon lexicon;
    private final Map<WebSocket, Session> sessions = new ConcurrentHashMap<WebSocket, Session>();
    private final CountDownLatch started = new CountDownLatch(1);

    private SpeechServer(int port, Lexicon lexicon)
    {
        super(new InetSocketAddress("127.0.0.1", port));
        this.lexicon = lexicon;
    }

    /**
     * Starts a server on a free port of 127.0.0.1 and trusts its certificate for this run.
     */
    public static SpeechServer launch() throws Exception
    {
        File keystore = new File(DIR, "speech-server.p12");
        System.setProperty("javax.net.ssl.trustStore", keystore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        SpeechServer server = new SpeechServer(0, Lexicon.load(new File(DIR, "lexicon.txt")));
        // TLS 1.2: this Java-WebSocket's TLS channel stalls on TLS 1.3's post-handshake messages
        server.setWebSocketFactory(new CustomSSLWebSocketServerFactory(tls, new String[] {"TLSv1.2"}, null));
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("speech server did not start");
        }
        return server;
    }

    /**
     * The base URL to give the SDK (AuthUtil's baseUrl): host, port and path prefix.
     */
    public String baseUrl()
    {
        return "127.0.0.1:" + getPort() + "/v4/";
    }

    /**
     * True once a recognition has its request and WAV header, so audio frames are taken from now on.
     */
    public boolean isStreaming()
    {
        for (Session session : sessions.values()) {
            if (session.headerSeen) {
                return true;
            }
        }
        return false;
    }

    public void shutdown() throws InterruptedException
    {
        stop(1000);
    }

    @Override
    public void onStart()
    {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake)
    {
        String path = handshake.getResourceDescriptor();
        if (!path.matches("/(.*/)?vbtsoc/[a-z0-9_.-]+/audio/json")) {
            fail(conn, "Unknown service " + path);
            return;
        }
        sessions.put(conn, new Session());
    }

    @Override
    public void onMessage(WebSocket conn, String message)
    {
        Session session = sessions.get(conn);
        if (session == null) {
            return;
        }
        if (session.request == null) {
            try {
                JSONObject request = new JSONObject(message).getJSONObject("request");
                String encoding = request.optString("encoding");
                if (!encoding.startsWith("audio/wav") || !encoding.endsWith("rate=" + RATE)) {
                    fail(conn, "Unsupported encoding " + encoding);
                    return;
                }
                session.request = request;
            } catch (Exception e) {
                fail(conn, "Bad request: " + e.getMessage());
            }
        } else if ("AudioDone".equals(message)) {
            session.endWord();
            sessions.remove(conn);
            if (session.words.isEmpty()) {
                conn.close(1000, "no speech recognized");
                return;
            }
            conn.send(session.result("finalResult",
                ",\"transactionId\":" + JSONObject.quote(session.request.optString("transactionId"))));
            conn.close(1000, "done");
        } else {
            fail(conn, "Unexpected message " + message);
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer data)
    {
        Session session = sessions.get(conn);
        if (session == null) {
            return;
        }
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        if (session.request == null) {
            fail(conn, "Audio before the request");
        } else if (!session.headerSeen) {
            if (!isWavHeader(bytes)) {
                fail(conn, "Bad WAV header");
                return;
            }
            session.headerSeen = true;
        } else {
            int words = session.words.size();
            session.addPcm(bytes);
            if (session.words.size() > words) {
                conn.send(session.result("partialResult", ""));
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote)
    {
        sessions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex)
    {
        if (conn != null) {
            sessions.remove(conn);
        }
    }

    private void fail(WebSocket conn, String message)
    {
        sessions.remove(conn);
        conn.send("{\"result\":{\"resultCode\":{\"message\":" + JSONObject.quote(message)
            + ",\"value\":\"5\"}}}");
        conn.close(1000, "error");
    }

    /**
     * The header the SDK sends: RIFF/WAVE, PCM, mono, 16 kHz, 16 bit.
     */
    static boolean isWavHeader(byte[] b)
    {
        if (b.length != 44) {
            return false;
        }
        ByteBuffer h = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        return new String(b, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
            && new String(b, 8, 8, StandardCharsets.US_ASCII).equals("WAVEfmt ")
            && h.getShort(20) == 1 && h.getShort(22) == 1 && h.getInt(24) == RATE
            && h.getShort(34) == 16
            && new String(b, 36, 4, StandardCharsets.US_ASCII).equals("data");
    }

    /**
     * One recognition: the request, the audio not yet cut into frames, the pitches of the word
     * being heard, and the words recognized with their confidence (0-100).
     */
    private class Session
    {
        JSONObject request;
        volatile boolean headerSeen;
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        final List<Double> pitches = new ArrayList<Double>();
        final List<String> words = new ArrayList<String>();
        final List<Integer> confidences = new ArrayList<Integer>();

        void addPcm(byte[] pcm)
        {
            pending.write(pcm, 0, pcm.length);
            byte[] all = pending.toByteArray();
            int used = 0;
            for (; used + FRAME * 2 <= all.length; used += FRAME * 2) {
                short[] frame = new short[FRAME];
                ByteBuffer.wrap(all, used, FRAME * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(frame);
                addFrame(frame);
            }
            pending.reset();
            pending.write(all, used, all.length - used);
        }

        void addFrame(short[] frame)
        {
            double sum = 0;
            int crossings = 0;
            for (int i = 0; i < frame.length; i++) {
                sum += (double) frame[i] * frame[i];
                if (i > 0 && (frame[i - 1] < 0) != (frame[i] < 0)) {
                    crossings++;
                }
            }
            if (Math.sqrt(sum / frame.length) >= VOICED_RMS) {
                pitches.add(crossings / 2.0 / (frame.length / (double) RATE));
            } else {
                endWord();
            }
        }

        /**
         * Ends the voiced run: two frames or more with a pitch near a lexicon word make that word.
         */
        void endWord()
        {
            if (pitches.size() >= 2) {
                List<Double> sorted = new ArrayList<Double>(pitches);
                Collections.sort(sorted);
                double pitch = sorted.get(sorted.size() / 2);
                Lexicon.Entry entry = lexicon.nearest(pitch);
                if (entry != null) {
                    words.add(entry.word);
                    confidences.add(entry.confidence(pitch));
                }
            }
            pitches.clear();
        }

        /**
         * The result JSON of the words so far, one hypothesis; extra is added fields, or "".
         */
        String result(String event, String extra)
        {
            int total = 0;
            for (int c : confidences) {
                total += c;
            }
            StringBuilder text = new StringBuilder();
            for (String word : words) {
                text.append(text.length() == 0 ? "" : " ").append(word);
            }
            return "{\"event\":\"" + event + "\"" + extra + ",\"asrResult\":[{\"utterance\":"
                + JSONObject.quote(text.toString()) + ",\"confidence\":" + total / confidences.size() + "}]}";
        }
    }
}
