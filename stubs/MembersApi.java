// Stand-in for the members API, which can't be had here: java stubs/MembersApi.java PORT (0: a free
// one) prints its root. Members ("e-mail password user-name" a line) are in stubs/members.txt.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class MembersApi {

    static List<String> members;
    static final List<String> alerts = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        members = Files.readAllLines(Path.of("stubs/members.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/", ex -> {
            Map<String, String> req = new HashMap<>();
            Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
                    .matcher(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            while (m.find()) {
                req.put(m.group(1), Pattern.compile("\\\\(.)").matcher(m.group(2))
                        .replaceAll(e -> e.group(1).equals("n") ? "\n" : Matcher.quoteReplacement(e.group(1))));
            }
            String path = ex.getRequestURI().getPath(), melding = req.getOrDefault("melding", ""), answer;
            String userid = member(req.get("email") + " " + req.get("password") + " ");
            if (path.endsWith("/login/")) {
                answer = userid == null ? status("ERROR", "Onjuist e-mailadres of wachtwoord")
                        : status("OK", "Welkom").replace("}", ",\"userid\":" + quote(userid) + "}");
            } else if (path.endsWith("/forgot-password/")) {
                answer = member(req.get("email") + " ") == null ? status("ERROR", "Onbekend e-mailadres") : status("OK", "E-mail verstuurd");
            } else if (ex.getRequestMethod().equals("GET")) {
                answer = "[" + String.join(",", alerts) + "]";
            } else if (melding.isBlank()) {
                answer = status("ERROR", "Een melding mag niet leeg zijn");
            } else {
                alerts.add("{\"id\":" + (alerts.size() + 1) + ",\"melding\":" + quote(melding) + ",\"gebruiker\":"
                        + quote(req.get("gebruiker")) + ",\"datum\":" + quote(req.getOrDefault("currentDateTime", "")) + "}");
                answer = status("OK", "Melding geplaatst");
            }
            byte[] bytes = answer.getBytes("UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        System.out.println("Members API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
    }

    static String member(String start) {
        for (String line : members) {
            if (line.startsWith(start)) return line.substring(start.length());
        }
        return null;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    static String status(String status, String message) {
        return "{\"status\":\"" + status + "\",\"message\":" + quote(message) + "}";
    }
}
