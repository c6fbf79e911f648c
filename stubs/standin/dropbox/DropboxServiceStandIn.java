// Stand-in for the Dropbox API v2 service (api.dropboxapi.com and content.dropboxapi.com), which
// cannot be reached from here. An OkHttp 2 application interceptor on the Dropbox SDK's own
// OkHttpRequestor.INSTANCE: it answers every request of the real SDK without a network, from a local
// folder that is the account's Dropbox root (system property dropbox.standin.root, default
// <basedir>/target/dropbox-standin). Files, folders and bytes are the real ones in that folder; the
// tokens it issued and the sharing state are kept in a hidden file in it (STATE_FILE).
package standin.dropbox;

import com.dropbox.core.http.OkHttpRequestor;
import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import okio.Buffer;

public class DropboxServiceStandIn implements Interceptor {

    /** Hidden file in the root folder: issued tokens and shared folders. Listings skip it. */
    public static final String STATE_FILE = ".dropbox-standin.json";

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static File root;
    private static ObjectNode cachedState;   // read once per request

    /** Adds the stand-in to the SDK's OkHttp client once per class loader (the client is static). */
    public static void install() {
        List<Interceptor> interceptors = OkHttpRequestor.INSTANCE.getClient().interceptors();
        synchronized (interceptors) {
            for (Interceptor i : interceptors) {
                if (i instanceof DropboxServiceStandIn) return;
            }
            interceptors.add(new DropboxServiceStandIn());
        }
    }

    /** The account's Dropbox root folder (created if missing). */
    public static File root() {
        synchronized (LOCK) {
            File dir = root;
            if (dir == null) {
                String property = System.getProperty("dropbox.standin.root");
                dir = property != null ? new File(property)
                        : new File(System.getProperty("basedir", System.getProperty("user.dir")), "target/dropbox-standin");
            }
            dir = dir.getAbsoluteFile();
            dir.mkdirs();
            return dir;
        }
    }

    /** Points the service at another root folder (e.g. a fresh one per test); null goes back to the property/default. */
    public static File useRoot(File folder) {
        synchronized (LOCK) {
            root = folder;
            cachedState = null;
        }
        return root();
    }

    /** Issues a new access token for the stand-in account and records it as valid. */
    public static String issueToken() {
        byte[] bytes = new byte[48];
        RANDOM.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        synchronized (LOCK) {
            try {
                ObjectNode state = loadState();
                state.withArray("tokens").add(token);
                saveState(state);
            } finally {
                cachedState = null;
            }
        }
        return token;
    }

    /** The account's user id, as the sign-in returns it. */
    public static String uid() {
        return System.getProperty("dropbox.standin.uid",
                Long.toString(Math.abs((long) accountId(email()).hashCode()) + 100000000L));
    }

