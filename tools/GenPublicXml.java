import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes values/public.xml so that aapt gives every resource the id the committed R.java has.
 *
 * Usage (Java's single-file launcher, no compile step):
 *   java tools/GenPublicXml.java R.java pass1.ap_ out/values/public.xml
 *
 * pass1.ap_ is a first aapt package run without public.xml; its resource table (read with
 * `aapt dump resources`) says which resources exist and their real names (dots in style
 * names are '_' in R). Only resources that exist AND are in R.java get a public entry:
 * aapt rejects a public entry for an undefined resource. R entries without a resource are
 * listed; resources missing from R get free ids in the gaps. Every R.id is defined here too
 * (<item type="id">): aapt checks public entries before it collects "@+id/..." from layouts.
 */
public class GenPublicXml {
    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: GenPublicXml R.java pass1.ap_ out/public.xml");
            System.exit(2);
        }
        Map<String, Integer> rIds = parseRJava(Path.of(args[0]));
        Map<String, String> defined = dumpDefined(args[1]); // "type/mangled" -> "type/realName"

        Map<Integer, String> typeOfTypeId = new HashMap<>();
        Map<Integer, String> byId = new HashMap<>();
        for (Map.Entry<String, Integer> e : rIds.entrySet()) {
            String type = e.getKey().substring(0, e.getKey().indexOf('/'));
            int id = e.getValue();
            if ((id >>> 24) != 0x7f) fail("not an app id (0x7f......): " + e.getKey() + " = " + hex(id));
            String prevType = typeOfTypeId.putIfAbsent((id >>> 16) & 0xff, type);
            if (prevType != null && !prevType.equals(type))
                fail("type id " + hex((id >>> 16) & 0xff) + " used by both " + prevType + " and " + type);
            String prev = byId.putIfAbsent(id, e.getKey());
            if (prev != null) fail("id " + hex(id) + " used by both " + prev + " and " + e.getKey());
        }

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- generated from R.java by tools/GenPublicXml.java; do not edit -->\n<resources>\n");
        List<String> missing = new ArrayList<>();
        int pinned = 0;
        for (Map.Entry<String, Integer> e : new TreeMap<>(rIds).entrySet()) {
            String real = defined.get(e.getKey());
            // an id is only a name: define and pin every R.id, used by a layout or not
            if (real == null && e.getKey().startsWith("id/")) real = e.getKey();
            if (real == null) { missing.add(e.getKey()); continue; }
            int slash = real.indexOf('/');
            String type = real.substring(0, slash), name = real.substring(slash + 1);
            // aapt checks public entries before it collects "@+id/..." from layouts, so an id
            // that is only created by "@+id/x" counts as undefined: define it here as well.
            if (type.equals("id")) xml.append(String.format("    <item type=\"id\" name=\"%s\" />%n", name));
            xml.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"%s\" />%n", type, name, hex(e.getValue())));
            pinned++;
        }
        xml.append("</resources>\n");
        int extra = 0;
        for (String k : defined.keySet()) if (!rIds.containsKey(k)) extra++;

        Path out = Path.of(args[2]);
        Files.createDirectories(out.getParent());
        Files.writeString(out, xml.toString(), StandardCharsets.UTF_8);
        List<String> missingLines = new ArrayList<>();
        for (String m : missing) missingLines.add("R." + m.replace('/', '.'));
        Path base = out.getParent().getParent() != null ? out.getParent().getParent() : out.getParent();
        Path missingFile = base.resolveSibling("r-entries-without-resource.txt");
        Files.write(missingFile, missingLines, StandardCharsets.UTF_8);
        System.out.println("[GenPublicXml] pinned " + pinned + " ids; " + missing.size()
                + " R entries have no resource (listed in " + missingFile + "); " + extra
                + " resources are not in R (they get free ids in the gaps)");
        for (int i = 0; i < Math.min(10, missingLines.size()); i++)
            System.out.println("[GenPublicXml]   no resource for " + missingLines.get(i));
    }

    /** R.java: nested "class X {" blocks with "int name = 123;" or "= 0x7f...;" (styleable is skipped). */
    static Map<String, Integer> parseRJava(Path p) throws Exception {
        Pattern cls = Pattern.compile("\\bclass\\s+(\\w+)\\s*\\{");
        Pattern fld = Pattern.compile("\\bint\\s+(\\w+)\\s*=\\s*(0[xX][0-9a-fA-F]+|\\d+)\\s*;");
        Map<String, Integer> ids = new LinkedHashMap<>();
        String type = null;
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            Matcher c = cls.matcher(line);
            if (c.find() && !c.group(1).equals("R")) type = c.group(1);
            Matcher f = fld.matcher(line);
            if (type != null && !type.equals("styleable") && f.find()) {
                String v = f.group(2);
                int id = v.startsWith("0x") || v.startsWith("0X")
                        ? (int) Long.parseLong(v.substring(2), 16) : (int) Long.parseLong(v);
                ids.put(type + "/" + f.group(1), id);
            }
        }
        return ids;
    }

    /** Resources defined in the pass-1 package, from `aapt dump resources`. */
    static Map<String, String> dumpDefined(String apk) throws Exception {
        Process pr = new ProcessBuilder("aapt", "dump", "resources", apk).redirectErrorStream(true).start();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]{8} [^:]+:([^/]+)/([^:]+):");
        Map<String, String> defined = new LinkedHashMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = spec.matcher(line);
                if (m.find()) defined.put(m.group(1) + "/" + m.group(2).replace('.', '_'), m.group(1) + "/" + m.group(2));
            }
        }
        if (pr.waitFor() != 0) fail("aapt dump resources " + apk + " failed");
        return defined;
    }

    static String hex(int v) { return String.format("0x%08x", v); }

    static void fail(String msg) {
        System.err.println("[GenPublicXml] ERROR: " + msg);
        System.exit(1);
    }
}
