/*
 * STAND-IN for the MongoDB server (none can be installed on this machine): a launcher around
 * de.bwaldvogel:mongo-java-server with its in-memory backend (text search added by TextSearchBackend). It listens where tools.conf
 * (tools.data.mongodb.url / .port, overridden by system properties) points the application.
 */
package standin.mongo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Properties;

import de.bwaldvogel.mongo.MongoServer;

public final class MongoStandIn {

    private MongoStandIn() {
    }

    /** Starts an in-memory MongoDB server on host:port (port 0: a free port). */
    public static MongoServer start(String host, int port) {
        MongoServer server = new MongoServer(new TextSearchBackend());
        server.bind(host, port);
        return server;
    }

    public static int port(MongoServer server) {
        return ((InetSocketAddress) server.getLocalAddress()).getPort();
    }

    /**
     * Starts the stand-in where the configuration points, then, if a main class is given, runs it with the remaining
     * arguments in this JVM (e.g. play.core.server.ProdServerStart).
     */
    public static void main(String[] args) throws Exception {
        Properties tools = new Properties();
        try (InputStream in = MongoStandIn.class.getClassLoader().getResourceAsStream("tools.conf")) {
            if (in == null) {
                throw new IOException("tools.conf is not on the classpath");
            }
            tools.load(in);
        }
        String host = System.getProperty("tools.data.mongodb.url", tools.getProperty("tools.data.mongodb.url", "127.0.0.1"));
        int port = Integer.parseInt(System.getProperty("tools.data.mongodb.port", tools.getProperty("tools.data.mongodb.port", "27017")));
        MongoServer server = start(host, port);
        System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
        if (args.length > 0) {
            Method main = Class.forName(args[0]).getMethod("main", String[].class);
            main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } else {
            Thread.currentThread().join();
        }
    }
}
