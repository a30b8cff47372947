/*
 * STAND-IN for MongoDB's mongodump tool (none can be installed on this machine), run by the executable stubs/mongodump.
 * It reads each collection of a database from the server it is pointed at and writes, under <out>/<db>/,
 * <collection>.bson (its documents, one BSON document after another) and <collection>.metadata.json (its options and
 * indexes). Arguments: --host <host> --port <port> --db <db> --out <folder>. Exits with 1 when it cannot.
 */
package standin.mongo;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.bson.Document;
import org.bson.RawBsonDocument;

public final class MongoDump {

    private MongoDump() {
    }

    public static void main(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        String db = options.get("--db");
        try (MongoClient client = new MongoClient(options.getOrDefault("--host", "localhost"),
                Integer.parseInt(options.getOrDefault("--port", "27017")))) {
            MongoDatabase database = client.getDatabase(db);
            Path folder = Files.createDirectories(Paths.get(options.getOrDefault("--out", "dump"), db));
            for (Document collection : database.listCollections()) {
                String name = collection.getString("name");
                if (name.startsWith("system.")) {
                    continue;
                }
                int count = 0;
                try (OutputStream bson = new BufferedOutputStream(Files.newOutputStream(folder.resolve(name + ".bson")))) {
                    for (RawBsonDocument document : database.getCollection(name, RawBsonDocument.class).find()) {
                        ByteBuffer bytes = document.getByteBuffer().asNIO();
                        byte[] copy = new byte[bytes.remaining()];
                        bytes.get(copy);
                        bson.write(copy);
                        count++;
                    }
                }
                Document metadata = new Document("options", collection.get("options", new Document()))
                        .append("indexes", database.getCollection(name).listIndexes().into(new ArrayList<>()))
                        .append("collectionName", name);
                Files.write(folder.resolve(name + ".metadata.json"), metadata.toJson().getBytes(StandardCharsets.UTF_8));
                System.out.println("done dumping " + db + "." + name + " (" + count + " documents)");
            }
        } catch (Exception e) {
            System.err.println("mongodump: " + e);
            System.exit(1);
        }
    }
}
