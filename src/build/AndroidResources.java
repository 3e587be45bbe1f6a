// Build step run by exec-maven-plugin with Java's single-file source launcher (JDK 11+):
//   java src/build/AndroidResources.java key=value ...
// No dependencies beyond the JDK. It
//   1. unzips every AAR that Maven resolved (lists written by dependency:build-classpath),
//   2. copies each AAR's classes.jar and libs/*.jar content into target/classes (main scope)
//      or target/test-classes (test scope), since Maven puts no AAR on a class path; an entry
//      that several AARs hold is taken from the first one in Maven's order (as on a class path)
//      and reported; classes of non-AndroidX libraries that still name android.support classes
//      are rewritten to the AndroidX names (what Gradle's Jetifier does, see JETIFIER below),
//   3. compiles src/main/res and each main-scope AAR's res/ with aapt2 and links them
//      against framework-res.apk into one resource APK (with assets) plus R.java for the app,
//   4. writes R.java for every library package whose R.txt is non-empty, holding the
//      symbols that library lists, with the ids of the linked app (as Gradle does), except for
//      packages whose R.java the sources already hold; and a copy of the app's R for each
//      package named in alsoR (code that shares the app's res/),
//   5. writes com/android/tools/test_config.properties for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidResources {
  static Map<String, String> opt = new HashMap<>();

  static String o(String k) {
    String v = opt.get(k);
    if (v == null) throw new IllegalArgumentException("missing argument " + k + "=...");
    return v;
  }

  public static void main(String[] args) throws Exception {
    long t0 = System.nanoTime();
    for (String a : args) {
      int i = a.indexOf('=');
      opt.put(a.substring(0, i), a.substring(i + 1));
    }
    Path work = Paths.get(o("work"));
    Path classes = Paths.get(o("classes"));
    Path testClasses = Paths.get(o("testClasses"));
    Path gen = Paths.get(o("gen"));
    Path apk = Paths.get(o("apk"));
    Path manifest = Paths.get(o("manifest")).toAbsolutePath();
    Path appRes = Paths.get(o("res"));
    Path appAssets = Paths.get(o("assets"));
    String aapt2 = opt.getOrDefault("aapt2", "aapt2");
    String framework = o("framework");
    if (!Files.isRegularFile(Paths.get(framework)))
      fail(framework + " not found: apt-get install android-framework-res");

    List<Path> mainAars = readList(Paths.get(o("mainAars")));
    List<Path> testAars = readList(Paths.get(o("testAars")));

    // 1 + 2: unzip AARs, copy their classes
    List<Path> mainDirs = new ArrayList<>();
    Map<String, String> mainOwners = new HashMap<>(), testOwners = new HashMap<>();
    for (Path aar : mainAars) mainDirs.add(unpack(aar, work.resolve("main"), classes, mainOwners));
    for (Path aar : testAars) unpack(aar, work.resolve("test"), testClasses, testOwners);
    reportDuplicates();

    // 3: aapt2 compile (libraries cached by AAR time stamp) and link
    Path flat = work.resolve("flat");
    Files.createDirectories(flat);
    List<String> link = new ArrayList<>(List.of(aapt2, "link", "-o", apk.toString(),
        "-I", framework, "--manifest", manifest.toString(), "--auto-add-overlay",
        "--java", gen.toString(), "--output-text-symbols", work.resolve("R.txt").toString()));
    // aapt2: with overlays the LAST conflicting definition wins. Maven lists a dependency
    // after the artifacts that need it, so reverse the list: dependencies first, then their
    // dependants, the app last.
    List<Path> reversed = new ArrayList<>(mainDirs);
    Collections.reverse(reversed);
    for (Path dir : reversed) {
      Path res = dir.resolve("res");
      if (!Files.isDirectory(res) || isEmptyTree(res)) continue;
      Path zip = flat.resolve(dir.getFileName() + ".zip");
      Path stamp = dir.resolve(".unpacked");
      if (!Files.exists(zip) || Files.getLastModifiedTime(zip).compareTo(Files.getLastModifiedTime(stamp)) < 0) {
        run(List.of(aapt2, "compile", "--dir", res.toString(), "-o", zip.toString()));
      }
      link.add("-R");
      link.add(zip.toString());
    }
    for (Path dir : mainDirs) {
      Path assets = dir.resolve("assets");
      if (Files.isDirectory(assets)) { link.add("-A"); link.add(assets.toString()); }
    }
    if (Files.isDirectory(appRes)) {
      Path zip = flat.resolve("app.zip");
      Files.deleteIfExists(zip);
      run(List.of(aapt2, "compile", "--dir", appRes.toString(), "-o", zip.toString()));
      link.add("-R");
      link.add(zip.toString());
    }
    if (Files.isDirectory(appAssets)) { link.add("-A"); link.add(appAssets.toString()); }
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    run(link);

    // 4: library R classes from their R.txt, with the linked ids
    String appPackage = manifestPackage(manifest);
    Map<String, String> symbols = readSymbols(work.resolve("R.txt"));
    Set<String> done = new HashSet<>(Set.of(appPackage));
    Path sources = Paths.get(o("sources"));
    String appR = Files.readString(gen.resolve(appPackage.replace('.', '/')).resolve("R.java"));
    for (String pkg : opt.getOrDefault("alsoR", "").split(",")) {
      if (pkg.isBlank() || !done.add(pkg)) continue;
      Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
      Files.createDirectories(out.getParent());
      Files.writeString(out, appR.replace("package " + appPackage + ";", "package " + pkg + ";"));
    }
    int libs = 0;
    for (Path dir : mainDirs) {
      Path rtxt = dir.resolve("R.txt");
      if (!Files.isRegularFile(rtxt) || Files.size(rtxt) == 0) continue;
      String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
      if (Files.exists(sources.resolve(pkg.replace('.', '/')).resolve("R.java")) || !done.add(pkg)) continue;
      writeLibraryR(gen, pkg, rtxt, symbols);
      libs++;
    }

    // 5: Robolectric's build-system file
    Path cfg = Paths.get(o("testConfig"));
    Files.createDirectories(cfg.getParent());
    Properties p = new Properties();
    p.setProperty("android_merged_manifest", manifest.toString());
    p.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
    p.setProperty("android_custom_package", appPackage);
    try (Writer w = Files.newBufferedWriter(cfg)) { p.store(w, "written by src/build/AndroidResources.java"); }

    System.out.printf("[android-resources] %d main AARs, %d test AARs, R for %s + %d libraries, %s (%.1f s)%n",
        mainAars.size(), testAars.size(), appPackage, libs, apk, (System.nanoTime() - t0) / 1e9);
  }

  static List<Path> readList(Path f) throws IOException {
    if (!Files.exists(f)) return List.of();
    String s = Files.readString(f).trim();
    if (s.isEmpty()) return List.of();
    return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get)
        .filter(x -> x.toString().endsWith(".aar")).collect(Collectors.toList());
  }

  /** Unzips an AAR into base/NAME (kept while the AAR is unchanged) and copies its classes;
   *  owners maps each entry copied in this run to the AAR it came from. */
  static Path unpack(Path aar, Path base, Path classesDir, Map<String, String> owners) throws IOException {
    String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
    Path dir = base.resolve(name);
    Path stamp = dir.resolve(".unpacked");
    FileTime aarTime = Files.getLastModifiedTime(aar);
    if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(aarTime) < 0) {
      deleteTree(dir);
      unzip(Files.newInputStream(aar), dir, e -> true);
      Files.writeString(stamp, aar.toString());
    }
    Files.createDirectories(classesDir);
    List<Path> jars = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
    if (Files.isDirectory(dir.resolve("libs")))
      try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
        s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(jars::add);
      }
    // AndroidX and the old support library itself are left as they are (as Jetifier does)
    String where = aar.toString().replace('\\', '/');
    boolean jetify = !where.contains("/androidx/") && !where.contains("/com/android/support/");
    int jetified = 0;
    for (Path jar : jars) {
      try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
          String n = e.getName();
          if (e.isDirectory() || n.contains("..") || n.equals("META-INF/MANIFEST.MF")
              || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)") || n.startsWith("META-INF/services/")
              || n.equals("module-info.class")) continue;
          String first = owners.putIfAbsent(n, name);
          if (first != null) {   // first copy wins, as on a class path (the JVM takes the first)
            duplicates.computeIfAbsent(first + " and " + name, k -> new ArrayList<>()).add(n);
            continue;
          }
          byte[] bytes = z.readAllBytes();
          if (jetify && n.endsWith(".class")) {
            byte[] mapped = jetifyClass(bytes, name + "!" + n);
            if (mapped != bytes) { bytes = mapped; jetified++; }
          }
          Path out = classesDir.resolve(n);
          Files.createDirectories(out.getParent());
          Files.write(out, bytes);
        }
      }
      mergeServices(jar, classesDir);
    }
    if (jetified > 0)
      System.out.printf("[android-resources] jetified %d classes of %s (android.support -> androidx names)%n", jetified, name);
    return dir;
  }

  static final Map<String, List<String>> duplicates = new TreeMap<>();

  static void reportDuplicates() {
    for (Map.Entry<String, List<String>> d : duplicates.entrySet()) {
      List<String> l = d.getValue();
      System.out.printf("[android-resources] WARNING: %d entries in both %s, kept the first: %s%n", l.size(),
          d.getKey(), String.join(", ", l.size() > 6 ? l.subList(0, 6) : l) + (l.size() > 6 ? ", ..." : ""));
    }
  }

  // --- Jetifier stand-in ----------------------------------------------------------------------
  // Gradle (android.enableJetifier) rewrites libraries built against the support library to the
  // AndroidX names. Only the classes the current dependencies name are listed here (Jetifier's own
  // map is not on Maven Central); an unlisted android.support class fails the build, so that a new
  // library is noticed here and not as a NoClassDefFoundError at run time.
  static final Map<String, String> JETIFIER = Map.ofEntries(
      Map.entry("android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild"),
      Map.entry("android/support/v4/view/NestedScrollingChildHelper", "androidx/core/view/NestedScrollingChildHelper"),
      Map.entry("android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent"),
      Map.entry("android/support/v4/view/NestedScrollingParentHelper", "androidx/core/view/NestedScrollingParentHelper"),
      Map.entry("android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"),
      Map.entry("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"),
      Map.entry("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
      Map.entry("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
      Map.entry("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
      Map.entry("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
      Map.entry("android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"),
      Map.entry("android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"),
      Map.entry("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
      Map.entry("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
      Map.entry("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"));
  static final Map<String, String> JETIFIER_PACKAGES = Map.of(
      "android/support/annotation/", "androidx/annotation/");
  static final Pattern SUPPORT_NAME = Pattern.compile("android([/.])support\\1[A-Za-z0-9_$/.]*[A-Za-z0-9_$]");

  /** Rewrites android.support names in the constant pool's UTF-8 entries (class names,
   *  descriptors, signatures, strings); returns the same array when nothing names them. */
  static byte[] jetifyClass(byte[] b, String what) throws IOException {
    if (!new String(b, StandardCharsets.ISO_8859_1).contains("support")) return b;
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length + 256);
    DataOutputStream out = new DataOutputStream(bo);
    out.writeInt(in.readInt());          // magic
    out.writeInt(in.readInt());          // minor, major
    int count = in.readUnsignedShort();
    out.writeShort(count);
    boolean changed = false;
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      int skip;
      switch (tag) {
        case 1: {
          String v = in.readUTF(), m = jetifyString(v, what);
          changed |= !m.equals(v);
          out.writeUTF(m);
          continue;
        }
        case 7: case 8: case 16: case 19: case 20: skip = 2; break;
        case 15: skip = 3; break;
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: skip = 4; break;
        case 5: case 6: skip = 8; i++; break;
        default: throw new IOException("unknown constant pool tag " + tag + " in " + what);
      }
      byte[] raw = new byte[skip];
      in.readFully(raw);
      out.write(raw);
    }
    if (!changed) return b;
    out.write(in.readAllBytes());        // the rest refers to the constant pool by index only
    return bo.toByteArray();
  }

  static String jetifyString(String v, String what) {
    if (!v.contains("support")) return v;
    Matcher m = SUPPORT_NAME.matcher(v);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String sep = m.group(1), name = m.group().replace('.', '/');
      int inner = name.indexOf('$');
      String outer = inner < 0 ? name : name.substring(0, inner), rest = inner < 0 ? "" : name.substring(inner);
      String to = JETIFIER.get(outer);
      if (to == null)
        for (Map.Entry<String, String> p : JETIFIER_PACKAGES.entrySet())
          if (outer.startsWith(p.getKey())) to = p.getValue() + outer.substring(p.getKey().length());
      if (to == null)
        fail("no AndroidX name for " + m.group() + " (in " + what + "): add it to JETIFIER in src/build/AndroidResources.java");
      m.appendReplacement(sb, Matcher.quoteReplacement((to + rest).replace("/", sep)));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  interface Filter { boolean keep(String entry); }

  static void unzip(InputStream in, Path dest, Filter f) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        if (n.contains("..") || !f.keep(n)) continue;
        Path out = dest.resolve(n);
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** META-INF/services files of several jars are appended, not overwritten. */
  static void mergeServices(Path jar, Path classesDir) throws IOException {
    try (ZipFile z = new ZipFile(jar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        if (e.isDirectory() || !e.getName().startsWith("META-INF/services/")) continue;
        Path out = classesDir.resolve(e.getName());
        Files.createDirectories(out.getParent());
        String add = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
        String old = Files.exists(out) ? Files.readString(out) : "";
        if (!old.contains(add.trim())) Files.writeString(out, old + (old.isEmpty() || old.endsWith("\n") ? "" : "\n") + add);
      }
    }
  }

  static String manifestPackage(Path manifest) throws IOException {
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL)
        .matcher(Files.readString(manifest));
    if (!m.find()) fail("no package attribute in " + manifest);
    return m.group(1);
  }

  /** "type name" -> "javaType value" from aapt2's --output-text-symbols file. */
  static Map<String, String> readSymbols(Path rtxt) throws IOException {
    Map<String, String> m = new LinkedHashMap<>();
    for (String line : Files.readAllLines(rtxt)) {
      String[] t = line.split(" ", 4);
      if (t.length < 4) continue;
      m.put(t[1] + " " + t[2], t[0] + " " + t[3]);
    }
    return m;
  }

  static void writeLibraryR(Path gen, String pkg, Path libRtxt, Map<String, String> symbols) throws IOException {
    Map<String, List<String>> byType = new TreeMap<>();
    for (String line : Files.readAllLines(libRtxt)) {
      String[] t = line.split(" ", 4);
      if (t.length < 4) continue;
      String key = t[1] + " " + t[2];
      String linked = symbols.get(key);
      if (linked == null) continue; // a symbol the app doesn't have: can't be used at run time either
      String[] jv = linked.split(" ", 2);
      String javaType = jv[0], value = jv[1];
      if (javaType.equals("int[]")) value = "{ " + value.replaceAll("^\\{\\s*|\\s*}$", "") + " }";
      byType.computeIfAbsent(t[1], k -> new ArrayList<>())
          .add("    public static final " + javaType + " " + t[2] + " = " + value + ";");
    }
    StringBuilder sb = new StringBuilder("/* written by src/build/AndroidResources.java */\npackage ")
        .append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    for (Map.Entry<String, List<String>> e : byType.entrySet()) {
      sb.append("  public static final class ").append(e.getKey()).append(" {\n    private ")
          .append(e.getKey()).append("() {}\n");
      for (String l : e.getValue()) sb.append(l).append('\n');
      sb.append("  }\n");
    }
    sb.append("}\n");
    Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(out.getParent());
    Files.writeString(out, sb);
  }

  static void run(List<String> cmd) throws IOException, InterruptedException {
    Process p;
    try {
      p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    } catch (IOException e) {
      fail("cannot run " + cmd.get(0) + " (Debian: apt-get install aapt android-framework-res): " + e.getMessage());
      return;
    }
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (!out.isBlank()) System.out.print(out);
    if (rc != 0) fail("exit code " + rc + " from: " + String.join(" ", cmd));
  }

  static boolean isEmptyTree(Path d) throws IOException {
    try (Stream<Path> s = Files.walk(d)) { return s.noneMatch(Files::isRegularFile); }
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (Stream<Path> s = Files.walk(d)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  static void fail(String msg) {
    System.err.println("[android-resources] ERROR: " + msg);
    System.exit(1);
  }
}