    /**********************************************************************************************/

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!request.httpUrl().host().endsWith("dropboxapi.com")) return chain.proceed(request);

        // The whole body is read first: an upload streams it through a pipe from the caller.
        byte[] body = new byte[0];
        if (request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            body = buffer.readByteArray();
        }
        String route = request.httpUrl().encodedPath().replaceFirst("^/2/", "");

        synchronized (LOCK) {
            try {
                String auth = request.header("Authorization");
                if (auth == null || !auth.startsWith("Bearer ") || !isToken(auth.substring(7))) {
                    return respond(request, 401, error(tag("invalid_access_token")), null, null);
                }
                String header = request.header("Dropbox-API-Arg");
                JsonNode arg = header != null ? JSON.readTree(header)
                        : JSON.readTree(body.length == 0 ? "null".getBytes() : body);
                return route(request, route, arg, body);
            } catch (Failure f) {
                return respond(request, 409, error(f.error), null, null);
            } catch (com.fasterxml.jackson.core.JsonProcessingException e) {
                return respond(request, 400, null, null, ("Error in call to API function \"" + route
                        + "\": request body: could not decode input as JSON").getBytes(StandardCharsets.UTF_8));
            } finally {
                cachedState = null;   // changes not saved by a failed request are dropped
            }
        }
    }

    private Response route(Request request, String route, JsonNode arg, byte[] body) throws IOException {
        switch (route) {
            case "users/get_current_account":
                return ok(request, account());
            case "files/list_folder":
                // Only path and recursive are read. Dropbox's limit, include_deleted and its other
                // list_folder options are ignored here, and the page size comes from the system
                // property dropbox.standin.pageSize (default 2000) instead.
                return ok(request, listFolder(arg.path("path").asText(""), arg.path("recursive").asBoolean(false)));
            case "files/list_folder/continue":
                return ok(request, listFolderContinue(arg.path("cursor").asText("")));
            case "files/get_metadata":
                // An empty path gives the root folder's own metadata here, while Dropbox refuses
                // get_metadata for the root.
                return ok(request, metadata(lookup(arg.path("path").asText(""), "path")));
            case "files/download": {
                File file = lookup(arg.path("path").asText(""), "path");
                if (file.isDirectory()) throw new Failure(nest("path", "not_file"));
                return respond(request, 200, null, metadata(file), Files.readAllBytes(file.toPath()));
            }
            case "files/upload":
                return ok(request, upload(arg, body));
            case "files/create_folder":
                return ok(request, createFolder(arg.path("path").asText(""), arg.path("autorename").asBoolean(false)));
            case "files/delete":
                return ok(request, delete(arg.path("path").asText("")));
            case "files/move":
                return ok(request, relocate(arg, true));
            case "files/copy":
                return ok(request, relocate(arg, false));
            case "files/get_thumbnail":
                return thumbnail(request, arg);
            case "sharing/share_folder":
                return ok(request, shareFolder(arg));
            case "sharing/add_folder_member":
                return ok(request, addFolderMember(arg));
            case "sharing/list_folder_members":
                return ok(request, listFolderMembers(arg.path("shared_folder_id").asText("")));
            case "sharing/unshare_folder":
                return ok(request, unshareFolder(arg.path("shared_folder_id").asText("")));
            default:
                return respond(request, 400, null, null, ("Error in call to API function \"" + route
                        + "\": Unknown API function").getBytes(StandardCharsets.UTF_8));
        }
    }

    /*______________________________________ users _____________________________________________*/

    private static ObjectNode account() {
        String given = System.getProperty("dropbox.standin.givenName", "Stand");
        String surname = System.getProperty("dropbox.standin.surname", "In");
        ObjectNode name = JSON.createObjectNode();
        name.put("given_name", given);
        name.put("surname", surname);
        name.put("familiar_name", given);
        name.put("display_name", (given + " " + surname).trim());
        name.put("abbreviated_name", initials(given) + initials(surname));
        ObjectNode account = JSON.createObjectNode();
        account.put("account_id", accountId(email()));
        account.set("name", name);
        account.put("email", email());
        account.put("email_verified", true);
        account.put("disabled", false);
        account.put("locale", System.getProperty("dropbox.standin.locale", "en"));
        account.put("referral_link", "https://db.tt/" + uid());
        account.put("is_paired", false);
        account.set("account_type", tag("basic"));
        account.put("country", System.getProperty("dropbox.standin.country", "US"));
        return account;
    }

    private static String email() {
        return System.getProperty("dropbox.standin.email", "standin@example.com");
    }

    /** Account ids are 40 characters, "dbid:" and 35 more; derived from the e-mail so they are stable. */
    private static String accountId(String email) {
        if (email.equalsIgnoreCase(email()) && System.getProperty("dropbox.standin.accountId") != null) {
            return System.getProperty("dropbox.standin.accountId");
        }
        return "dbid:" + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(sha256(email.toLowerCase(Locale.ROOT))).substring(0, 35);
    }

    /** E-mails of other existing Dropbox accounts (system property dropbox.standin.knownEmails, comma-separated). */
    private static boolean knownAccount(String email) {
        for (String known : System.getProperty("dropbox.standin.knownEmails", "").split(",")) {
            if (known.trim().equalsIgnoreCase(email)) return true;
        }
        return email.equalsIgnoreCase(email());
    }

    /*______________________________________ files _____________________________________________*/

    private static ObjectNode listFolder(String path, boolean recursive) {
        File dir = path.isEmpty() ? root() : lookup(path, "path");
        if (!dir.isDirectory()) throw new Failure(nest("path", "not_folder"));
        ObjectNode cursor = JSON.createObjectNode();
        cursor.put("path", path);
        cursor.put("recursive", recursive);
        cursor.put("offset", 0);
        cursor.put("time", System.currentTimeMillis());
        return page(dir, cursor);
    }

    private static ObjectNode listFolderContinue(String encoded) {
        ObjectNode cursor;
        try {
            cursor = (ObjectNode) JSON.readTree(Base64.getUrlDecoder().decode(encoded));
        } catch (Exception e) {
            throw new Failure(tag("reset"));
        }
        String path = cursor.path("path").asText("");
        File dir = path.isEmpty() ? root() : lookup(path, "path");
        if (!dir.isDirectory()) throw new Failure(nest("path", "not_folder"));
        return page(dir, cursor);
    }

    /** One page of a listing (offset -1 once all pages were sent); after the last page a cursor returns what was written since. */
    private static ObjectNode page(File dir, ObjectNode cursor) {
        long now = System.currentTimeMillis();
        List<File> all = new ArrayList<File>();
        boolean recursive = cursor.path("recursive").asBoolean(false);
        if (recursive && !dir.equals(root())) all.add(dir);
        collect(dir, recursive, all);
        int offset = cursor.path("offset").asInt(0);
        List<File> entries = new ArrayList<File>();
        if (offset >= 0) {
            int end = Math.min(all.size(), offset + Integer.getInteger("dropbox.standin.pageSize", 2000));
            entries.addAll(all.subList(Math.min(offset, end), end));
            cursor.put("offset", end < all.size() ? end : -1);
        } else {
            // After the last page, only items modified at or after the cursor's time come back.
            // Deleted items are never reported, and neither is a moved item whose modification
            // time did not change, whereas Dropbox lists deletions as deleted entries.
            for (File f : all) {
                if (f.lastModified() >= cursor.path("time").asLong(0)) entries.add(f);
            }
            cursor.put("time", now);
        }
        ArrayNode list = JSON.createArrayNode();
        for (File f : entries) list.add(metadata(f));
        ObjectNode result = JSON.createObjectNode();
        result.set("entries", list);
        result.put("cursor", Base64.getUrlEncoder().withoutPadding().encodeToString(cursor.toString().getBytes(StandardCharsets.UTF_8)));
        result.put("has_more", cursor.path("offset").asInt() >= 0);
        return result;
    }

    private static void collect(File dir, boolean recursive, List<File> into) {
        File[] children = dir.listFiles();
        if (children == null) return;
        Arrays.sort(children, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
        for (File child : children) {
            if (child.getName().equals(STATE_FILE)) continue;
            into.add(child);
            if (recursive && child.isDirectory()) collect(child, true, into);
        }
    }

    private static ObjectNode upload(JsonNode arg, byte[] data) throws IOException {
        String path = arg.path("path").asText("");
        JsonNode mode = arg.path("mode");
        String modeTag = mode.isObject() ? mode.path(".tag").asText("add") : mode.asText("add");
        // The upload's client_modified and mute arguments are not read. Both client_modified and
        // server_modified in the answer come from the file's own modification time.
        boolean autorename = arg.path("autorename").asBoolean(false);
        File file = lookupOrNew(path);
        if (file.exists()) {
            boolean conflict;
            if (file.isDirectory()) conflict = true;
            else if (modeTag.equals("overwrite")) conflict = false;
            else if (modeTag.equals("update")) conflict = !mode.path("update").asText().equals(rev(file));
            else if (Arrays.equals(Files.readAllBytes(file.toPath()), data)) return metadata(file);
            else conflict = true;
            if (conflict) {
                if (!autorename) throw new Failure(uploadConflict(file.isDirectory() ? "folder" : "file"));
                file = freeName(file);
            }
        }
        if (fileAncestor(file)) throw new Failure(uploadConflict("file_ancestor"));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return metadata(file);
    }

    private static ObjectNode uploadConflict(String what) {
        ObjectNode error = tag("path");
        error.set("reason", nest("conflict", what));
        error.put("upload_session_id", "");
        return error;
    }

    private static ObjectNode createFolder(String path, boolean autorename) {
        File folder = lookupOrNew(path);
        if (folder.exists()) {
            if (!autorename) throw new Failure(nest("path", "conflict", folder.isDirectory() ? "folder" : "file"));
            folder = freeName(folder);
        }
        if (fileAncestor(folder)) throw new Failure(nest("path", "conflict", "file_ancestor"));
        folder.mkdirs();
        return metadata(folder);
    }

    private static ObjectNode delete(String path) throws IOException {
        File file = lookup(path, "path_lookup");
        if (file.equals(root())) throw new Failure(nest("path_lookup", "malformed_path"));
        ObjectNode metadata = metadata(file);
        String lower = pathLower(file);
        deleteTree(file.toPath());
        ObjectNode state = loadState();
        Iterator<Map.Entry<String, JsonNode>> shares = state.with("shared").fields();
        while (shares.hasNext()) {
            if (isAtOrUnder(shares.next().getValue().path("path_lower").asText(), lower)) shares.remove();
        }
        saveState(state);
        return metadata;
    }

    private static ObjectNode relocate(JsonNode arg, boolean move) throws IOException {
        File from = lookup(arg.path("from_path").asText(""), "from_lookup");
        String toPath = arg.path("to_path").asText("");
        File existing = lookupOrNew(toPath);
        File to = new File(lookupOrNew(parentOf(toPath)), nameOf(toPath));
        String fromLower = pathLower(from);
        boolean sameItem = existing.exists() && existing.equals(from);
        if (from.equals(root())) throw new Failure(nest("from_lookup", "malformed_path"));
        if (from.isDirectory() && isAtOrUnder(toPath.toLowerCase(Locale.ROOT), fromLower) && !sameItem) {
            throw new Failure(tag("cant_move_folder_into_itself"));
        }
        if (!move && from.isDirectory() && !arg.path("allow_shared_folder").asBoolean(false) && containsShared(fromLower)) {
            throw new Failure(tag("cant_copy_shared_folder"));
        }
        if (existing.exists() && !(move && sameItem)) {
            if (!arg.path("autorename").asBoolean(false)) {
                throw new Failure(nest("to", "conflict", existing.isDirectory() ? "folder" : "file"));
            }
            to = freeName(existing);
        }
        if (fileAncestor(to)) throw new Failure(nest("to", "conflict", "file_ancestor"));
        to.getParentFile().mkdirs();
        if (move) {
            if (sameItem) {
                // A change of case only: through a temporary name, as the names match case-insensitively.
                Path temp = from.toPath().resolveSibling(from.getName() + ".moving-" + System.nanoTime());
                Files.move(from.toPath(), temp);
                Files.move(temp, to.toPath());
            } else {
                Files.move(from.toPath(), to.toPath());
            }
            String toLower = pathLower(to);
            ObjectNode state = loadState();
            for (JsonNode share : state.with("shared")) {
                String lower = share.path("path_lower").asText();
                if (isAtOrUnder(lower, fromLower)) {
                    ((ObjectNode) share).put("path_lower", toLower + lower.substring(fromLower.length()));
                }
            }
            saveState(state);
        } else {
            copyTree(from.toPath(), to.toPath());
        }
        return metadata(to);
    }

    private Response thumbnail(Request request, JsonNode arg) throws IOException {
        File file = lookup(arg.path("path").asText(""), "path");
        if (file.isDirectory()) throw new Failure(nest("path", "not_file"));
        if (!file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpg|jpeg|png|tiff|tif|gif|bmp)")) {
            throw new Failure(tag("unsupported_extension"));
        }
        BufferedImage image = ImageIO.read(file);
        if (image == null) throw new Failure(tag("unsupported_image"));
        JsonNode sizeNode = arg.path("size");
        String size = sizeNode.isObject() ? sizeNode.path(".tag").asText("w64h64") : sizeNode.asText("w64h64");
        JsonNode formatNode = arg.path("format");
        String format = formatNode.isObject() ? formatNode.path(".tag").asText("jpeg") : formatNode.asText("jpeg");
        // Any size tag of the form wNhM is scaled to here, while Dropbox only accepts its fixed
        // set of thumbnail sizes. The image is only ever shrunk, never enlarged: a 100x50 image
        // asked for as w64h64 gives scale min(1, 0.64, 1.28) = 0.64, so 64x32.
        String[] box = size.substring(1).split("h");
        double scale = Math.min(1.0, Math.min(Integer.parseInt(box[0]) / (double) image.getWidth(),
                Integer.parseInt(box[1]) / (double) image.getHeight()));
        int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(width, height,
                format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(thumb, format.equals("png") ? "png" : "jpeg", out)) throw new Failure(tag("conversion_error"));
        return respond(request, 200, null, metadata(file), out.toByteArray());
    }

    /*______________________________________ sharing ___________________________________________*/

    private static ObjectNode shareFolder(JsonNode arg) {
        File folder = lookupOrNew(arg.path("path").asText(""));
        if (folder.isFile()) throw new Failure(nest("bad_path", "is_file"));
        if (folder.equals(root())) throw new Failure(nest("bad_path", "invalid_path"));
        if (fileAncestor(folder)) throw new Failure(nest("bad_path", "invalid_path"));
        folder.mkdirs();   // a folder that does not exist yet is created
        String lower = pathLower(folder);
        String existing = sharedFolderId(folder);
        if (existing != null) {
            ObjectNode error = tag("bad_path");
            ObjectNode already = tag("already_shared");
            already.setAll(sharedFolderMetadata(existing));
            error.set("bad_path", already);
            throw new Failure(error);
        }
        if (parentSharedFolderId(folder) != null) throw new Failure(nest("bad_path", "inside_shared_folder"));
        if (containsShared(lower)) throw new Failure(nest("bad_path", "contains_shared_folder"));

        String id = Long.toString(10000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 90000000000L);
        ObjectNode share = JSON.createObjectNode();
        share.put("path_lower", lower);
        share.put("time_invited", timestamp(System.currentTimeMillis()));
        share.put("acl_update_policy", tagOf(arg.path("acl_update_policy"), "owner"));
        share.put("shared_link_policy", tagOf(arg.path("shared_link_policy"), "anyone"));
        share.put("member_policy", tagOf(arg.path("member_policy"), "anyone"));
        share.set("members", JSON.createObjectNode());
        ObjectNode state = loadState();
        state.with("shared").set(id, share);
        saveState(state);

        // Always answers complete, and force_async is not read, whereas Dropbox may answer with an
        // async_job_id to poll instead.
        ObjectNode launch = tag("complete");
        launch.setAll(sharedFolderMetadata(id));
        return launch;
    }

    private static ObjectNode sharedFolderMetadata(String id) {
        ObjectNode share = share(id);
        File folder = lookupOrNew(share.path("path_lower").asText());
        ObjectNode policy = JSON.createObjectNode();
        policy.set("member_policy", tag(share.path("member_policy").asText()));
        policy.set("resolved_member_policy", tag(share.path("member_policy").asText()));
        policy.set("acl_update_policy", tag(share.path("acl_update_policy").asText()));
        policy.set("shared_link_policy", tag(share.path("shared_link_policy").asText()));
        ObjectNode metadata = JSON.createObjectNode();
        metadata.set("access_type", tag("owner"));
        metadata.put("is_team_folder", false);
        metadata.set("policy", policy);
        metadata.put("name", folder.getName());
        metadata.put("shared_folder_id", id);
        metadata.put("time_invited", share.path("time_invited").asText());
        metadata.put("preview_url", "https://www.dropbox.com/scl/fo/" + id);
        metadata.put("path_lower", share.path("path_lower").asText());
        return metadata;
    }

    private static JsonNode addFolderMember(JsonNode arg) {
        String id = arg.path("shared_folder_id").asText("");
        ObjectNode state = loadState();
        ObjectNode share = (ObjectNode) state.with("shared").get(id);
        if (share == null) throw new Failure(nest("access_error", "invalid_id"));
        for (JsonNode member : arg.path("members")) {
            JsonNode selector = member.path("member");
            String kind = selector.path(".tag").asText();
            String email = null;
            if (kind.equals("email")) {
                email = selector.path("email").asText("");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Failure(badMember("invalid_email", email));
            } else if (kind.equals("dropbox_id")) {
                String dropboxId = selector.path("dropbox_id").asText("");
                if (dropboxId.equals(accountId(email()))) email = email();
                for (String known : System.getProperty("dropbox.standin.knownEmails", "").split(",")) {
                    if (!known.trim().isEmpty() && accountId(known.trim()).equals(dropboxId)) email = known.trim();
                }
                if (email == null) throw new Failure(badMember("invalid_dropbox_id", dropboxId));
            } else {
                throw new Failure(tag("other"));
            }
            if (email.equalsIgnoreCase(email())) continue;   // the owner is already a member
            // A member is recorded at once, with no invitation to accept, and quiet and
            // custom_message are not read. Adding the same e-mail again just replaces its access
            // level.
            share.with("members").put(email.toLowerCase(Locale.ROOT), tagOf(member.path("access_level"), "viewer"));
        }
        saveState(state);
        return NullNode.getInstance();
    }

    private static ObjectNode badMember(String reason, String value) {
        ObjectNode error = tag("bad_member");
        ObjectNode selectorError = tag(reason);
        selectorError.put(reason, value);
        error.set("bad_member", selectorError);
        return error;
    }

    /**
     * Every member comes back in one answer with no cursor, and no limit argument is read, while
     * Dropbox can split members over pages with a cursor. The owner is always listed first.
     */
    private static ObjectNode listFolderMembers(String id) {
        ObjectNode share = (ObjectNode) loadState().with("shared").get(id);
        if (share == null) throw new Failure(tag("invalid_id"));
        ArrayNode users = JSON.createArrayNode();
        ArrayNode invitees = JSON.createArrayNode();
        users.add(userMember(email(), "owner"));
        Iterator<Map.Entry<String, JsonNode>> members = share.with("members").fields();
        while (members.hasNext()) {
            Map.Entry<String, JsonNode> member = members.next();
            if (knownAccount(member.getKey())) {
                users.add(userMember(member.getKey(), member.getValue().asText()));
            } else {
                ObjectNode invitee = JSON.createObjectNode();
                invitee.set("access_type", tag(member.getValue().asText()));
                ObjectNode who = tag("email");
                who.put("email", member.getKey());
                invitee.set("invitee", who);
                invitee.set("permissions", JSON.createArrayNode());
                invitee.put("is_inherited", false);
                invitees.add(invitee);
            }
        }
        ObjectNode result = JSON.createObjectNode();
        result.set("users", users);
        result.set("groups", JSON.createArrayNode());
        result.set("invitees", invitees);
        return result;
    }

    private static ObjectNode userMember(String email, String access) {
        ObjectNode user = JSON.createObjectNode();
        user.put("account_id", accountId(email));
        user.put("email", email);
        user.put("display_name", email.equalsIgnoreCase(email()) ? account().path("name").path("display_name").asText()
                : email.substring(0, email.indexOf('@')));
        user.put("same_team", false);
        ObjectNode member = JSON.createObjectNode();
        member.set("access_type", tag(access));
        member.set("user", user);
        member.set("permissions", JSON.createArrayNode());
        member.put("is_inherited", false);
        return member;
    }

    private static ObjectNode unshareFolder(String id) {
        ObjectNode state = loadState();
        if (state.with("shared").remove(id) == null) throw new Failure(nest("access_error", "invalid_id"));
        saveState(state);
        // Always answers complete, never an async_job_id, and leave_a_copy is not read.
        return tag("complete");
    }

    /*______________________________________ paths and metadata ________________________________*/

    /** The file for a Dropbox path: each existing name matches case-insensitively, the rest as given. */
    private static File lookupOrNew(String path) {
        File file = root();
        for (String name : path.split("/")) {
            if (name.isEmpty()) continue;
            File match = new File(file, name);
            if (!match.exists()) {
                String[] names = file.list();
                if (names != null) {
                    for (String n : names) {
                        if (n.equalsIgnoreCase(name)) {
                            match = new File(file, n);
                            break;
                        }
                    }
                }
            }
            file = match;
        }
        return file;
    }

    /** An existing item, or the route's LookupError not_found wrapped in errorTag. */
    private static File lookup(String path, String errorTag) {
        // Only slash paths are looked up. A path given as "id:..." is answered malformed_path
        // here, though Dropbox accepts file ids as paths.
        if (!path.isEmpty() && !path.startsWith("/")) throw new Failure(nest(errorTag, "malformed_path"));
        File file = lookupOrNew(path);
        if (!file.exists() || file.getName().equals(STATE_FILE)) throw new Failure(nest(errorTag, "not_found"));
        return file;
    }

    private static boolean fileAncestor(File file) {
        for (File f = file.getParentFile(); f != null && !f.equals(root()); f = f.getParentFile()) {
            if (f.isFile()) return true;
        }
        return false;
    }

    /** "name (1).ext", "name (2).ext", ... : the first name not taken in the folder. */
    private static File freeName(File file) {
        String name = file.getName();
        int dot = file.isFile() ? name.lastIndexOf('.') : -1;
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            File candidate = new File(file.getParentFile(), base + " (" + i + ")" + ext);
            if (!lookupOrNew(pathDisplay(candidate)).exists()) return candidate;
        }
    }

    private static String pathDisplay(File file) {
        return "/" + root().toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static String pathLower(File file) {
        return pathDisplay(file).toLowerCase(Locale.ROOT);
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "" : path.substring(0, slash);
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static boolean isAtOrUnder(String lower, String ancestorLower) {
        return lower.equals(ancestorLower) || lower.startsWith(ancestorLower + "/");
    }

    /**
     * File metadata here has no content_hash, which Dropbox includes for files.
     */
    private static ObjectNode metadata(File file) {
        boolean folder = file.isDirectory();
        ObjectNode m = tag(folder ? "folder" : "file");
        m.put("name", file.getName());
        m.put("id", id(file));
        m.put("path_lower", pathLower(file));
        m.put("path_display", pathDisplay(file));
        String parentShared = parentSharedFolderId(file);
        if (parentShared != null) m.put("parent_shared_folder_id", parentShared);
        ObjectNode sharing = JSON.createObjectNode();
        sharing.put("read_only", false);
        if (parentShared != null) sharing.put("parent_shared_folder_id", parentShared);
        if (folder) {
            String shared = sharedFolderId(file);
            if (shared != null) {
                m.put("shared_folder_id", shared);
                sharing.put("shared_folder_id", shared);
            }
            if (shared != null || parentShared != null) m.set("sharing_info", sharing);
        } else {
            long modified = file.lastModified();
            m.put("client_modified", timestamp(modified));
            m.put("server_modified", timestamp(modified));
            m.put("rev", rev(file));
            m.put("size", file.length());
            if (parentShared != null) {
                sharing.put("modified_by", accountId(email()));
                m.set("sharing_info", sharing);
            }
        }
        return m;
    }

    /** Stable across moves and renames, as Dropbox ids are: taken from the file system's own key. */
    private static String id(File file) {
        Object key = null;
        try {
            key = Files.readAttributes(file.toPath(), BasicFileAttributes.class).fileKey();
        } catch (IOException ignored) {
        }
        String source = key != null ? key.toString() : pathLower(file);
        return "id:" + Base64.getUrlEncoder().withoutPadding().encodeToString(sha256(source)).substring(0, 22);
    }

    private static String rev(File file) {
        try {
            long micros = Files.getLastModifiedTime(file.toPath()).to(TimeUnit.MICROSECONDS);
            return Long.toHexString(micros) + String.format("%04x", file.length() & 0xffff);
        } catch (IOException e) {
            return "000000000";
        }
    }

    private static String timestamp(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String sharedFolderId(File folder) {
        String lower = pathLower(folder);
        Iterator<Map.Entry<String, JsonNode>> shares = loadState().with("shared").fields();
        while (shares.hasNext()) {
            Map.Entry<String, JsonNode> share = shares.next();
            if (share.getValue().path("path_lower").asText().equals(lower)) return share.getKey();
        }
        return null;
    }

    /** The id of the nearest shared folder above the item, or null. */
    private static String parentSharedFolderId(File file) {
        for (File f = file.getParentFile(); f != null && !f.equals(root()); f = f.getParentFile()) {
            String id = sharedFolderId(f);
            if (id != null) return id;
        }
        return null;
    }

    private static boolean containsShared(String lower) {
        for (JsonNode share : loadState().with("shared")) {
            if (isAtOrUnder(share.path("path_lower").asText(), lower)) return true;
        }
        return false;
    }

    private static ObjectNode share(String id) {
        return (ObjectNode) loadState().with("shared").get(id);
    }

    /*______________________________________ state, tokens, files ______________________________*/

    private static ObjectNode loadState() {
        if (cachedState != null) return cachedState;
        File file = new File(root(), STATE_FILE);
        try {
            cachedState = file.exists() ? (ObjectNode) JSON.readTree(file) : JSON.createObjectNode();
        } catch (IOException e) {
            throw new IllegalStateException("Unreadable " + file, e);
        }
        return cachedState;
    }

    private static void saveState(ObjectNode state) {
        try {
            JSON.writerWithDefaultPrettyPrinter().writeValue(new File(root(), STATE_FILE), state);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isToken(String token) {
        for (JsonNode known : loadState().path("tokens")) {
            if (known.asText().equals(token)) return true;
        }
        return false;
    }

    private static void deleteTree(Path path) throws IOException {
        try (Stream<Path> walk = Files.walk(path)) {
            for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String initials(String name) {
        return name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.ROOT);
    }

    /*______________________________________ JSON and responses ________________________________*/

    /** A union value {".tag": tag}. */
    private static ObjectNode tag(String tag) {
        ObjectNode node = JSON.createObjectNode();
        node.put(".tag", tag);
        return node;
    }

    /** Nested unions: nest("path", "not_found") is {".tag":"path","path":{".tag":"not_found"}}. */
    private static ObjectNode nest(String... tags) {
        ObjectNode node = tag(tags[tags.length - 1]);
        for (int i = tags.length - 2; i >= 0; i--) {
            ObjectNode outer = tag(tags[i]);
            outer.set(tags[i], node);
            node = outer;
        }
        return node;
    }

    private static String tagOf(JsonNode union, String fallback) {
        if (union.isObject()) return union.path(".tag").asText(fallback);
        return union.isTextual() ? union.asText() : fallback;
    }

    /** The error body: the route's error and its summary ("path/not_found/.."). */
    private static ObjectNode error(ObjectNode error) {
        StringBuilder summary = new StringBuilder();
        for (JsonNode e = error; e != null && e.has(".tag"); ) {
            summary.append(e.get(".tag").asText()).append('/');
            JsonNode next = null;
            for (JsonNode child : e) {
                if (child.isObject() && child.has(".tag")) {
                    next = child;
                    break;
                }
            }
            e = next;
        }
        ObjectNode body = JSON.createObjectNode();
        body.put("error_summary", summary + "..");
        body.set("error", error);
        return body;
    }

    private static Response ok(Request request, JsonNode result) throws IOException {
        return respond(request, 200, result, null, null);
    }

    /** A JSON answer, or a content answer with its metadata in the Dropbox-API-Result header. */
    private static Response respond(Request request, int code, JsonNode json, JsonNode result, byte[] bytes) throws IOException {
        Response.Builder response = new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(code)
                .message(code == 200 ? "OK" : code == 401 ? "Unauthorized" : code == 409 ? "Conflict" : "Bad Request");
        if (json != null) {
            response.body(ResponseBody.create(MediaType.parse("application/json"), JSON.writeValueAsBytes(json)));
        } else if (result != null) {
            response.header("Dropbox-API-Result", JSON.writer().with(JsonWriteFeature.ESCAPE_NON_ASCII).writeValueAsString(result));
            response.body(ResponseBody.create(MediaType.parse("application/octet-stream"), bytes));
        } else {
            response.body(ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), bytes));
        }
        return response.build();
    }

    /** A route's error, answered with HTTP 409. */
    private static class Failure extends RuntimeException {
        final ObjectNode error;

        Failure(ObjectNode error) {
            super(error.toString(), null, false, false);
            this.error = error;
        }
    }
}
