// Stand-in for the weather server, which can't be had here: serves the files of the folder given
// at /vejrgraf/... over HTTPS on 127.0.0.1:443. Run from the project folder.
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.net.ssl.SSLContext;

public class WeatherServer {
    public static void main(String[] args) throws Exception {
        System.setProperty("javax.net.ssl.keyStore", "stubs/keystore.p12");
        System.setProperty("javax.net.ssl.keyStorePassword", "vejr8660");
        Path folder = Path.of(args[0]);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/vejrgraf/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring("/vejrgraf/".length()));
            boolean found = Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + folder + " at https://weather.example/vejrgraf/");
    }
}
