// Reads a multipart/form-data body for the bookstore stand-in: the text fields come back as the form, and each
// uploaded file is kept by the server as SudaBookie/uploadsSell/<name field>.<extension of the uploaded file name>.
package bookstore;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class Multipart {
    private Multipart() {
    }

    static Map<String, String> parse(byte[] body, String contentType, BookstoreServer server) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        Map<String, byte[]> uploads = new HashMap<>();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                uploads.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
                form.put(name, fileName);
            } else if (name != null) {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        for (Map.Entry<String, byte[]> upload : uploads.entrySet()) {
            String fileName = upload.getKey();
            String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
            server.files.put("SudaBookie/uploadsSell/" + form.get("name") + extension, upload.getValue());
        }
        return form;
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) return null;
        int start = at + key.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
