/*
 * Builds a three-column table over five rows of people, fills it against a font manager and
 * renders it into a page content context. It then checks the raw content stream text. The table
 * helper fixes bounds, font, columns, border and padding, so rows from maps, records and getter
 * beans can be compared by their drawn output alone. draw always runs fill before render. The
 * tests read _filledRows and getHasMoreRows afterwards to see how many rows fit and whether a copy
 * of the table must continue.
 */
package com.ixleza.pdfdoc.generating.shapes;

import static org.junit.jupiter.api.Assertions.*;

import com.ixleza.pdfdoc.generating.rendering.PageContentContext;
import com.ixleza.pdfdoc.generating.resourcehandling.GlobalResources;
import com.ixleza.pdfdoc.generating.resourcehandling.fonts.PdfFontManager;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.Test;

/** J23: a table of three columns and five rows, from maps and from beans, drawn through the page renderer. */
class PdfTableTest {
    /**
     * Component names match the column keys name, city and age, so a table of these records must
     * draw exactly what the map table draws.
     */
    record Person(String name, String city, int age) {
    }

    /**
     * Offers only a getName method and no name component or field, to show that a row object like
     * this is refused for the key name.
     */
    public static class GetterBean {
        public String getName() {
            return "x";
        }
    }

    /**
     * The first city is too long for the 60-wide city column and wraps. Dan (Jr) carries
     * parentheses that must come out escaped in the content stream.
     */
    private static final String[][] DATA = { { "Alice", "New York City Hall", "31" }, { "Bob", "Paris", "42" },
            { "Carol", "Rome", "27" }, { "Dan (Jr)", "Oslo", "19" }, { "Eve", "Lima", "55" } };

    /**
     * The table sits at x 50 and y 50 and is 300 wide, so its top edge is 50 + height. That gives
     * 750 for 700 and 350 for 300, which is where the header text and vertical lines start.
     */
    private static PdfTable table(double height) {
        PdfTable table = new PdfTable(new PdfBounds(50, 50, 300, height), "Helvetica", 10);
        // Columns of width 0 share what the fixed 60-wide city column leaves of 300. The verticals
        // at 50, 170, 230 and 350 show 120 each for name and age.
        table.getColumns().add(new PdfTableColumn("name", "Name", 0));
        table.getColumns().add(new PdfTableColumn("city", "City", 60));
        table.getColumns().add(new PdfTableColumn("age", "Age", 0));
        table.setBorderStyle(PdfTableBorderStyle.SOLID);
        // Text starts 2 to the right of each column edge: the header at 52 and the city cells at
        // 172.
        table.setTextPaddingLeft(2);
        return table;
    }

    /**
     * Renders on a fresh font manager and resource set, so font names start again at F1 for every
     * table drawn.
     */
    private static String draw(PdfTable table) throws Exception {
        table.fill(new PdfFontManager());
        PageContentContext ctx = new PageContentContext(new GlobalResources());
        table.render(ctx);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        // Serializes the graphics into a memory-cached stream. Decoding as ISO-8859-1 maps each
        // byte to one char, so string searches can match operators and escapes exactly.
        ctx.getGraphics().internalToStream(out);
        // Closing pushes the cached data into bytes; reading before it could miss content.
        out.close();
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }

