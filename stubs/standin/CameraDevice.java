// Stand-in for the Wi-Fi action camera (a device): HTTP on a loopback address (127.0.0.1 port 80
// unless told otherwise) that answers the CGI requests com.selnelor.dv.biz.DV defines, from real
// state: settings that were set, a folder that is its SD card (JPG; MP4 with LRV and THM twins),
// shots that add files and change the work state, deletes, firmware uploads to fileupload.cgi; it
// serves the files at /sd/<name> (a photo's THM is the photo itself) and a live stream header
// at /livestream/<quality>. sleep.cgi stops the HTTP side until the UDP wake probe arrives on
// port 10005. push() sends an event to the phone's TCP port 5678 in the JSON that
// net.MessageService reads.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class CameraDevice {
    public static final int WAKE_PORT = 10005;
    public static final int PHONE_MESSAGE_PORT = 5678;

    // the camera's error codes
    static final int ERR_NO_SD = 0xA3018000;
    static final int ERR_SD_FULL = 0xA3018001;
    static final int ERR_SD_ERROR = 0xA3018002;
    static final int ERR_CHANNEL_BUSY = 0xA3018007;
    static final int ERR_STOP_CHANNEL_FAIL = 0xA3018009;

    // work states, as the app numbers them
    static final int RECORDING = 0;
    static final int TIMELAPSE = 1;
    static final int COUNTDOWN = 2;
    static final int IDLE = 3;
    static final int LOOP_RECORDING = 4;
    static final int RECORD_TIMELAPSE = 5;

    private static final String[][] DEFAULT_SETTINGS = {
        {"videoresolution", "1080P"}, {"framerate", "30"}, {"fieldofview", "170"}, {"videomode", "NTSC"},
        {"audiocodec", "1"}, {"looprecord", "0"}, {"imageupsidedown", "0"}, {"spotmetering", "0"},
        {"timetag", "0"}, {"autoshutdown", "0"}, {"bootaction", "0"}, {"screenautosleep", "0"},
        {"screenbrightness", "0"}, {"poweronuimode", "0"}, {"ledflicker", "1"}, {"buzzerprompt", "1"},
        {"bursttime", "1"}, {"burstcount", "3"}, {"timelapseinterval", "3"}, {"timercountdown", "3"},
        {"recordtimelapse", "1"},
        {"apssid", "himc_cam"}, {"appassword", ""}, {"wifimode", "ap"}, {"stassid", ""}, {"stapassword", ""},
    };

    private final InetAddress address;
    private final int httpPort;
    private final File sdCard;

    /** SD card and battery figures, as the camera's hardware would report them. */
    public volatile boolean sdInserted = true;
    public volatile int sdTotalMb = 16000;
    public volatile boolean batteryAc = false;
    public volatile boolean batteryCharging = false;
    public volatile int batteryLevel = 4;

    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private final Map<String, String> attr = new LinkedHashMap<String, String>();
    private int workState = IDLE;
    private long workStart;
    private ScheduledFuture<?> workTask;
    /** The camera clock less the machine clock (ms); settime.cgi sets it. */
    public volatile long clockOffset;
    private String uploadName;
    private byte[] uploadData;
    private InetAddress phone;

    private HttpServer http;
    private ExecutorService httpThreads;
    private DatagramSocket udp;
    private volatile boolean sleeping;
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "camera-clock");
        t.setDaemon(true);
        return t;
    });

    public CameraDevice(File sdCard) throws IOException {
        this("127.0.0.1", 80, sdCard);
    }

    public CameraDevice(String address, int httpPort, File sdCard) throws IOException {
        this.address = InetAddress.getByName(address);
        this.httpPort = httpPort;
        this.sdCard = sdCard;
        this.phone = this.address;
        sdCard.mkdirs();
        restoreSettings();
        attr.put("type", "117");
        attr.put("name", "himc-dv-hi3516a-imx117-linux-wifi");
        attr.put("softversion", "1.0.0.20160101");
        attr.put("hardversion", "1.0");
        attr.put("sleep", "1");
    }

    /** Powers the camera on: HTTP and the UDP wake listener. */
    public synchronized void start() throws IOException {
        startHttp();
        udp = new DatagramSocket(new InetSocketAddress(address, WAKE_PORT));
        final DatagramSocket socket = udp;
        Thread wake = new Thread("camera-wake") {
            @Override
            public void run() {
                byte[] buffer = new byte[16];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        if (packet.getLength() == 4 && buffer[0] == 0x0a && buffer[1] == 0x0b
                                && buffer[2] == 0x0c && buffer[3] == 0x0d) {
                            wake();
                        }
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        };
        wake.setDaemon(true);
        wake.start();
    }

    /** Powers the camera off: it answers nothing any more. */
    public synchronized void stop() {
        stopHttp();
        if (udp != null) {
            udp.close();
            udp = null;
        }
        cancelWork();
    }

    public synchronized boolean isSleeping() {
        return sleeping;
    }

    public synchronized int workState() {
        return workState;
    }

    public synchronized String setting(String key) {
        return settings.containsKey(key) ? settings.get(key) : attr.get(key);
    }

    /** Sends {"state","event","pasttime"} to the phone that last talked to the camera. */
    public void push(int state, int event, int pastTime) throws IOException {
        String json = "{\"state\":" + state + ",\"event\":" + event + ",\"pasttime\":" + pastTime + "}";
        Socket socket = new Socket(phone, PHONE_MESSAGE_PORT);
        try {
            socket.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            socket.shutdownOutput();
        } finally {
            socket.close();
        }
    }

    private void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
        httpThreads = Executors.newCachedThreadPool();
        http.setExecutor(httpThreads);
        http.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
        sleeping = false;
    }

    private void stopHttp() {
        if (http != null) {
            http.stop(0);
            httpThreads.shutdownNow();
            http = null;
        }
    }

    private synchronized void wake() {
        if (sleeping && udp != null) {
            try {
                stopHttp();
                startHttp();
            } catch (IOException e) {
                // stays asleep
            }
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            if (sleeping) {
                exchange.close();
                return;
            }
            phone = exchange.getRemoteAddress().getAddress();
        }
        if (path.startsWith("/sd/")) {
            File file = new File(sdCard, path.substring("/sd/".length()));
            if (!file.isFile() && path.endsWith(".THM")) {
                // a photo has no THM twin: the photo is its own thumbnail
                file = new File(sdCard, path.substring("/sd/".length(), path.length() - ".THM".length()) + ".JPG");
            }
            if (!file.isFile()) {
                reply(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            reply(exchange, 200, "application/octet-stream", read(file));
        } else if (path.startsWith("/livestream/")) {
            boolean high = path.endsWith("/high");
            // Only an MP4 header is sent, with zero duration and a fixed size (1920×1080 for
            // /high, 640×360 otherwise), whereas a real camera streams live video frames at this
            // path.
            reply(exchange, 200, "video/mp4", Mp4Header.write(0, high ? 1920 : 640, high ? 1080 : 360));
        } else if (path.startsWith("/cgi-bin/hi3510/") && path.endsWith(".cgi")) {
            String cgi = path.substring("/cgi-bin/hi3510/".length(), path.length() - ".cgi".length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            StringBuilder answer = new StringBuilder();
            int result;
            synchronized (this) {
                result = "fileupload".equals(cgi) ? upload(exchange) : cgi(cgi, query, answer);
            }
            if (result == Integer.MIN_VALUE) {
                reply(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            String body = result == 0 ? "result=0\n" + answer
                    : "result=-1\nerror=0x" + Integer.toHexString(result).toUpperCase(Locale.US) + "\n";
            reply(exchange, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
            if ("sleep".equals(cgi) && result == 0) {
                synchronized (this) {
                    if (sleeping) {
                        stopHttp();
                    }
                }
            }
        } else {
            reply(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** Runs one CGI; returns 0 with the answer lines in out, a camera error code, or MIN_VALUE if unknown. */
    private int cgi(String cgi, Map<String, String> q, StringBuilder out) throws IOException {
        switch (cgi) {
            case "getdeviceattr":
                lines(out, attr);
                return 0;
            case "getsettings":
                lines(out, settings);
                return 0;
            case "getledstate":
                line(out, "ledflicker", settings.get("ledflicker"));
                return 0;
            case "getsdcardinfo":
                int used = usedMb();
                line(out, "sdstate", !sdInserted ? "2" : used >= sdTotalMb ? "1" : "0");
                line(out, "total", sdInserted ? Integer.toString(sdTotalMb) : "0");
                line(out, "used", sdInserted ? Integer.toString(used) : "0");
                return 0;
            case "getbatteryinfo":
                line(out, "ac", batteryAc ? "1" : "0");
                line(out, "charging", batteryCharging ? "1" : "0");
                line(out, "capacity", Integer.toString(batteryLevel));
                return 0;
            case "getfilecount":
                line(out, "count", Integer.toString(listFiles().size()));
                return 0;
            case "getfilelist": {
                List<String> files = listFiles();
                int start = Math.max(1, Integer.parseInt(q.get("start")));
                int end = Math.min(files.size(), Integer.parseInt(q.get("end")));
                for (int i = start; i <= end; i++) {
                    line(out, "file", files.get(i - 1));
                }
                return 0;
            }
            case "getfileinfo": {
                File file = new File(sdCard, q.get("name"));
                if (!file.isFile()) {
                    return ERR_SD_ERROR;
                }
                int seconds = 0;
                if (file.getName().toUpperCase(Locale.US).endsWith(".MP4")) {
                    InputStream in = new FileInputStream(file);
                    seconds = Mp4Header.read(in)[0] / 1000;
                    in.close();
                }
                line(out, "time", Integer.toString(seconds));
                line(out, "create", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(file.lastModified())));
                line(out, "size", Long.toString(file.length()));
                return 0;
            }
            case "deletefile": {
                File file = new File(sdCard, q.get("name"));
                if (!file.isFile()) {
                    return ERR_SD_ERROR;
                }
                for (File twin : twins(file)) {
                    twin.delete();
                }
                return file.delete() ? 0 : ERR_SD_ERROR;
            }
            case "formatsdcard":
                if (!sdInserted) {
                    return ERR_NO_SD;
                }
                File[] all = sdCard.listFiles();
                for (File f : all != null ? all : new File[0]) {
                    f.delete();
                }
                return 0;
            case "executecommand":
                return command(Integer.parseInt(q.get("cmd")));
            case "settime":
                try {
                    Date time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(q.get("time"));
                    clockOffset = time.getTime() - System.currentTimeMillis();
                    return 0;
                } catch (ParseException e) {
                    return ERR_STOP_CHANNEL_FAIL;
                }
            case "restorefactorysettings":
                restoreSettings();
                return 0;
            case "setwifi":
                settings.put("apssid", q.get("ssid"));
                settings.put("appassword", q.get("password"));
                return 0;
            case "setwifitoap":
                settings.put("wifimode", "ap");
                return 0;
            case "setwifitosta":
                settings.put("wifimode", "sta");
                settings.put("stassid", q.get("ssid"));
                settings.put("stapassword", q.get("password"));
                return 0;
            case "sleep":
                if (workState != IDLE) {
                    return ERR_CHANNEL_BUSY;
                }
                sleeping = true;
                return 0;
            case "upgrade":
                // flashing takes the version from the package name <name>_<version>.sw
                String prefix = attr.get("name") + "_";
                if (uploadName == null || !uploadName.startsWith(prefix) || !uploadName.endsWith(".sw")) {
                    return ERR_STOP_CHANNEL_FAIL;
                }
                // Only the reported softversion changes and the uploaded bytes are dropped,
                // whereas a real camera writes the package into its firmware.
                attr.put("softversion", uploadName.substring(prefix.length(), uploadName.length() - ".sw".length()));
                uploadName = null;
                uploadData = null;
                return 0;
            default:
                if (!cgi.startsWith("set") || q.isEmpty()) {
                    return Integer.MIN_VALUE;
                }
                settings.putAll(q);
                return 0;
        }
    }

    /** The shooting commands of DV.executeCommand. */
    private int command(int cmd) throws IOException {
        boolean start = cmd == 0 || cmd == 2 || cmd == 3 || cmd == 4 || cmd == 6 || cmd == 8 || cmd == 10 || cmd == 12;
        if (start) {
            if (!sdInserted) {
                return ERR_NO_SD;
            }
            if (usedMb() >= sdTotalMb) {
                return ERR_SD_FULL;
            }
            if (workState != IDLE) {
                return ERR_CHANNEL_BUSY;
            }
        }
        switch (cmd) {
            case 0:
            case 8:
                return begin(RECORDING);
            case 10:
                return begin(LOOP_RECORDING);
            case 12:
                return begin(RECORD_TIMELAPSE);
            case 1:
            case 9:
            case 11:
            case 13: {
                int expected = cmd == 11 ? LOOP_RECORDING : cmd == 13 ? RECORD_TIMELAPSE : RECORDING;
                if (workState != expected) {
                    return ERR_STOP_CHANNEL_FAIL;
                }
                long elapsed = System.currentTimeMillis() - workStart;
                if (cmd == 13) {
                    // one frame per interval (0 = 0.5 s), played at 30 frames per second
                    int interval = Integer.parseInt(settings.get("recordtimelapse"));
                    elapsed = (long) (elapsed / (interval == 0 ? 500.0 : interval * 1000.0) / 30 * 1000);
                }
                writeVideo((int) elapsed);
                workState = IDLE;
                return 0;
            }
            case 2:
                writePhoto();
                return 0;
            case 3:
                for (int i = Integer.parseInt(settings.get("burstcount")); i > 0; i--) {
                    writePhoto();
                }
                return 0;
            case 4: {
                int interval = Integer.parseInt(settings.get("timelapseinterval"));
                begin(TIMELAPSE);
                workTask = clock.scheduleAtFixedRate(this::timedPhoto, interval, interval, TimeUnit.SECONDS);
                return 0;
            }
            case 6: {
                int countDown = Integer.parseInt(settings.get("timercountdown"));
                begin(COUNTDOWN);
                workTask = clock.schedule(this::timedPhoto, countDown, TimeUnit.SECONDS);
                return 0;
            }
            case 5:
            case 7:
                if (workState != (cmd == 5 ? TIMELAPSE : COUNTDOWN)) {
                    return ERR_STOP_CHANNEL_FAIL;
                }
                cancelWork();
                workState = IDLE;
                return 0;
            default:
                return ERR_STOP_CHANNEL_FAIL;
        }
    }

    private int begin(int state) {
        workState = state;
        workStart = System.currentTimeMillis();
        return 0;
    }

    private synchronized void timedPhoto() {
        try {
            writePhoto();
        } catch (IOException e) {
            // the card failed; the next shot tries again
        }
        if (workState == COUNTDOWN) {
            workState = IDLE;
            workTask = null;
        }
    }

    private void cancelWork() {
        if (workTask != null) {
            workTask.cancel(false);
            workTask = null;
        }
    }

    private void restoreSettings() {
        settings.clear();
        for (String[] kv : DEFAULT_SETTINGS) {
            settings.put(kv[0], kv[1]);
        }
    }

    // ---- the SD card

    /** The listed files (JPG and MP4; LRV and THM are twins), oldest first. */
    private List<String> listFiles() {
        List<String> names = new ArrayList<String>();
        String[] all = sdCard.list();
        for (String name : all != null ? all : new String[0]) {
            String upper = name.toUpperCase(Locale.US);
            if (upper.endsWith(".JPG") || upper.endsWith(".MP4")) {
                names.add(name);
            }
        }
        Collections.sort(names);
        return names;
    }

    private List<File> twins(File mp4) {
        String stem = mp4.getName().substring(0, mp4.getName().length() - 4);
        return Arrays.asList(new File(sdCard, stem + ".LRV"), new File(sdCard, stem + ".THM"));
    }

    private int usedMb() {
        long bytes = 0;
        File[] all = sdCard.listFiles();
        for (File f : all != null ? all : new File[0]) {
            bytes += f.length();
        }
        return (int) ((bytes + (1 << 20) - 1) >> 20);
    }

    /** Next free name: DV_<number>, numbered after the highest on the card. */
    private String nextStem() {
        int max = 0;
        String[] all = sdCard.list();
        for (String name : all != null ? all : new String[0]) {
            if (name.startsWith("DV_") && name.length() > 7) {
                try {
                    max = Math.max(max, Integer.parseInt(name.substring(3, name.length() - 4)));
                } catch (NumberFormatException e) {
                    // not one of ours
                }
            }
        }
        return String.format(Locale.US, "DV_%05d", max + 1);
    }

    private void writePhoto() throws IOException {
        String stem = nextStem();
        writeJpeg(new File(sdCard, stem + ".JPG"), 640, 480, stem.hashCode());
        stamp(new File(sdCard, stem + ".JPG"));
    }

    private void writeVideo(int durationMs) throws IOException {
        String stem = nextStem();
        String resolution = settings.get("videoresolution").replaceAll("[^0-9]", "");
        int height = resolution.isEmpty() ? 1080 : Integer.parseInt(resolution);
        // The MP4 and LRV files hold only the header that Mp4Header writes, with the duration and
        // picture size (1080P gives 1080 * 16 / 9 = 1920 by 1080), and no frames, unlike a real
        // camera's recordings.
        write(new File(sdCard, stem + ".MP4"), Mp4Header.write(durationMs, height * 16 / 9, height));
        write(new File(sdCard, stem + ".LRV"), Mp4Header.write(durationMs, 640, 360));
        writeJpeg(new File(sdCard, stem + ".THM"), 160, 90, stem.hashCode());
        for (File f : new File[] {new File(sdCard, stem + ".MP4"), new File(sdCard, stem + ".LRV"), new File(sdCard, stem + ".THM")}) {
            stamp(f);
        }
    }

    /** Files carry the camera's clock, which settime.cgi set. */
    private void stamp(File file) {
        file.setLastModified(System.currentTimeMillis() + clockOffset);
    }

    private static void writeJpeg(File file, int width, int height, int seed) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Every picture is one flat colour taken from the low byte of the stem's hash, whereas a
        // real camera stores what its sensor captured.
        int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        if (!ImageIO.write(image, "jpg", file)) {
            throw new IOException("no JPEG writer");
        }
    }

    private static void write(File file, byte[] data) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    // ---- firmware upload: the raw multipart body that UpgradeManager.uploadFirmware posts

    private int upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = type == null ? null : type.substring(type.indexOf("boundary=") + "boundary=".length()).trim();
        int nameStart = text.indexOf("filename=\"");
        int dataStart = boundary == null ? -1 : text.indexOf("--" + boundary + "\r\n\r\n");
        int dataEnd = boundary == null ? -1 : text.lastIndexOf("\r\n--" + boundary + "--");
        if (nameStart < 0 || dataStart < 0 || dataEnd < dataStart) {
            return ERR_STOP_CHANNEL_FAIL;
        }
        nameStart += "filename=\"".length();
        uploadName = text.substring(nameStart, text.indexOf('"', nameStart));
        dataStart += ("--" + boundary + "\r\n\r\n").length();
        uploadData = Arrays.copyOfRange(body, dataStart, dataEnd);
        return 0;
    }

    // ---- HTTP plumbing

    private static void lines(StringBuilder out, Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            line(out, e.getKey(), e.getValue());
        }
    }

    private static void line(StringBuilder out, String key, String value) {
        out.append(key).append('=').append(value).append('\n');
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
