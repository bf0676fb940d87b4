/*
 * Feeds literal playlists to M3uParser as UTF-8 bytes and checks the title, logo, URL and dropping
 * rules on the returned entries.
 */
package ps.intro.Avatar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The playlist rules M3uParser applies. */
public class M3uParserTest {

    private static ArrayList<M3uParser.M3uEntry> parse(String playlist) throws IOException {
        return new M3uParser().parse(new ByteArrayInputStream(playlist.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void titleIsAfterTheFirstUnquotedCommaAndLogoIsTheTvgLogoAttribute() throws IOException {
        // The quoted group-title value holds a comma, so the title must start after the first
        // unquoted comma; the result "News, Live" keeps its own comma.
        M3uParser.M3uEntry entry = parse("#EXTM3U\n#EXTINF:-1 tvg-logo=\"http://l/a.png\" group-title=\"A, B\",News, Live\nhttp://s/1.ts\n").get(0);
        assertEquals("News, Live", entry.getTitle());
        assertEquals("http://l/a.png", entry.getImage());
        assertEquals("http://s/1.ts", entry.getStreamUrl());
    }

    @Test
    public void entryWithoutLogoHasAnEmptyImage() throws IOException {
        assertEquals("", parse("#EXTINF:-1,Plain\nhttp://s/2.ts\n").get(0).getImage());
    }

    @Test
    public void blankAndCommentLinesAreSkippedBeforeTheUrl() throws IOException {
        // The #EXTVLCOPT and blank lines between #EXTINF and its URL are ignored, and the URL is
        // trimmed. The later orphan URL has no pending #EXTINF, so exactly one entry results.
        ArrayList<M3uParser.M3uEntry> entries = parse("#EXTM3U\n\n#EXTINF:-1,One\n#EXTVLCOPT:http-user-agent=x\n\n  http://s/1.ts  \n# a comment\nhttp://s/orphan.ts\n");
        assertEquals(1, entries.size());
        assertEquals("http://s/1.ts", entries.get(0).getStreamUrl());
    }

    @Test
    public void extinfWithoutAUrlIsDropped() throws IOException {
        // "Lost" is replaced by the next #EXTINF before any URL arrives, and "Last" ends the input
        // unpaired, so only "Kept" remains.
        ArrayList<M3uParser.M3uEntry> entries = parse("#EXTINF:-1,Lost\n#EXTINF:-1,Kept\nhttp://s/k.ts\n#EXTINF:-1,Last\n");
        assertEquals(1, entries.size());
        assertEquals("Kept", entries.get(0).getTitle());
    }
}
