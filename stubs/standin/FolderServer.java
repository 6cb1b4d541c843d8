// Stand-in for the app's outside web servers: the firmware server (UpgradeManager's info.json and
// packages) and the two app-store pages that UpdateManager reads. A small HTTP server on this
// machine that answers GET <path> with the file <folder>/<path> (the query is ignored). Runs point
// the app at it with -Dactioncam.server=http://<address>:<port>.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

public class FolderServer {
    private final HttpServer http;

    public FolderServer(final File folder, String address, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(address, port), 0);
        http.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                CameraDevice.reply(exchange, 200, "application/octet-stream", CameraDevice.read(file));
            } else {
                CameraDevice.reply(exchange, 404, "text/plain", new byte[0]);
            }
        });
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The value for -Dactioncam.server. */
    public String url() {
        InetSocketAddress a = http.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }
}
