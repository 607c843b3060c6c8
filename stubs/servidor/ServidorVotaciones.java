/*
 * Stand-in for the votes server behind votaciones.php, which can't be had here (see README).
 * It serves /verbusJson/votaciones.php and /verbusJson2/votaciones.php from one set of events,
 * loaded from a file of lines "id;nombre;fecha;votos" (eventos.txt beside this file):
 * - a POST without tlfVoto and idVoto lists {"votaciones":[{"id","nombre","fecha","votos"},...]}, most votes first;
 * - a POST with them adds one vote to that event and answers {"error":"0"}; a phone that has voted
 *   already gets {"error":"1"}, an unknown event {"error":"2"}, and nothing is counted.
 * Run: java stubs/servidor/ServidorVotaciones.java PORT [EVENTS_FILE]
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServidorVotaciones {

    static class Evento {
        int id;
        String nombre;
        String fecha;
        int votos;
    }

    private final Map<Integer, Evento> eventos = new LinkedHashMap<>();
    private final Set<String> votantes = new HashSet<>();

    public static HttpServer iniciar(int puerto, Path ficheroEventos) throws IOException {
        ServidorVotaciones servidor = new ServidorVotaciones();
        for (String linea : Files.readAllLines(ficheroEventos, StandardCharsets.UTF_8)) {
            String[] campos = linea.split(";");
            Evento evento = new Evento();
            evento.id = Integer.parseInt(campos[0].trim());
            evento.nombre = campos[1];
            evento.fecha = campos[2].trim();
            evento.votos = Integer.parseInt(campos[3].trim());
            servidor.eventos.put(evento.id, evento);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext("/verbusJson/votaciones.php", servidor::atender);
        http.createContext("/verbusJson2/votaciones.php", servidor::atender);
        http.start();
        return http;
    }

    public static void main(String[] args) throws IOException {
        Path fichero = Paths.get(args.length > 1 ? args[1] : "stubs/servidor/eventos.txt");
        HttpServer http = iniciar(Integer.parseInt(args[0]), fichero);
        System.out.println("votaciones.php on http://127.0.0.1:" + http.getAddress().getPort());
    }

    private void atender(HttpExchange intercambio) throws IOException {
        Map<String, String> form = new HashMap<>();
        String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String par : cuerpo.split("&")) {
            String[] kv = par.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String tlf = form.get("tlfVoto");
        String id = form.get("idVoto");
        responder(intercambio, tlf != null && id != null ? votar(tlf, id) : listar());
    }

    private synchronized String votar(String tlf, String id) {
        Evento evento = eventos.get(Integer.valueOf(id));
        if (evento == null) {
            return "{\"error\":\"2\"}";
        }
        if (!votantes.add(tlf)) {
            return "{\"error\":\"1\"}";
        }
        evento.votos++;
        return "{\"error\":\"0\"}";
    }

    private synchronized String listar() {
        List<Evento> ranking = new ArrayList<>(eventos.values());
        ranking.sort((a, b) -> b.votos - a.votos);
        StringBuilder json = new StringBuilder("{\"votaciones\":[");
        for (Evento e : ranking) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",")
                    .append("{\"id\":").append(e.id)
                    .append(",\"nombre\":").append(texto(e.nombre))
                    .append(",\"fecha\":").append(texto(e.fecha))
                    .append(",\"votos\":").append(e.votos).append('}');
        }
        return json.append("]}").toString();
    }

    private static String texto(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void responder(HttpExchange intercambio, String cuerpo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        intercambio.sendResponseHeaders(200, bytes.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(bytes);
        }
    }
}
