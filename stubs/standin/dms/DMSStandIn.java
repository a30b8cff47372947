/*
 * STAND-IN for the document-management server (DMS) that DMSService files documents into: an outside REST server
 * that this machine cannot have. A small in-memory HTTP server (JDK com.sun.net.httpserver) answering the calls
 * DMSService makes (notes/ocr-and-dms.md): folders (root "1"), documents with their file, name, type and metadata
 * values (filed by the rule of their type when it is active), document types with their metadata and rules, users
 * (Basic or "Key" authorization), comments, workflows whose tasks are created for each document it receives and
 * change state when executed, and its version. The users and workflows it starts with are read at its start from a
 * JSON file (dms-standin.json beside this one).
 */
package standin.dms;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;

public final class DMSStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String ROOT = "1";
    private static final String WORKFLOW_TAXONOMY = "1";

    private final HttpServer server;
    private final JsonNode setup;
    private final AtomicLong ids = new AtomicLong(100);
    private final Map<String, ObjectNode> folders = new LinkedHashMap<>();
    private final Map<String, ObjectNode> documents = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> metadataValues = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, ObjectNode> types = new LinkedHashMap<>();
    private final Map<String, ObjectNode> comments = new LinkedHashMap<>();
    private final Map<String, ObjectNode> tasks = new LinkedHashMap<>();

    /** One request: its user, query and form values (multipart), uploaded file. */
    private static final class Request {
        String method;
        String path;
        JsonNode user;
        byte[] body;
        byte[] file;
        String fileName;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, List<String>> form = new LinkedHashMap<>();

        String query(String name) {
            List<String> values = query.get(name);
            return values == null ? null : values.get(0);
        }

        String form(String name) {
            List<String> values = form.get(name);
            return values == null ? null : values.get(0);
        }
    }

    private DMSStandIn(HttpServer server, JsonNode setup) {
        this.server = server;
        this.setup = setup;
        folders.put(ROOT, folder(ROOT, "Root", null));
    }

    /** Starts the stand-in on host:port (0: a free port) with the users and workflows of the setup (JSON). */
    public static DMSStandIn start(String host, int port, InputStream setup) throws IOException {
        DMSStandIn dms = new DMSStandIn(HttpServer.create(new InetSocketAddress(host, port), 0), JSON.readTree(setup));
        dms.server.createContext("/", dms::handle);
        dms.server.start();
        return dms;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts the stand-in on 127.0.0.1, port dms.standin.port (8380), users and workflows from dms.standin.setup
     * (stubs/standin/dms/dms-standin.json), then, if a main class is given, runs it with the remaining arguments.
     */
    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("dms.standin.port", 8380);
        try (InputStream setup = new FileInputStream(System.getProperty("dms.standin.setup", "stubs/standin/dms/dms-standin.json"))) {
            start("127.0.0.1", port, setup);
        }
        System.out.println("DMS stand-in listening on http://127.0.0.1:" + port);
        if (args.length > 0) {
            Method main = Class.forName(args[0]).getMethod("main", String[].class);
            main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } else {
            Thread.currentThread().join();
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = read(exchange);
            if (request.user == null) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"DMS\"");
                send(exchange, 401, "text/plain", "bad credentials");
            } else {
                answer(exchange, request);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void answer(HttpExchange exchange, Request r) throws IOException {
        String call = r.method + " " + r.path;
        Matcher m = null;
        if (call.equals("GET /ws/v2/version")) {
            ObjectNode app = JSON.createObjectNode();
            app.putObject("app").put("version", setup.path("version").asText("6.12.0"));
            json(exchange, 200, app);
        } else if (call.equals("GET /ws/v2/document/types")) {
            ArrayNode list = JSON.createArrayNode();
            types.values().forEach(t -> list.addObject().set("type", t));
            json(exchange, 200, JSON.createObjectNode().set("types", list));
        } else if (call.equals("POST /ws/v2/document/types") || (m = match(call, "POST /ws/v2/document/type/(\\w+)")) != null) {
            saveType(exchange, r, call.endsWith("/types") ? null : m.group(1));
        } else if ((m = match(call, "POST /ws/v2/document/type/(\\w+)/metadata")) != null && types.containsKey(m.group(1))) {
            ObjectNode metadata = ((ArrayNode) types.get(m.group(1)).get("metadatas")).addObject().putObject("metadata");
            metadata.put("id", nextId()).put("name", r.query("name")).put("type", r.query("type"))
                    .put("mandatory", Boolean.parseBoolean(r.query("mandatory")));
            json(exchange, 201, JSON.createObjectNode().set("metadata", metadata));
        } else if ((m = match(call, "GET /ws/v2/folder/(\\w+)/info")) != null && folders.containsKey(m.group(1))) {
            json(exchange, 200, JSON.createObjectNode().set("folder", folders.get(m.group(1))));
        } else if ((m = match(call, "GET /ws/v2/folder/(\\w+)")) != null && folders.containsKey(m.group(1))) {
            json(exchange, 200, folderContent(m.group(1)));
        } else if (call.equals("POST /ws/v2/folder") && folders.containsKey(r.form("idParentFolder"))) {
            ObjectNode folder = folder(nextId(), r.form("name"), r.form("idParentFolder"));
            folders.put(folder.get("idFolder").asText(), folder);
            created(exchange, "/ws/v2/folder/" + folder.get("idFolder").asText(), JSON.createObjectNode().set("folder", folder));
        } else if ((m = match(call, "POST /ws/v2/folder/(\\w+)")) != null && folders.containsKey(m.group(1)) && r.form("name") != null) {
            json(exchange, 200, JSON.createObjectNode().set("folder", folders.get(m.group(1)).put("name", r.form("name"))));
        } else if ((m = match(call, "GET /ws/v2/document/(\\w+)")) != null && documents.containsKey(m.group(1))) {
            json(exchange, 200, document(m.group(1)));
        } else if ((m = match(call, "GET /ws/v2/file/(\\w+)")) != null && documents.containsKey(m.group(1))) {
            send(exchange, 200, "application/octet-stream", files.get(m.group(1)));
        } else if (call.equals("POST /ws/v2/document")) {
            receiveDocument(exchange, r);
        } else if ((m = match(call, "POST /ws/v2/document/(\\w+)")) != null && documents.containsKey(m.group(1))) {
            updateDocument(exchange, r, m.group(1));
        } else if (call.equals("POST /ws/v2/move") && folders.containsKey(r.form("destinationFolder"))
                && folders.keySet().containsAll(r.form.getOrDefault("folders[]", List.of()))
                && documents.keySet().containsAll(r.form.getOrDefault("documents[]", List.of()))) {
            r.form.getOrDefault("folders[]", List.of()).forEach(id -> folders.get(id).put("idParentFolder", r.form("destinationFolder")));
            r.form.getOrDefault("documents[]", List.of()).forEach(id -> documents.get(id).put("idFolder", r.form("destinationFolder")));
            send(exchange, 200, "text/plain", "moved");
        } else if ((m = match(call, "DELETE /ws/v2/document/(\\w+)")) != null && documents.remove(m.group(1)) != null) {
            files.remove(m.group(1));
            metadataValues.remove(m.group(1));
            send(exchange, 200, "text/plain", "deleted");
        } else if (call.equals("GET /ws/v2/users")) {
            ArrayNode users = JSON.createArrayNode();
            setup.path("users").forEach(u -> users.addObject().putObject("user")
                    .put("idUser", u.path("idUser").asText()).put("name", u.path("fullName").asText()).put("email", u.path("email").asText()));
            json(exchange, 200, JSON.createObjectNode().set("users", users));
        } else if (call.equals("GET /browse/authentication/")) {
            send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><user><idUser>" + xml(r.user.path("idUser").asText())
                    + "</idUser><userName>" + xml(r.user.path("login").asText()) + "</userName><fullName>" + xml(r.user.path("fullName").asText())
                    + "</fullName></user>");
        } else if ((m = match(call, "(?:GET|POST) /ws/v2/document/(\\w+)/comments")) != null && documents.containsKey(m.group(1))) {
            comments(exchange, r, m.group(1));
        } else if ((m = match(call, "POST /ws/v2/comment/(\\w+)")) != null && comments.containsKey(m.group(1))) {
            if (authorOf(comments.get(m.group(1)), r)) {
                comments.get(m.group(1)).put("content", r.form("content"));
                json(exchange, 200, comments.get(m.group(1)));
            } else {
                send(exchange, 403, "text/plain", "not the author");
            }
        } else if (call.equals("POST /ws/v2/comments")) {
            List<String> ids = r.query.getOrDefault("idComments[]", List.of());
            if (!ids.stream().allMatch(id -> comments.containsKey(id) && authorOf(comments.get(id), r))) {
                send(exchange, 403, "text/plain", "unknown comment or not the author");
            } else {
                ids.forEach(comments::remove);
                send(exchange, 200, "text/plain", "deleted");
            }
        } else if (call.equals("GET /tasks/ws/tasks")) {
            json(exchange, 200, tasks(r));
        } else if ((m = match(call, "GET (?:/tasks/ws/task|/ws/v2/wf/task)/(\\w+)")) != null && tasks.containsKey(m.group(1))) {
            ownTask(exchange, r, tasks.get(m.group(1)), false);
        } else if ((m = match(call, "POST /tasks/ws/task/(\\w+)/execute")) != null && tasks.containsKey(m.group(1))) {
            ownTask(exchange, r, tasks.get(m.group(1)), true);
        } else if (call.equals("GET /tasks/ws/taxonomies")) {
            ArrayNode taxonomies = JSON.createArrayNode();
            taxonomies.addObject().put("idTaxonomy", WORKFLOW_TAXONOMY).put("name", "workflow");
            json(exchange, 200, taxonomies);
        } else if (call.equals("GET /workflow/ws/workflowDocument")) {
            ArrayNode status = JSON.createArrayNode();
            for (String idDocument : list(r.query("idDocument"))) {
                List<ObjectNode> ofWorkflow = tasksOf(idDocument, r.query("idWorkflow"));
                if (!ofWorkflow.isEmpty()) {
                    status.addObject().put("idDocument", idDocument).put("statusWorkflow", workflowStatus(ofWorkflow));
                }
            }
            json(exchange, 200, status);
        } else if ((m = match(call, "GET /ws/v2/wf/document/(\\w+)")) != null && documents.containsKey(m.group(1))) {
            List<ObjectNode> ofDocument = tasksOf(m.group(1), null);
            ObjectNode status = JSON.createObjectNode();
            status.put("wfStatus", ofDocument.isEmpty() ? 0 : Map.of("REJECT", 2, "DONE", 3).getOrDefault(workflowStatus(ofDocument), 1));
            ArrayNode history = status.putObject("wfDocument").putArray("tasksHistory");
            ofDocument.forEach(t -> history.addObject().put("idWorkflowTask", t.get("idWorkflowTask").asText()).put("taskStatus", t.get("status").asText()));
            json(exchange, 200, status);
        } else if (call.equals("GET /workflow/ws/workflows")) {
            json(exchange, 200, setup.path("workflows"));
        } else {
            send(exchange, 404, "text/plain", "not found: " + r.method + " " + r.path);
        }
    }

    private ObjectNode folderContent(String id) {
        ObjectNode content = JSON.createObjectNode();
        ArrayNode docs = content.putArray("documents");
        ArrayNode subFolders = content.putArray("folders");
        documents.values().stream().filter(d -> d.get("idFolder").asText().equals(id)).forEach(d -> docs.addObject().set("document", d));
        folders.values().stream().filter(f -> id.equals(f.path("idParentFolder").asText(null))).forEach(f -> subFolders.addObject().set("folder", f));
        return content;
    }

    /** Renames a document, sets its type or its metadata values (metadatas[id]). */
    private void updateDocument(HttpExchange exchange, Request r, String id) throws IOException {
        ObjectNode document = documents.get(id);
        if (r.form("name") != null) {
            document.put("name", r.form("name"));
        }
        if (r.form("type") != null) {
            document.put("idType", r.form("type"));
        }
        r.form.forEach((name, values) -> {
            Matcher metadata = Pattern.compile("metadatas\\[(\\w+)]").matcher(name);
            if (metadata.matches()) {
                metadataValues.get(id).put(metadata.group(1), kept(types.get(document.path("idType").asText()), metadata.group(1), values.get(0)));
            }
        });
        json(exchange, 200, document(id));
    }

    /** Creates (id null) or updates a document type: name, and its rule when the request names one. */
    private void saveType(HttpExchange exchange, Request r, String id) throws IOException {
        ObjectNode type = id == null ? JSON.createObjectNode() : types.get(id);
        if (type == null) {
            send(exchange, 404, "text/plain", "no type " + id);
            return;
        }
        if (id == null) {
            id = nextId();
            type.put("id", id).put("name", r.query("name")).putArray("metadatas");
            type.putObject("rule").put("active", false);
            types.put(id, type);
        } else if (r.query("name") != null) {
            type.put("name", r.query("name"));
        }
        ObjectNode rule = (ObjectNode) type.get("rule");
        if (r.query("rule-active") != null) {
            rule.put("active", "1".equals(r.query("rule-active")) || "true".equals(r.query("rule-active")));
        }
        if (r.query("grammar-tree") != null) {
            rule.put("tree", r.query("grammar-tree"));
        }
        if (r.query("grammar-name") != null) {
            rule.put("name", r.query("grammar-name"));
        }
        json(exchange, r.path.endsWith("/types") ? 201 : 200, JSON.createObjectNode().set("type", type));
    }

    /** A new document: its file (checked against OB-CHECKSUM), metadata values, folder and name (from its type's rule when active). */
    private void receiveDocument(HttpExchange exchange, Request r) throws IOException {
        String checksum = exchange.getRequestHeaders().getFirst("OB-CHECKSUM");
        byte[] file = r.file == null ? new byte[0] : r.file;
        if (checksum != null && !checksum.equalsIgnoreCase(DigestUtils.sha1Hex(file))) {
            send(exchange, 400, "text/plain", "checksum does not match the file");
            return;
        }
        ObjectNode type = types.get(r.form("type"));
        Map<String, String> values = new LinkedHashMap<>();
        if (type != null) {
            type.get("metadatas").forEach(md -> {
                String idMetadata = md.get("metadata").get("id").asText();
                if (r.form(idMetadata) != null) {
                    values.put(idMetadata, kept(type, idMetadata, r.form(idMetadata)));
                }
            });
        }
        String idFolder = r.form("idParentFolder");
        String name = r.form("name");
        if (type != null && type.get("rule").get("active").asBoolean()) {
            String[] tree = type.get("rule").path("tree").asText("").split("/");
            Matcher start = Pattern.compile("idFolder<(\\w+)>").matcher(tree[0]);
            idFolder = start.matches() ? start.group(1) : ROOT;
            for (int i = 1; i < tree.length && folders.containsKey(idFolder); i++) {
                idFolder = subFolder(idFolder, byRule(tree[i], type, values));
            }
            String ruleName = byRule(type.get("rule").path("name").asText(""), type, values);
            name = ruleName.isEmpty() ? name : ruleName;
        }
        if (!folders.containsKey(idFolder)) {
            send(exchange, 404, "text/plain", "no folder " + idFolder);
            return;
        }
        String id = nextId();
        String fileName = r.fileName == null ? "" : r.fileName;
        documents.put(id, JSON.createObjectNode().put("idDocument", id).put("name", name)
                .put("extension", fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "")
                .put("idFolder", idFolder).put("idType", type == null ? null : type.get("id").asText()));
        files.put(id, file);
        metadataValues.put(id, values);
        for (JsonNode workflow : setup.path("workflows")) {
            newTask(workflow, 0, id);
        }
        created(exchange, "/ws/v2/document/" + id, document(id));
    }

    /** A value as the DMS keeps it: a date, received MM/dd/yyyy, is given back yyyy-MM-dd. */
    private static String kept(ObjectNode type, String idMetadata, String value) {
        for (JsonNode md : type == null ? JSON.createArrayNode() : type.get("metadatas")) {
            if (md.get("metadata").get("id").asText().equals(idMetadata) && "DATE".equals(md.get("metadata").get("type").asText())) {
                try {
                    SimpleDateFormat received = new SimpleDateFormat("MM/dd/yyyy");
                    received.setLenient(false);
                    return new SimpleDateFormat("yyyy-MM-dd").format(received.parse(value));
                } catch (java.text.ParseException e) {
                    return value;
                }
            }
        }
        return value;
    }

    /** A rule's part with its metadata names (<Name>) and system dates (systemDate<format>) replaced by their values. */
    private static String byRule(String part, ObjectNode type, Map<String, String> values) {
        Matcher m = Pattern.compile("systemDate<([^>]*)>|<([^>]*)>").matcher(part);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            String value = "";
            if (m.group(1) != null) {
                value = new SimpleDateFormat(m.group(1)).format(new Date());
            } else {
                for (JsonNode md : type.get("metadatas")) {
                    if (md.get("metadata").get("name").asText().equalsIgnoreCase(m.group(2))) {
                        value = values.getOrDefault(md.get("metadata").get("id").asText(), "");
                    }
                }
            }
            m.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        return m.appendTail(result).toString();
    }

    private String subFolder(String idParent, String name) {
        if (name.isEmpty()) {
            return idParent;
        }
        for (ObjectNode folder : folders.values()) {
            if (idParent.equals(folder.path("idParentFolder").asText(null)) && folder.get("name").asText().equals(name)) {
                return folder.get("idFolder").asText();
            }
        }
        ObjectNode folder = folder(nextId(), name, idParent);
        folders.put(folder.get("idFolder").asText(), folder);
        return folder.get("idFolder").asText();
    }

    private void comments(HttpExchange exchange, Request r, String idDocument) throws IOException {
        if ("GET".equals(r.method)) {
            ArrayNode list = JSON.createArrayNode();
            comments.values().stream().filter(c -> c.get("idDocument").asText().equals(idDocument)).forEach(list::add);
            json(exchange, 200, JSON.createObjectNode().set("comments", list));
            return;
        }
        ObjectNode comment = addComment(idDocument, r.form("content"), r.user, r.form("idTask"));
        if (r.form("responseTo") != null) {
            comment.put("responseTo", r.form("responseTo"));
        }
        json(exchange, 201, JSON.createObjectNode().set("comment", comment));
    }

    private ObjectNode addComment(String idDocument, String content, JsonNode user, String idTask) {
        String id = nextId();
        ObjectNode comment = JSON.createObjectNode().put("id", id)
                .put("creationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())).put("content", content)
                .put("name", user.path("fullName").asText()).put("idUser", user.path("idUser").asText()).put("idDocument", idDocument);
        if (idTask != null) {
            comment.put("idTask", idTask);
        }
        comments.put(id, comment);
        return comment;
    }

    private static boolean authorOf(ObjectNode comment, Request r) {
        return comment.get("idUser").asText().equals(r.user.path("idUser").asText());
    }

    /** The tasks of the user (of any user with ignoreActor=1), filtered by status, workflow tasks and documents. */
    private ArrayNode tasks(Request r) {
        List<String> workflowTasks = list(r.query("idWorkflowTasks"));
        List<String> idDocuments = list(r.query("idDocument"));
        ArrayNode list = JSON.createArrayNode();
        tasks.values().stream()
                .filter(t -> "1".equals(r.query("ignoreActor")) || t.get("actor").asText().equals(r.user.path("login").asText()))
                .filter(t -> r.query("status") == null || t.get("status").asText().equals(r.query("status")))
                .filter(t -> r.query("idTaxonomy") == null || WORKFLOW_TAXONOMY.equals(r.query("idTaxonomy")))
                .filter(t -> workflowTasks.isEmpty() || workflowTasks.contains(t.get("idWorkflowTask").asText()))
                .filter(t -> idDocuments.isEmpty() || idDocuments.contains(t.get("idDocument").asText()))
                .limit(r.query("limit") == null ? Long.MAX_VALUE : Long.parseLong(r.query("limit")))
                .forEach(list::add);
        return list;
    }

    /** A task of the user: read, or executed. */
    private void ownTask(HttpExchange exchange, Request r, ObjectNode task, boolean execute) throws IOException {
        if (!task.get("actor").asText().equals(r.user.path("login").asText())) {
            send(exchange, 403, "text/plain", "task of another user");
        } else if (execute) {
            execute(exchange, r, task);
        } else {
            json(exchange, 200, task);
        }
    }

    /** Executes a task (DONE or REJECT); a done task hands the document on to the next task of its workflow. */
    private void execute(HttpExchange exchange, Request r, ObjectNode task) throws IOException {
        JsonNode execution = JSON.readTree(r.body);
        String status = execution.path("task").path("status").asText();
        JsonNode workflow = workflow(task.get("idWorkflow").asText());
        int step = task.get("step").asInt();
        JsonNode definition = workflow.get("workflowTasks").get(step);
        JsonNode comment = execution.path("taskActionInfo").path("userAction").path(0).path("comment").path(0).path("value");
        if (!"DONE".equals(status) && !"REJECT".equals(status)) {
            send(exchange, 400, "text/plain", "status DONE or REJECT");
        } else if (!"PROCESSING".equals(task.get("status").asText())) {
            send(exchange, 409, "text/plain", "task already " + task.get("status").asText());
        } else if (definition.path("comment").asBoolean() && comment.isMissingNode()) {
            ObjectNode ask = JSON.createObjectNode();
            ask.putObject("taskActionInfo").put("type", "COMMENT_INPUT").putObject("comment").put("mandatory", true);
            json(exchange, 200, ask);
        } else {
            if (!comment.isMissingNode()) {
                addComment(task.get("idDocument").asText(), comment.asText(), r.user, task.get("idTask").asText());
            }
            task.put("status", status).putArray("availableActions");
            if ("DONE".equals(status) && step + 1 < workflow.get("workflowTasks").size()) {
                newTask(workflow, step + 1, task.get("idDocument").asText());
            }
            json(exchange, 200, JSON.createObjectNode().set("task", task));
        }
    }

    private void newTask(JsonNode workflow, int step, String idDocument) {
        JsonNode definition = workflow.get("workflowTasks").get(step);
        String id = nextId();
        ObjectNode task = JSON.createObjectNode().put("idTask", id).put("actionName", definition.path("taskName").asText())
                .put("idWorkflow", workflow.get("idWorkflow").asText()).put("idWorkflowTask", definition.get("idWorkflowTask").asText())
                .put("status", "PROCESSING").put("idDocument", idDocument).put("actor", definition.path("actor").asText())
                .put("msgOk", definition.path("msgOk").asText()).put("msgKo", definition.path("msgKo").asText()).put("step", step);
        task.putObject("document").put("idDocument", idDocument);
        task.putArray("availableActions").add("VALIDATE_ACTION").add("REJECT_ACTION");
        tasks.put(id, task);
    }

    private JsonNode workflow(String idWorkflow) {
        for (JsonNode workflow : setup.path("workflows")) {
            if (workflow.get("idWorkflow").asText().equals(idWorkflow)) {
                return workflow;
            }
        }
        return null;
    }

    private List<ObjectNode> tasksOf(String idDocument, String idWorkflow) {
        return tasks.values().stream().filter(t -> t.get("idDocument").asText().equals(idDocument))
                .filter(t -> idWorkflow == null || t.get("idWorkflow").asText().equals(idWorkflow)).collect(Collectors.toList());
    }

    /** REJECT when a task was rejected, PROCESSING while a task waits, else DONE. */
    private static String workflowStatus(List<ObjectNode> workflowTasks) {
        List<String> status = workflowTasks.stream().map(t -> t.get("status").asText()).collect(Collectors.toList());
        return status.contains("REJECT") ? "REJECT" : status.contains("PROCESSING") ? "PROCESSING" : "DONE";
    }

    private ObjectNode document(String id) {
        ObjectNode answer = JSON.createObjectNode();
        answer.set("document", documents.get(id));
        ArrayNode metadatas = answer.putArray("metadatas");
        metadataValues.get(id).forEach((idMetadata, value) -> metadatas.addObject().putObject("metadata").put("idMetadata", idMetadata).put("value", value));
        return answer;
    }

    private static ObjectNode folder(String id, String name, String idParent) {
        return JSON.createObjectNode().put("idFolder", id).put("name", name).put("idParentFolder", idParent);
    }

    private String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        r.body = exchange.getRequestBody().readAllBytes();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            add(r.query, URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(r.body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
                if (headEnd < 0 || !name.find() || name.start() > headEnd) {
                    continue;
                }
                byte[] content = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headEnd));
                if (fileName.find()) {
                    r.file = content;
                    r.fileName = fileName.group(1);
                } else {
                    add(r.form, name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
        }
        r.user = user(exchange.getRequestHeaders().getFirst("Authorization"));
        return r;
    }

    /** The user of a Basic (login, password) or Key (API key) authorization, null if none matches. */
    private JsonNode user(String authorization) {
        if (authorization == null) {
            return null;
        }
        for (JsonNode user : setup.path("users")) {
            if (authorization.startsWith("Basic ")) {
                String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
                if (credentials.equals(user.path("login").asText() + ":" + user.path("password").asText())) {
                    return user;
                }
            } else if (authorization.startsWith("Key ") && user.hasNonNull("apiKey") && authorization.substring(4).trim().equals(user.get("apiKey").asText())) {
                return user;
            }
        }
        return null;
    }

    private static void add(Map<String, List<String>> values, String name, String value) {
        values.computeIfAbsent(name, n -> new ArrayList<>()).add(value);
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated == null || commaSeparated.isEmpty() ? List.of() : Arrays.asList(commaSeparated.split(","));
    }

    private static Matcher match(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.matches() ? m : null;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void created(HttpExchange exchange, String location, JsonNode body) throws IOException {
        exchange.getResponseHeaders().add("Content-Location", location);
        json(exchange, 201, body);
    }

    private static void json(HttpExchange exchange, int status, JsonNode body) throws IOException {
        send(exchange, status, "application/json", JSON.writeValueAsBytes(body));
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        send(exchange, status, contentType + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
