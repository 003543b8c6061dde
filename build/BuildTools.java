// Build-time class rewriting, run by build/prepare.sh with ASM on the class path:
//   remap IN OUT   the synthetic-views compiler plugin, built for the shaded compiler, back to com.intellij.*
//   jetify JAR     a library still written against android.support.* onto the AndroidX names (in place)
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BuildTools {
    /**
     * One prefix pair that strips the shaded package. For example,
     * org/jetbrains/kotlin/com/intellij/psi/PsiElement becomes com/intellij/psi/PsiElement.
     */
    private static final String[][] SHADED = {{"org/jetbrains/kotlin/com/intellij/", "com/intellij/"}};
    /**
     * Pairs are tried in order and the first match wins, so the ViewPager pair must stay above the
     * general v4/view/ pair, or ViewPager would land in androidx/core/view/. A pair without a
     * trailing slash is a class-name prefix, so inner classes match too:
     * android/support/v7/widget/RecyclerView$Adapter becomes
     * androidx/recyclerview/widget/RecyclerView$Adapter.
     */
    private static final String[][] SUPPORT = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/v4/content/", "androidx/core/content/"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"}};

    /**
     * args[0] picks the mode: only the exact word remap takes the shaded path, and any other word
     * jetifies args[1].
     */
    public static void main(String[] args) throws Exception {
        if (args[0].equals("remap")) {
            rewrite(args[1], args[2], SHADED);
        } else {
            // The output goes to a sibling .tmp file because the jar cannot be rewritten while it
            // is being read. If rewrite throws, the move is never reached and the original jar
            // stays as it was.
            String tmp = args[1] + ".tmp";
            rewrite(args[1], tmp, SUPPORT);
            Files.move(Paths.get(tmp), Paths.get(args[1]), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Copies every entry of the zip at in to out. Class files go through ASM with the prefix
     * remapper; all other entries are copied byte for byte.
     */
    private static void rewrite(String in, String out, String[][] prefixes) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] p : prefixes) {
                    if (name.startsWith(p[0])) {
                        return p[1] + name.substring(p[0].length());
                    }
                }
                // A name that matches no prefix is kept unchanged.
                return name;
            }
        };
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(out))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                // The stream reports its end at the end of the current entry, so only this entry's
                // bytes are read.
                zin.transferTo(buf);
                byte[] bytes = buf.toByteArray();
                if (e.getName().endsWith(".class")) {
                    // Flags 0 keep the existing max stack, max locals and frames. Renaming types
                    // needs no recomputation and no loading of the renamed classes.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A fresh entry that carries only the name is written. The original entry's
                // recorded size and CRC would not match a rewritten class. Entry names themselves
                // are never remapped.
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(bytes);
                zout.closeEntry();
            }
        }
    }
}
