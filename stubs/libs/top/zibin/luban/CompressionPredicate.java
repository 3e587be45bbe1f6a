/*
 * Stand-in for the Luban image-compression library (top.zibin.luban), which no registry serves.
 * CompressionPredicate: the filter given to Luban.Builder.filter { path -> ... } (a Java SAM
 * interface, so Kotlin callers can pass a lambda). Nothing else of the library's filter API is here.
 */
package top.zibin.luban;

public interface CompressionPredicate {

    /**
     * @param path the path handed to load()
     * @return true to compress the file, false to hand the original file back unchanged
     */
    boolean apply(String path);
}
