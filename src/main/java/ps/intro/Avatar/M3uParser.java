package ps.intro.Avatar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an extended M3U playlist. Each #EXTINF line gives the title (the text after its first
 * comma outside a quoted attribute value) and the tvg-logo attribute as the image; the next URL
 * line gives the stream URL. Other lines are skipped, and an #EXTINF with no URL after it is
 * dropped.
 */
public class M3uParser {

    private static final Pattern LOGO = Pattern.compile("tvg-logo=\"([^\"]*)\"");
    private static final Pattern TITLE = Pattern.compile("[^,\"]*(?:\"[^\"]*\"[^,\"]*)*,(.*)");

    public ArrayList<M3uEntry> parse(InputStream inputStream) throws IOException {
        ArrayList<M3uEntry> entries = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        M3uEntry pending = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                pending = new M3uEntry();
                Matcher title = TITLE.matcher(line);
                pending.title = title.matches() ? title.group(1).trim() : line;
                Matcher logo = LOGO.matcher(line);
                pending.image = logo.find() ? logo.group(1) : "";
            } else if (line.length() > 0 && !line.startsWith("#") && pending != null) {
                pending.streamUrl = line;
                entries.add(pending);
                pending = null;
            }
        }
        return entries;
    }

    public static class M3uEntry {
        private String title;
        private String image;
        private String streamUrl;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getStreamUrl() {
            return streamUrl;
        }
    }
}