    private static List<HashMap<String, Object>> maps() {
        List<HashMap<String, Object>> maps = new ArrayList<>();
        for (String[] row : DATA) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("name", row[0]);
            map.put("city", row[1]);
            // Age is stored as an Integer, like the record's int, so the maps and the records
            // print the same text.
            map.put("age", Integer.valueOf(row[2]));
            maps.add(map);
        }
        return maps;
    }

    @Test
    void mapsAndBeans() throws Exception {
        PdfTable fromMaps = table(700);
        fromMaps.addRows(maps());
        String content = draw(fromMaps);
        // Header in the body font: the header-font suffix (PdfTable.java:479) is hidden.
        assertTrue(content.contains("BT\n/F1 10 Tf\n52 742.82 Td\n(Name) Tj\nET\n"));
        // New York City Hall breaks into two lines, the second 9.25 lower (687.32 down to 678.07),
        // which is the line height used for every row.
        assertTrue(content.contains("172 687.32 Td\n(New York) Tj\nET\nBT\n/F1 10 Tf\n172 678.07 Td\n(City Hall) Tj"));
        assertTrue(content.contains("(Dan \\(Jr\\)) Tj"));
        // split yields one more piece than there are matches, hence the minus one. The 19 is 3
        // header texts plus 15 cells plus the second line of the wrapped city.
        assertEquals(19, content.split("Tj").length - 1);
        // Vertical borders run from the top at 750 down to 222.75, which is 750 minus the 527.25
        // of getActualHeight, at x 50, 170, 230 and 350.
        assertTrue(content.contains("50 222.75 m\n50 750 l\n170 222.75 m\n170 750 l\n230 222.75 m\n230 750 l\n"
                + "350 222.75 m\n350 750 l\n0.1 w\n0 0 0 RG\nS\nQ\n"));
        // The hidden line-break pattern (PdfTable.java:426) matches at every index: "Name" counts 5 breaks, so
        // the header is 6 lines of 9.25 high, and the five rows take 527.25 in all.
        assertEquals(6, fromMaps._filledRows.size());
        assertEquals(55.5, fromMaps._filledRows.get(0).getHeight(), 1e-9);
        assertEquals(527.25, fromMaps.getActualHeight(), 1e-9);

        List<Person> beans = new ArrayList<>();
        for (String[] row : DATA)
            beans.add(new Person(row[0], row[1], Integer.parseInt(row[2])));
        PdfTable fromBeans = table(700);
        fromBeans.addRows(beans);
        // Byte-for-byte equality shows that record components are read by the same keys as map
        // entries.
        assertEquals(content, draw(fromBeans));
        // The getter prefix (PdfTable.java:253) is hidden: getName() is not found for the key "name".
        PdfTable fromGetters = table(700);
        fromGetters.addRows(List.of(new GetterBean()));
        // addRows accepts the bean without complaint; the IllegalArgumentException comes only when
        // draw fills the table.
        assertThrows(IllegalArgumentException.class, () -> draw(fromGetters));
        // a cell with no value is no reason to stop filling
        List<HashMap<String, Object>> rows = maps();
        rows.get(0).put("city", null);
        PdfTable withNull = table(700);
        withNull.addRows(rows);
        draw(withNull);
        // Header plus all five rows are still filled, so the null city did not end filling early.
        assertEquals(6, withNull._filledRows.size());
    }

    /** A copy of a full table goes on with the row that did not fit; an explicit header font is used. */
    @Test
    void continuesOnCopy() throws Exception {
        PdfTable first = table(300);
        first.addRows(maps());
        // The header font is set after the rows are added but before draw, and it still takes
        // effect on page 1.
        first.setHeaderFontName("Helvetica-Bold");
        String page1 = draw(first);
        // The header font is registered first (F1), the body font then (F2).
        assertTrue(page1.contains("/F1 10 Tf\n52 342.82 Td\n(Name) Tj"));
        assertTrue(page1.contains("/F2 10 Tf\n52 287.32 Td\n(Alice) Tj"));
        // Only the header and Alice fit in 300, so two rows are filled and more rows remain.
        assertEquals(2, first._filledRows.size());
        assertTrue(first.getHasMoreRows());
        // The copy constructor carries on from the first row that did not fit. Page 2 starts at
        // Bob and stops before Eve, so Eve would need yet another copy.
        PdfTable second = new PdfTable(first);
        String page2 = draw(second);
        assertFalse(page2.contains("(Alice)"));
        assertTrue(page2.contains("(Bob)") && page2.contains("(Dan \\(Jr\\))") && !page2.contains("(Eve)"));
    }
}
