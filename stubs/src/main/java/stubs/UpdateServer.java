/*
 * STAND-IN for the vendor's update server, which this project can't have. It listens on 127.0.0.1
 * only and serves:
 *   POST /autoupdate/update.php  action=test_connection: "hello honey bunny";
 *                                any other action (validate_registration, check_for_update): it holds
 *                                no registrations, so it always refuses (message=registration_refused);
 *   GET  any other path:         the file under the folder it was given (release config XML and
 *                                update packs), 404 when there is none.
 * Each response goes out in one write.
 * Start: java -cp stubs/target/classes stubs.UpdateServer PORT FOLDER
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

public class UpdateServer extends Thread {
  private final ServerSocket socket;
  private final File folder;

  public UpdateServer(int port, File folder) throws IOException {
    this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    this.folder = folder;
    setDaemon(true);
  }

  public int getPort() {
    return socket.getLocalPort();
  }

  public static void main(String[] args) throws IOException {
    UpdateServer server = new UpdateServer(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("Update server stand-in on 127.0.0.1:" + server.getPort() + " serving " + args[1]);
    server.run();
  }

  public void run() {
    while (!socket.isClosed()) {
      try (Socket s = socket.accept()) {
        handle(s);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }

  private void handle(Socket s) throws IOException {
    DataInputStream in = new DataInputStream(s.getInputStream());
    String[] request = readLine(in).split(" ");
    int length = 0;
    for (String header = readLine(in); header.length() > 0; header = readLine(in))
      if (header.toLowerCase().startsWith("content-length:"))
        length = Integer.parseInt(header.substring("content-length:".length()).trim());
    byte[] body = new byte[length];
    in.readFully(body);

    String path = request.length > 1 ? request[1] : "/";
    if (request[0].equals("POST") && path.equals("/autoupdate/update.php")) {
      String action = "";
      for (String pair : new String(body, "ISO-8859-1").split("&"))
        if (pair.startsWith("action="))
          action = pair.substring("action=".length());
      if (action.equals("test_connection"))
        respond(s, "200 OK", "hello honey bunny".getBytes("ISO-8859-1"));
      else
        respond(s, "200 OK", "message=registration_refused".getBytes("ISO-8859-1"));
      return;
    }
    File f = new File(folder, path);
    if (request[0].equals("GET") && f.isFile())
      respond(s, "200 OK", Files.readAllBytes(f.toPath()));
    else
      respond(s, "404 Not Found", "not found".getBytes("ISO-8859-1"));
  }

  private static String readLine(InputStream in) throws IOException {
    StringBuilder b = new StringBuilder();
    for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
      if (c != '\r')
        b.append((char) c);
    return b.toString();
  }

  private static void respond(Socket s, String status, byte[] body) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + body.length
        + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
    out.write(body);
    s.getOutputStream().write(out.toByteArray());
    s.getOutputStream().flush();
  }
}
